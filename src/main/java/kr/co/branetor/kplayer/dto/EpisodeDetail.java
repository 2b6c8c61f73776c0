/*
 * Adds a genre code to the Episode contract.
 */
package kr.co.branetor.kplayer.dto;

public interface EpisodeDetail extends Episode{
	public String getGenreCode();
}
