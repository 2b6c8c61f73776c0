/*
 * A serializable list of Episode entries, with the paging and status methods it inherits from
 * IBaseList.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;

public interface Playlist extends IBaseList<Episode>, Serializable{

	
}
