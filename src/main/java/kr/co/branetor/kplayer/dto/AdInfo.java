/*
 * Holds one ad record read with Gson. Each field is bound to its JSON key by @SerializedName, with
 * plain getters and setters and no other logic.
 */
package kr.co.branetor.kplayer.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdInfo {
	
	@Expose
	@SerializedName("ad_image")
	private String adImage;
	
	@Expose
	@SerializedName("ad_title")
	private String adTitle;
	
	@Expose
	@SerializedName("ad_stime")
	private String adStime;
	
	@Expose
	@SerializedName("ad_etime")
	private String adEtime;
	
	@Expose
	@SerializedName("ad_url")
	private String adUrl;
	
	/**
	 * Kept as the raw string from JSON; it is not converted to a boolean.
	 */
	@Expose
	@SerializedName("use_yn")
	private String useYn;

	public String getAdImage() {
		return adImage;
	}

	public void setAdImage(String adImage) {
		this.adImage = adImage;
	}

	public String getAdTitle() {
		return adTitle;
	}

	public void setAdTitle(String adTitle) {
		this.adTitle = adTitle;
	}

	public String getAdStime() {
		return adStime;
	}

	public void setAdStime(String adStime) {
		this.adStime = adStime;
	}

	public String getAdEtime() {
		return adEtime;
	}

	public void setAdEtime(String adEtime) {
		this.adEtime = adEtime;
	}

	public String getAdUrl() {
		return adUrl;
	}

	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}

	public String getUseYn() {
		return useYn;
	}

	public void setUseYn(String useYn) {
		this.useYn = useYn;
	}
}
