/*
 * Maps a string to the constant whose name matches it exactly, case-sensitively. Any other string
 * gives null, and a null string throws NullPointerException.
 */
package kr.co.ralrorio.ad.enums;

public enum Vast2CreativeType {
	Linear, NonLinearAds;

	public static  Vast2CreativeType getCreativeTypeByString(String creativeTypeString) {
		Vast2CreativeType creativeType = null;
		for (Vast2CreativeType creativeTypeTemp : Vast2CreativeType.values()) {
			if(creativeTypeString.equals(creativeTypeTemp.toString())){
				creativeType = creativeTypeTemp;
				break;
			}
		}
		return creativeType;
	}
}
