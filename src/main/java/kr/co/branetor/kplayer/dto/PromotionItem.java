/*
 * One promotion banner: its image, keyword, URL to open and open target.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;

public interface PromotionItem extends Serializable {
	String getImageUrl();
	String getKeyword();
	String getOpenUrl();
	String getOpenTarget();
}
