/*
 * Creative subtype that carries a list of non-linear ad creatives.
 */
package kr.co.ralrorio.ad.model.vast2;

import java.util.List;

public class VastNonLinearAdsCreative extends VastCreative {
	private List<VastNonLinearAdCreative> nonLinears;

	public List<VastNonLinearAdCreative> getNonLinears() {
		return nonLinears;
	}

	/**
	 * Keeps the caller's list reference as given, null included.
	 */
	public void setNonLinears(List<VastNonLinearAdCreative> nonLinears) {
		this.nonLinears = nonLinears;
	}
}
