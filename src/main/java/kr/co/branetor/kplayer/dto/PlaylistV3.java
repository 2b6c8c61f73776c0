/*
 * Holds a playlist response: status, message, returned count, a more-pages flag and the
 * PlaylistItemV3 entries that getList exposes as episodes.
 */
package kr.co.branetor.kplayer.dto;

import java.util.List;

public class PlaylistV3 implements Playlist {

	private static final long serialVersionUID = -6478197029169051324L;
	String result;
	String result_msg;
	int result_count;
	List<PlaylistItemV3> playlist_items;
	boolean mores;
	
	@Override
	public String getResult() {
		return result;
	}

	@Override
	public String getResult_msg() {
		return result_msg;
	}

	@Override
	public int getTotalCount() {
		// The total count is not stored, so this always returns 0; use getResultCount for the size
		// of this page.
		return 0;
	}

	@Override
	public int getResultCount() {
		return result_count;
	}

	@Override
	public boolean hasMore() {
		return mores;
	}

	@Override
	public void setMore(boolean isMore) {
		// Overwrites the more-pages flag that came with the response.
		mores = isMore;
	}

	@Override
	public List<? extends Episode> getList() {
		return playlist_items;
	}

	
}
