/*
 * A social network call result: status, message, an alert text and an event URL.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;

public class SNSResult implements ISNSResult, Serializable {

	private static final long serialVersionUID = -6546745191611954998L;

	String result;
	String result_msg;
	String alert_msg;
	String event_url;
	
	@Override
	public String getResult() {
		return result;
	}
	
	@Override
	public String getResult_msg() {
		return result_msg;
	}
	
	@Override
	public String getAlertMessage() {
		return alert_msg;
	}
	
	@Override
	public String getEventUrl() {
		return event_url;
	}
	
	
	
}
