/*
 * Builds signed HTTP requests on top of the inherited HttpParser request machinery. Most request
 * methods read retry and timeout settings from the default AppEnvironment and get a signed URL
 * from SsfApiAuthenticator. They then copy its query parameters into the caller's parameters and
 * pass everything to an inherited request overload. The CMS path also adds __tid, __cid and a gzip
 * Accept-Encoding header, while requestForLog builds and sends its own request once and unwraps
 * gzip bodies. Every request method is synchronized on the instance, so calls through one parser
 * run one at a time.
 */
package kr.co.branetor.kplayer.net;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import kr.co.branetor.comm.BaseLog;
import kr.co.branetor.kplayer.define.AppEnvironment;
import kr.co.branetor.kplayer.define.AppEnvironmentFactory;
import kr.co.branetor.kplayer.dto.SSOData;
import kr.co.branetor.kplayer.dto.UserInfo;
import kr.co.branetor.parser.HttpParser;

import lib.SsfApiAuthenticator;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHeader;

public class BaseHttpParser extends HttpParser {

	/**
	 * One parser instance is shared by both JSON helpers.
	 */
	JsonParser jp = new JsonParser();
	/**
	 * requestCmsBase replaces this with the CMS key from AppEnvironment on every call. The other
	 * methods take an apiKey parameter that hides this field.
	 */
	String apiKey = "API_KEY_PLACEHOLDER";
	/**
	 * Set once per instance from ANDROID_ID and sent as __cid with every signed CMS request.
	 */
	final String __CID;
	
	public BaseHttpParser(Context context) {
		super(context);
		setLogging(false);
		__CID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Any exception, including malformed JSON, gives null, so callers must check for null. The
	 * stream is not closed here and stays the caller's to close.
	 */
	public JsonElement getJsonElementForGson(InputStream is) {
		JsonElement element = null;
		try {
			element = jp.parse(new InputStreamReader(is));
		} catch (Exception e) {
		}
		return element;
	}

	/**
	 * Same as the stream version. Unparseable text gives null instead of an exception.
	 */
	public JsonElement getJsonElementForGson(String data) {
		JsonElement element = null;
		try {
			element = jp.parse(data);
		} catch (Exception e) {
		}
		return element;
	}
	
	/**
	 * cms push용
	 * @param url
	 * @param keys
	 * @param values
	 * @param method
	 * @param log
	 * @param headers
	 * @return HttpResponse
	 * @throws ClientProtocolException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public synchronized HttpResponse requestPushBase(String url, String[] keys, Object[] values, String method, String log, Header[] headers)
			throws ClientProtocolException, IllegalStateException, IOException {
		// Sent unsigned with the caller's headers as given, one retry and 5000 ms timeouts. The
		// argument order matches the call in requestCmsBase, where the ninth argument is the retry
		// count and the next two are timeouts.
		return request(url, keys, values, 1, method,
				log, null, -1, 1, 5*1000, 5*1000, headers);
	}
	
	/**
	 * 기존대로 cms list api용
	 * 1. api 만들기
	 * 2. http post or http get request
	 * 
	 * @param url
	 * @param params
	 * @param method
	 * @param log
	 * @param headers
	 * @return HttpResponse
	 * @throws ClientProtocolException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public synchronized HttpResponse requestCmsBase(String url,
			Map<String, Object> params, String method, String log, Header[] headers)
			throws ClientProtocolException, IllegalStateException, IOException {
		// Keys and values are added in the same loop, so index i of each list forms one pair, in
		// keySet iteration order.
		if (params != null) {
			ArrayList<String> keys = new ArrayList<String>();
			ArrayList<Object> values = new ArrayList<Object>();

			for (String key : params.keySet()) {
				keys.add(key);
				values.add(params.get(key));
			}

			String[] _keys = new String[keys.size()];
			keys.toArray(_keys);
			return requestCmsBase(url, _keys, values.toArray(), method, log, headers);
		} else {
			// The array overload turns these nulls into empty arrays.
			return requestCmsBase(url, null, null, method, log, headers);
		}
	}
	
	/**
	 * key, value 배열을 받아 인증 파라미터와 __tid, __cid 값을 덧붙여 요청한다.
	 * 
	 * @param url
	 * @param keys
	 * @param values
	 * @param method
	 * @param log
	 * @param headers
	 * @return HttpResponse
	 * @throws ClientProtocolException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public synchronized HttpResponse requestCmsBase(String url, String keys[],
			Object values[], String method, String log, Header[] headers) throws ClientProtocolException,
			IllegalStateException, IOException {
		AppEnvironment ae = AppEnvironmentFactory.getDefaultEnvironment();
		String stat = ae.getGoogleStatKey();
		int retry = 1;
		// The setting is in seconds. For example, 10 becomes 10000 ms for both timeouts.
		int timeOut = ae.getCmsTimeout() * 1000;

		// When keys is given, values must be non-null with the same length, or the copies below
		// fail or shift pairs.
		if (keys == null) {
			keys = new String[0];
			values = new Object[0];
		}

		Header[] _headers;
		if (headers != null) {
			_headers = new Header[headers.length + 1];
			System.arraycopy(headers, 0, _headers, 0, headers.length);
		} else {
			_headers = new Header[1];
		}
		// The gzip header always takes the last slot, after any caller headers.
		_headers[_headers.length-1] = new BasicHeader("Accept-Encoding", "gzip");
		
		HttpResponse response = null;
		
		apiKey = AppEnvironmentFactory.getDefaultEnvironment().getCmsApiKey();
		
		// If url or the CMS key is null, no request is sent and null is returned.
		if (url != null && apiKey != null) {
			try {
				// The timestamp here is in milliseconds, while the K, log, SNS and BBS methods
				// pass seconds.
				String tmp = SsfApiAuthenticator.makeAuthUrl(url, apiKey,
						System.currentTimeMillis());
				// Takes everything after the first '?'. With no '?', indexOf gives -1 and the
				// whole string is split.
				String params = tmp.substring(tmp.indexOf("?") + 1);
				String p_token[] = params.split("&");

				// The two extra slots hold __tid and __cid. For example, 2 caller keys and 3 auth
				// tokens give loc = 7: slots 0-1 for the caller, 2-4 for auth, 5 for __tid and 6
				// for __cid.
				int loc = keys.length + p_token.length + 2;

				String newKeys[] = new String[loc];
				Object newValues[] = new Object[loc];

				System.arraycopy(keys, 0, newKeys, 0, keys.length);
				System.arraycopy(values, 0, newValues, 0, values.length);
				for (int i = keys.length; i < loc - 2; i++) {
					String item = p_token[i - keys.length];
					// Each token needs an '='. Without one, s_loc is -1 and substring throws.
					int s_loc = item.indexOf("=");
					String key = item.substring(0, s_loc);
					String value = item.substring(s_loc + 1);

					// Spaces become '+', so "a b" is sent as "a+b".
					value = value.replaceAll(" ", "+");
					BaseLog.d(key + " = " + value);
					newKeys[i] = key;
					newValues[i] = value;
				}
				newKeys[newKeys.length - 2] = "__tid";
				newValues[newValues.length - 2] = stat;

				newKeys[newKeys.length - 1] = "__cid";
				newValues[newValues.length - 1] = __CID;
				
				// The signed URL, already carrying its query, is the target, and its parsed
				// parameters are sent again as form pairs.
				response = request(tmp, newKeys, newValues,
						1, method, log, null, -1, retry, timeOut, timeOut, _headers);
			} catch (NoSuchAlgorithmException e) {
				// Signing failures are only logged and the method returns null.
				BaseLog.e(e);
			} catch( UnsupportedEncodingException e) {
				BaseLog.e(e);
			}
		}

		return response;
	}

	public synchronized HttpResponse requestKBase(String url,
			Map<String, Object> map, String method, String logFile, String SsfUrl,
			String apiKey, Header[] headers) throws IllegalStateException,
			ClientProtocolException, IOException {
		AppEnvironment ae = AppEnvironmentFactory.getDefaultEnvironment();
		int retry = ae.getKRetrial();
		int timeOut = ae.getKTimeout() * 1000;

		// If SsfUrl or apiKey is null, the request is still sent, unsigned. The signature is
		// computed for SsfUrl but the request goes to url.
		if (SsfUrl != null && apiKey != null) {
			try {
				String tmp = SsfApiAuthenticator.makeAuthUrl(SsfUrl, apiKey,
						System.currentTimeMillis() / 1000);
				BaseLog.d("k api url = " + tmp);
				String params = tmp.substring(tmp.indexOf("?") + 1);
				String p_token[] = params.split("&");
				for (String item : p_token) {
					int s_loc = item.indexOf("=");
					String key = item.substring(0, s_loc);
					String value = item.substring(s_loc + 1);
					value = value.replaceAll(" ", "+");
					// Auth values are written into the caller's map and overwrite any same-named
					// keys. The map must be non-null when signing.
					map.put(key, value);
					BaseLog.d(key + " = " + value);
				}
			} catch (NoSuchAlgorithmException e) {
				BaseLog.e(e);
			}
		}

		return request(url, map, 1, method,
				logFile, headers, retry, timeOut, timeOut);
	}
	
	public synchronized HttpResponse requestForLog(String url,
			Map<String, Object> map, String method, String logFile, String SsfUrl,
			String apiKey, Header[] headers) throws IllegalStateException,
			ClientProtocolException, IOException {
		AppEnvironment ae = AppEnvironmentFactory.getDefaultEnvironment();
		// Seconds, converted to milliseconds just below.
		int timeout = ae.getKTimeout();
		HttpResponse response = null;
		try {
			int timeOut = timeout * 1000;

			if (SsfUrl != null && apiKey != null) {
				// Exceptions from signing are not caught here but by the outer catch, which
				// returns null.
				String tmp = SsfApiAuthenticator.makeAuthUrl(SsfUrl, apiKey,
						System.currentTimeMillis() / 1000);
				BaseLog.d("k api url = " + tmp);
				String params = tmp.substring(tmp.indexOf("?") + 1);
				String p_token[] = params.split("&");
				for (String item : p_token) {
					int s_loc = item.indexOf("=");
					String key = item.substring(0, s_loc);
					String value = item.substring(s_loc + 1);
					value = value.replaceAll(" ", "+");
					map.put(key, value);
					BaseLog.d(key + " = " + value);
				}
			}
			// A null map throws here, and that also ends as a null return.
			ArrayList<String> keys = new ArrayList<String>();
			ArrayList<Object> values = new ArrayList<Object>();

			for (String key : map.keySet()) {
				keys.add(key);
				values.add(map.get(key));
			}

			String[] _keys = new String[keys.size()];

			// These checks throw inside the outer try, so they too end as a null return instead of
			// reaching the caller.
			if (url == null) {
				throw new IllegalArgumentException("URL can not be null.");
			}

			if (!isNetworkAvailable()) {
				throw new IllegalStateException("Network is not available");
			}
			ensureRouteToHost(url, null);

			// Parameters are encoded as UTF-8, and the caller's headers are used without adding
			// gzip.
			HttpRequestBase r = mRequestMaker.getRequest(url, keys.toArray(_keys),
					values.toArray(), 1, method, headers, "utf-8");

			response = null;
			// single attempt; request failures leave response null
			try {
				response = getResponse(r, null, 0, timeOut, timeOut);
			} catch (ClientProtocolException e) {
			} catch (IllegalStateException e) {
			} catch (IOException e) {
			}

			// unwrap a gzip-encoded body
			if (response != null) {
				HttpEntity entity = response.getEntity();
				Header ceheader = entity.getContentEncoding();
				if (ceheader != null) {
					HeaderElement[] codecs = ceheader.getElements();
					// A gzip element swaps the entity for a decompressing stream of unknown length
					// (-1). The GZIPInputStream constructor reads the gzip header at once, so a
					// bad body throws and the method returns null.
					for (int i = 0; i < codecs.length; i++) {
						if (codecs[i].getName().equalsIgnoreCase("gzip")) {
							InputStream is = new GZIPInputStream(entity.getContent());
							response.setEntity(new InputStreamEntity(is, -1));
						}
					}
				}
			}
		} catch (Exception e) {
			response = null;
		}
		return response;
	}

	public synchronized HttpResponse requestKSNS(String url,
			Map<String, Object> map, String method, String logFile, String userId,
			Header[] headers) throws IllegalStateException,
			ClientProtocolException, IOException {
		AppEnvironment ae = AppEnvironmentFactory.getDefaultEnvironment();
		int retry = ae.getKRetrial();
		int timeOut = ae.getKTimeout() * 1000;
		
		String cmsApiKey = AppEnvironmentFactory.getDefaultEnvironment().getCmsApiKey();
		
		// userId must be non-null. It is Base64-encoded from its platform-default bytes, with
		// NO_WRAP keeping line breaks out.
		String encodeUserId = Base64.encodeToString(userId.getBytes(), Base64.NO_WRAP);

		if (encodeUserId != null && cmsApiKey != null) {
			try {
				String tmp 	= SsfApiAuthenticator.makeAuthUrl(
											encodeUserId, cmsApiKey + "KEY_SUFFIX_PLACEHOLDER", System.currentTimeMillis() / 1000);
				Uri uri 	= Uri.parse(tmp);
				String tstamp = uri.getQueryParameter("tstamp");
				// A signed URL without ssign gives null here, and the replaceAll call then throws.
				// Spaces in the decoded signature are turned back into '+'.
				String ssign= uri.getQueryParameter("ssign").replaceAll(" ", "+");
				// Unlike the other signing paths, a null map is allowed here and replaced with a
				// new one.
				if (map == null) {
					map = new HashMap<String, Object>();
				}
				map.put("user", encodeUserId);
				map.put("tstamp", tstamp);
				map.put("ssign", ssign);
			
			} catch (NoSuchAlgorithmException e) {
				BaseLog.e(e);
			}
		}
		return request(url, map, 1, method, logFile, headers, retry, timeOut, timeOut);
	}
	
	public synchronized HttpResponse requestBBS(String url, Map<String, Object> map, String method,
			String logFile, UserInfo userInfo, String apiKey, Header[] headers) 
					throws IllegalStateException, ClientProtocolException, IOException {
		AppEnvironment ae = AppEnvironmentFactory.getDefaultEnvironment();
		int retry = ae.getKRetrial();
		int timeOut = ae.getKTimeout() * 1000;

		// Here the request URL itself is signed. The map must be non-null when url and apiKey are
		// both set.
		if (url != null && apiKey != null) {
			try {
				String tmp 	= SsfApiAuthenticator.makeAuthUrl(url, apiKey, System.currentTimeMillis() / 1000);
				Uri uri 	= Uri.parse(tmp);
				String tstamp = uri.getQueryParameter("tstamp");
				String ssign= uri.getQueryParameter("ssign").replaceAll(" ", "+");

				// tstamp and ssign, plus the user info when present, are serialized by Gson into
				// one JSON string under the "sso" key.
				SSOData ssoData = new SSOData(tstamp, ssign);
				
				if( userInfo != null ){
					ssoData.setUserInfo(userInfo);
				}
				
				map.put("sso", new Gson().toJson(ssoData));
			} catch (NoSuchAlgorithmException e) {
				BaseLog.e(e);
			}
		}

		return request(url, map, 1, method, logFile, headers, retry, timeOut, timeOut);
	}
	
	public synchronized HttpResponse requestComment(String url, Map<String, Object> map, String method,
			String logFile, UserInfo userInfo, String apiKey, Header[] headers) 
					throws IllegalStateException, ClientProtocolException, IOException {
		AppEnvironment ae = AppEnvironmentFactory.getDefaultEnvironment();
		int retry = ae.getKRetrial();
		int timeOut = ae.getKTimeout() * 1000;

		// Sent with the map and headers as given, using the K retry count and timeouts, without
		// signing.
		return request(url, map, 1, method, logFile, headers, retry, timeOut, timeOut);
	}
}
