/*
 * Contract for a server result that carries a single integer count.
 */
package kr.co.branetor.kplayer.dto;

public interface Count extends IBaseData{
	
	public int getCount();

	
}
