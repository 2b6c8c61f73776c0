/*
 * Contract for a theme-code list response: result code and message, both of which can be
 * overwritten, plus the theme items.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;
import java.util.List;

public interface HotClipThemeCodeList extends Serializable {
	public String getResult_code();
	public String getResult_msg();
	public List<? extends HotClipThemeCodeItem> getList();
	public void setResult_code(String result_code);
	public void setResult_msg(String result_msg);
}
