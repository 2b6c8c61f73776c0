/*
 * Describes one subscribed program: its code acts as the id, with a title, an image chosen by type
 * and an ended flag, and it reports a fixed "200" result.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;
import java.util.List;

public class SubProgramV3 implements Program{

	private static final long					serialVersionUID	= -7348109206657406796L;

	static class Relation_imageItem implements Serializable {
		private static final long serialVersionUID = -7038365794544459423L;
		String												image_url;
		String												ktype;
		String												changed;
		String												created;
	}

	String																changed;
	String																created;
	String																onair_day_code;
	String																order_no;
	String																program_code;
	String																program_objective;			// 방송 프로그램 소개 내용
	String																program_title;				// 방송 프로그램 이름
	List<Relation_imageItem>									relation_image;
	String																share_yn;
	String																broadcast_complete_yn;		// 방송 프로그램 종영 여부
	
	@Override
	public String getResult() {
		return "200";
	}
	@Override
	public String getResult_msg() {
		return "";
	}

	@Override
	public String getId() {
		// The program code serves as the id.
		return this.program_code;
	}
	@Override
	public String getProgramTitle() {
		return this.program_title;
	}
	
	
	@Override
	public boolean getBroadcastComplete() {
		// True only for exactly "Y". A null value throws inside the try, which is caught, so the
		// result stays false.
		boolean boolVal = false;
		try {
			boolVal = broadcast_complete_yn.equals("Y");
		} catch (Exception e) {
		}
		
		return boolVal;
	}
	
	@Override
	public String getImageUrl() {
		String sendVal = null;
		if (relation_image != null) {
			for (Relation_imageItem relation : relation_image) {
				// Returns the first image whose ktype is exactly "A", or null when there is none
				// or the list is null.
				if ( "A".equals(relation.ktype) ) {
					sendVal = relation.image_url;
					break;
				}
			}
		}
		return sendVal;
	}
	
}
