/*
 * Declares a response carrying a result code, message and one HotClipAuthUrl.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;

public interface HotClipAuthUrlList extends Serializable {
	String getResult_code();
	String getResult_msg();
	HotClipAuthUrl getData();
}
