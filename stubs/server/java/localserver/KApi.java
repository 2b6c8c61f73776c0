/*
 * Answers the K API, board, SNS, push and hot-clip calls with ordered maps built from the Catalog
 * data, each code choosing one branch. Some state lives only in memory for as long as this object
 * does: board comments (seeded from the catalog, then added newest first), short addresses, like
 * and ad-view counts, push registrations, error logs, SNS posts and collected info. That state is
 * guarded by locks on the lists themselves, on each user's Personal record, or on this object for
 * the board, likes and ad views.
 */
package localserver;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import localserver.Accounts.Personal;
import localserver.Accounts.User;
import localserver.Catalog.Airing;

import static localserver.Catalog.num;
import static localserver.Catalog.str;
import static localserver.CmsApi.OK;
import static localserver.CmsApi.result;
import static localserver.Json.obj;

/**
 * The calls outside the CMS: the K API (/k/CODE: channels, stream addresses, voice commands, FAQ,
 * scene bookmarks, launcher and member-info items, error logs), the board (/bbs/board and
 * /bbs/article: notices and one-line comments), SNS (/sns/CODE), push (/push/CODE) and hot clips
 * (/hotclip/CODE).
 */
@SuppressWarnings("unchecked")
final class KApi {

	static final String CLIP_PREFIX = "meta_shortclip_k1_myk1_";

	private final Catalog cat;
	private final Accounts accounts;
	/** board code -> comments, newest first */
	private final Map<String, List<Map<String, Object>>> boards = new HashMap<String, List<Map<String, Object>>>();
	private int commentSeq = 9000;
	private final List<String> shortUrls = new ArrayList<String>();
	/** clip id -> like count, ad views */
	private final Map<String, Integer> likes = new HashMap<String, Integer>();
	private final Map<String, Integer> adViews = new HashMap<String, Integer>();
	/** unique id -> the last push registration or agreement it sent */
	final Map<String, Map<String, Object>> pushDevices = new LinkedHashMap<String, Map<String, Object>>();
	final List<String> errorLogs = new ArrayList<String>();
	final List<String> snsPosts = new ArrayList<String>();
	final List<String> infoCollected = new ArrayList<String>();

	KApi(Catalog cat, Accounts accounts) {
		this.cat = cat;
		this.accounts = accounts;
		Map<String, Object> seeded = (Map<String, Object>) cat.comments.get("boards");
		for (Map.Entry<String, Object> e : seeded.entrySet()) {
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : (List<Map<String, Object>>) e.getValue()) l.add(comment(c));
			boards.put(e.getKey(), l);
		}
	}

	// ------------------------------------------------------------------ K API

	Map<String, Object> k(String code, Req r) {
		LocalDateTime now = LocalDateTime.now();
		switch (code) {
		case "live_episode_info": return channels(r, now);
		case "live_stream": return liveStream(r);
		case "review_stream": return reviewStream(r, now);
		case "voice_req": return voice();
		case "mobile_faq_list": {
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> f : (List<Map<String, Object>>) (List<?>) cat.faq) {
				// The app shows an item's "f" as its row and "q" when the row opens: the question, then the answer.
				List<Object> items = new ArrayList<Object>();
				for (Map<String, Object> i : (List<Map<String, Object>>) f.get("items")) items.add(obj("f", i.get("q"), "q", i.get("f")));
				out.add(obj("label", f.get("label"), "faq_items", items));
			}
			Map<String, Object> m = result(OK, "");
			m.put("result_data", out);
			m.put("server_datetime", Catalog.stamp(now));
			return m;
		}
		case "launcher_app_list":
			return obj("launcher_app_list", launcherItems(r.base));
		case "userk":
			return obj("UserK", userK(r.base));
		case "info_collect": {
			synchronized (infoCollected) {
				infoCollected.add(r.get("welcome", ""));
			}
			Map<String, Object> m = result(OK, "");
			m.put("welcome", r.get("welcome", ""));
			m.put("server_datetime", Catalog.stamp(now));
			return m;
		}
		case "mobile_error_log_write":
			synchronized (errorLogs) {
				errorLogs.add(r.get("device_type", "") + ": " + r.get("log_content", ""));
			}
			return result(OK, "");
		default:
			if (cat.zzim.get(code) instanceof List) return zzim(code, r, now);
			return result("404", "알 수 없는 요청입니다: " + code);
		}
	}

	private Map<String, Object> channels(Req r, LocalDateTime now) {
		String type = r.get("channel_type");
		List<Object> live = new ArrayList<Object>();
		List<Object> review = new ArrayList<Object>();
		for (Map<String, Object> c : cat.channels) {
			if (type != null && !type.isEmpty() && !type.equalsIgnoreCase(str(c, "type"))) continue;
			Map<String, Object> json = cat.channelJson(r.base, c, now);
			live.add(json);
			if (Boolean.TRUE.equals(c.get("review"))) review.add(json);
		}
		Map<String, Object> m = result(OK, "");
		m.putAll(obj("total_count", String.valueOf(live.size()), "server_datetime", Catalog.stamp(now),
				"default_channel_code", cat.config.get("default_channel_code"), "power_channel_code", cat.config.get("power_channel_code"),
				"live_episode_items", live, "review_channel_items", review));
		return m;
	}

	private static Map<String, Object> stream(String url, String type, boolean conpia, LocalDateTime now) {
		Map<String, Object> m = result(url == null ? "404" : OK, url == null ? "재생할 수 없는 주소입니다." : "");
		m.putAll(obj("real_service_url", url, "channel_type", type, "conpia", conpia ? "Y" : "N",
				"result_alert", null, "server_datetime", Catalog.stamp(now)));
		return m;
	}

	/** The live address of a channel: the service_url the channel list gave, with a play token and no end. */
	private Map<String, Object> liveStream(Req r) {
		String service = r.get("service_url", "");
		for (Map<String, Object> c : cat.channels) {
			String prefix = r.base + "/stream/live/" + str(c, "code") + "/";
			if (service.startsWith(prefix)) {
				// duration=0: a live stream, which the renderer plays until it is stopped
				return stream(service + "?token=" + Long.toHexString(System.nanoTime()) + "&duration=0", str(c, "type"), false, LocalDateTime.now());
			}
		}
		return stream(null, null, false, LocalDateTime.now());
	}

	/** A catch-up address: an episode (in the bitrate asked, else its highest), a segment or a scene bookmark. */
	private Map<String, Object> reviewStream(Req r, LocalDateTime now) {
		String file = r.get("zzim_file_url");
		if (file != null) {
			Airing a = cat.episode(file.replace(".mp4", ""), now);
			return stream(a == null ? null : Catalog.streamUrl(r.base, "zzim", a.id(), "main") + "?start=" + r.get("mediapos", "0")
					+ "&duration=" + r.get("duration", "0"), "TV", false, now);
		}
		String id = r.get("episode_id", "");
		Map<String, Object> seg = cat.segment(r.base, id, now);
		if (seg != null) return stream(Catalog.streamUrl(r.base, "vod", id, "1000"), "TV", false, now);
		Airing a = cat.episode(id, now);
		if (a == null) return stream(null, null, false, now);
		String rate = null;
		for (Object e : Catalog.essences(r.base, a)) {
			String br = str((Map<String, Object>) e, "video_bitrate");
			if (rate == null || br.equals(r.get("bitrate"))) rate = br;
			if (br.equals(r.get("bitrate"))) break;
		}
		boolean paid = a.date.isBefore(now.toLocalDate().minusDays(cat.catchUp(a.video())));
		return stream(Catalog.streamUrl(r.base, "vod", a.id(), rate), a.video() ? "TV" : "RADIO", paid, now);
	}

	private Map<String, Object> voice() {
		Map<String, Object> m = result(OK, "");
		for (String type : new String[] {"TV", "RADIO", "THEME", "COUNTRY"}) {
			List<Object> l = new ArrayList<Object>();
			for (Map<String, Object> c : cat.channels) {
				if (type.equals(c.get("type"))) l.add(obj("code", c.get("code"), "cmd", c.get("voice")));
			}
			m.put(type, l);
		}
		return m;
	}

	private Map<String, Object> zzim(String code, Req r, LocalDateTime now) {
		List<Map<String, Object>> marks = new ArrayList<Map<String, Object>>((List<Map<String, Object>>) cat.zzim.get(code));
		Collections.sort(marks, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return num(b, "count") - num(a, "count");
			}
		});
		List<Object> out = new ArrayList<Object>();
		int rank = 0;
		for (Map<String, Object> z : marks) {
			String pc = str(z, "program");
			Airing a = cat.latest(pc, now.toLocalDate(), now);
			if (a == null) continue;
			rank++;
			// No ranking history is kept, so the previous rank is the current one.
			out.add(obj("markid", z.get("markid"), "keyword", z.get("keyword"), "ImageUrl", r.base + "/img/zzim/" + z.get("markid") + ".png",
					"ProgramTitle", cat.programmes.get(pc).get("title"), "scene_title", z.get("scene_title"),
					"prev_rank", String.valueOf(rank), "next_rank", String.valueOf(rank),
					"DestinationUrl", r.base + "/web/page/zzim_" + z.get("markid"), "FILENAME", a.id() + ".mp4",
					"mediapos", z.get("mediapos"), "duration", z.get("duration"), "program_id", a.id(), "group_code", pc,
					"count", z.get("count")));
		}
		Map<String, Object> m = result(OK, "");
		m.put("result_data", out);
		return m;
	}

	List<Object> launcherItems(String base) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> l : cat.launcher) {
			out.add(obj("no", l.get("no"), "title", l.get("title"), "code", l.get("code"), "pakage_name", l.get("pakage_name"),
					"pad_pakage_name", l.get("pad_pakage_name"), "image_url", base + "/img/launcher/" + l.get("code") + ".png",
					"url", l.get("page") == null ? "" : base + "/web/page/" + l.get("page")));
		}
		return out;
	}

	Map<String, Object> userK(String base) {
		Map<String, Object> m = new LinkedHashMap<String, Object>(cat.userk);
		List<Object> apis = new ArrayList<Object>();
		for (Map<String, Object> a : (List<Map<String, Object>>) cat.userk.get("api_list")) {
			Map<String, Object> api = new LinkedHashMap<String, Object>(a);
			api.put("url", base + "/k/info_collect");
			apis.add(api);
		}
		m.put("api_list", apis);
		return m;
	}

	// ------------------------------------------------------------------ board: notices and comments

	private static Map<String, Object> comment(Map<String, Object> c) {
		return obj("ntcatc_seq", String.valueOf(c.get("seq")), "numb", String.valueOf(c.get("seq")), "sbj", c.get("title"),
				"cn", c.get("content"), "wrter", c.get("writer"), "mbr_id", c.get("writer_id"), "rgt_dt", c.get("date"),
				"rgt_envrn_cd", "mbweb", "s_flag", c.get("s_flag"), "atc_cd", c.get("article"));
	}

	/** /bbs/board (signed; notices and comments) and /bbs/article (comments on one article). */
	synchronized Map<String, Object> bbs(boolean article, Req r) {
		Map<String, Object> data;
		Map<String, Object> sso;
		try {
			data = (Map<String, Object>) Json.parse(r.get("data", "{}"));
			sso = (Map<String, Object>) Json.parse(r.get("sso", "{}"));
		} catch (RuntimeException e) {
			return state("400", null);
		}
		String board = str(data, "bbs_cd");
		String action = str(data, "action");
		String notice = str((Map<String, Object>) ((Map<String, Object>) cat.config.get("nbbs_info")).get("default_bbs_cd"), "notice");
		List<Map<String, Object>> items;
		if (notice.equals(board)) {
			items = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> n : cat.notices) items.add(comment(n));
		} else {
			items = boards.get(board);
			if (items == null) boards.put(board, items = new ArrayList<Map<String, Object>>());
		}
		String atc = article ? str(data, "atc_cd") : null;
		if ("view".equals(action)) {
			int at = CmsApi.indexOf(items, "ntcatc_seq", str(data, "ntcatc_seq"));
			Map<String, Object> m = state(at < 0 ? "404" : OK, null);
			m.put("data", at < 0 ? null : items.get(at));
			return m;
		}
		if ("write".equals(action)) {
			User u = article ? accounts.token(str(sso, "token_id"), false) : accounts.session(str(sso, "user_seq"), str(sso, "sessionid"));
			if (u == null || notice.equals(board)) return state(BbsCodes.BAD_USER, null);
			String text = str(data, "cn") == null ? "" : str(data, "cn").trim();
			for (Object w : (List<Object>) cat.comments.get("reject_words")) {
				if (text.contains(w.toString())) return state(BbsCodes.REJECT_WORD, w.toString());
			}
			if (text.isEmpty()) return state("400", null);
			Map<String, Object> c = obj("seq", ++commentSeq, "content", text, "writer", u.name, "writer_id", u.id,
					"date", LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")),
					"s_flag", str(data, "s_flag"), "article", atc);
			items.add(0, comment(c));
		}
		if ("delete".equals(action)) return state("400", null);
		// list (and the answer to a write): the page after seq, listcnt long
		List<Map<String, Object>> matching = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : items) {
			if (atc == null || atc.isEmpty() || atc.equals(c.get("atc_cd"))) matching.add(c);
		}
		int count = num(data, "listcnt") > 0 ? num(data, "listcnt") : 20;
		String seq = "write".equals(action) ? null : str(data, "seq");
		Map<String, Object> page = CmsApi.page(matching, "ntcatc_seq", seq, count, "data");
		List<Object> rows = (List<Object>) page.get("data");
		int total = matching.size();
		int pages = (total + count - 1) / count;
		int current = seq == null ? 1 : (total - rows.size()) / count + 1;
		Map<String, Object> m = state(OK, null);
		m.put("data", rows);
		m.put("pagination", obj("total", String.valueOf(total), "count", String.valueOf(count), "current", String.valueOf(current),
				"pages", String.valueOf(pages), "previous", String.valueOf(current > 1 ? current - 1 : 0),
				"next", String.valueOf(Boolean.TRUE.equals(page.get("mores")) ? current + 1 : 0)));
		return m;
	}

	/** The state codes the app's BbsData knows besides success. */
	static final class BbsCodes {
		static final String REJECT_WORD = "rejectword";
		static final String BAD_USER = "baduser";
	}

	private static Map<String, Object> state(String code, String rejectWord) {
		return obj("state", obj("code", code, "rejectwordtext", rejectWord));
	}

	// ------------------------------------------------------------------ SNS

	/** The user an SNS call names (form field user = base64 of the user id), or null. */
	User snsUser(Req r) {
		try {
			return accounts.user(new String(Base64.getDecoder().decode(r.get("user", "")), StandardCharsets.UTF_8));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	static String snsName(String code) {
		return code.startsWith("fb_") ? "facebook" : "twitter";
	}

	Map<String, Object> sns(String code, Req r) {
		if (code.equals("shortener_url")) {
			String longUrl = r.get("long_url", "");
			if (longUrl.isEmpty()) return result("400", "long_url이 필요합니다.");
			int n;
			synchronized (shortUrls) {
				n = shortUrls.indexOf(longUrl);
				if (n < 0) {
					shortUrls.add(longUrl);
					n = shortUrls.size() - 1;
				}
			}
			Map<String, Object> m = result(OK, "");
			m.put("result_data", obj("kind", "urlshortener#url", "id", r.base + "/s/" + n, "longUrl", longUrl));
			return m;
		}
		User u = snsUser(r);
		if (u == null) return result("401", "사용자를 알 수 없습니다.");
		Personal p = accounts.personal(u);
		synchronized (p) {
			if (code.equals("user_sns_info")) {
				Map<String, Object> data = obj();
				for (String name : new String[] {"facebook", "twitter"}) {
					String token = p.sns.get(name);
					data.put(name, token == null ? null : obj("user_id", u.id + "@" + name, "token", token));
				}
				Map<String, Object> m = result(OK, "");
				m.put("result_data", data);
				m.put("server_datetime", Catalog.stamp(LocalDateTime.now()));
				return m;
			}
			String name = snsName(code);
			if (code.endsWith("_logout")) {
				boolean was = p.sns.remove(name) != null;
				return snsResult(was ? OK : "400", was ? "" : "연결되어 있지 않습니다.");
			}
			if (code.endsWith("_feed_write")) {
				if (!p.sns.containsKey(name)) return snsResult("401", "먼저 " + name + "에 로그인하세요.");
				if (r.get("link", "").isEmpty()) return snsResult("400", "공유할 주소가 없습니다.");
				synchronized (snsPosts) {
					snsPosts.add(name + ": " + r.get("message", "") + " " + r.get("link"));
				}
				return snsResult(OK, "");
			}
		}
		return result("404", "알 수 없는 요청입니다: " + code);
	}

	/** The address a short address /s/N stands for, or null. */
	String longUrl(String n) {
		synchronized (shortUrls) {
			try {
				return shortUrls.get(Integer.parseInt(n));
			} catch (RuntimeException e) {
				return null;
			}
		}
	}

	/** Links (or not) the SNS account of the sign-in stand-in page. */
	void snsLink(User u, String name, boolean allow) {
		Personal p = accounts.personal(u);
		synchronized (p) {
			if (allow) p.sns.put(name, Long.toHexString(System.nanoTime()));
		}
	}

	private static Map<String, Object> snsResult(String code, String msg) {
		Map<String, Object> m = result(code, msg);
		m.put("alert_msg", msg);
		m.put("event_url", "");
		return m;
	}

	// ------------------------------------------------------------------ push

	Map<String, Object> push(String code, Req r) {
		Map<String, Object> msg;
		try {
			msg = (Map<String, Object>) Json.parse(r.get("msg", "{}"));
		} catch (RuntimeException e) {
			return obj("result", "400", "resultCode", "9001");
		}
		List<Map<String, Object>> locations = (List<Map<String, Object>>) cat.push.get("locations");
		switch (code) {
		case "push_device_reg":
		case "push_alarm_agree": {
			String id = str(msg, "uniqueId");
			if (id == null || id.isEmpty()) return obj("result", "400", "resultCode", "9002");
			synchronized (pushDevices) {
				Map<String, Object> device = pushDevices.get(id);
				if (device == null) pushDevices.put(id, device = new LinkedHashMap<String, Object>());
				device.putAll(msg);
			}
			String locs = str(msg, "locations");
			int n = code.equals("push_device_reg") ? locations.size() : locs == null || locs.isEmpty() ? 0 : locs.split(",").length;
			return obj("result", OK, "resultCode", "0000", "locationCnt", n);
		}
		case "push_location_sync": {
			String ver = str(cat.push, "locVer");
			return obj("result", OK, "resultCode", "0000", "locVer", ver,
					"locList", ver.equals(str(msg, "locVer")) ? new ArrayList<Object>() : locations);
		}
		case "push_noti_item_check":
			return obj("result", OK, "resultCode", "0000", "locVer", cat.push.get("locVer"), "locList", new ArrayList<Object>());
		default:
			return obj("result", "404", "resultCode", "9004");
		}
	}

	// ------------------------------------------------------------------ hot clips

	private static Map<String, Object> hot(String code, String msg) {
		return obj("result_code", code, "result_msg", msg);
	}

	private Map<String, Object> programmeOf(Map<String, Object> clip) {
		return cat.programmes.get(str(clip, "program"));
	}

	private String genreCode(Map<String, Object> programme) {
		for (Map<String, Object> g : (List<Map<String, Object>>) cat.hotclips.get("genres")) {
			if (g.get("genre").equals(programme.get("genre"))) return str(g, "code");
		}
		return "";
	}

	private String themeName(String code) {
		for (Map<String, Object> t : (List<Map<String, Object>>) cat.hotclips.get("themes")) {
			if (t.get("code").equals(code)) return str(t, "name");
		}
		return "";
	}

	private LocalDate registered(Map<String, Object> clip, LocalDateTime now) {
		return now.toLocalDate().minusDays(num(clip, "days_ago"));
	}

	/** A clip in HotClipItemImpl's shape. */
	private synchronized Map<String, Object> clipJson(String base, Map<String, Object> clip, LocalDateTime now) {
		Map<String, Object> p = programmeOf(clip);
		String id = CLIP_PREFIX + clip.get("id");
		Airing a = cat.latest(str(p, "code"), registered(clip, now), now);
		List<Object> themes = new ArrayList<Object>();
		for (Object t : (List<Object>) clip.get("themes")) themes.add(obj("theme_code", t, "theme_name", themeName(t.toString())));
		List<Object> thumbs = new ArrayList<Object>();
		for (String k : new String[] {"D", "L"}) {
			thumbs.add(obj("ktype", k, "image_url", base + "/img/clip/" + clip.get("id") + "_" + k + ".png", "width", "320", "height", "180"));
		}
		Integer liked = likes.get(id);
		return obj("shortclip_id", id, "shortclip_title", clip.get("title"), "shortclip_casts", "", "shortclip_story", clip.get("story"),
				"shortclip_theme_codes", themes, "recommend_icon_yn", "N", "program_genre_code", genreCode(p), "thumbnail_url", thumbs,
				"program_code", p.get("code"), "program_title", p.get("title"), "episode_id", a == null ? "" : a.id(),
				"cp_master_program_code", p.get("code"), "cp_program_code", p.get("code"), "cp_episode_id", a == null ? "" : a.id(),
				"cp_media_code", "01", "cp_channel_code", p.get("channel"), "cp_channel_name", cat.channelName(str(p, "channel")),
				"planned_date", a == null ? "" : a.day(), "duration_time", String.valueOf(num(clip, "duration")),
				"planned_start_time", a == null ? "" : a.start, "planned_end_time", a == null ? "" : a.end,
				"sequence_number", a == null ? "" : String.valueOf(a.sequence()), "program_board_code", "line_" + p.get("code"),
				"realfile_name", "clip" + clip.get("id") + ".mp4", "program_url_homepage", base + "/web/page/program_" + p.get("code"),
				"recome_yn", "N", "play_count", String.valueOf(num(clip, "play")),
				"like_count", String.valueOf(num(clip, "like") + (liked == null ? 0 : liked)),
				"registration_date_time", registered(clip, now).format(Catalog.DAY) + "090000",
				"chapter_markers", new ArrayList<Object>(), "quality", java.util.Arrays.asList("500", "1000"),
				"ad_info", obj("ad_image", base + "/img/ad/clip_banner.png", "ad_title", "클립 광고", "ad_stime", "0", "ad_etime", "5",
						"ad_url", base + "/web/page/ad_clip", "use_yn", "N"),
				"meta_board_prefix", p.get("clip_board") == null ? "" : p.get("clip_board"));
	}

	private List<Map<String, Object>> clips() {
		return (List<Map<String, Object>>) cat.hotclips.get("clips");
	}

	/** One page (page_index from 1, page_unit long) of clips in HotClipListImpl's shape. */
	private Map<String, Object> clipPage(Req r, List<Map<String, Object>> list, String title, String tcode, LocalDateTime now) {
		int unit = Math.max(1, r.getInt("page_unit", 20));
		int index = Math.max(1, r.getInt("page_index", 1));
		List<Object> rows = new ArrayList<Object>();
		for (int i = (index - 1) * unit; i < list.size() && i < index * unit; i++) rows.add(clipJson(r.base, list.get(i), now));
		Map<String, Object> m = hot("E0001", "");
		m.putAll(obj("page_index", String.valueOf(index), "page_unit", String.valueOf(unit), "total_count", String.valueOf(list.size()),
				"title", title, "t_code", tcode, "rows", rows));
		return m;
	}

	private static Comparator<Map<String, Object>> by(final String key) {
		return new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return num(b, key) - num(a, key);
			}
		};
	}

	private static final Comparator<Map<String, Object>> NEWEST = new Comparator<Map<String, Object>>() {
		public int compare(Map<String, Object> a, Map<String, Object> b) {
			return num(a, "days_ago") - num(b, "days_ago");
		}
	};

	Map<String, Object> hotclip(String code, Req r) {
		LocalDateTime now = LocalDateTime.now();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		switch (code) {
		case "mobile_main_list": {
			List<Object> items = new ArrayList<Object>();
			// the most played, the real-time (most liked) and yesterday's clips under the t_codes the
			// app's detail list asks for (1001, 1002, 1003), then each theme
			List<Map<String, Object>> best = new ArrayList<Map<String, Object>>(clips());
			Collections.sort(best, by("play"));
			items.add(clipPage(r, best, "많이 본 클립", "1001", now));
			List<Map<String, Object>> liked = new ArrayList<Map<String, Object>>(clips());
			Collections.sort(liked, by("like"));
			items.add(clipPage(r, liked, "실시간 인기 클립", "1002", now));
			List<Map<String, Object>> yesterday = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : liked) if (num(c, "days_ago") == 1) yesterday.add(c);
			items.add(clipPage(r, yesterday, "어제의 인기 클립", "1003", now));
			for (Map<String, Object> t : (List<Map<String, Object>>) cat.hotclips.get("themes")) {
				items.add(clipPage(r, ofTheme(str(t, "code")), str(t, "name"), str(t, "code"), now));
			}
			Map<String, Object> m = hot("E0001", "");
			m.putAll(obj("page_index", "1", "page_unit", r.get("page_unit", "20"), "items", items));
			return m;
		}
		case "playbest_list":
		case "list_of_realtime":
		case "list_of_theme": {
			String from = r.get("start_datetime");
			String to = r.get("end_datetime");
			String theme = r.get("shortclip_theme_code");
			for (Map<String, Object> c : theme == null ? clips() : ofTheme(theme)) {
				String reg = registered(c, now).format(Catalog.DAY) + "09";
				if (from != null && reg.compareTo(from) < 0 || to != null && reg.compareTo(to) > 0) continue;
				list.add(c);
			}
			Collections.sort(list, code.equals("playbest_list") ? by("play") : code.equals("list_of_realtime") ? by("like") : NEWEST);
			return clipPage(r, list, theme == null ? "" : themeName(theme), theme == null ? "" : theme, now);
		}
		case "list_of_program": {
			for (Map<String, Object> c : clips()) if (str(c, "program").equals(r.get("program_code"))) list.add(c);
			Collections.sort(list, "popular".equals(r.get("order_type")) ? by("play") : NEWEST);
			Map<String, Object> p = cat.programmes.get(r.get("program_code", ""));
			return clipPage(r, list, p == null ? "" : str(p, "title"), "", now);
		}
		case "list_of_genre": {
			for (Map<String, Object> c : clips()) if (genreCode(programmeOf(c)).equals(r.get("program_genre_code"))) list.add(c);
			Collections.sort(list, NEWEST);
			return clipPage(r, list, "", "", now);
		}
		case "program_list":
			return programList(r);
		case "shotclip_cnt_of_program": {
			int n = 0;
			for (Map<String, Object> c : clips()) if (str(c, "program").equals(r.get("program_code"))) n++;
			Map<String, Object> m = hot("E0001", "");
			m.put("result", OK);
			m.put("total_count", String.valueOf(n));
			return m;
		}
		case "detail":
		case "shortclip_ad_viewcout":
		case "add_like_count": {
			Map<String, Object> c = cat.clip(r.get("shortclip_id"));
			if (c == null) return hot("E0002", "클립이 없습니다.");
			String id = CLIP_PREFIX + c.get("id");
			synchronized (this) {
				if (code.equals("add_like_count")) likes.put(id, likes.containsKey(id) ? likes.get(id) + 1 : 1);
				if (code.equals("shortclip_ad_viewcout")) adViews.put(id, adViews.containsKey(id) ? adViews.get(id) + 1 : 1);
			}
			Map<String, Object> item = clipJson(r.base, c, now);
			Map<String, Object> m = hot("E0001", "");
			m.put("data", code.equals("add_like_count") ? obj("like_count", item.get("like_count")) : item);
			m.put("result_alert", null);
			return m;
		}
		case "cdn_play_crtf": {
			String file = r.get("realfile_name", "");
			boolean known = false;
			for (Map<String, Object> c : clips()) known |= file.equals("clip" + c.get("id") + ".mp4");
			if (!known) return hot("E0002", "클립 파일이 없습니다.");
			String rate = r.get("bitrate", "k1000").replace("k", "");
			Map<String, Object> m = hot("E0001", "");
			m.put("data", obj("real_service_url", Catalog.streamUrl(r.base, "clip", file.replace(".mp4", ""), rate)));
			return m;
		}
		default:
			return hot("E0004", "알 수 없는 요청입니다: " + code);
		}
	}

	private List<Map<String, Object>> ofTheme(String theme) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : clips()) if (((List<Object>) c.get("themes")).contains(theme)) l.add(c);
		Collections.sort(l, NEWEST);
		return l;
	}

	/** The programmes that have clips, in ProgramRow's shape. */
	private Map<String, Object> programList(Req r) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : clips()) {
			Map<String, Object> p = programmeOf(c);
			if (CmsApi.indexOf(rows, "program_code", str(p, "code")) >= 0) continue;
			String pc = str(p, "code");
			List<Object> images = new ArrayList<Object>();
			for (Object img : Catalog.images(r.base, "program", pc)) images.add(img);
			rows.add(obj("cp_code", "CP01", "cp_name", "방송사", "cp_media_code", "01", "cp_media_name", "TV",
					"cp_channel_code", p.get("channel"), "cp_channel_name", cat.channelName(str(p, "channel")),
					"cp_master_program_code", pc, "cp_program_code", pc, "program_genre_code", genreCode(p),
					"program_genre_name", p.get("genre"), "program_code", pc, "program_title", p.get("title"),
					"program_start_date", p.get("first"), "url_homepage", r.base + "/web/page/program_" + pc,
					"board_code", "line_" + pc, "copyright_yn", "Y", "meta_board_prefix", p.get("clip_board") == null ? "" : p.get("clip_board"),
					"recommend_yn", "N", "recommend_sort_num", String.valueOf(num(p, "rank")), "program_objective", p.get("objective"),
					"onair_day", "", "program_relation_image", images, "cc_code", cat.config.get("cc_code"), "program_id", pc,
					"relation_document_id", "", "registration_date_time", p.get("first") + "000000", "update_date_time", p.get("first") + "000000"));
		}
		int unit = Math.max(1, r.getInt("page_unit", 50));
		int index = Math.max(1, r.getInt("page_index", 1));
		List<Map<String, Object>> part = rows.subList(Math.min(rows.size(), (index - 1) * unit), Math.min(rows.size(), index * unit));
		Map<String, Object> m = hot("E0001", "");
		m.putAll(obj("page_index", String.valueOf(index), "page_unit", String.valueOf(unit), "total_count", String.valueOf(rows.size()),
				"rows", new ArrayList<Map<String, Object>>(part)));
		return m;
	}
}
