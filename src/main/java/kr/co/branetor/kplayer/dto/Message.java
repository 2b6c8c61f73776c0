/*
 * Serializable notice message read as an id, title, contents and registration date.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;

public interface Message extends Serializable{
	int getMessageId();
	String getTitle();
	String getContents();
	String getRegisterDate();
}
