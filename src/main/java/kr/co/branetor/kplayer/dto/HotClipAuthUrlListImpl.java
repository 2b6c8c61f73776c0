/*
 * Implements HotClipAuthUrlList over public fields; getData returns the stored HotClipAuthUrlImpl
 * through the interface type, or null when none is held.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;

public class HotClipAuthUrlListImpl implements HotClipAuthUrlList, Serializable {
	private static final long serialVersionUID = -1543567249082112797L;
	public String result_code;
	public String result_msg;
	public HotClipAuthUrlImpl data;

	@Override
	public String getResult_code() {
		return result_code;
	}

	@Override
	public String getResult_msg() {
		return result_msg;
	}

	@Override
	public HotClipAuthUrl getData() {
		return data;
	}
}
