/*
 * Board endpoint settings plus getBbsCode, which maps an id to a board code; IBbsCode groups
 * notice, line and article codes.
 */
package kr.co.branetor.kplayer.dto;

public interface IBbsInfo {
	public String getUrl();
	public String getApiKey();
	public String getLineEvent();
	public String getArticleUrl();
	
	public String getBbsCode(String id);
	public interface IBbsCode {
		public String getNotice();
		public String getLine();
		public String getArticle();
	}
	
}
