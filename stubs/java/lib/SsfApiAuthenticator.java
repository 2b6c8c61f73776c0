/*
 * Request signing: a small working replacement for the signing library the app calls, which no
 * registry serves. makeAuthUrl adds the time stamp (tstamp) and a signature (ssign) to the URL's
 * query: ssign is the hex HMAC-SHA256, keyed with the API key, of the URL as given followed by the
 * time stamp. The local server takes the pair without checking it.
 */
package lib;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SsfApiAuthenticator {

	public static String makeAuthUrl(String url, String key, long timestamp)
			throws NoSuchAlgorithmException, UnsupportedEncodingException {
		return url + (url.indexOf('?') < 0 ? "?" : "&") + "tstamp=" + timestamp + "&ssign=" + sign(url + timestamp, key);
	}

	static String sign(String text, String key) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		Mac mac = Mac.getInstance("HmacSHA256");
		try {
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
		} catch (InvalidKeyException e) {
			throw new NoSuchAlgorithmException(e);
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : mac.doFinal(text.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
