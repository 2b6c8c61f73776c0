/*
 * Log callback response whose getters return the stored result, message and interval; the interval
 * reads 0 when it was never set.
 */
package kr.co.branetor.kplayer.dto;

public class LogCallbackV3 implements LogCallback
{
	String result;		//10000",
	int interval;
	String result_msg;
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
	public int getInterval()
	{
		return interval;
	}
	

}
