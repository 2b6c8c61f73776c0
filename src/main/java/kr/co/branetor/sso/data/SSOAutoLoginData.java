package kr.co.branetor.sso.data;

/**
 * 자동 로그인 성공 때 새로 받은 로그인 정보 {"tokenId", "uid", "name", "sFlag"}
 */
public class SSOAutoLoginData {
	private String tokenId;
	private String uid;
	private String name;
	private String sFlag;

	public String getTokenId() {
		return tokenId;
	}

	public String getUid() {
		return uid;
	}

	public String getName() {
		return name;
	}

	public String getSFlag() {
		return sFlag;
	}
}
