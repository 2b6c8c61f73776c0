/*
 * Exposes the nested detail record of a notice board post as a serializable view;
 * NoticeItemV3.Nbbs_data implements it.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;

public interface INbbsDetailData extends Serializable{

	NoticeItemV3.Nbbs_data.Data getData();
}
