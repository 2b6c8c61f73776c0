/*
 * Serializable view of one notice post that gives its content string and its sequence string;
 * NoticeItemV3.Nbbs_data.Data supplies both.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;

public interface INoticeDetailData extends Serializable
{

	String getContent();
	String getSeq();
}
