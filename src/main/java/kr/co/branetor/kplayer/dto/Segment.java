/*
 * Extends Episode with a segment id, one essence stream and a group code.
 */
package kr.co.branetor.kplayer.dto;

public interface Segment extends Episode {
	public String getSegmentId();
	public LiveStream getEssence();
	public String getGroupCode();
}
