/*
 * Live stream response that is also its own stream item: getStreamItemWithURL returns this object,
 * so getUrl exposes real_service_url. Two static factories build new instances that set only that
 * URL and leave every other field null. isConpia turns the conpia string into a boolean.
 */
package kr.co.branetor.kplayer.dto;

public class LiveStreamV3 implements LiveStream, IStreamItem
{
	private static final long	serialVersionUID	= 1185275808651524338L;
	String result;		//10000",
	String	conpia;			//Y",
	String	server_datetime; //20140114184925",
	String	result_msg;
	String	channel_type;
	String	real_service_url;
	String	result_alert;

	/**
	 * Returns this object, so the item and the response are one instance and a later change to
	 * real_service_url shows through both.
	 */
	@Override
	public IStreamItem getStreamItemWithURL()
	{
		return this;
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
	public String getUrl()
	{
		return this.real_service_url;
	}
	
	/**
	 * Builds a fresh instance with only the URL set. Result, result_msg and the alert stay null,
	 * so a caller that checks the result code gets null.
	 */
	public static final LiveStreamV3 getVodLive()
	{
		LiveStreamV3 live = new LiveStreamV3();
		live.real_service_url = "http://vod.stream.example/vod/_definst_/mp4:sample_vod.mp4/playlist.m3u8";
		return live;
	}

	
	/**
	 * Same shape as getVodLive, with a different fixed URL.
	 */
	public static final LiveStreamV3 getAodLive()
	{
		LiveStreamV3 live = new LiveStreamV3();
		live.real_service_url = "http://aod.stream.example/aod/_definst_/mp4:sample_aod.mp4/playlist.m3u8";
		return live;
	}

	@Override
	public boolean isConpia()
	{
		// Case-insensitive match on Y: "Y" and "y" give true, while "N" and null give false.
		return conpia == null ? false : conpia.toUpperCase().equals("Y");
	}

	@Override
	public String getResultAlert()
	{
		return result_alert;
	}
	
	
}
