/*
 * Wraps one shared async HTTP client, which carries persistent cookies, a timeout and fixed
 * headers, and runs GET requests described by an AsyncHttpClientTransaction. The public request
 * methods each pick a response handler: raw bytes, a parsed XML Document or a decoded Bitmap. Each
 * handler goes through the common get, which checks connectivity and retries once on a backup URL.
 * Results and errors are written onto the transaction, and then its listener's onSuccess or
 * onFailure is called. Errors raised before a request starts are only stored on the transaction.
 */
package kr.co.ralrorio.ad.model.communicator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.CookieManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestHandle;

import java.io.ByteArrayInputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import kr.co.ralrorio.ad.constant.Vast2StaticVariables;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.cookie.Cookie;
import org.w3c.dom.Document;

public class AsyncHttpClientAdWrapper {
	/**
	 * Every request this wrapper issues uses this client, so the headers set in the constructor
	 * and any later timeout change apply to all of them.
	 */
	private AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * May be null; then isNetworkAvailable skips its check and reports the network as available.
	 */
	private Context context = null;
	
	/**
	 * Headers are added once here, so the Cookie header holds the stored and WebView cookies only
	 * as they were at construction; later cookie changes do not update it.
	 */
	public AsyncHttpClientAdWrapper(Context context, Integer timeoutMilliSecs) {
		this.context = context;

		PersistentCookieStore cookieStore = new PersistentCookieStore(this.context);
		client.setCookieStore(cookieStore);
		client.setTimeout(timeoutMilliSecs);
		client.addHeader("Accept-Charset", Vast2StaticVariables.HTTP_CHARSET);
		client.addHeader("User-Agent", System.getProperty("http.agent"));
		
		// Each stored cookie is added as name=value plus "; ", e.g. a=1 and b=2 give
		// "a=1; b=2; ".
		String cookies = "";
        List<Cookie> cookiesList = cookieStore.getCookies();
        for (Cookie cookie : cookiesList) {
            if (cookie != null) {
                cookies += cookie.getName()+"="+cookie.getValue()+"; ";
            }
        }
        // When the login domain has no WebView cookie, no Cookie header is added at all, even if
        // the store held cookies.
        CookieManager handle = CookieManager.getInstance();
        String cookie_domain = handle.getCookie(Vast2StaticVariables.CookieLogin.COOKIE_DOMAIN);

        // The whole WebView cookie string for the login domain is appended. With the cookies
        // above and "sid=abc", the header is "a=1; b=2; sid=abc".
        if (cookie_domain != null) {
            client.addHeader("Cookie", cookies + cookie_domain);
        }
	}
	/**
	 * Only GET is accepted. Any other method, a null method (the equals call throws) or no network
	 * leaves the exception on the transaction through setException instead of throwing to the
	 * caller.
	 */
	public void request(final AsyncHttpClientTransaction transaction) {
		try {
			if (!transaction.getMethod().equals("GET")) {
				throw new Exception("the method is wrong. please check up the requested method.");
			} else {
				get(transaction);
			}
		} catch (Exception e) {
			transaction.setException(e);
		}
	}
	
	/**
	 * Makes the same checks as request, but on success the body is parsed into a DOM Document.
	 */
	public void requestDocument(final AsyncHttpClientTransaction transaction) {
		try {
			if (!transaction.getMethod().equals("GET")) {
				throw new Exception("the method is wrong. please check up the requested method.");
			} else {
				getDocument(transaction);
			}
		} catch (Exception e) {
			transaction.setException(e);
		}
	}
	
	/**
	 * Unlike request and requestDocument, the method is not checked, so a transaction with any
	 * method is fetched with GET.
	 */
	public void requestBitmap(final AsyncHttpClientTransaction transaction) {

		// The timeout is set on the shared client, so it stays in effect for every later request,
		// not just this bitmap fetch.
		client.setTimeout(Vast2StaticVariables.HTTP_TIMEOUT_MILLI_SECS);

		try {

			getBitmap(transaction);
		} catch (Exception e) {
			transaction.setException(e);
		}

	}
	
	/**
	 * Throws IllegalStateException when offline, which the public request methods catch. The
	 * returned handle belongs to the primary request only, so cancelling it does not reach a
	 * backup request started after a failure.
	 */
	private RequestHandle get(final AsyncHttpClientTransaction transaction, final AsyncHttpResponseHandler requestHandler) {
		if (!isNetworkAvailable()) throw new IllegalStateException("Network is not available!");
		RequestHandle requesthandle = client.get(transaction.getUrl(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				requestHandler.onSuccess(statusCode, headers, response);
			}	
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				// 실패 시 백업 url을 요청한다.
				if (transaction.getBackupUrl() != null) {
					// The backup is tried once. If it also fails, its own status, headers and
					// error reach requestHandler, and the primary failure's details are dropped.
					client.get(transaction.getBackupUrl(), new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] response) {
							requestHandler.onSuccess(statusCode, headers, response);
						}
	
						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
							requestHandler.onFailure(statusCode, headers, errorResponse, e);
						}
					});
				} else {
					requestHandler.onFailure(statusCode, headers, errorResponse, e);
				}
			}
		});
		
		return requesthandle;
	}
	
	/**
	 * Delivers the raw body: status, headers and bytes are stored on the transaction before the
	 * listener is called. Nothing is stored when there is no listener.
	 */
	private RequestHandle get(final AsyncHttpClientTransaction transaction) {
		RequestHandle requesthandle = get(transaction, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					if (transaction.getListener() != null) {
						transaction.setStatusCode(statusCode);
						transaction.setHeaders(headers);
						transaction.setResponse(response);
						
						transaction.getListener().onSuccess(transaction);
					}
				} catch (Exception e) {
					// An exception thrown from the listener's own onSuccess lands here too, so the
					// same listener then receives onFailure for this transaction.
					transaction.setException(e);
					transaction.getListener().onFailure(transaction);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if (transaction.getListener() != null) {
					transaction.setStatusCode(statusCode);
					transaction.setHeaders(headers);
					transaction.setResponse(errorResponse);
					transaction.setException(e);
					
					transaction.getListener().onFailure(transaction);
				}
			}
		});
		
		return requesthandle;
	}
	
	private RequestHandle getDocument(final AsyncHttpClientTransaction transaction) {
		RequestHandle requesthandle = get(transaction, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					if (transaction.getListener() != null) {
						transaction.setStatusCode(statusCode);
						transaction.setHeaders(headers);
						transaction.setResponse(response);
							
						try {
							// The bytes are stored before parsing, so a malformed body still
							// leaves the raw response on the transaction when onFailure is called.
							Document document = byte2Document(response);
							transaction.setDocument(document);
								
							transaction.getListener().onSuccess(transaction);
						} catch (Exception e) {
							transaction.setException(e);
							transaction.getListener().onFailure(transaction);
						}
					}
				} catch (Exception e) {
					transaction.setException(e);
					transaction.getListener().onFailure(transaction);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if (transaction.getListener() != null) {
					transaction.setStatusCode(statusCode);
					transaction.setHeaders(headers);
					transaction.setResponse(errorResponse);
					transaction.setException(e);
					
					transaction.getListener().onFailure(transaction);
				}
			}
		});
		
		return requesthandle;
	}
	
	private RequestHandle getBitmap(final AsyncHttpClientTransaction transaction) {
		RequestHandle requesthandle = get(transaction, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					if (transaction.getListener() != null) {
						transaction.setStatusCode(statusCode);
						transaction.setHeaders(headers);
						transaction.setResponse(response);

						// decodeByteArray returns null for data it cannot decode, and that null
						// bitmap is still passed through onSuccess. A null response instead throws
						// on response.length and ends in onFailure.
						Bitmap bitmap = BitmapFactory.decodeByteArray(response, 0, response.length);
						transaction.setBitmap(bitmap);

						transaction.getListener().onSuccess(transaction);
					}
				} catch (Exception e) {
					transaction.setException(e);
					transaction.getListener().onFailure(transaction);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if (transaction.getListener() != null) {
					transaction.setStatusCode(statusCode);
					transaction.setHeaders(headers);
					transaction.setResponse(errorResponse);
					transaction.setException(e);
					
					transaction.getListener().onFailure(transaction);
				}
			}
		});
		
		return requesthandle;
	}
	
	/**
	 * Parse errors, such as an empty or non-XML body, propagate to getDocument, which turns them
	 * into onFailure.
	 */
	private Document byte2Document(byte[] documentoXml) throws Exception {
		Document doc = null;
		DocumentBuilder builder = null;
		DocumentBuilderFactory factory = null;
		
		factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true); // never forget this...
		// external entities are not resolved where the parser supports turning them off
		try {
			// A parser that does not support a feature throws here, and parsing then goes on with
			// that parser's defaults.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException ignored) {
		}
		builder = factory.newDocumentBuilder();
		doc = builder.parse(new ByteArrayInputStream(documentoXml));
		
		return doc;
	}
	
	private boolean isNetworkAvailable() {
        boolean available = true;

        //context 가 null 인 경우에는 network 가용상태를 확인할 수 없으므로, 가용상태로 처리한다
        if(context != null) {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when there is no active network, which counts as
            // unavailable.
            NetworkInfo cNetwork = connManager.getActiveNetworkInfo();
            if (cNetwork == null)
                available = false;
            else
                available = cNetwork.isAvailable();
        }
        return available;
    }
}
