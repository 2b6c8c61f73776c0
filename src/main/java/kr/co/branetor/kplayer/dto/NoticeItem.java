/*
 * Serializable notice response that comes in one of two shapes: board info with a message list, or
 * nbbs data with a detail record. Each implementation returns null for the shape it lacks.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;
import java.util.ArrayList;

public interface NoticeItem extends IBaseData, Serializable{

	BoardInfo getBoardInfo();

	NoticeItemV3.Nbbs_data getNbbsData();
	
	NoticeItemV3.Nbbs_data.Data getData();

	ArrayList<? extends Message> getMessages();
}
