/*
 * Builds Apache HttpClient GET or POST requests from parallel key and value arrays. The
 * constructor derives one User-Agent, and addHeader stamps it on each request. getRequest picks a
 * path by method. The GET path encodes the pairs into the query string. The POST path puts them in
 * a URL-encoded form or multipart body, chosen by requestType.
 */
package kr.co.branetor.kplayer.net;

import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.tab.R;
import kr.co.branetor.util.Utils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

public class RequestMaker {

	Context mContext;
    WebView webView;
    String userAgent;

	public RequestMaker(Context context) {
		this.mContext = context;
        // A WebView is created only to read its default User-Agent and is destroyed straight away.
        this.webView = new WebView(mContext);
        String webViewUserAgent = webView.getSettings().getUserAgentString();
        webView.destroy();
        webView = null;
        // The result is "<webview UA>/mobile/android/<model>/<device>/<release>/<app
        // name>/<version name>".
        this.userAgent = String.format("%s/mobile/android/%s/%s/%s/%s/%s",webViewUserAgent, Build.MODEL, Build.DEVICE, Build.VERSION.RELEASE, context.getString(R.string.app_name), Utils.getVersionName(context));
        BaseLog.d("User-Agent = " + userAgent);
	}

	public static final int ENTITY_URL_ENCODED_FORM = 1;	// GetRequest와 같은 형식
	public static final int ENTITY_MULTIPART = 2;

	public HttpRequestBase getRequest(String url, String[] key, Object[] value, int requestType, String method, Header[] headers, String parser_charset) {
		HttpRequestBase request = null;
		// A null method is treated as GET; any method other than GET or POST returns null.
		if (method == null || method.equals("GET")) {
			request = makeHttpGet(key, value, url, headers, parser_charset);
		} else if (method.equals("POST")) {
			request = makeHttpPost(key, value, url, requestType, headers, parser_charset);
		}
		return request;
	}

	private HttpGet makeHttpGet(String[] key, Object[] value, String url, Header[] headers, String parser_charset) {
		StringBuilder sb = new StringBuilder(url);
		HttpGet request = null;
		// With no keys, the GET path copies the caller's headers but skips addHeader, so
		// Accept-Charset and this class's User-Agent are not added.
		if (key == null || key.length == 0) {
			request = new HttpGet(url);
            if (headers != null)
                request.setHeaders(headers);
		} else {
			try {
				// The value array must be at least as long as the key array. Keys {"a","b"} with
				// values {1,"x y"} in UTF-8 give url?a=1&b=x+y. A null value or an unknown charset
				// throws, and the catch below falls back to the bare url.
				sb.append("?").append(URLEncoder.encode(key[0], parser_charset)).append("=").append(URLEncoder.encode(value[0].toString(), parser_charset));
				for (int i = 1; i < key.length; i++) {
					sb.append("&").append(URLEncoder.encode(key[i], parser_charset)).append("=").append(URLEncoder.encode(value[i].toString(), parser_charset));
				}
				request = new HttpGet(sb.toString());

			} catch (Exception e) {
				BaseLog.e(e);
				request = new HttpGet(url);
			}

            addHeader(request, headers, parser_charset);
		}
		return request;
	}

    private void addHeader(HttpRequest request, Header[] headers, String parser_charset) {
        if (headers != null)
            request.setHeaders(headers);
        // Caller headers are set first, so the User-Agent below replaces any one they supplied.
        request.addHeader("Accept-Charset", parser_charset);
        // Removing every User-Agent first leaves exactly one, this class's value.
        request.removeHeaders("User-Agent");
        request.setHeader("User-Agent", userAgent);
    }

    private void logHeader(Header[] allHeaders) {
        for (Header h : allHeaders) {
            BaseLog.d("Header : " + h.getName() + " = " + h.getValue());
        }
    }

    private HttpPost makeHttpPost(String[] key, Object[] value, String url, int requestType, Header[] headers, String parser_charset) {
		HttpPost request = new HttpPost(url);
        addHeader(request, headers, parser_charset);
		// A POST with no keys carries no body.
		if (key != null && key.length != 0) {
			HttpEntity entity = makeEntity(key, value, requestType, parser_charset);
			// The ENCTYPE header is added only for a multipart body.
			if (entity instanceof MultipartEntity) {
				request.setHeader("ENCTYPE", "multipart/form-data");
			}
			// makeEntity can return null for an unknown requestType or an unsupported charset, and
			// that null is set as the entity.
			request.setEntity(entity);
		}
		return request;
	}

	private HttpEntity makeEntity(String[] key, Object[] value, int requestType, String parser_charset) {
		HttpEntity entity = null;
		try {
			switch (requestType) {
			case ENTITY_URL_ENCODED_FORM:
				// Through makePairs, a null value becomes an empty string here, unlike in the
				// multipart case.
				entity = new UrlEncodedFormEntity(makePairs(key, value), parser_charset);
				break;
			case ENTITY_MULTIPART:
				MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				ContentBody body = null;
				for (int i = 0; i < key.length; i++) {
					// Each File value becomes a file part, and every other value becomes a text
					// part in the given charset.
					if (value[i] instanceof File) {
						body = new FileBody((File) value[i]);
					} else {
						body = new StringBody(value[i].toString(), Charset.forName(parser_charset));
					}
					reqEntity.addPart(key[i], body);
				}
				entity = reqEntity;
				break;
			default:
				entity = null;
				break;
			}
		} catch (UnsupportedEncodingException e) {
			BaseLog.e(e);
			entity = null;
		}
		return entity;
	}

	/**
	 * Pairs key[i] with value[i] in index order, so value must be at least as long as key.
	 */
	private List<NameValuePair> makePairs(String[] key, Object[] value) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (int i = 0; i < key.length; i++) {
			Object val = value[i];
			pairs.add(new BasicNameValuePair(key[i], (val==null?"":val.toString())));
		}
		return pairs;
	}
}
