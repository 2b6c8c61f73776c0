/*
 * Serializable holder of two social account records, one for Twitter and one for Facebook, each of
 * type SNSResultData.SNSObject and each readable and replaceable through its own getter and setter
 * pair.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;

public interface ISNSData extends Serializable
{

	void setTwitter(SNSResultData.SNSObject twitterInfo);
	SNSResultData.SNSObject getTwitter();
	SNSResultData.SNSObject getFacebook();
	void setFacebook(SNSResultData.SNSObject facebookInfo);
}
