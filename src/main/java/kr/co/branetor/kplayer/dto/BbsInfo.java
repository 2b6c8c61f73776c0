package kr.co.branetor.kplayer.dto;

import java.io.Serializable;

import kr.co.branetor.comm.AESUtil;

/**
 * Board settings in which url, article_url and api_key are read through AESUtil.decrypt on every
 * call. When decryption throws, the raw stored value is returned. getBbsCode picks one of the
 * three codes in default_bbs_cd by flag, and returns null when that block is absent.
 */
public class BbsInfo implements IBbsInfo, Serializable {

	public static final String BBS_DEFAULT = "default_bbs";
	public static final String BBS_DEFAULT_CD = "default_bbs_cd";
	public static final String BBS_NOTICE = "notice_bbs";

	private static final long serialVersionUID = -2320752427519651053L;

	public static class BbsCode implements IBbsCode, Serializable {

		private static final long serialVersionUID = 6700202930056566988L;

		String notice;
		String line;
		String article;

		@Override
		public String getNotice() {
			return notice;
		}

		@Override
		public String getLine() {
			return line;
		}

		@Override
		public String getArticle() {
			return article;
		}
	}

	String url;

	String article_url;

	BbsCode default_bbs_cd;

	String api_key;
	String line_event;

	/**
	 * Nothing is cached, so each call decrypts again.
	 */
	@Override
	public String getUrl() {
		String s;
		try {
			s = AESUtil.decrypt(url);
		} catch (Exception e) {
			s = url;
		}
		return s;
	}

	@Override
	public String getArticleUrl() {
		String s;
		try {
			s = AESUtil.decrypt(article_url);
		} catch (Exception e) {
			s = article_url;
		}
		return s;
	}

	@Override
	public String getApiKey() {
		String s;
		try {
			s = AESUtil.decrypt(api_key);
		} catch (Exception e) {
			s = api_key;
		}
		return s;
	}

	@Override
	public String getBbsCode(String bbsFlag) {
		if (default_bbs_cd == null)
			return null;

		// A null bbsFlag throws NullPointerException. BBS_NOTICE gives the notice code and
		// BBS_DEFAULT_CD gives the article code. Any other flag, including BBS_DEFAULT, falls
		// through to the line code.
		if (bbsFlag.equals(BBS_NOTICE))
			return default_bbs_cd.getNotice();
		if (bbsFlag.equals(BBS_DEFAULT_CD))
			return default_bbs_cd.getArticle();
		return default_bbs_cd.getLine();
	}

	@Override
	public String getLineEvent() {
		return line_event;
	}
}
