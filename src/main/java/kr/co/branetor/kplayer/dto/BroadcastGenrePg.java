/*
 * Holds one genre id string, as an element of BroadcastGenrePgList.
 */
package kr.co.branetor.kplayer.dto;

public class BroadcastGenrePg {
    private String genre_id;

	public String getGenre_id() {
		return genre_id;
	}

	public void setGenre_id(String genre_id) {
		this.genre_id = genre_id;
	}
}
