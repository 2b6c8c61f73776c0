package kr.co.branetor.kplayer.dto;

import java.io.Serializable;

/**
 * A program record that exposes its title, completion state and image.
 */
public interface Program extends Serializable , IBaseItem{
	
	String getProgramTitle();
	boolean getBroadcastComplete();
	String getImageUrl();
	
}
