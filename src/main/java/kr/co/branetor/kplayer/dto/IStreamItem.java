/*
 * Serializable playable stream entry reduced to a single URL; LiveStreamV3 implements it and
 * returns itself as the item.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;

public interface IStreamItem extends Serializable
{
	String getUrl();
}
