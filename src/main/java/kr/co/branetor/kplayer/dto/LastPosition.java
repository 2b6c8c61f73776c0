/*
 * Serializable response that reports a saved playback position and an interval, on top of
 * IBaseData's result fields.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;

public interface LastPosition extends IBaseData, Serializable
{

	int getPlayPosition();
	int getInterval();
}
