/*
 * Serializable live stream response: a stream item carrying its URL, a conpia flag, an alert
 * string, and IBaseData's result fields.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;

public interface LiveStream extends Serializable , IBaseData
{
	IStreamItem getStreamItemWithURL();
	
	boolean isConpia();

	String getResultAlert();
}
