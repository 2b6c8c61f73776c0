/*
 * Holds the attributes of one MediaFile of a linear creative as they are set; of them, only the
 * type and the video address can be read back.
 */
package kr.co.ralrorio.ad.model.vast2;

import java.net.URI;

import kr.co.ralrorio.ad.enums.Vast2MediaFileDelivery;

/**
 * One MediaFile of a linear creative: its attributes and the address of the video.
 */
public class VastLinearMediaFile {
	private String id;
	private Vast2MediaFileDelivery delivery;
	private String type;
	/**
	 * The int sizes and bitrate start at 0, so an unset value reads the same as a zero.
	 */
	private int bitrate;
	private int width;
	private int height;
	/**
	 * Boolean, not boolean, so these stay null until set and an absent attribute differs from
	 * false.
	 */
	private Boolean scalable;
	private Boolean maintainAspectRatio;
	private String apiFramework;
	/**
	 * Null until setUri is called.
	 */
	private URI uri;

	public void setId(String id) {
		this.id = id;
	}

	public void setDelivery(Vast2MediaFileDelivery delivery) {
		this.delivery = delivery;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setScalable(Boolean scalable) {
		this.scalable = scalable;
	}

	public void setMaintainAspectRatio(Boolean maintainAspectRatio) {
		this.maintainAspectRatio = maintainAspectRatio;
	}

	public void setApiFramework(String apiFramework) {
		this.apiFramework = apiFramework;
	}

	public URI getUri() {
		return uri;
	}

	public void setUri(URI uri) {
		this.uri = uri;
	}
}
