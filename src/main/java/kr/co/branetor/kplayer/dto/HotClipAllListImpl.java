/*
 * Implements HotClipAllList over public fields, so the items list, page values and result status
 * come back exactly as stored.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;
import java.util.List;

import kr.co.branetor.kplayer.hotclip.HotClipUtils;

public class HotClipAllListImpl implements HotClipAllList, Serializable {

	private static final long serialVersionUID = -6744568649278118797L;
	
	public String result_code;
	public String result_msg;
	public List<HotClipListImpl> items;
	public String page_index;
	public String page_unit;
	public HotClipUtils.CLIP_TYPE clipType;

	@Override
	public String getResult_code() {
		return result_code;
	}

	@Override
	public String getResult_msg() {
		return result_msg;
	}

	@Override
	public String getPage_index() {
		return page_index;
	}

	@Override
	public String getPage_unit() {
		return page_unit;
	}

	@Override
	public List<? extends HotClipList> getList() {
		return items;
	}

	/**
	 * Overwrites the stored result code; setResult_msg below does the same for the message. The
	 * other values have no setters and change only through their public fields.
	 */
	@Override
	public void setResult_code(String result) {
		result_code = result;
	}

	@Override
	public void setResult_msg(String msg) {
		result_msg = msg;
	}
}
