/*
 * Person record whose classification and role are nested label and value pairs; the code getters
 * return only the value part. The Korean name and both codes fall back to the empty string when
 * missing, while the cast name, id and image URL may come back null.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;

public class PersonV3 implements Person, Serializable
{
	private static final long	serialVersionUID	= -1474663320418497959L;

	/**
	 * Label and value pair. This class reads only value; label stays unexposed.
	 */
	static class ValueLabelPair implements Serializable
{
	private static final long	serialVersionUID	= 8938846004235538870L;
	String label;
	String value;
}
	
	private String name_korean;
	private String cast_name;
	private String broadcast_person_ID;
	private String image_URL;
	private ValueLabelPair broadcast_person_classification_code;
	private ValueLabelPair broadcast_person_role_code;
	

	@Override
	public String getKoreanName() {
		return name_korean == null ? "" : name_korean;
	}

	@Override
	public String getCastName() {	
		return cast_name;
	}

	@Override
	public String getImageUrl() {
		
		return image_URL;
	}

	@Override
	public String getPersonId() {
		
		return broadcast_person_ID;
	}

	@Override
	public String getRoleCode() {
		
		// Example: a role pair with value "R1" yields "R1", and a missing pair yields "". A
		// present pair whose value is null still yields null.
		return broadcast_person_role_code == null ? "" : broadcast_person_role_code.value;
	}

	@Override
	public String getClassificationCode() {
		
		return broadcast_person_classification_code == null ? "" : broadcast_person_classification_code.value;
	}

}
