package kr.co.branetor.sso.data;

/**
 * SSO 로그인 페이지가 로그인 성공 때 넘겨 주는 JSON
 * {"token_id", "user_id", "name", "s_flag", "encstr"(자동 로그인일 때만)}
 */
public class KbsLogon {
	private String token_id;
	private String user_id;
	private String name;
	private String s_flag;
	private String encstr;

	public String getToken_id() {
		return token_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getName() {
		return name;
	}

	public String getS_flag() {
		return s_flag;
	}

	public String getEncstr() {
		return encstr;
	}
}
