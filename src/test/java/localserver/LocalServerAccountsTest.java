/*
 * Drives the local server's account side over HTTP, as the app would: sign-in and session checks,
 * per-user favourites, playlist categories and play positions, the SSO page and its token-based
 * auto-login, notice board paging and comment writing, and the SNS link and short-URL endpoints.
 * One server instance, started before the first test and stopped after the last, serves every test
 * in the class. Most requests first sign in through login, then pass the returned user sequence
 * and session id through with.
 */
package localserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import kr.co.branetor.kplayer.dto.BbsData;
import kr.co.branetor.kplayer.dto.CategoryListV3;
import kr.co.branetor.kplayer.dto.CategoryV3;
import kr.co.branetor.kplayer.dto.CountV3;
import kr.co.branetor.kplayer.dto.EpisodeListV3;
import kr.co.branetor.kplayer.dto.FavoriteChannelListV3;
import kr.co.branetor.kplayer.dto.HttpResultDTO;
import kr.co.branetor.kplayer.dto.LastPositionV3;
import kr.co.branetor.kplayer.dto.SNSSet;
import kr.co.branetor.kplayer.dto.UserInfoV3;

/** Sign-in, sessions, each user's personal data, the board, SSO and SNS stand-ins. */
public class LocalServerAccountsTest {

	/**
	 * Shared by all tests; http is built on its base URL and sends relative paths to it.
	 */
	static LocalServer server;
	static Http http;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 is passed, so the real address is read from baseUrl afterwards instead of being
		// fixed in the test.
		server = LocalServer.start(0);
		http = new Http(server.baseUrl());
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	/**
	 * Posts the sign-in form with the fixed device, system and signing pairs the app sends with
	 * the credentials, and parses the answer as UserInfoV3. A wrong password still parses: it
	 * comes back with a failure code and no session id, as the first test checks.
	 */
	static UserInfoV3 login(String id, String password) throws Exception {
		return Http.dto(http.post("/cms/security_login", "login_id", id, "password", password, "system_id", "tablet",
				"device_id", "dev1", "device_type", "android_pad", "tstamp", "1", "ssign", "s", "__tid", "t", "__cid", "c"), UserInfoV3.class);
	}

	/**
	 * Builds the flat key/value array that Http.post takes: the signed-in user's user_seq and
	 * session_id first, then the caller's pairs in order. For example, with(u, "channel_code",
	 * "11") gives {"user_seq", seq, "session_id", sid, "channel_code", "11"}. kv is appended as
	 * given, so it should hold whole pairs.
	 */
	static String[] with(UserInfoV3 u, String... kv) {
		List<String> l = new ArrayList<String>();
		l.add("user_seq");
		l.add(u.getUserSeq());
		l.add("session_id");
		l.add(u.getSessionId());
		for (String s : kv) l.add(s);
		return l.toArray(new String[0]);
	}

	@Test
	public void sessionsComeFromLoginAndAnUnknownOrExpiredOneAnswers302() throws Exception {
		UserInfoV3 wrong = login("viewer1", "nope");
		assertEquals(HttpResultDTO.RESULT_FAIL, Http.code(wrong));
		// A failed sign-in carries "202" in its result field beside the general failure code.
		assertEquals("202", wrong.getResult());
		assertNull(wrong.getSessionId());

		UserInfoV3 u = login("viewer1", "pass1234");
		assertEquals(0, Http.code(u));
		assertEquals("김시청", u.getUserName());
		assertEquals(0, Http.code(Http.dto(http.post("/cms/personal_favorite_channel_list", with(u)), FavoriteChannelListV3.class)));
		// Same user_seq but a session id the server never issued, so the session-expired code is
		// expected rather than a plain failure.
		FavoriteChannelListV3 unknown = Http.dto(http.post("/cms/personal_favorite_channel_list",
				"user_seq", u.getUserSeq(), "session_id", "0000"), FavoriteChannelListV3.class);
		assertEquals(HttpResultDTO.RESULT_SESSION_EXPIRED, Http.code(unknown));

		// security_session grants a session from a login id and device id alone, with no password.
		// After expireSessions, both this session and the password-based one get the
		// session-expired code.
		UserInfoV3 sso = Http.dto(http.post("/cms/security_session", "login_id", "viewer2", "device_id", "d"), UserInfoV3.class);
		assertEquals(0, Http.code(sso));
		server.expireSessions();
		assertEquals(HttpResultDTO.RESULT_SESSION_EXPIRED, Http.code(Http.dto(http.post("/cms/personal_alarm_list", with(u)), CountV3.class)));
		assertEquals(HttpResultDTO.RESULT_SESSION_EXPIRED, Http.code(Http.dto(http.post("/cms/personal_alarm_list", with(sso)), CountV3.class)));
	}

	@Test
	public void favouriteChannelsArePerUserCountedOrderedAndCapped() throws Exception {
		UserInfoV3 a = login("viewer1", "pass1234");
		UserInfoV3 b = login("viewer2", "word5678");
		// Three channels go to user a only, so the counts below are 3 for a and 0 for b.
		for (String ch : new String[] {"11", "12", "21"}) {
			assertEquals(0, Http.code(Http.dto(http.post("/cms/personal_favorite_channel_create", with(a, "channel_code", ch)), FavoriteChannelListV3.class)));
		}
		assertEquals(3, Http.dto(http.post("/cms/personal_favorite_channel_count", with(a)), CountV3.class).getCount());
		assertEquals(0, Http.dto(http.post("/cms/personal_favorite_channel_count", with(b)), CountV3.class).getCount());

		// the app sends the order it wants as pairs, the first code with the largest number
		FavoriteChannelListV3 ordered = Http.dto(http.post("/cms/personal_favorite_channel_order_set",
				with(a, "channel_code", "21", "order_no", "3", "channel_code", "11", "order_no", "2", "channel_code", "12", "order_no", "1")),
				FavoriteChannelListV3.class);
		// The list comes back sorted by order_no descending: 21 (3), 11 (2), 12 (1). Index 0 is
		// therefore 21 and index 2 is 12.
		assertEquals("21", ordered.getList().get(0).getId());
		assertEquals("12", ordered.getList().get(2).getId());

		// Repeating channel_code deletes several channels in one call: 3 minus 2 leaves only 12.
		FavoriteChannelListV3 left = Http.dto(http.post("/cms/personal_favorite_channel_delete", with(a, "channel_code", "11", "channel_code", "21")),
				FavoriteChannelListV3.class);
		assertEquals(1, left.getList().size());

		// max_count of personal_favorite_channel_create is 5
		for (String ch : new String[] {"21", "22", "24", "61"}) http.post("/cms/personal_favorite_channel_create", with(a, "channel_code", ch));
		// The four creates above bring a back to 5 channels (12 plus four), and their answers are
		// not checked. The sixth create, 81, must fail, and the count stays at 5.
		FavoriteChannelListV3 over = Http.dto(http.post("/cms/personal_favorite_channel_create", with(a, "channel_code", "81")), FavoriteChannelListV3.class);
		assertEquals(HttpResultDTO.RESULT_FAIL, Http.code(over));
		assertEquals(5, Http.dto(http.post("/cms/personal_favorite_channel_count", with(a)), CountV3.class).getCount());
	}

	@Test
	public void playlistCategoriesPageAndCountTheirItems() throws Exception {
		UserInfoV3 u = login("viewer2", "word5678");
		// Borrows a real episode id of programme T2004, which is added to a playlist further down.
		String episode = Http.dto(http.post("/cms/broadcast_review_tv_relation_episode_list", "program_code_matching", "T2004",
				"page_size", "10", "position", ""), EpisodeListV3.class).getList().get(0).getId();
		for (int i = 1; i <= 7; i++) http.post("/cms/personal_playcategory_create", with(u, "category_name", "분류 " + i));
		List<CategoryV3> seen = new ArrayList<CategoryV3>();
		CategoryListV3 page = null;
		// Keyset paging: position is the id of the last category already seen, or empty for the
		// first page. With 7 categories at 3 per page this takes at least three requests, and it
		// stops when hasMore turns false.
		do {
			String position = seen.isEmpty() ? "" : seen.get(seen.size() - 1).getId();
			page = Http.dto(http.post("/cms/personal_playcategory_list", with(u, "page_size", "3", "position", position)), CategoryListV3.class);
			seen.addAll((List<CategoryV3>) page.getList());
		} while (page.hasMore());
		assertEquals(7, seen.size());
		// newest first
		assertEquals("분류 7", seen.get(0).getCategoryName());

		String category = seen.get(0).getId();
		// The newest category gets the episode; the second-newest stays at count 0.
		assertEquals(0, Http.code(Http.dto(http.post("/cms/personal_playlist_create", with(u, "category_id", category, "program_code", "T2004",
				"episode_id", episode)), CountV3.class)));
		assertEquals(1, Http.dto(http.post("/cms/personal_playlist_count", with(u, "category_id", category)), CountV3.class).getCount());
		assertEquals(0, Http.dto(http.post("/cms/personal_playlist_count", with(u, "category_id", seen.get(1).getId())), CountV3.class).getCount());
		// Deleting a category answers with the remaining categories, 7 minus 1 = 6. The count with
		// no category_id then comes back 0, so the category's playlist item went with it.
		CategoryListV3 after = Http.dto(http.post("/cms/personal_playcategory_delete", with(u, "category_id", category)), CategoryListV3.class);
		assertEquals(6, after.getList().size());
		assertEquals(0, Http.dto(http.post("/cms/personal_playlist_count", with(u)), CountV3.class).getCount());

		// The answer is not checked; the position stored here is read back by
		// personal_vod_log_read as 321.
		http.post("/cms/personal_vod_log_status", with(u, "episode_id", episode, "play_position", "321", "play_duration", "10"));
		assertEquals(321, Http.dto(http.post("/cms/personal_vod_log_read", with(u, "episode_id", episode)), LastPositionV3.class).getPlayPosition());
	}

	@Test
	public void ssoPageSignsInThroughTheBridgeAndTokensDriveAutoLoginAndLogout() throws Exception {
		// A GET serves the HTML form. A failed POST shows the error text and contains no bridge
		// call.
		assertTrue(http.get("/sso/login").contains("<form"));
		String wrong = http.post("/sso/login", "user_id", "viewer1", "password", "bad");
		assertTrue(wrong.contains("아이디 또는 비밀번호가 맞지 않습니다."));
		assertFalse(wrong.contains("kbsapplogon"));

		String ok = http.post("/sso/login", "user_id", "viewer1", "password", "pass1234", "auto", "Y");
		// Cuts out the argument of the ssoLogonok(...) script call. 23 is the length of
		// "kbsapplogon.ssoLogonok(", so the cut starts just after the parenthesis and ends before
		// ");</script>". The argument is a JSON string literal, so Gson first decodes it to a
		// String, and that String is then parsed as a JSON object.
		String call = ok.substring(ok.indexOf("kbsapplogon.ssoLogonok(") + 23, ok.indexOf(");</script>"));
		JsonObject logon = Http.json(Http.GSON.fromJson(call, String.class));
		assertEquals("viewer1", logon.get("user_id").getAsString());
		assertFalse(logon.get("encstr").getAsString().isEmpty());
		String token = logon.get("token_id").getAsString();

		// auto-login: as the app sends it, signed pairs and a second '?' included
		JsonObject auto = Http.json(http.get("/sso/autologin?svccode=kplayer&user_id=viewer1&token_id=" + token
				+ "&login_encstr=abc+def==&tstamp=1&ssign=x?svccode=kplayer&__tid=t&__cid=c"));
		assertEquals("T", auto.get("result").getAsString());
		JsonObject data = Http.json(auto.get("data").getAsString());
		assertEquals("viewer1", data.get("uid").getAsString());
		// Using the first token again afterwards gives "F". An unknown user_id gets errorCode
		// "1005".
		assertEquals("F", Http.json(http.get("/sso/autologin?svccode=kplayer&user_id=viewer1&token_id=" + token + "&login_encstr=e")).get("result").getAsString());
		assertEquals("1005", Http.json(http.get("/sso/autologin?user_id=gone&token_id=x&login_encstr=e")).get("errorCode").getAsString());

		// The successful auto-login hands out a new tokenId. Logging out from the app with it
		// makes a later auto-login with that token answer "F".
		String next = data.get("tokenId").getAsString();
		assertEquals("T", Http.json(http.get("/sso/logout?from=app&token_id=" + next)).get("result").getAsString());
		assertEquals("F", Http.json(http.get("/sso/autologin?svccode=kplayer&user_id=viewer1&token_id=" + next + "&login_encstr=e")).get("result").getAsString());
	}

	@Test
	public void noticesPageBySeqAndCommentsNeedASessionAndCleanWords() throws Exception {
		// Board requests carry their JSON command in the "data" field, with an optional "sso" JSON
		// beside it; this asks for page 1 of 20 notices.
		BbsData first = Http.dto(http.post("/bbs/board", "data", "{\"controller\":\"bbs\",\"bbs_cd\":\"notice\",\"action\":\"list\",\"listcnt\":20,\"goto_page\":1}",
				"sso", "{\"tstamp\":\"1\",\"ssign\":\"x\"}"), BbsData.class);
		assertEquals(0, Http.code(first));
		assertEquals(20, first.getData().size());
		String last = first.getData().get(19).getSeq();
		// The next page is asked for by the seq of the last notice rather than by goto_page. It
		// must start below that seq and holds 2 notices.
		BbsData second = Http.dto(http.post("/bbs/board", "data", "{\"bbs_cd\":\"notice\",\"action\":\"list\",\"listcnt\":20,\"seq\":\"" + last + "\"}"), BbsData.class);
		assertEquals(2, second.getData().size());
		assertTrue(Long.parseLong(second.getData().get(0).getSeq()) < Long.parseLong(last));

		// cn, the comment text, is filled in by String.format for each attempt below.
		String write = "{\"bbs_cd\":\"line_T2004\",\"action\":\"write\",\"cn\":\"%s\",\"rgt_envrn_cd\":\"mbweb\"}";
		// An sso object with no user gives CODE_BAD_USER. With a signed-in user's sequence and
		// session, a text containing a refused word gives CODE_REJECT_WORD. An accepted text is
		// echoed back with the writer's name taken from that user.
		BbsData anonymous = Http.dto(http.post("/bbs/board", "data", String.format(write, "좋아요"), "sso", "{\"tstamp\":\"1\"}"), BbsData.class);
		assertEquals(BbsData.CODE_BAD_USER, anonymous.getResult());
		UserInfoV3 u = login("viewer1", "pass1234");
		String sso = "{\"user_seq\":\"" + u.getUserSeq() + "\",\"sessionid\":\"" + u.getSessionId() + "\"}";
		BbsData rejected = Http.dto(http.post("/bbs/board", "data", String.format(write, "이 바보야"), "sso", sso), BbsData.class);
		assertEquals(BbsData.CODE_REJECT_WORD, rejected.getResult());
		BbsData written = Http.dto(http.post("/bbs/board", "data", String.format(write, "재미있어요"), "sso", sso), BbsData.class);
		assertEquals(0, Http.code(written));
		assertEquals("재미있어요", written.getData().get(0).getContent());
		assertEquals("김시청", written.getData().get(0).getWrter());
	}

	@Test
	public void snsSignInPageLinksTheAccountForFeedsUntilLogout() throws Exception {
		// The SNS endpoints identify the user by the Base64 of the login id.
		String user = Base64.getEncoder().encodeToString("viewer2".getBytes(StandardCharsets.UTF_8));
		// Before the account is linked, a feed write answers code 1.
		assertEquals(1, Http.code(Http.dto(http.post("/sns/fb_feed_write", "user", user, "link", "http://x", "message", "m"), SNSSet.class)));
		// With no action the sign-in page shows a consent prompt. action=allow links the account
		// and answers with a 302 to fb_login_result?msg=success, which http records in status and
		// location.
		assertTrue(http.post("/sns/fb_login", "user", user, "tstamp", "1", "ssign", "x").contains("허용"));
		http.post("/sns/fb_login", "user", user, "action", "allow");
		assertEquals(302, http.status);
		assertEquals(server.baseUrl() + "/sns/fb_login_result?msg=success", http.location);
		// After linking, only the Facebook entry is present and a feed write succeeds. After
		// fb_logout the entry is gone again.
		SNSSet set = Http.dto(http.post("/sns/user_sns_info", "user", user), SNSSet.class);
		assertNotNull(set.getResultData().getFacebook());
		assertNull(set.getResultData().getTwitter());
		assertEquals(0, Http.code(Http.dto(http.post("/sns/fb_feed_write", "user", user, "link", "http://x", "message", "m"), SNSSet.class)));
		http.post("/sns/fb_logout", "user", user);
		assertNull(Http.dto(http.post("/sns/user_sns_info", "user", user), SNSSet.class).getResultData().getFacebook());

		// The shortener answers with an id that is fetched directly as an address; fetching it
		// redirects with 302 to the long URL.
		JsonObject shortUrl = Http.json(http.post("/sns/shortener_url", "long_url", server.baseUrl() + "/share/R/x"));
		http.get(shortUrl.getAsJsonObject("result_data").get("id").getAsString());
		assertEquals(302, http.status);
		assertEquals(server.baseUrl() + "/share/R/x", http.location);
	}
}
