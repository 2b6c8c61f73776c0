/*
 * Response data that also carries an identifier through getId.
 */
package kr.co.branetor.kplayer.dto;

public interface IBaseItem extends IBaseData {
	public String getId();
}
