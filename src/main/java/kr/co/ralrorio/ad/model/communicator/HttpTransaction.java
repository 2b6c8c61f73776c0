package kr.co.ralrorio.ad.model.communicator;

import kr.co.ralrorio.ad.exception.HttpTryLimitException;
import kr.co.ralrorio.ad.listener.IHttpResponseListener;

import org.apache.http.HttpResponse;
import org.w3c.dom.Document;

/**
 * Holds one request's URL, response, parsed document and retry counter. The timeout is only stored
 * here.
 */
public class HttpTransaction {
	private String requestUrl;
	private HttpResponse response;
	private Document responseDoc;
	private int timeout;
	private int limitRetry;
	private int tryCount;
	private IHttpResponseListener listener = null;
	
	public HttpTransaction()
	{
		
	}
	
	public HttpTransaction(String requestUrl)
	{
		setRequestUrl(requestUrl);
	}
	
	public HttpTransaction(String requestUrl, IHttpResponseListener listener)
	{
		setRequestUrl(requestUrl);
		setListener(listener);
	}
	
	/**
	 * @return the timeout
	 */
	public int getTimeout() {
		return timeout;
	}

	/**
	 * @param timeout the timeout to set
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * @return the limitRetry
	 */
	public int getLimitRetry() {
		return limitRetry;
	}

	/**
	 * @param limitRetry the limitRetry to set
	 */
	public void setLimitRetry(int limitRetry) {
		this.limitRetry = limitRetry;
	}	

	/**
	 * @return the requestUrl
	 */
	public String getRequestUrl() {
		return requestUrl;
	}

	/**
	 * @param requestUrl the requestUrl to set
	 */
	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}

	/**
	 * @return the listener
	 */
	public IHttpResponseListener getListener() {
		return listener;
	}

	/**
	 * @param listener the listener to set
	 */
	public void setListener(IHttpResponseListener listener) {
		this.listener = listener;
	}

	/**
	 * @return the responseDoc
	 */
	public Document getResponseDoc() {
		return responseDoc;
	}

	/**
	 * @param responseDoc the responseDoc to set
	 */
	public void setResponseDoc(Document responseDoc) {
		this.responseDoc = responseDoc;
	}

	/**
	 * @return the response
	 */
	public HttpResponse getResponse() {
		return response;
	}

	/**
	 * @param response the response to set
	 */
	public void setResponse(HttpResponse response) {
		this.response = response;
	}

	/**
	 * Counts an attempt and throws once the count reaches limitRetry. With limitRetry 3, the first
	 * two calls pass and the third throws; with the default 0, the first call throws. The counter
	 * is never reset.
	 */
	public void retry() throws HttpTryLimitException {
		tryCount++;
		if (tryCount >= limitRetry) {
			throw new HttpTryLimitException("Cannot retry over "+ String.valueOf(limitRetry) +" times");
		}
	}
	
}
