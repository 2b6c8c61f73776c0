package co.kr.ralrorio.adplayer;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
