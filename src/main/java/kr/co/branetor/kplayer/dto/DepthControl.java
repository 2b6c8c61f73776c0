/*
 * Read-only set of on/off switches for main, live and review screens plus search, history, hot
 * clip and quality features. Config.DepthControlV3 implements it by comparing each stored value
 * with "on", and Config.getDepthControl supplies an all-false instance when none is set.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;

public interface DepthControl extends Serializable{
	public boolean isHistoryMenu();
	public boolean isHotClip();
	public boolean isMainLive();
	public boolean isMainReview();
	public boolean isMainTimeTable();
	public boolean isMainPersonal();
	public boolean isMainKshop();
	public boolean isMainMultiMagazine();
    
	public boolean isLiveTv();
	public boolean isLiveRadio();
	public boolean isLiveCountry();
	public boolean isLiveTheme();
	public boolean isLiveSegment();
	
	public boolean isReviewTv();
	public boolean isReviewRadio();
	public boolean isReviewChannels();
	public boolean isReviewZzim();
	public boolean isReviewConpia();
	
	public boolean isTotalSearch();
	public boolean isReviewWorldCup();
	public boolean isYettieMenu();
	public boolean isReviewVividVod();
	public boolean isReviewHorizontal();
	public boolean isQualitButton();
}
