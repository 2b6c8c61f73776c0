/*
 * Notice detail response in the nbbs shape: nbbs_data wraps a State record and a Data record, and
 * getData reaches through nbbs_data to that record. NoticeItem's board info and message list are
 * null here.
 */
package kr.co.branetor.kplayer.dto;

import java.util.ArrayList;

public class NoticeItemV3 implements NoticeItem
{

	private static final long	serialVersionUID	= 4755154398332172618L;
	String result;		//10000",
	String	result_msg;		//OK",
	String	server_datetime; //20140114184925",
	/**
	 * getData dereferences this without a check, so it must be set before that call or a
	 * NullPointerException is thrown.
	 */
	Nbbs_data nbbs_data;
	/**
	 * Wrapper that implements INbbsDetailData; its getData returns the inner record as stored, or
	 * null if it is missing.
	 */
	public static class Nbbs_data implements INbbsDetailData
	{
		State state;
		Data data;
		/**
		 * Detail record that exposes only cn through getContent and ntcatc_seq through getSeq.
		 * Every field is a String, including the counts and flags.
		 */
		public static class Data implements INoticeDetailData
		{
			private static final long	serialVersionUID	= 2657180596380425599L;
			String upr_seq; 
			String ntcatc_numb;
			String ip;
			String rgt_dt; 
			String numb;
			String lvl; 
			String ntcatc_seq; 
			String wrter; 
			String opps_cnt; 
			String tel_numb; 
			String sbj;
			String rcmd_cnt; 
			String scrt_yn; 
			String cn; 
			String sbj_style; 
			String sbj_clr; 
			String inqr_cnt; 
			String mbr_id; 
			String cls; 
			String notice_yn; 
			String story_yn; 
			String scrap_cnt; 
			String lnk; 
			String notice_ord; 
			String email; 
			String notice_bgn_dt; 
			String notice_end_dt; 
			String scrap_perm_yn; 
			String rgt_envrn_cd;
			
			@Override
			public String getContent() {
				return cn;
			}
			@Override
			public String getSeq() {
				return ntcatc_seq;
			}
			
		}
		
		/**
		 * Holds a code string that has no accessor.
		 */
		static class State
		{
			String code;
		}

		@Override
		public Nbbs_data.Data getData()
		{
			return data;
		}
	}
	@Override
	public String getResult()
	{
		return result;
	}
	@Override
	public String getResult_msg()
	{
		return result_msg;
	}
	@Override
	public BoardInfo getBoardInfo()
	{
		return null;
	}
	@Override
	public ArrayList<? extends Message> getMessages()
	{
		return null;
	}
	
	public Nbbs_data getNbbsData()
	{
		return nbbs_data;
	}
	@Override
	public Nbbs_data.Data getData() {
		return getNbbsData().getData();
	}

	
}
