/*
 * Holds one program response, visible only inside the package. Many fields are stored, but the
 * methods here read only the status, program code, title, completion flag and related images.
 * Nested code types are value and label pairs. getId returns the program code, and getImageUrl
 * takes the first image tagged "A".
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;
import java.util.List;

class ProgramV3 implements Program{

	private static final long serialVersionUID = -474869106867842234L;
	
	static class Relation_imageItem implements Serializable {
		
		private static final long serialVersionUID = -4191461776383795909L;
		String ktype;
		String image_url;
		String created;
		String changed;

	}

	static class Program_genre_code implements Serializable {

		private static final long serialVersionUID = 505491063666046671L;
		String value;
		String label;
	}
	static class Media_code implements Serializable {

		private static final long serialVersionUID = 4550224001324212051L;
		String value;
		String label;
	}
	static class Collect_type implements Serializable {

		private static final long serialVersionUID = -2964954386930492150L;
		String value;
		String label;
	}
	static class Channel_code implements Serializable {

		private static final long serialVersionUID = 826289682223969807L;
		String value;
		String label;
	}
	/**
	 * A broadcast person with role and classification codes as value and label pairs; no method
	 * here reads these entries.
	 */
	static class Broadcast_personItem implements Serializable {

		private static final long serialVersionUID = -6557341455090585050L;
		String broadcast_person_id;
		Broadcast_person_role_code broadcast_person_role_code;
		String image_url;
		Broadcast_person_classification_code broadcast_person_classification_code;
		String name_korean;
		String cast_name;
		static class Broadcast_person_classification_code implements Serializable {

			private static final long serialVersionUID = -8044692262710194130L;
			String value;
			String label;
		}

		static class Broadcast_person_role_code implements Serializable {

			private static final long serialVersionUID = 7946504239095765193L;
			String value;
			String label;
		}
	}
	
	
	String result;
	String result_msg;
	String board_code;
	String master_program_code;
	String homepage_url;
	Collect_type collect_type;
	Channel_code channel_code;
	String program_code;
	List<Relation_imageItem> relation_image;
	Media_code media_code;
	String sns_facebook;
	String poll_code;
	String sns_twitter;
	String content_original_title;
	String program_start_date;
	String onair_day_code;
	String comment_code;
	String program_end_date;
	List<Broadcast_personItem> broadcast_person;
	Program_genre_code program_genre_code;
	String program_objective;
	String program_objective_short;
	String episode_count;
	String broadcast_complete_yn;
	String sns_kakaotalk;
	String program_title;

	@Override
	public String getResult() {
		return result;
	}

	@Override
	public String getResult_msg() {
		return result_msg;
	}

	@Override
	public String getId() {
		// The program code serves as the id.
		return program_code;
	}

	@Override
	public String getProgramTitle() {
		return program_title;
	}

	@Override
	public boolean getBroadcastComplete() {
		// Only an exact "Y" counts as complete. A null flag makes equals throw, which the catch
		// turns into false.
		boolean b = false;
		try{
			b = broadcast_complete_yn.equals("Y");
		} catch (Exception e){
		}
		return b;
	}

	@Override
	public String getImageUrl() {
		
		if( relation_image != null){
			for(Relation_imageItem i : relation_image){
				// Matches ktype exactly "A" (case-sensitive), unlike PlaylistItemV3, which picks
				// "B" for its single image.
				if("A".equals(i.ktype)){
					return i.image_url;
				}
			}
		}
		
		return null;
	}
	
	
	
}
