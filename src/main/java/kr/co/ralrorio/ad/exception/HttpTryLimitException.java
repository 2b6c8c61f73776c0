/*
 * Checked exception holding a caller-supplied message, which may be null.
 */
package kr.co.ralrorio.ad.exception;

public class HttpTryLimitException extends Exception {
	private static final long serialVersionUID = 2794535571205040461L;
	private String message;

	public HttpTryLimitException(String message) {
		this.message = message;
	}

	/**
	 * Message comes from this class's field, since the constructor leaves Throwable's message
	 * unset.
	 */
	@Override
	public String getMessage() {
		return message;
	}

}
