/*
 * Minimal response contract: a result value and its message, both as strings.
 */
package kr.co.branetor.kplayer.dto;

public interface IBaseData {
	public String getResult();
	public String getResult_msg();
}
