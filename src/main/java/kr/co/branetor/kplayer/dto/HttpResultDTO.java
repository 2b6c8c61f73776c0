/*
 * Generic result of an HTTP call: an int outcome, a message, an optional action name and a typed
 * payload. result starts at -1, which matches none of the RESULT_ constants, so an instance built
 * with the no-argument constructor reads as undecided until setResult is called. parseResult turns
 * a text status into one of those constants.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;
import java.util.ArrayList;

public class HttpResultDTO<ResultObject> implements Serializable {

	public static final int RESULT_OK = 0;
	public static final int RESULT_FAIL = 1;
	public static final int RESULT_SESSION_EXPIRED = 2;
	public static final int RESULT_OVER_MAX = 3;
	
	private static final long serialVersionUID = 1741475096610216629L;
	private ResultObject obj;
	static final ArrayList<String> OK_RESULTS = new ArrayList<String>();
	static final ArrayList<String> SESSION_EXPIRED_RESULTS = new ArrayList<String>();
	static {
		OK_RESULTS.add("S");
		OK_RESULTS.add("SUCCESS");
		OK_RESULTS.add("OK");
		OK_RESULTS.add("200");
		SESSION_EXPIRED_RESULTS.add("302");
	}
	
	/**
	 * Upper-cases text before matching, so "success" becomes SUCCESS and maps to RESULT_OK. "302"
	 * maps to RESULT_SESSION_EXPIRED and anything else to RESULT_FAIL. text must not be null,
	 * because toUpperCase is called on it.
	 */
	public static int parseResult(String  text) {
		if (OK_RESULTS.contains(text.toUpperCase())) return RESULT_OK;
		else if (SESSION_EXPIRED_RESULTS.contains(text.toUpperCase())) return RESULT_SESSION_EXPIRED;
		return RESULT_FAIL;
	}
	
	int result = -1;
	String msg = null;
	String action = null;
	
	
	public HttpResultDTO() {
	}
	
	public HttpResultDTO(int result, String msg) {
		this.result = result;
		this.msg = msg;
	}

	public HttpResultDTO(int result, String msg, ResultObject obj) {
		this.result = result;
		this.msg = msg;
		this.obj = obj;
	}
	
	public HttpResultDTO(String action, int result, String msg, ResultObject obj) {
		this.result = result;
		this.msg = msg;
		this.obj = obj;
		this.action = action;
	}
	
	
	public String getAction() {
		return action;
	}
	
	public void setAction(String action) {
		this.action = action;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setObject(ResultObject obj) {
		this.obj = obj;
	}
	
	public ResultObject getObject() {
		return obj;
	}

}
