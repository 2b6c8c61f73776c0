/*
 * Plain value object implementing InfoCollect, where each getter returns its same-named field
 * unchanged.
 */
package kr.co.branetor.kplayer.dto;

public class InfoCollectImpl implements InfoCollect
{

	private static final long serialVersionUID = -4145699336176005745L;
	/**
	 * No constructor or setter in this class assigns these fields, so each getter returns null
	 * until the field is filled from outside the class.
	 */
	String	result;
	String	result_msg;
	String	welcome;
	String	server_datetime;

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
	public String getWelcome()
	{
		return welcome;
	}

	@Override
	public String getServer_datetime()
	{
		return server_datetime;
	}

}
