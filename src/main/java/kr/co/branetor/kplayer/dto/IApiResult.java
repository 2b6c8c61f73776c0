/*
 * Base data plus a boolean outcome read through isResult.
 */
package kr.co.branetor.kplayer.dto;

public interface IApiResult extends IBaseData {
	public boolean isResult();

}
