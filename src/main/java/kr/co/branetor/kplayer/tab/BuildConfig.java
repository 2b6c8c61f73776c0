package kr.co.branetor.kplayer.tab;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
