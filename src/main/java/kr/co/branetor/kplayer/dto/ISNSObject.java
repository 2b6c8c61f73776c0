/*
 * Minimal read view of a social account: an access token string paired with a user id string.
 */
package kr.co.branetor.kplayer.dto;

public interface ISNSObject
{
	String getToken();

	String getUserId();
}
