/*
 * Wraps a hot clip response whose result code is a string such as E0001, together with a typed
 * payload. It extends HttpResultDTO but keeps its own result_code, result_msg and payload fields.
 * It overrides getMsg, setMsg and getObject to read those fields, and the inherited int result
 * stays at its default.
 */
package kr.co.branetor.kplayer.dto;

import java.util.ArrayList;

public class HotClipResultDTO<ResultObject> extends HttpResultDTO {

	public static final int RESULT_OK = 0;
	public static final int RESULT_FAIL = 1;
	public static final int RESULT_SESSION_EXPIRED = 2;
	public static final int RESULT_OVER_MAX = 3;
	
	private static final long serialVersionUID = 1471475095410216620L;
	private ResultObject obj;
	/**
	 * These lists hide the parent's lists of the same name; parseHotResult reads only these.
	 */
	static final ArrayList<String> OK_RESULTS = new ArrayList<String>();
	static final ArrayList<String> SESSION_EXPIRED_RESULTS = new ArrayList<String>();
	static {
		OK_RESULTS.add("E0001");
		SESSION_EXPIRED_RESULTS.add("302");
	}
	
	/**
	 * Exact, case-sensitive match: "E0001" comes back unchanged, "302" becomes "SESSION_EXPIRED",
	 * and anything else, including null, becomes "RESULT_FAIL".
	 */
	public static String parseHotResult(String  text) {
		if (OK_RESULTS.contains(text)) return "E0001";
		else if (SESSION_EXPIRED_RESULTS.contains(text)) return "SESSION_EXPIRED";
		return "RESULT_FAIL";
	}
	
	String result_code;
	String result_msg;
	String page_index;
	String page_unit;
	String total_count;
	
	public HotClipResultDTO(String result, String msg) {
		this.result_code = result;
		this.result_msg = msg;
	}

	public HotClipResultDTO(String result, String msg, ResultObject obj) {
		this.result_code = result;
		this.result_msg = msg;
		this.obj = obj;
	}
	
	public HotClipResultDTO(String action, String result, String msg, ResultObject obj) {
		this.result_code = result;
		this.result_msg = msg;
		this.obj = obj;
	}
	
	public String getResult_code() {
		return result_code;
	}

	public void setResult_code(String result) {
		this.result_code = result;
	}

	public String getResult_msg() {
		return result_msg;
	}

	public void setResult_msg(String result) {
		this.result_msg = result;
	}

	@Override
	public String getMsg() {
		return result_msg;
	}
	
	@Override
	public void setMsg(String msg) {
		this.result_msg = msg;
	}

	@Override
	public ResultObject getObject() {
		return obj;
	}

}
