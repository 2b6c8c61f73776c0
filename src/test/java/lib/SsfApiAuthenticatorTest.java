package lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/** The signed address as BaseHttpParser takes it apart: the query after '?', pairs split at '&' and the first '='. */
public class SsfApiAuthenticatorTest {

	private static Map<String, String> pairs(String signed) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (String item : signed.substring(signed.indexOf("?") + 1).split("&")) {
			m.put(item.substring(0, item.indexOf("=")), item.substring(item.indexOf("=") + 1));
		}
		return m;
	}

	@Test
	public void addsTimeStampAndSignatureToTheQuery() throws Exception {
		String signed = SsfApiAuthenticator.makeAuthUrl("http://127.0.0.1:8080/cms/list", "key", 1700000000000L);
		assertTrue(signed.startsWith("http://127.0.0.1:8080/cms/list?"));
		Map<String, String> p = pairs(signed);
		assertEquals("1700000000000", p.get("tstamp"));
		assertTrue(p.get("ssign").matches("[0-9a-f]{64}"));

		Map<String, String> q = pairs(SsfApiAuthenticator.makeAuthUrl("http://h/sso/autologin?svccode=a&user_id=u", "key", 5));
		assertEquals("a", q.get("svccode"));
		assertEquals("u", q.get("user_id"));
		assertEquals("5", q.get("tstamp"));
	}

	@Test
	public void signatureFollowsAddressKeyAndTime() throws Exception {
		String sign = pairs(SsfApiAuthenticator.makeAuthUrl("http://h/a", "key", 1)).get("ssign");
		assertEquals(sign, pairs(SsfApiAuthenticator.makeAuthUrl("http://h/a", "key", 1)).get("ssign"));
		assertNotEquals(sign, pairs(SsfApiAuthenticator.makeAuthUrl("http://h/b", "key", 1)).get("ssign"));
		assertNotEquals(sign, pairs(SsfApiAuthenticator.makeAuthUrl("http://h/a", "other", 1)).get("ssign"));
		assertNotEquals(sign, pairs(SsfApiAuthenticator.makeAuthUrl("http://h/a", "key", 2)).get("ssign"));
	}
}
