package kr.co.branetor.kplayer.hotclip.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One image of a programme; ktype names the kind of image.
 */
public class ProgramRelationImage {
	@SerializedName("ktype")
	@Expose
	private String ktype;
	@SerializedName("image_url")
	@Expose
	private String imageUrl;

	public String getKtype() {
		return ktype;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
