/*
 * Serializable promotion banner: an image URL plus a link type and a link URL.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;

public interface LnbPromotion extends Serializable
{
	String getImageUrl();

	String getLinkType();

	String getLinkUrl();
}
