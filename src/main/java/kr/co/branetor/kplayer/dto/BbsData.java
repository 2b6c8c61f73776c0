/*
 * Holds a board list response. state carries the result code and reject-word text, data holds the
 * posts, and pagination tells whether a next page exists. getResult reads state.code, so it throws
 * NullPointerException when state is null. getResult_msg always returns an empty string.
 */
package kr.co.branetor.kplayer.dto;

import java.util.List;

public class BbsData implements IBaseData, INbbsData {
	public static final String CODE_REJECT_WORD = "rejectword";
	public static final String CODE_BAD_USER = "baduser";

	/**
	 * The status block of the response; getResult returns its code.
	 */
	public static class State {
		public String code;
		public String rejectwordtext;

	}

	public static class BbsItem implements IDataItem {

		private static final long serialVersionUID = 6714330799249071736L;


		public String getWrter() {
			return wrter;
		}

		public String getS_flag() {
			return s_flag;
		}

		public void setS_flag(String s_flag) {
			this.s_flag = s_flag;
		}

		String comment_count;
		String cls;
		String cn;
		String email;
		String fl_atch_yn;
		String fl_img_yn;
		String fl_mvp_yn;
		String inqr_cnt;
		String ip;
		String lnk;
		String lvl;
		String mbr_id;
		String notice_bgn_dt;
		String notice_end_dt;
		String notice_ord;
		String notice_yn;
		String ntcatc_numb;
		String ntcatc_seq;
		String numb;
		String opps_cnt;
		String rcmd_cnt;
		String rgt_dt;
		String rgt_envrn_cd;
		String sbj;
		String sbj_clr;
		String sbj_style;
		String scrap_cnt;
		String scrap_perm_yn;
		String scrt_yn;
		String story_yn;
		String tel_numb;
		String thumbnail_url;
		String upr_seq;
		String wrter;
		String s_flag;
		boolean open;

		@Override
		public boolean isOpen() {
			return  open;
		}

		/**
		 * Flips the open flag, which starts false; the flag is not filled from any named response
		 * key here.
		 */
		@Override
		public void toggle() {
			open = !isOpen();
		}

		@Override
		public String getSeq() {
			return ntcatc_seq;
		}

		@Override
		public String getTitle() {
			return sbj;
		}

		@Override
		public String getContent() {
			return cn;
		}

		@Override
		public String getWrterId() {
			return mbr_id;
		}

		@Override
		public String getWriteDate() {
			// Cuts the text at the last colon, e.g. "12:34:56" becomes "12:34". Null gives "". A
			// value with no colon throws StringIndexOutOfBoundsException, because lastIndexOf
			// returns -1.
			return rgt_dt!=null? rgt_dt.substring(0, rgt_dt.lastIndexOf(":")) : "";
		}

		@Override
		public String getDeviceCode() {
			return rgt_envrn_cd;
		}

		@Override
		public String getId() {
			return null;
		}

		@Override
		public String getResult() {
			return null;
		}

		@Override
		public String getResult_msg() {
			return null;
		}
	}

	public static class Pagination implements Ipagination {

		String total;
		String count;
		String current;
		String pages;
		String previous;
		String next;

		@Override
		public boolean isNext() {
			// True only when next parses to a number above 0, e.g. "3" gives true and "0" or null
			// gives false. A non-numeric value throws NumberFormatException.
			return next != null && Integer.parseInt(next) > 0;
		}

	}

	public State state;
	List<BbsItem> data;
	Pagination pagination;

	@Override
	public Ipagination getPagination() {
		return pagination;
	}

	@Override
	public List<BbsItem> getData() {
		return data;
	}

	@Override
	public String getResult() {
		return state.code;
	}

	@Override
	public String getResult_msg() {
		return "";
	}
}
