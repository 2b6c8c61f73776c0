/*
 * Holds a push registration response. The status message comes from resultCode.
 */
package kr.co.branetor.kplayer.dto;

public class PushRegiV3 implements PushRegi {
	private static final long serialVersionUID = 1128502214013374610L;
	String result;
	String resultCode;
	int locationCnt;

	@Override
	public String getResult() {
		return result;
	}
	
	@Override
	public String getResult_msg() {
		// The message getter returns resultCode, because there is no result_msg field.
		return resultCode;
	}

	@Override
	public int getLocationCount() {
		return locationCnt;
	}
	
}
