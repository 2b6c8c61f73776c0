package kr.co.branetor.kplayer.dto;

import java.util.List;

/**
 * Wraps the genre_pg_items list. getResult and getResult_msg always return empty strings, so no
 * status can be read from it.
 */
public class BroadcastGenrePgList implements IBaseData {

    private List<BroadcastGenrePg> genre_pg_items;

    @Override
	public String getResult() {
		return "";
	}

	@Override
	public String getResult_msg() {
		return "";
	}

	public List<BroadcastGenrePg> getGenre_pg_items() {
		return genre_pg_items;
	}
}
