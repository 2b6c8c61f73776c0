/*
 * Carries the player-wide ad policy: an on/off switch, wrapper and delay limits, and the lists of
 * preroll and overlay rows. It also holds two skip timings and a list of strings for live
 * channels. The rows are the VastPlayerPolicyBase subclasses that VastAdLoader accepts and clones
 * when it follows wrappers.
 */
package kr.co.ralrorio.ad.model.vast2;

import java.util.List;

public class VastPlayerPolicy {
	/**
	 * Primitive, while the accessors use Boolean: the getter autoboxes, and setIsAdOn(null) throws
	 * NullPointerException on unboxing.
	 */
	private boolean isAdOn;
	private Integer wrapperCallLimit;
	private Integer delayLimit;
	/**
	 * Each entry is a video row that can be passed to VastAdLoader.loadVastAd.
	 */
	private List<VastPlayerPolicyVideo> preRolls;
	/**
	 * Overlay rows, which VastAdLoader converts with OverlayAdFormat.
	 */
	private List<VastPlayerPolicyOverlay> overlays;
	private Integer preRollWhenSkipMessage; // 스킵 가능한 광고 시작시점
	private Integer preRollWhenSkipButtonAvailAfterMessageShown; // 스킵 버튼 나오는 시점
	/**
	 * Plain strings; nothing in this class reads or checks them.
	 */
	private List<String> liveChannelADUnAvails;

	public Boolean getIsAdOn() {
		return isAdOn;
	}

	public void setIsAdOn(Boolean isAdOn) {
		this.isAdOn = isAdOn;
	}

	public Integer getDelayLimit() {
		return delayLimit;
	}

	public void setDelayLimit(Integer delayLimit) {
		this.delayLimit = delayLimit;
	}

	public List<VastPlayerPolicyVideo> getPreRolls() {
		return preRolls;
	}

	public void setPreRolls(List<VastPlayerPolicyVideo> preRolls) {
		this.preRolls = preRolls;
	}

	public List<VastPlayerPolicyOverlay> getOverlays() {
		return overlays;
	}

	public void setOverlays(List<VastPlayerPolicyOverlay> overlays) {
		this.overlays = overlays;
	}

	public Integer getPreRollWhenSkipMessage() {
		return preRollWhenSkipMessage;
	}

	public void setPreRollWhenSkipMessage(Integer preRollWhenSkipMessage) {
		this.preRollWhenSkipMessage = preRollWhenSkipMessage;
	}

	public Integer getPreRollWhenSkipButtonAvailAfterMessageShown() {
		return preRollWhenSkipButtonAvailAfterMessageShown;
	}

	public void setPreRollWhenSkipButtonAvailAfterMessageShown(Integer preRollWhenSkipButtonAvailAfterMessageShown) {
		this.preRollWhenSkipButtonAvailAfterMessageShown = preRollWhenSkipButtonAvailAfterMessageShown;
	}

	public List<String> getLiveChannelADUnAvails() {
		return liveChannelADUnAvails;
	}

	public void setLiveChannelADUnAvails(List<String> liveChannelADUnAvails) {
		this.liveChannelADUnAvails = liveChannelADUnAvails;
	}

	public Integer getWrapperCallLimit() {
		return wrapperCallLimit;
	}

	public void setWrapperCallLimit(Integer wrapperCallLimit) {
		this.wrapperCallLimit = wrapperCallLimit;
	}
}
