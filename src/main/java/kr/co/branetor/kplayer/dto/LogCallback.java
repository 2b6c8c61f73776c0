/*
 * Response carrying an interval value along with IBaseData's result fields.
 */
package kr.co.branetor.kplayer.dto;

public interface LogCallback extends IBaseData
{
	int getInterval();  
}
