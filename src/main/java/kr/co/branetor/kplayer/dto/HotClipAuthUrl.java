/*
 * Declares read access to a single real service URL value.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;

public interface HotClipAuthUrl extends Serializable {
	String getReal_service_url();
}
