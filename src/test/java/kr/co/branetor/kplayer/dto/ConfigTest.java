/*
 * Parses client-init and board JSON into Config and BbsInfo with plain Gson, the same way the app
 * does, then checks the defaults the getters give for absent fields and the lookups by code.
 */
package kr.co.branetor.kplayer.dto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.google.gson.Gson;

/** The client-init JSON as the app parses it (DataParser hands it to Gson). */
public class ConfigTest {

	private static Config parse(String json) {
		return new Gson().fromJson(json, Config.class);
	}

	@Test
	public void errorLogIsOnUnlessTheServerTurnsItOff() {
		// An absent field reads as on; when present, only the exact lowercase "on" keeps the log
		// on, so "ON" turns it off.
		assertTrue(parse("{}").isLogOn());
		assertTrue(parse("{\"mobile_error_log_is_active\":\"on\"}").isLogOn());
		assertFalse(parse("{\"mobile_error_log_is_active\":\"off\"}").isLogOn());
		assertFalse(parse("{\"mobile_error_log_is_active\":\"ON\"}").isLogOn());
	}

	@Test
	public void hotClipApiIsLookedUpByCode() {
		Config c = parse("{\"hotclip_api_list\":[{\"code\":\"program_list\",\"url\":\"http://h/p\"},"
				+ "{\"code\":\"list_of_theme\",\"url\":\"http://h/t\"}]}");
		// The lookup scans the list for a matching code; a code that isn't listed gives null
		// rather than an exception.
		assertEquals("http://h/t", c.getHotClipApiItem("list_of_theme").getUrl());
		assertNull(c.getHotClipApiItem("detail"));
	}

	@Test
	public void missingMenuAndDepthControlReadAsEmpty() {
		Config c = parse("{}");
		// An absent menu_control reads as a non-null empty list, so callers can iterate it without
		// a null check.
		assertNotNull(c.getMenuControl());
		assertTrue(c.getMenuControl().isEmpty());
		assertNotNull(c.getDepthControl());
	}

	@Test
	public void bbsInfoPassesPlainAddressesAndPicksBoardCodes() {
		BbsInfo bbs = new Gson().fromJson("{\"url\":\"http://127.0.0.1/bbs\",\"api_key\":\"k\","
				+ "\"default_bbs_cd\":{\"notice\":\"N1\",\"line\":\"L1\",\"article\":\"A1\"}}", BbsInfo.class);
		assertEquals("http://127.0.0.1/bbs", bbs.getUrl());
		assertEquals("k", bbs.getApiKey());
		// The notice key gives the notice code, BBS_DEFAULT_CD gives the article code and
		// BBS_DEFAULT gives the line code.
		assertEquals("N1", bbs.getBbsCode(BbsInfo.BBS_NOTICE));
		assertEquals("A1", bbs.getBbsCode(BbsInfo.BBS_DEFAULT_CD));
		assertEquals("L1", bbs.getBbsCode(BbsInfo.BBS_DEFAULT));
	}
}
