/*
 * A playlist category: id, display name, ordering number kept as a string, and its playlist count.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;

public interface Category extends IBaseItem, Serializable {

	public String getId(); 
	public String getCategoryName(); 
	public String getOrderNo();
	public int getPlaylistCount(); 

}
