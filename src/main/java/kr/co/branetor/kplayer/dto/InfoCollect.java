/*
 * Serializable response that adds a welcome string and a server date-time string to IBaseData's
 * result code and message.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;

public interface InfoCollect extends Serializable, IBaseData
{

	String getWelcome();

	String getServer_datetime();
}
