package kr.co.branetor.kplayer.dto;

import java.io.Serializable;
import java.util.List;

/**
 * A promotion response: one or several LNB promotions, plus item lists for TV, radio and channels.
 */
public interface Promotion extends IBaseData, Serializable {
	LnbPromotion getLnbPromotion();
	List<? extends LnbPromotion> getLnbPromotions();
	List<? extends PromotionItem> getTvPromotions(); 
	List<? extends PromotionItem> getRadioPromotions();
	List<? extends PromotionItem> getChannelsPromotions();
}
