/*
 * Base data for one creative inside a VastAd: its ids, a sequence, a creative type and a
 * tracking-event map of its own. VastLinearCreative extends it with linear video fields.
 */
package kr.co.ralrorio.ad.model.vast2;

import java.net.URI;
import java.util.List;
import java.util.Map;

import kr.co.ralrorio.ad.enums.Vast2CreativeType;

public class VastCreative {
	private String id;
	private String adId;
	/**
	 * Held as Number, so readers convert it with intValue or a similar method.
	 */
	private Number sequence;

	private Vast2CreativeType type;
	/**
	 * Kept per creative, apart from the ad-level tracking map in VastAd.
	 */
	private Map<String, List<URI>> trackingEvents;

	/* Common Setter & Getters */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAdId() {
		return adId;
	}

	public Number getSequence() {
		return sequence;
	}

	public void setSequence(Number sequence) {
		this.sequence = sequence;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public Vast2CreativeType getType() {
		return type;
	}

	public void setType(Vast2CreativeType type) {
		this.type = type;
	}

	public Map<String, List<URI>> getTrackingEvents() {
		return trackingEvents;
	}

	public void setTrackingEvents(Map<String, List<URI>> trackingEvents) {
		this.trackingEvents = trackingEvents;
	}
}
