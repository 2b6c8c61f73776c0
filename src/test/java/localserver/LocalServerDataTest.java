/*
 * Checks the server's public data as the app reads it. client_init is fetched once and parsed into
 * Config, and the query pairs of its cms_api_lists entries are sent along with the CMS calls
 * through cms. The tests cover address rewriting to the local server, init and logging endpoints,
 * channel and stream lookup, weekly schedules, keyset paging and filtering of episode lists,
 * episode and segment reads, hot clip paging and likes, and the ad policy to VAST chain. The ad
 * requests and tracking hits are checked afterwards in what the server recorded.
 */
package localserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import kr.co.branetor.kplayer.dto.Config;
import kr.co.branetor.kplayer.dto.EpisodeListV3;
import kr.co.branetor.kplayer.dto.EpisodeV3;
import kr.co.branetor.kplayer.dto.HotClipListImpl;
import kr.co.branetor.kplayer.dto.HotClipResultDTO;
import kr.co.branetor.kplayer.dto.IClientInitInfo;
import kr.co.branetor.kplayer.dto.LiveStreamV3;
import kr.co.branetor.kplayer.dto.SegmentListV3;

/** The local server's public data as the app reads it: client init, channels, schedules, lists, clips, ads. */
public class LocalServerDataTest {

	static LocalServer server;
	static Http http;
	/**
	 * Parsed once in start. cms and several tests take addresses and query pairs from it, so it
	 * must be loaded before any test runs.
	 */
	static Config config;

	@BeforeClass
	public static void start() throws Exception {
		server = LocalServer.start(0);
		http = new Http(server.baseUrl());
		// Asks for the init document with the version and device parameters of the app's own call.
		config = Http.GSON.fromJson(http.get("/client_init?version=30&device_type=android_pad&app_version=3.0"), Config.class);
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	/** The query pairs of a cms_api_lists entry (the app sends them with every call), then ours. */
	static String[] cms(String code, String... kv) {
		// Every ApiUrl whose board id equals code has its query map flattened to key, value pairs;
		// several matching entries all contribute. With no match only kv remains. For example,
		// cms("broadcast_schedule_list", "page", "1") gives that entry's pairs followed by "page",
		// "1".
		List<String> l = new ArrayList<String>();
		for (IClientInitInfo.ApiUrl api : config.getCmsUrls()) {
			if (!api.getBoardID().equals(code)) continue;
			for (Map.Entry<String, Object> e : api.getQueryMap().entrySet()) {
				l.add(e.getKey());
				l.add(e.getValue().toString());
			}
		}
		for (String s : kv) l.add(s);
		return l.toArray(new String[0]);
	}

	@Test
	public void clientInitParsesIntoConfigWithEveryAddressOnTheServer() {
		String base = server.baseUrl();
		List<IClientInitInfo.ApiUrl> all = new ArrayList<IClientInitInfo.ApiUrl>();
		all.addAll(config.getCmsUrls());
		all.addAll(config.getBoardItems());
		all.addAll(config.getSNSItems());
		all.addAll(config.getWebViewItems());
		all.addAll(config.getPushItems());
		// More than 80 addresses in all, and every one must start with the server's base URL plus
		// "/", so no entry points elsewhere.
		assertTrue(all.size() > 80);
		for (IClientInitInfo.ApiUrl api : all) assertTrue(api.getUrl(), api.getUrl().startsWith(base + "/"));
		assertTrue(config.getHotClipApiItem("list_of_theme").getUrl().startsWith(base));
		assertEquals("GET", config.getHotClipApiItem("detail").getMethod());
		assertTrue(config.getBbsInfo().getUrl().startsWith(base));
		assertTrue(config.app_logout_url.startsWith(base) && config.app_logout_url.contains("?"));
		assertTrue(config.getSNSLink().live.link_url.contains("{:channel_code:}"));
		assertTrue(config.getUserKItems().api_list.get(0).url.startsWith(base));
		assertTrue(config.isDomestic());
		assertTrue(config.getDepthControl().isMainLive() && config.getDepthControl().isHotClip());
		assertEquals("main_live", config.getMenuControl().get(0).getCode());
		assertEquals("on", config.getMenuControl().get(0).getUse());
		assertEquals(7, config.catchup.vod);
		assertTrue(config.cms_info.cms_api_key.length() > 0);
		for (IClientInitInfo.ApiUrl api : config.getCmsUrls()) {
			// Each *_create entry must carry a positive max_count.
			if (api.getBoardID().endsWith("_create")) assertTrue(api.getBoardID(), api.getMaxCount() > 0);
		}
	}

	@Test
	public void commonInitAnswersTheSettingsIntroNeedsAndRefusesABadRequest() throws Exception {
		// With its parameters the call answers result "S". With none, the status is 400.
		JsonObject c = Http.json(http.get("/common/init?device_type=android_pad&app_version=3.0&app_id=APP_ID&app_secret=S&app_name=A"));
		assertEquals("S", c.get("result").getAsString());
		assertTrue(c.get("intro_popup_url").getAsString().startsWith(server.baseUrl()));
		assertFalse(c.get("admin_email").getAsString().isEmpty());
		assertNotNull(c.get("last_version_code"));
		http.get("/common/init");
		assertEquals(400, http.status);
	}

	@Test
	public void errorLogsAndPushRegistrationsAreKept() throws Exception {
		// Logs are kept as "device_type: content", which errorLogs lets the test look up.
		assertEquals("200", Http.json(http.post("/k/mobile_error_log_write", "device_type", "android_pad", "log_content", "crash at x")).get("result").getAsString());
		assertTrue(server.errorLogs().contains("android_pad: crash at x"));
		JsonObject reg = Http.json(http.post("/push/push_device_reg", "msg", "{\"appkey\":\"k\",\"deviceId\":\"gcm1\",\"uniqueId\":\"mac1\"}"));
		assertEquals("200", reg.get("result").getAsString());
		// This registration lacks deviceId and uniqueId. The expression gives 1 only when its
		// result is not "200", so the line expects a refusal.
		assertEquals(1, Http.json(http.post("/push/push_device_reg", "msg", "{\"appkey\":\"k\"}")).get("result").getAsString().equals("200") ? 0 : 1);
		// Syncing with locVer 1 returns the whole list, as many entries as the registration's
		// locationCnt. Sending back the version just returned yields an empty list.
		JsonObject sync = Http.json(http.post("/push/push_location_sync", "msg", "{\"appkey\":\"k\",\"locVer\":\"1\"}"));
		assertEquals(reg.get("locationCnt").getAsInt(), sync.getAsJsonArray("locList").size());
		String ver = sync.get("locVer").getAsString();
		assertEquals(0, Http.json(http.post("/push/push_location_sync", "msg", "{\"locVer\":\"" + ver + "\"}")).getAsJsonArray("locList").size());
	}

	@Test
	public void channelsComeByTypeAndTheirLiveAddressPlays() throws Exception {
		// channel_type=RADIO narrows the list to radio channels: more than one, but fewer than the
		// unfiltered list.
		JsonObject all = Http.json(http.get("/k/live_episode_info?device_type=android_pad&beta=0"));
		JsonObject radio = Http.json(http.get("/k/live_episode_info?device_type=android_pad&beta=0&channel_type=RADIO"));
		JsonArray items = radio.getAsJsonArray("live_episode_items");
		assertTrue(items.size() > 1 && items.size() < all.getAsJsonArray("live_episode_items").size());
		for (JsonElement e : items) assertEquals("RADIO", e.getAsJsonObject().get("channel_type").getAsString());
		JsonObject tv = all.getAsJsonArray("live_episode_items").get(0).getAsJsonObject();
		assertNotNull(tv.get("now_schedule_item"));
		String service = tv.getAsJsonObject("normal_stream_info").get("service_url").getAsString();

		// the app POSTs to live_stream?service_url=<address> (unencoded, plus the signing pairs)
		String url = config.getBoardItems().stream().filter(a -> a.getBoardID().equals("live_stream")).findFirst().get().getUrl();
		LiveStreamV3 live = Http.dto(new Http(server.baseUrl()).post(url.substring(server.baseUrl().length()) + "?service_url=" + service + "&tstamp=1&ssign=x"), LiveStreamV3.class);
		assertEquals(0, Http.code(live));
		// The answered URL extends the service URL and serves an HLS playlist. A service_url
		// outside the server gets code 1.
		assertTrue(live.getUrl().startsWith(service));
		assertTrue(http.get(live.getUrl()).startsWith("#EXTM3U"));
		assertEquals(1, Http.code(Http.dto(http.post("/k/live_stream", "service_url", "http://elsewhere/x.m3u8"), LiveStreamV3.class)));
	}

	@Test
	public void theScheduleOfAnyDayComesFromTheWeeklyTable() throws Exception {
		// next and previous exclude today, so these are always a Monday after today and a Saturday
		// before it. Both come from the same weekly table.
		LocalDate monday = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY));
		LocalDate saturday = LocalDate.now().with(TemporalAdjusters.previous(DayOfWeek.SATURDAY));
		JsonArray mon = schedule(monday);
		JsonArray sat = schedule(saturday);
		assertEquals("햇살 가득한 집", at(mon, "0800").get("program_title").getAsString());
		assertEquals("주말 여행", at(sat, "0800").get("program_title").getAsString());
		assertEquals("N", at(mon, "0800").get("exist_episode").getAsString());
		assertEquals("Y", at(sat, "0800").get("exist_episode").getAsString());
		// Chained check: each programme must start where the previous one ended, from 0000 up to
		// 2400, so the day has no gap or overlap.
		String end = "0000";
		for (JsonElement e : mon) {
			assertEquals(end, e.getAsJsonObject().get("programming_start_time").getAsString());
			end = e.getAsJsonObject().get("programming_end_time").getAsString();
		}
		assertEquals("2400", end);
	}

	private static JsonArray schedule(LocalDate day) throws Exception {
		// page_size 3000 lets one page hold the whole day for channel 11. total_count must then
		// equal the number of items returned.
		JsonObject s = Http.json(http.post("/cms/broadcast_schedule_list", cms("broadcast_schedule_list",
				"planned_day", day.format(Catalog.DAY), "channel_code_matching", "11", "page", "1", "page_size", "3000")));
		assertEquals(String.valueOf(s.getAsJsonArray("schedule_items").size()), s.get("total_count").getAsString());
		return s.getAsJsonArray("schedule_items");
	}

	/**
	 * Linear search for the programme starting at start, given as HHmm; with none the test fails
	 * through an AssertionError.
	 */
	private static JsonObject at(JsonArray items, String start) {
		for (JsonElement e : items) {
			if (e.getAsJsonObject().get("programming_start_time").getAsString().equals(start)) return e.getAsJsonObject();
		}
		throw new AssertionError("no programme at " + start);
	}

	@Test
	public void episodeListsPageByPositionUntilMoresEnds() throws Exception {
		Set<String> ids = new HashSet<String>();
		String position = "";
		int pages = 0;
		EpisodeListV3 page;
		// position becomes the id of the page's last episode. HashSet.add returns false on a
		// repeat, so an episode on two pages fails the test. Dates are checked as non-increasing
		// only within a page, because last is reset for each page.
		do {
			page = Http.dto(http.post("/cms/broadcast_review_tv_relation_episode_list", cms("broadcast_review_tv_relation_episode_list",
					"program_code_matching", "T1001", "position", position)), EpisodeListV3.class);
			assertEquals(0, Http.code(page));
			String last = null;
			for (EpisodeV3 e : (List<EpisodeV3>) page.getList()) {
				assertEquals("T1001", e.getProgramCode());
				assertTrue(ids.add(e.getId()));
				assertTrue(last == null || last.compareTo(e.getProgrammingDate()) >= 0);
				last = e.getProgrammingDate();
				position = e.getId();
			}
			pages++;
		} while (page.hasMore());
		// The distinct episodes seen must match the reported total, spread over at least three
		// pages.
		assertEquals(page.getTotalCount(), ids.size());
		assertTrue(pages >= 3);
	}

	@Test
	public void episodeListsFilterByWeekdayDateWindowAndChannel() throws Exception {
		String from = LocalDate.now().minusDays(7).format(Catalog.DAY);
		String to = LocalDate.now().format(Catalog.DAY);
		// A seven-day window ending today, with week_matching "6"; each result is asserted to fall
		// on a Saturday and on channel 12, to be video, and to lie on or after from.
		EpisodeListV3 sat = Http.dto(http.post("/cms/broadcast_review_free_list", cms("broadcast_review_free_list",
				"program_planned_date_fromto", from + "~" + to, "program_planned_week_matching", "6", "channel_code_matching", "12",
				"position", "")), EpisodeListV3.class);
		assertTrue(sat.getList().size() > 0);
		for (EpisodeV3 e : (List<EpisodeV3>) sat.getList()) {
			assertEquals(DayOfWeek.SATURDAY, LocalDate.parse(e.getProgrammingDate(), Catalog.DAY).getDayOfWeek());
			assertEquals("12", e.getChannelCode());
			assertTrue(e.isVideo() && e.getProgrammingDate().compareTo(from) >= 0);
		}
		EpisodeListV3 radio = Http.dto(http.post("/cms/broadcast_review_radio_total_list", cms("broadcast_review_radio_total_list",
				"channel_code_matching", "24", "position", "")), EpisodeListV3.class);
		// Every entry from the radio list must be non-video.
		for (EpisodeV3 e : (List<EpisodeV3>) radio.getList()) assertFalse(e.isVideo());
	}

	@Test
	public void anEpisodeReadsWithItsEssencesAndStreams() throws Exception {
		EpisodeListV3 list = Http.dto(http.post("/cms/broadcast_review_tv_relation_episode_list",
				cms("broadcast_review_tv_relation_episode_list", "program_code_matching", "T1002", "position", "")), EpisodeListV3.class);
		String id = list.getList().get(0).getId();
		// The first T1002 episode reads back with 3 essences. Its review stream address ends in
		// /<id>/<bitrate>.m3u8, so bitrate 1000 gives /<id>/1000.m3u8.
		EpisodeV3 e = Http.dto(http.post("/cms/broadcast_episode_read", "episode_id", id), EpisodeV3.class);
		assertEquals(0, Http.code(e));
		assertEquals("햇살 가득한 집", e.getProgramTitle());
		assertEquals(3, e.getEssense().size());
		LiveStreamV3 s = Http.dto(http.get("/k/review_stream?beta=0&device_type=android_pad&episode_id=" + id + "&bitrate=1000"), LiveStreamV3.class);
		assertTrue(s.getUrl().endsWith("/" + id + "/1000.m3u8"));
		// An id dated in 1999 gets code 1.
		assertEquals(1, Http.code(Http.dto(http.post("/cms/broadcast_episode_read", "episode_id", "T1002-199901010800"), EpisodeV3.class)));

		// The first segment page of group T1003 holds 10 segments and reports more. The first
		// segment reads back by id with its essences.
		SegmentListV3 segs = Http.dto(http.post("/cms/broadcast_review_segment_list", cms("broadcast_review_segment_list",
				"group_code_matching", "T1003", "position", "")), SegmentListV3.class);
		assertEquals(10, segs.getList().size());
		assertTrue(segs.hasMore());
		String segId = segs.getList().get(0).getSegmentId();
		SegmentListV3.Segment_episode_itemsItem seg = Http.dto(http.post("/cms/broadcast_segment_read", "segment_id", segId),
				SegmentListV3.Segment_episode_itemsItem.class);
		assertEquals(segId, seg.getSegmentId());
		assertTrue(seg.hasEssense());
	}

	@Test
	public void hotClipsPageByThemeAndCountLikes() throws Exception {
		Set<String> ids = new HashSet<String>();
		int total = -1;
		// Pages of 2 clips, page_index 1 to 9, stopping at the first empty page. At most 9 × 2 =
		// 18 clips are seen, so a theme larger than that would fail the total check below.
		for (int index = 1; index < 10; index++) {
			HotClipListImpl l = Http.dto(http.get("/hotclip/list_of_theme?beta=0&page_unit=2&page_index=" + index
					+ "&shortclip_theme_code=TH01&api_key=k"), HotClipListImpl.class);
			// Each page's result code must parse to "E0001".
			assertEquals("E0001", HotClipResultDTO.parseHotResult(l.getResult_code()));
			total = Integer.parseInt(l.getTotal_count());
			if (l.rows.isEmpty()) break;
			for (kr.co.branetor.kplayer.dto.HotClipItemImpl c : l.rows) {
				assertTrue(ids.add(c.getShortclip_id()));
				assertTrue(c.shortclip_theme_codes.stream().anyMatch(t -> t.theme_code.equals("TH01")));
			}
		}
		assertEquals(total, ids.size());
		assertTrue(total > 2);

		String id = ids.iterator().next();
		// One add_like_count raises like_count by exactly one: for example, 4 before gives 5
		// after.
		int before = Http.json(http.get("/hotclip/detail?shortclip_id=" + id)).getAsJsonObject("data").get("like_count").getAsInt();
		JsonObject liked = Http.json(http.post("/hotclip/add_like_count", "shortclip_id", id));
		assertEquals(before + 1, liked.getAsJsonObject("data").get("like_count").getAsInt());
		String file = Http.json(http.get("/hotclip/detail?shortclip_id=" + id)).getAsJsonObject("data").get("realfile_name").getAsString();
		// The clip's realfile_name plus a bitrate is exchanged for a playable address, which must
		// serve an HLS playlist.
		String play = Http.json(http.get("/hotclip/cdn_play_crtf?realfile_name=" + file + "&bitrate=k500"))
				.getAsJsonObject("data").get("real_service_url").getAsString();
		assertTrue(http.get(play).startsWith("#EXTM3U"));
	}

	@Test
	public void adPolicyLeadsThroughTheWrapperToThePreRollAndTrackingIsRecorded() throws Exception {
		XPath x = XPathFactory.newInstance().newXPath();
		Document policy = xml(http.get("/ad/policy.xml"));
		assertEquals(1, ((Number) x.evaluate("/Mobile/*/Global/AdOn", policy, javax.xml.xpath.XPathConstants.NUMBER)).intValue());
		// The pre-roll address is basementURL + basementPage + "@" + the PreRoll text; the * step
		// accepts any element under Mobile. The wrapper it returns points through VASTAdTagURI to
		// the inline ad.
		String pre = x.evaluate("/Mobile/*/PreRolls/@basementURL", policy) + x.evaluate("/Mobile/*/PreRolls/@basementPage", policy)
				+ "@" + x.evaluate("/Mobile/*/PreRolls/PreRoll", policy);
		Document wrapper = xml(http.get(pre + "?vod_cat=live&channel_code=11&program_code=T1001&program_title=x"));
		String tag = x.evaluate("/VAST/Ad/Wrapper/VASTAdTagURI", wrapper).trim();
		Document inline = xml(http.get(tag));
		assertEquals("video/mp4", x.evaluate("/VAST/Ad/InLine/Creatives/Creative/Linear/MediaFiles/MediaFile/@type", inline));
		assertEquals("00:00:15", x.evaluate("/VAST/Ad/InLine/Creatives/Creative/Linear/Duration", inline));
		// Fetching the media file, the impression and every tracking URL is what makes the server
		// record the request and event names checked below.
		http.get(x.evaluate("/VAST/Ad/InLine/Creatives/Creative/Linear/MediaFiles/MediaFile", inline).trim());
		assertEquals(200, http.status);
		http.get(x.evaluate("/VAST/Ad/InLine/Impression", inline).trim());
		NodeList tracking = (NodeList) x.evaluate("/VAST/Ad/InLine/Creatives/Creative/Linear/TrackingEvents/Tracking", inline,
				javax.xml.xpath.XPathConstants.NODESET);
		for (int i = 0; i < tracking.getLength(); i++) http.get(tracking.item(i).getTextContent().trim());
		assertTrue(server.adRequests().containsAll(java.util.Arrays.asList("preroll", "preroll_inline")));
		assertTrue(server.adTracking().containsAll(java.util.Arrays.asList("preroll:impression", "preroll:start", "preroll:complete")));

		// The overlay address is built the same way. The static resource must contain "PNG", which
		// appears in the PNG file signature.
		String ov = x.evaluate("/Mobile/*/Overlays/@basementURL", policy) + x.evaluate("/Mobile/*/Overlays/@basementPage", policy)
				+ "@" + x.evaluate("/Mobile/*/Overlays/Overlay", policy);
		Document overlay = xml(http.get(ov));
		String image = x.evaluate("/VAST/Ad/InLine/Creatives/Creative/NonLinearAds/NonLinear/StaticResource", overlay).trim();
		assertTrue(http.get(image).contains("PNG"));
	}

	private static Document xml(String s) throws Exception {
		// The default factory is not namespace-aware, so the XPath expressions above match element
		// names without prefixes.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8)));
	}
}
