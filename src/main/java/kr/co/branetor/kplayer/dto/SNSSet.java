/*
 * A social network response with status, message and the SNSResultData that getResultData returns.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;

public class SNSSet implements ISNSSet, Serializable {

	private static final long serialVersionUID = -7398743805311661479L;
	
	String result;
	String result_msg;
	
	SNSResultData result_data;
	String server_datetime;
	
	@Override
	public String getResult() {
		return result;
	}

	@Override
	public String getResult_msg() {
		return result_msg;
	}

	@Override
	public SNSResultData getResultData() {
		return result_data;
	}

}
