/*
 * Serializable pop-up notice: a title, message text, a force-exit flag and a list of buttons.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;
import java.util.List;

public
interface NoticeMessage extends
Serializable{

	boolean isForceExit();

	String getTitle();

	String getMessage();

	List<? extends NoticeButton> getButtons();
}
