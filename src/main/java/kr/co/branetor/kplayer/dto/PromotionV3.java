/*
 * Holds a promotion response whose content sits in a nested PromotionData. Each setter creates
 * that holder on first use and fills one slot. Each getter reads one slot and returns null if the
 * holder was never created. Setter and getter names differ: setVodPromotion feeds getTvPromotions,
 * and setChannelPromotion feeds getChannelsPromotions. The nested LNB and review item classes hold
 * the raw fields behind their interface getters.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;
import java.util.List;

public class PromotionV3 implements Promotion{

	private static final long serialVersionUID = 5469210274356265303L;
	String result;
	String result_msg;
	String server_datetime;
	
	/**
	 * Stays null until the response supplies it or a setter creates it; all getters tolerate null
	 * here.
	 */
	PromotionData result_data;
	
	static class PromotionData implements Serializable {

		private static final long serialVersionUID = -6435441192689802488L;
		LnbPromotionV3 lnb_promotion;
		List<LnbPromotionV3> lnb_promotions;
		
		/**
		 * Backs getTvPromotions and is filled by setVodPromotion.
		 */
		List<ReviewPromotionV3> review_promotion_items;
		List<ReviewPromotionV3> radio_review_promotion_items;
		List<ReviewPromotionV3> channels_review_promotion_items;
	}
	
	public void setLnbPromotion(LnbPromotionV3 lnb){
		// Created lazily so that each setter can be called on its own, in any order, without
		// losing slots set earlier.
		if(result_data == null){
			result_data = new PromotionData();
		}
		result_data.lnb_promotion = lnb;
	}
	
	public void setLnbPromotions(List<LnbPromotionV3> lnbs){
		if(result_data == null){
			result_data = new PromotionData();
		}
		result_data.lnb_promotions = lnbs;
	}
	
	public void setVodPromotion(List<ReviewPromotionV3> vod){
		if(result_data == null){
			result_data = new PromotionData();
		}
		result_data.review_promotion_items = vod;
	}

	public void setRadioPromotion(List<ReviewPromotionV3> radio){
		if(result_data == null){
			result_data = new PromotionData();
		}
		result_data.radio_review_promotion_items = radio;
	}
	public void setChannelPromotion(List<ReviewPromotionV3> vod){
		if(result_data == null){
			result_data = new PromotionData();
		}
		result_data.channels_review_promotion_items = vod;
	}
	
	/**
	 * A banner item; img_url, open_url and open_target back the PromotionItem getters.
	 */
	public static class ReviewPromotionV3 implements PromotionItem {
		private static final long serialVersionUID = -6224342153664342849L;
		String keyword;
		String img_url;
		String open_url;
		String open_target;
		@Override
		public String getImageUrl() {
			return img_url;
		}
		@Override
		public String getKeyword() {
			return keyword;
		}
		@Override
		public String getOpenUrl() {
			return open_url;
		}
		@Override
		public String getOpenTarget() {
			return open_target;
		}
	}
	
	/**
	 * getLinkType returns link_target and getLinkUrl returns link.
	 */
	public static class LnbPromotionV3 implements LnbPromotion {
		private static final long serialVersionUID = -3203770454251181656L;

		String link;
		String link_target;
		String img_url;
		@Override
		public String getImageUrl() {
			return img_url;
		}
		@Override
		public String getLinkType() {
			return link_target;
		}
		@Override
		public String getLinkUrl() {
			return link;
		}
		
	}



	@Override
	public String getResult() {
		return result;
	}

	@Override
	public String getResult_msg() {
		return result_msg;
	}

	@Override
	public LnbPromotion getLnbPromotion() {
		LnbPromotion promotion = null;
		// If result_data is null, the NullPointerException is caught and null is returned; every
		// promotion getter below does the same.
		try{
			promotion = result_data.lnb_promotion;
		} catch (Exception e){
		}
		return promotion;
	}

	@Override
	public List<? extends LnbPromotion> getLnbPromotions() {
		List<LnbPromotionV3> promotions = null;
		try{
			promotions = result_data.lnb_promotions;
		} catch (Exception e){
		}
		return promotions;
	}

	@Override
	public List<? extends PromotionItem> getTvPromotions() {
		List<ReviewPromotionV3> promotions = null;
		try{
			promotions = result_data.review_promotion_items;
		} catch (Exception e){
		}
		return promotions;
	}

	@Override
	public List<? extends PromotionItem> getRadioPromotions() {
		List<ReviewPromotionV3> promotions = null;
		try{
			promotions = result_data.radio_review_promotion_items;
		} catch (Exception e){
		}
		return promotions;
	}

	@Override
	public List<? extends PromotionItem> getChannelsPromotions() {
		List<ReviewPromotionV3> promotions = null;
		try{
			promotions = result_data.channels_review_promotion_items;
		} catch (Exception e){
		}
		return promotions;
	}
	
}
