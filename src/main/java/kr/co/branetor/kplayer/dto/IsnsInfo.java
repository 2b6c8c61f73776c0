/*
 * Serializable social-login configuration: a redirect URI, a list of SNS entries, and a lookup of
 * one entry by site ID.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;
import java.util.List;

public interface IsnsInfo extends Serializable
{
	String getRedirectURI();
	
	SNS getSNS(String siteID);
	
	List<? extends SNS> getSNSList();
}
