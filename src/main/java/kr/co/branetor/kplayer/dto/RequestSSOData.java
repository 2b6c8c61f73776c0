/*
 * Carries a service code and token id for an SSO request.
 */
package kr.co.branetor.kplayer.dto;

public class RequestSSOData {
	private String svccode;
	private String token_id; 
	
	public RequestSSOData(String svc_code, String token_id){
		this.svccode = svc_code;
		this.token_id = token_id;
	}

	public String getSvccode() {
		return svccode;
	}

	public void setSvccode(String svccode) {
		this.svccode = svccode;
	}

	public String getToken_id() {
		return token_id;
	}

	public void setToken_id(String token_id) {
		this.token_id = token_id;
	}
	
}
