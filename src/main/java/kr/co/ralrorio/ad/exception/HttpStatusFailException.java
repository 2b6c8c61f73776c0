/*
 * Checked exception whose only state is a message string supplied by the caller.
 */
package kr.co.ralrorio.ad.exception;

public class HttpStatusFailException extends Exception {
	private static final long serialVersionUID = -5515198574413989782L;
	private String message;

	public HttpStatusFailException(String message) {
		this.message = message;
	}
	
	/**
	 * Returns the stored field; Throwable's own message stays null because the constructor never
	 * passes it to super.
	 */
	@Override
	public String getMessage() {
		return message;
	}
}
