/*
 * The keys and URLs needed to log in and post to one social network.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;

public interface SNS extends Serializable {
	String getName();
	String getAppKey();
	String getSecurityKey();
	String getLoginURL();
	String getWriteURL();
	String getLoginSuccessURL();
}
