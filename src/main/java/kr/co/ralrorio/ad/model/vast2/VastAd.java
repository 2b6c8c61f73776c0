/*
 * Holds one parsed VAST 2 ad: its identifying text, an optional wrapper tag URI, string-keyed
 * impression and tracking maps of URI lists, its creatives, and error and survey URIs.
 * VastAdLoader reads vastAdTagUri to decide whether to follow a wrapper or convert the ad. It also
 * passes the previous ad back to the parser with the next document.
 */
package kr.co.ralrorio.ad.model.vast2;

import java.net.URI;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class VastAd {
	private String id;
	private String adSystem;
	private String adTitle;
	private String description;
	/**
	 * When non-null, VastAdLoader requests this URI next instead of converting the ad.
	 */
	private URI vastAdTagUri;
	/**
	 * Each key maps to a list, so one key can carry several URIs.
	 */
	private Map<String, List<URI>> impressions;
	private Map<String, List<URI>> trackingEvents;

	private List<VastCreative> creatives;
	private URI error;

	private URI survey;

	/* Common Setter & Getters */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAdSystem() {
		return adSystem;
	}

	public void setAdSystem(String adSystem) {
		this.adSystem = adSystem;
	}

	public String getAdTitle() {
		return adTitle;
	}

	public void setAdTitle(String adTitle) {
		this.adTitle = adTitle;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<VastCreative> getCreatives() {
		return creatives;
	}

	public void setCreatives(List<VastCreative> creatives) {
		this.creatives = creatives;
	}

	public URI getError() {
		return error;
	}

	public void setError(URI error) {
		this.error = error;
	}

	public URI getSurvey() {
		return survey;
	}

	public void setSurvey(URI survey) {
		this.survey = survey;
	}

	public Map<String, List<URI>> getImpressions() {
		return impressions;
	}

	public void setImpressions(Map<String, List<URI>> impressions) {
		this.impressions = impressions;
	}

	@Override public String toString() {
		// Reflection lists every field, so the maps and creatives print through their own
		// toString.
		return ToStringBuilder.reflectionToString(this);
	}

	public URI getVastAdTagUri() {
		return vastAdTagUri;
	}

	public void setVastAdTagUri(URI vastAdTagUri) {
		this.vastAdTagUri = vastAdTagUri;
	}

	public Map<String, List<URI>> getTrackingEvents() {
		return trackingEvents;
	}

	public void setTrackingEvents(Map<String, List<URI>> trackingEvents) {
		this.trackingEvents = trackingEvents;
	}
}
