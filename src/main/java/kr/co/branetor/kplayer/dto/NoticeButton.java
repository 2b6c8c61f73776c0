/*
 * Serializable notice button: URL, label text, a force-exit flag and an open target.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;

public interface NoticeButton extends
Serializable{
	String getUrl();
	String getText();
	boolean isForceExit();
	String getOpenTarget();
}
