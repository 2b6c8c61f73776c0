package kr.co.branetor.sso.data;

/**
 * SSO 자동 로그인/로그아웃 응답
 * {"result": "T"(성공) | "F"(실패), "errorCode": "...", "data": "SSOAutoLoginData의 JSON 문자열"}
 */
public class SSOAuotLoginResult {
	private String result;
	private String errorCode;
	private String data;

	public String getResult() {
		return result;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getData() {
		return data;
	}
}
