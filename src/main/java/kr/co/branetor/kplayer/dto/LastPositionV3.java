/*
 * Response record for a saved playback position, implementing LastPosition. It exposes four
 * fields: result and result_msg through IBaseData, and play_position and interval through
 * LastPosition. The remaining fields, including the nested channel and image records, are held
 * with no getter, so the only code that can read them is in this package.
 */
package kr.co.branetor.kplayer.dto;

import java.util.List;

public class LastPositionV3 implements LastPosition
{

	private static final long serialVersionUID = -4145699776176005745L;
	String							result;													//"10000",
	String							result_msg;												//"알 수 없는 에러가 발생하였습니다\n잠시후 다시 시도해 주세요.",
	String							changed;												//"Sun Mar 16 17:30:14 +0000 2014",
	String							created;												//"Sat Mar 15 17:03:39 +0000 2014",
	String							device_id;
	String							episode_id;												//"L2014-0332_S001",
	String							program_code;											//"L2014-0332",
	String							program_title;											//"너도나도인턴j150회차",
	String							subtitle;
	String							program_planned_start_time;								//"0000",
	String							program_planned_duration_minute;						//"000",
	String							program_planned_date;									//"20140315",
	/**
	 * Both int fields default to 0 when no value is assigned, so getPlayPosition and getInterval
	 * return 0 rather than null for a missing value.
	 */
	int								play_position;											//1,
	int								interval;												//10
	String							play_time;												//"Mon Mar 17 17:31:12 +0000 2014",
	String							episode_sequence_number;								//"000",
	String							program_planned_week;									//"Sat",
	Channel_code					channel_code;
	List<Relation_imageItem>		relation_image;
	Relation_imageItem				relation_imageItem;

	/**
	 * Image record for the program. The class is package-private and has no accessors, so only
	 * code in this package can reach its fields.
	 */
	static class Relation_imageItem
	{
		String	image_url;
		String	ktype;																	// "plive"
		String	changed;																// "Mon Mar 17 17:30:13 +0000 2014",
		String	created;																// "Mon Mar 17 17:30:13 +0000 2014"
	}

	/**
	 * Label and value pair for the channel, with the same package-only access as
	 * Relation_imageItem.
	 */
	static class Channel_code
	{
		String	label;																	// "KBS1TV"
		String	value;																	// "003001001"

	}

	@Override
	public String getResult()
	{
		return result;
	}

	@Override
	public String getResult_msg()
	{
		return result_msg;
	}

	@Override
	public int getPlayPosition()
	{
		return play_position;
	}

	@Override
	public int getInterval()
	{
		return interval;
	}

}
