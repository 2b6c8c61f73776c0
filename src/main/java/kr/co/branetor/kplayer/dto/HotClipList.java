/*
 * Contract for one page of hot clips: result code and message, paging values as strings, a title
 * and the items. Only the result fields can be set afterwards.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;
import java.util.List;

public interface HotClipList extends Serializable {
	public String getResult_code();
	public String getResult_msg();
	public String getPage_index();
	public String getPage_unit();
	public String getTotal_count();
	public String getTitle();
	public List<? extends HotClipItem> getList();
	public void setResult_code(String result_code);
	public void setResult_msg(String result_msg);
}
