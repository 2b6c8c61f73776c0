package kr.co.branetor.sso.data;

/**
 * SSO 로그인 페이지가 로그인 없이 닫힐 때 넘겨 주는 JSON {"code", "msg"}
 */
public class KbsCallback {
	private String code;
	private String msg;

	@Override
	public String toString() {
		return "KbsCallback{code=" + code + ", msg=" + msg + "}";
	}
}
