/*
 * Stores a theme-code response in public fields. getList hands back the rows list itself, not a
 * copy, so callers share the same elements. Only the result code and message have setters.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;
import java.util.List;

public class HotClipThemeCodeListImpl implements HotClipThemeCodeList, Serializable {
	
	private static final long serialVersionUID = -1542567409002118797L;
	public String result_code;
	public String result_msg;
	public List<HotClipThemeCodeItemImpl> rows;
	
	@Override
	public String getResult_code() {
		return result_code;
	}

	@Override
	public String getResult_msg() {
		return result_msg;
	}

	@Override
	public List<? extends HotClipThemeCodeItem> getList() {
		return  rows;
	}
	
	@Override
	public void setResult_code(String result_code) {
		this.result_code = result_code;	
	}

	@Override
	public void setResult_msg(String result_msg) {
		this.result_msg = result_msg;	
	}
}
