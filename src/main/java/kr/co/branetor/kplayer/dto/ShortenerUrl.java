/*
 * Wraps a URL-shortening response: a result code, a message and a data block whose id is returned
 * as the short URL.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;

public class ShortenerUrl implements IBaseData, Serializable {
	
	private static final long	serialVersionUID	= -7141794774089187705L;
	static class ShortenerUrlData implements Serializable{
		private static final long	serialVersionUID	= 2847955492189820491L;
		String	kind;
		String	id;
		String	longUrl;
	}
	
	String	result;
	String	result_msg;
	
	ShortenerUrlData result_data;
	
	@Override
	public String getResult() {
		return result;
	}

	@Override
	public String getResult_msg() {
		return result_msg;
	}
	
	public String getShortUrl() {
		// Returns null when there is no data block.
		return result_data == null? null: result_data.id;
	}
	
}
