package kr.co.branetor.kplayer.dto;

import java.io.Serializable;

/**
 * One category filled by field name. share_yn, created and changed have no getter.
 */
public class CategoryV3 implements Category , Serializable {
	private static final long serialVersionUID = -5373938135002496979L;

	String category_id;
	String category_name;
	String order_no;
	String share_yn;
	int playlist_count;
	String created;
	String changed;

	@Override
	public String getResult() {
		return null;
	}

	@Override
	public String getResult_msg() {
		return null;
	}

	@Override
	public String getId() {
		return category_id;
	}

	@Override
	public String getCategoryName() {
		return category_name;
	}

	@Override
	public String getOrderNo() {
		return order_no;
	}

	@Override
	public int getPlaylistCount() {
		return playlist_count;
	}
	
	/**
	 * String conversion yields the category name, or null when it is unset.
	 */
	@Override
	public String toString() {
		return category_name;
	}

}
