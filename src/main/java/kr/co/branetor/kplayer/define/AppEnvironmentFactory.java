package kr.co.branetor.kplayer.define;

/**
 * 앱 전체가 함께 쓰는 AppEnvironment 하나를 돌려준다.
 * DataGetterV3가 저장한 client init 정보를 다른 곳에서 그대로 읽을 수 있도록 항상 같은 객체다.
 */
public class AppEnvironmentFactory {

	private static final AppEnvironment DEFAULT_ENVIRONMENT = new AppEnvironment();

	public static AppEnvironment getDefaultEnvironment() {
		return DEFAULT_ENVIRONMENT;
	}
}
