/*
 * Plain holder for one theme's code and name in public fields, read back unchanged through the
 * HotClipThemeCodeItem getters.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;

public class HotClipThemeCodeItemImpl implements HotClipThemeCodeItem, Serializable {
	private static final long serialVersionUID = 2091328894215292150L;
	public String theme_code; 		
	public String theme_name; 	
	
	@Override
	public String getTheme_code() {
		return theme_code;
	}
	@Override
	public String getTheme_name() {
		return theme_name;
	}

}
