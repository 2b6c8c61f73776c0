/*
 * Describes a playable item: its current episode, title and subtitle, board code, and whether it
 * is video.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;

public interface PlayerData extends IBaseItem, Serializable{
	Episode getCurrentEpisode();
	boolean isVideo();
	String getTitle();
	String getSubTitle();
	String getBoardCode();
	
}
