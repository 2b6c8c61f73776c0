/*
 * Holds a user sequence, session id and SSO id, set through the constructor and changeable through
 * setters.
 */
package kr.co.branetor.kplayer.dto;

public class SecurityLogin {
	private String user_seq;
	private String session_id;
	private String sso_id;
	
	public SecurityLogin(String user_seq, String session_id, String sso_id) {
		this.user_seq = user_seq;
		this.session_id = session_id;
		this.sso_id = sso_id;
	}
	public String getUser_seq() {
		return user_seq;
	}
	public void setUser_seq(String user_seq) {
		this.user_seq = user_seq;
	}
	public String getSession_id() {
		return session_id;
	}
	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}
	public String getSso_id() {
		return sso_id;
	}
	public void setSso_id(String sso_id) {
		this.sso_id = sso_id;
	}
	
}
