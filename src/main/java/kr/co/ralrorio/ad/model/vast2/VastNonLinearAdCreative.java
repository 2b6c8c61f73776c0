/*
 * Keeps what one overlay NonLinear entry declares: its normal and expanded sizes, its static,
 * iFrame and HTML resources, its click address and its timing. Only the minimum duration, start
 * point, static resource and click address can be read back; the other fields are only set and
 * held.
 */
package kr.co.ralrorio.ad.model.vast2;

import java.net.URI;

/**
 * One NonLinear entry of a NonLinearAds creative (the overlay banner): sizes, resources, the click
 * address and the minimum time to show it in milliseconds. startPoint stays null unless set, and
 * then OverlayAdFormat takes the show time from the policy.
 */
public class VastNonLinearAdCreative {
	private String id;
	private int width;
	private int height;
	/**
	 * The expanded sizes are ints and read 0 when never set.
	 */
	private int expandedWidth;
	private int expandedHeight;
	private Boolean scalable;
	private Boolean maintainAspectRatio;
	/**
	 * Integer so an absent duration stays null instead of 0; readers must check for null before
	 * unboxing.
	 */
	private Integer minSuggestedDuration;
	private Integer startPoint;
	private String apiFramework;
	private URI staticResource;
	/**
	 * Kept as the given text, with no check against the resource address.
	 */
	private String staticResourceType;
	/**
	 * An address, like the static resource, whereas the HTML resource is held as raw markup text.
	 */
	private URI iFrameResource;
	private String htmlResource;
	private URI clickThrough;
	/**
	 * Held as the raw string, with no parsing.
	 */
	private String adParameters;

	public void setId(String id) {
		this.id = id;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setExpandedWidth(int expandedWidth) {
		this.expandedWidth = expandedWidth;
	}

	public void setExpandedHeight(int expandedHeight) {
		this.expandedHeight = expandedHeight;
	}

	public void setScalable(Boolean scalable) {
		this.scalable = scalable;
	}

	public void setMaintainAspectRatio(Boolean maintainAspectRatio) {
		this.maintainAspectRatio = maintainAspectRatio;
	}

	public Integer getMinSuggestedDuration() {
		return minSuggestedDuration;
	}

	public void setMinSuggestedDuration(Integer minSuggestedDuration) {
		this.minSuggestedDuration = minSuggestedDuration;
	}

	public Integer getStartPoint() {
		return startPoint;
	}

	public void setApiFramework(String apiFramework) {
		this.apiFramework = apiFramework;
	}

	public URI getStaticResource() {
		return staticResource;
	}

	public void setStaticResource(URI staticResource) {
		this.staticResource = staticResource;
	}

	public void setStaticResourceType(String staticResourceType) {
		this.staticResourceType = staticResourceType;
	}

	/**
	 * The lowercase "i" after "set" makes this the setter name for iFrameResource.
	 */
	public void setiFrameResource(URI iFrameResource) {
		this.iFrameResource = iFrameResource;
	}

	public void setHtmlResource(String htmlResource) {
		this.htmlResource = htmlResource;
	}

	public URI getClickThrough() {
		return clickThrough;
	}

	public void setClickThrough(URI clickThrough) {
		this.clickThrough = clickThrough;
	}

	public void setAdParameters(String adParameters) {
		this.adParameters = adParameters;
	}
}
