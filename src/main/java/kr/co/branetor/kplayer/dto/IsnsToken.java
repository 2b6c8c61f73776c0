/*
 * Serializable social credential bundle, read-only: user key, secret, user id and token strings.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;

public interface IsnsToken extends Serializable
{
	String getUserKey();

	String getSecret();

	String getUserId();

	String getToken();
}
