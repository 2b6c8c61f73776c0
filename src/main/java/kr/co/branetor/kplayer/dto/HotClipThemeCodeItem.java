/*
 * Read-only pair of a hot clip theme's code and display name.
 */
package kr.co.branetor.kplayer.dto;

public interface HotClipThemeCodeItem  {
	public String getTheme_code();
	public String getTheme_name();
}
