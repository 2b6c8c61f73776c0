package kr.co.branetor.sso.data;

/**
 * 현재 SSO 로그인 상태(로그인 화면과 자동 로그인이 채운다)
 */
public class SSOStat {
	public static String tokenId;
	public static String userId;
	public static String name;
	public static String sFlag;
	public static String encstr;
}
