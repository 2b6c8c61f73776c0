/*
 * Wraps one public real_service_url string and returns it unchanged from the getter.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;

public class HotClipAuthUrlImpl implements HotClipAuthUrl, Serializable {
	private static final long serialVersionUID = -3597567242342118797L;
	public String real_service_url;
	@Override
	public String getReal_service_url() {
		return real_service_url;
	}
}
