/*
 * Carries a result code, a result message and a count; each getter returns its stored field
 * unchanged.
 */
package kr.co.branetor.kplayer.dto;

public class CountV3 implements Count{
	String result;
	String resule_msg;
	int count;
	@Override
	public String getResult() {
		return result;
	}

	@Override
	public String getResult_msg() {
		return resule_msg;
	}

	@Override
	public int getCount() {
		return count;
	}

}
