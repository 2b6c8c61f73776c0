package kr.co.ralrorio.ad.model.communicator;

import android.graphics.Bitmap;

import cz.msebera.android.httpclient.Header;

import org.w3c.dom.Document;

/**
 * One GET request made through AsyncHttpClientAdWrapper: the address, the backup address tried
 * once when the first fails, the listener, and what came back (status, headers, body, the parsed
 * document or bitmap, or the error).
 */
public class AsyncHttpClientTransaction {
	private final String method = "GET";
	private String url;
	private String backupUrl;
	private IAsyncHttpResponseListener listener;

	private int statusCode;
	private Header[] headers;
	private byte[] response;
	private Document document;
	private Bitmap bitmap;
	private Throwable exception;

	public AsyncHttpClientTransaction(String url, IAsyncHttpResponseListener listener) {
		this(url, null, listener);
	}

	public AsyncHttpClientTransaction(String url, String backupUrl, IAsyncHttpResponseListener listener) {
		this.url = url;
		this.backupUrl = backupUrl;
		this.listener = listener;
	}

	public String getMethod() {
		return method;
	}

	public String getUrl() {
		return url;
	}

	public String getBackupUrl() {
		return backupUrl;
	}

	public IAsyncHttpResponseListener getListener() {
		return listener;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public void setHeaders(Header[] headers) {
		this.headers = headers;
	}

	public void setResponse(byte[] response) {
		this.response = response;
	}

	public Document getDocument() {
		return document;
	}

	public void setDocument(Document document) {
		this.document = document;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Throwable getException() {
		return exception;
	}

	public void setException(Throwable exception) {
		this.exception = exception;
	}
}
