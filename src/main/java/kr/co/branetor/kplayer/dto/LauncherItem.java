/*
 * Serializable launcher entry read as an index, code, title, image URL, package name and URL.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;

public interface LauncherItem extends Serializable {

	int getIndex();

	String getCode();

	String getTitle();

	String getImageUrl();

	String getPackageName();

	String getUrl();

}
