package kr.co.branetor.kplayer.dto;

import java.io.Serializable;

/**
 * Answer of the hot clip detail and ad-view-count calls: result code, message and one clip in data.
 */
public class HotClipItemform implements Serializable {
	private static final long serialVersionUID = 3012553810447109471L;
	public String result_code;
	public String result_msg;
	public HotClipItemImpl data;

	public String getResult_code() {
		return result_code;
	}

	public String getResult_msg() {
		return result_msg;
	}

	public HotClipItemImpl getData() {
		return data;
	}
}
