/*
 * SSO data: a timestamp and a signature set at construction, plus user details that setUserInfo
 * copies in later.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;

public class SSOData implements Serializable{

	private static final long serialVersionUID = -2751221060339468253L;
	String tstamp;
	String ssign;
	String user_seq;
	String device_id;
	String sessionid;
	
	public SSOData(String tstamp, String ssign) {
		this.tstamp = tstamp;
		this.ssign = ssign;
	}
	
	/**
	 * Copies three values from userInfo at call time. Later changes to userInfo do not reach this
	 * object, and a null userInfo throws.
	 */
	public void setUserInfo(UserInfo userInfo){
		user_seq = userInfo.getUserSeq();
		device_id = userInfo.getDeviceID();
		sessionid = userInfo.getSessionId();
	}
}
