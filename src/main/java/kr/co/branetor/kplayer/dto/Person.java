/*
 * Read view of a broadcast person: Korean name, id, cast name, image URL, and classification and
 * role codes.
 */
package kr.co.branetor.kplayer.dto;

public interface Person
{
	public String getKoreanName();
	public String getPersonId();
	public String getCastName();
	public String getImageUrl();
	public String getClassificationCode();
	public String getRoleCode();
}
