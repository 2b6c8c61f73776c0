/*
 * A push registration result that also reports a location count.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;

public interface PushRegi extends IBaseData,Serializable {

	int getLocationCount();
	
}
