/*
 * Serializable board entry with content, writer and date fields, and an open state that isOpen
 * reads and toggle changes.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;

public interface IDataItem extends IBaseItem, Serializable {
	public String getContent();
	public boolean isOpen();
	public String getTitle();
	public void toggle();
	public String getDeviceCode();
	public String getWrterId();
	public String getWriteDate();
	public String getSeq();
}
