/*
 * Serializable social-service response that adds an alert message and an event URL to the result
 * code and message inherited from IBaseData.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;

public interface ISNSResult extends IBaseData, Serializable
{

	String getAlertMessage();

	String getEventUrl();
}
