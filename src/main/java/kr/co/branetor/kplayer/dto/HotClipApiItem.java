/*
 * Declares one API entry's code, name, URL, method and key.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;

public interface HotClipApiItem extends Serializable {
	String getCode();
	String getName();
	String getUrl();
	String getMethod();
	String getApiKey();
}
