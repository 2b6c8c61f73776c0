package kr.co.branetor.kplayer.dto;

import java.io.Serializable;

/**
 * Answer of shotclip_cnt_of_program: how many hot clips one programme has (total_count, a number
 * as text).
 */
public class HotClipProgramCheckItem implements IBaseData, Serializable {
	private static final long serialVersionUID = -2460881734209364420L;
	public String result;
	public String result_msg;
	public String total_count;

	@Override
	public String getResult() {
		return result;
	}

	@Override
	public String getResult_msg() {
		return result_msg;
	}

	public String getTotalCount() {
		return total_count;
	}
}
