/*
 * Serializable response that carries IBaseData's result fields plus an SNSResultData payload.
 */
package kr.co.branetor.kplayer.dto;

import java.io.Serializable;

public interface ISNSSet extends IBaseData, Serializable
{
	SNSResultData getResultData();
}
