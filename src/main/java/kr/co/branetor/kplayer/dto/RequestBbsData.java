/*
 * Builds the parameters of a bulletin board request for one board code. A setRequest method picks
 * the action and fills its fields: list with page 1 and 20 rows, detail or delete by ntcatc_seq,
 * or write with content and "mbweb". These methods only set their own fields. Values from an
 * earlier call stay on the object, so reuse it with care.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;

public class RequestBbsData implements Serializable{

	public final static String BBS_ACTION_LIST = "list";
	public final static String BBS_ACTION_WRITE = "write";
	public final static String BBS_ACTION_DETAIL = "view";
	public final static String BBS_ACTION_DELETE = "delete";
	public final static int BBS_LIST_COUNT = 20;
	private static final long serialVersionUID = -6545874260344652713L;

	/**
	 * The controller is fixed to "bbs" for every request.
	 */
	String controller = "bbs";
	String bbs_cd;
	String action;
	int listcnt;
	String seq; 
	int goto_page;
	
	String ntcatc_seq;
	
	String atc_cd;
	String rgt_envrn_cd;
	String cn;
	String s_flag;

	public String getAtc_cd() {
		return atc_cd;
	}
	public void setAtc_cd(String atc_cd) {
		this.atc_cd = atc_cd;
	}
	public String getBbs_cd() {
		return bbs_cd;
	}
	public void setBbs_cd(String bbs_cd) {
		this.bbs_cd = bbs_cd;
	}
	
	public String getS_flag() {
		return s_flag;
	}
	public void setS_flag(String s_flag) {
		this.s_flag = s_flag;
	}
	public RequestBbsData(String bbs_cd) {
		this.bbs_cd = bbs_cd;
	}
	
	String sh_type;
	String sh_word;
	String scre;
	String ncnm;
	/**
	 * Resets to the first page with BBS_LIST_COUNT rows, overwriting any earlier goto_page or
	 * listcnt.
	 */
	public void setRequestListData(){
		this.action = BBS_ACTION_LIST;
		this.goto_page = 1;
		this.listcnt = BBS_LIST_COUNT;
	}
	
	public void setScre(String scre){
		this.scre = scre;
	}

	public String getNcnm() {
		return ncnm;
	}
	public void setNcnm(String ncnm) {
		this.ncnm = ncnm;
	}
	/**
	 * A list request stores its sequence in seq, while detail and delete use ntcatc_seq.
	 */
	public void setRequestListData(String seq){
		setRequestListData();
		this.seq = seq;
	}
	
	public void setRequestDetailData(String seq){
		this.action = BBS_ACTION_DETAIL;
		this.ntcatc_seq = seq;
		
	}
	
	/**
	 * A write sets the environment code "mbweb" and the body; board code and other fields keep
	 * their existing values.
	 */
	public void setRequestWriteData(String content){
		this.action = BBS_ACTION_WRITE;
		this.rgt_envrn_cd = "mbweb";
		this.cn = content;
	}
	
	public void setRequestDeleteData(String seq){
		this.action = BBS_ACTION_DELETE;
		this.ntcatc_seq = seq;
	}
}
