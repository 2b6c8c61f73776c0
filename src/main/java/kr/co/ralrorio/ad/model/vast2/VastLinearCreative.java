/*
 * Adds linear video data to a VastCreative: duration, ad parameters text, a click-through URI,
 * lists of click-tracking and custom-click entries, a click call number string, and the media
 * files. All values are set and read through plain accessors.
 */
package kr.co.ralrorio.ad.model.vast2;

import java.net.URI;
import java.util.List;

public class VastLinearCreative extends VastCreative {
	/**
	 * Boxed, so it stays null when never set.
	 */
	private Integer duration;

	private String adParameters;

	private URI videoClickThrough;
	/**
	 * Entries are VastTrackingURI objects, not bare URIs like videoClickThrough.
	 */
	private List<VastTrackingURI> videoCustomClicks;
	/**
	 * Stored as text, not as a number.
	 */
	private String videoClickCallNumber;
	private List<VastTrackingURI> videoClickTrackings;

	/**
	 * The list of VastLinearMediaFile entries for this creative.
	 */
	private List<VastLinearMediaFile> mediaFiles;

	public Integer getDuration() {
		return duration;
	}

	public void setDuration(Integer duration) {
		this.duration = duration;
	}

	public String getAdParameters() {
		return adParameters;
	}

	public void setAdParameters(String adParameters) {
		this.adParameters = adParameters;
	}

	public URI getVideoClickThrough() {
		return videoClickThrough;
	}

	public void setVideoClickThrough(URI videoClickThrough) {
		this.videoClickThrough = videoClickThrough;
	}

	public String getVideoClickCallNumber() {
		return videoClickCallNumber;
	}

	public void setVideoClickCallNumber(String videoClickCallNumber) {
		this.videoClickCallNumber = videoClickCallNumber;
	}

	public List<VastTrackingURI> getVideoClickTrackings() {
		return videoClickTrackings;
	}

	public void setVideoClickTrackings(List<VastTrackingURI> videoClickTrackings) {
		this.videoClickTrackings = videoClickTrackings;
	}

	public List<VastTrackingURI> getVideoCustomClicks() {
		return videoCustomClicks;
	}

	public void setVideoCustomClicks(List<VastTrackingURI> videoCustomClicks) {
		this.videoCustomClicks = videoCustomClicks;
	}

	public List<VastLinearMediaFile> getMediaFiles() {
		return mediaFiles;
	}

	public void setMediaFiles(List<VastLinearMediaFile> mediaFiles) {
		this.mediaFiles = mediaFiles;
	}
}
