package localserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import localserver.Accounts.Personal;
import localserver.Accounts.User;
import localserver.Catalog.Airing;

import static localserver.Catalog.num;
import static localserver.Catalog.str;
import static localserver.Json.obj;

/**
 * The CMS calls (the cms_api_lists entries, POST /cms/CODE): sign-in and sessions, episode,
 * segment and schedule reads and lists, and each user's personal lists. Lists page by the form
 * field position (the id of the last item the app holds) and answer mores; their page size is the
 * page_size pair the config's query gives them.
 */
@SuppressWarnings("unchecked")
final class CmsApi {

	static final String OK = "200";
	static final String SESSION_EXPIRED = "302";
	static final String LOGIN_FAILED = "202";
	static final String OVER_MAX = "303";
	static final String REFUSED = "400";
	/** Already in the list: the app tells the user so ("이미 등록되어 있습니다."). */
	static final String ALREADY = "500";

	private final Catalog cat;
	private final Accounts accounts;

	CmsApi(Catalog cat, Accounts accounts) {
		this.cat = cat;
		this.accounts = accounts;
	}

	static Map<String, Object> result(String code, String msg) {
		return obj("result", code, "result_msg", msg);
	}

	Map<String, Object> handle(String code, Req r) {
		LocalDateTime now = LocalDateTime.now();
		if (code.equals("security_login") || code.equals("security_session")) return login(code, r);
		if (code.startsWith("personal_") && !code.equals("personal_subscribe_episode_list")) return personal(code, r, now);
		if (code.equals("broadcast_episode_read")) {
			Airing a = cat.episode(r.get("episode_id"), now);
			if (a == null) return result("404", "에피소드가 없습니다.");
			Map<String, Object> e = cat.episodeJson(r.base, a);
			e.putAll(result(OK, ""));
			return e;
		}
		if (code.equals("broadcast_segment_read")) {
			Map<String, Object> s = cat.segment(r.base, r.get("segment_id"), now);
			return s != null ? s : result("404", "세그먼트가 없습니다.");
		}
		if (code.equals("broadcast_schedule_list")) return schedule(r, now);
		if (code.equals("now_schedule")) return nowSchedule(r, now);
		if (code.equals("broadcast_genre_pg_list")) return genres(r);
		if (code.startsWith("broadcast_review_segment")) return segments(code, r, now);
		if (code.startsWith("broadcast_") || code.equals("personal_subscribe_episode_list")) return episodes(code, r, now);
		return result("404", "알 수 없는 요청입니다: " + code);
	}

	// ------------------------------------------------------------------ sign-in

	private Map<String, Object> login(String code, Req r) {
		User u = code.equals("security_login") ? accounts.check(r.get("login_id"), r.get("password")) : accounts.user(r.get("login_id"));
		if (u == null) return result(LOGIN_FAILED, "아이디 또는 비밀번호가 맞지 않습니다.");
		Map<String, Object> m = result(OK, "");
		m.putAll(obj("user_seq", u.seq, "user_nm", u.name, "device_id", r.get("device_id", ""),
				"session_id", accounts.openSession(u), "sso_id", u.id));
		return m;
	}

	// ------------------------------------------------------------------ paging

	/** Puts one page of items (those after the one whose idKey is position) under listKey. */
	static Map<String, Object> page(List<Map<String, Object>> items, String idKey, String position, int size, String listKey) {
		int from = 0;
		if (position != null && !position.isEmpty()) {
			from = items.size();
			for (int i = 0; i < items.size(); i++) {
				if (position.equals(str(items.get(i), idKey))) from = i + 1;
			}
		}
		int to = Math.min(items.size(), from + size);
		Map<String, Object> m = result(OK, "");
		m.put("total_count", items.size());
		m.put("result_count", to - from);
		m.put("mores", to < items.size());
		m.put(listKey, new ArrayList<Map<String, Object>>(items.subList(from, to)));
		return m;
	}

	private static int pageSize(Req r) {
		return Math.max(1, r.getInt("page_size", 10));
	}

	private static List<String> words(String s) {
		return s == null || s.trim().isEmpty() ? null : Arrays.asList(s.trim().split("[ ,]+"));
	}

	// ------------------------------------------------------------------ schedule

	private Map<String, Object> schedule(Req r, LocalDateTime now) {
		LocalDate day;
		try {
			day = LocalDate.parse(r.get("planned_day", ""), Catalog.DAY);
		} catch (RuntimeException e) {
			return result(REFUSED, "planned_day가 필요합니다.");
		}
		List<String> codes = words(r.get("channel_code_matching"));
		if (codes == null) codes = words(r.get("channel_code"));
		if (codes == null) codes = new ArrayList<String>(cat.channelByCode.keySet());
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (String c : codes) {
			for (Airing a : cat.day(c, day)) items.add(cat.scheduleJson(r.base, a, now));
		}
		int size = Math.max(1, r.getInt("page_size", 3000));
		int page = Math.max(1, r.getInt("page", 1));
		int from = Math.min(items.size(), (page - 1) * size);
		Map<String, Object> m = result(OK, "");
		List<Map<String, Object>> part = items.subList(from, Math.min(items.size(), from + size));
		m.put("result_count", part.size());
		m.put("total_count", String.valueOf(items.size()));
		m.put("schedule_items", new ArrayList<Map<String, Object>>(part));
		return m;
	}

	private Map<String, Object> nowSchedule(Req r, LocalDateTime now) {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		List<String> codes = words(r.get("channel_code_matching"));
		for (String c : codes != null ? codes : new ArrayList<String>(cat.channelByCode.keySet())) {
			Airing a = cat.onAir(c, now);
			if (a != null) items.add(cat.scheduleJson(r.base, a, now));
		}
		Map<String, Object> m = result(OK, "");
		m.put("result_count", items.size());
		m.put("total_count", String.valueOf(items.size()));
		m.put("schedule_items", items);
		return m;
	}

	private Map<String, Object> genres(Req r) {
		List<Object> items = new ArrayList<Object>();
		List<String> codes = words(r.get("group_code_matching"));
		for (Map<String, Object> p : cat.programmes.values()) {
			if (codes == null || codes.contains(str(p, "code"))) items.add(obj("genre_id", p.get("genre")));
		}
		Map<String, Object> m = result(OK, "");
		m.put("genre_pg_items", items);
		return m;
	}

	// ------------------------------------------------------------------ episode lists

	private static String listKey(String code) {
		if (code.contains("top20") || code.equals("broadcast_popular_ep_list")) return "popular_ep_items";
		if (code.equals("broadcast_review_pay_list") || code.equals("broadcast_review_channel_conpia_episode_list")) return "theme_ep_items";
		if (code.equals("broadcast_live_drama_list") || code.equals("broadcast_live_entertainment_list")
				|| code.equals("broadcast_live_culture_list")) return "genre_ep_items";
		return "episode_items";
	}

	/** true: TV only, false: radio only, null: both. */
	private static Boolean videoOnly(String code) {
		if (code.contains("radio")) return Boolean.FALSE;
		if (code.equals("broadcast_review_free_list") || code.equals("broadcast_review_pay_list") || code.contains("_tv_")
				|| listKey(code).equals("genre_ep_items")) return Boolean.TRUE;
		return null;
	}

	private Map<String, Object> episodes(String code, Req r, LocalDateTime now) {
		List<Airing> list = filter(cat.episodes(now), code, r);
		if (code.contains("top20") || code.equals("broadcast_popular_ep_list")) {
			Collections.sort(list, new Comparator<Airing>() {
				public int compare(Airing a, Airing b) {
					int c = num(a.programme, "rank") - num(b.programme, "rank");
					return c != 0 ? c : Catalog.NEWEST_FIRST.compare(a, b);
				}
			});
		}
		if (r.get("sorting", "").contains("asc")) Collections.reverse(list);
		int limit = r.getInt("limit", 0);
		if (limit > 0 && list.size() > limit) list = list.subList(0, limit);
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Airing a : list) items.add(cat.episodeJson(r.base, a));
		return page(items, "episode_id", r.get("position"), pageSize(r), listKey(code));
	}

	/** The filters the list calls send, each applied when its parameter is there. */
	private List<Airing> filter(List<Airing> all, String code, Req r) {
		Boolean video = videoOnly(code);
		List<String> programmes = words(r.get("program_code_matching"));
		List<String> channels = words(r.get("channel_code_matching"));
		String fromto = r.get("program_planned_date_fromto", "");
		String below = r.get("program_planned_date_below");
		String above = r.get("program_planned_date_above");
		String week = r.get("program_planned_week_matching");
		String genre = r.get("genre");
		String tag = r.get("tag");
		List<Airing> out = new ArrayList<Airing>();
		for (Airing a : all) {
			String day = a.day();
			if (video != null && a.video() != video) continue;
			if (programmes != null && !programmes.contains(a.code())) continue;
			if (channels != null && !channels.contains(a.channel)) continue;
			if (fromto.contains("~") && (day.compareTo(fromto.substring(0, fromto.indexOf('~'))) < 0
					|| day.compareTo(fromto.substring(fromto.indexOf('~') + 1)) > 0)) continue;
			if (below != null && day.compareTo(below) >= 0) continue;
			if (above != null && day.compareTo(above) < 0) continue;
			if (week != null && week.indexOf((char) ('0' + a.date.getDayOfWeek().getValue())) < 0) continue;
			if (genre != null && !genre.equals(a.programme.get("genre"))) continue;
			if (tag != null && (a.programme.get("tags") == null || !((List<Object>) a.programme.get("tags")).contains(tag))) continue;
			out.add(a);
		}
		return out;
	}

	private Map<String, Object> segments(String code, Req r, LocalDateTime now) {
		List<String> programmes = code.endsWith("vividvod_list") ? (List<String>) (List<?>) cat.segments.get("vivid")
				: words(r.get("group_code_matching"));
		if (programmes == null) programmes = Collections.emptyList();
		List<Map<String, Object>> items = cat.segmentList(r.base, programmes, now);
		return page(items, "segment_id", r.get("position"), pageSize(r), "segment_episode_items");
	}

	// ------------------------------------------------------------------ personal

	private Map<String, Object> personal(String code, Req r, LocalDateTime now) {
		String seq = r.get("user_seq", "");
		String sid = r.get("session_id", "");
		User u = accounts.session(seq, sid);
		if (code.equals("personal_onair_log_status") && seq.isEmpty() && sid.isEmpty()) {
			return obj("result", OK, "result_msg", "", "interval", 60);
		}
		if (u == null) return result(SESSION_EXPIRED, "로그인이 필요합니다.");
		Personal p = accounts.personal(u);
		synchronized (p) {
			if (code.endsWith("_count")) {
				return obj("result", OK, "resule_msg", "", "count", items(code, p, r).size());
			}
			if (code.endsWith("_create")) {
				int max = cat.maxCount(code);
				if (items(code, p, r).size() >= max) return result(OVER_MAX, "더 이상 추가할 수 없습니다. (최대 " + max + "개)");
			}
			return personalCall(code, r, p, now);
		}
	}

	/** The list a create, count or list call works on. */
	private static List<Map<String, Object>> items(String code, Personal p, Req r) {
		if (code.startsWith("personal_favorite_channel")) return p.favoriteChannels;
		if (code.startsWith("personal_favorite_episode")) return p.favoriteEpisodes;
		if (code.startsWith("personal_playcategory")) return p.categories;
		if (code.startsWith("personal_subscribe_program")) return p.subscriptions;
		if (code.startsWith("personal_alarm")) return p.alarms;
		if (code.startsWith("personal_playlist")) {
			String category = r.get("category_id");
			if (category == null) return p.playlist;
			List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : p.playlist) if (category.equals(m.get("category_id"))) l.add(m);
			return l;
		}
		return Collections.emptyList();
	}

	private Map<String, Object> personalCall(String code, Req r, Personal p, LocalDateTime now) {
		String stamp = Catalog.stamp(now);
		switch (code) {
		case "personal_vod_log_read": {
			Integer pos = p.positions.get(r.get("episode_id", ""));
			return obj("result", OK, "result_msg", "", "episode_id", r.get("episode_id"), "play_position", pos == null ? 0 : pos, "interval", 10);
		}
		case "personal_vod_log_status":
			p.positions.put(r.get("episode_id", ""), r.getInt("play_position", 0));
			return obj("result", OK, "result_msg", "", "episode_id", r.get("episode_id"), "play_position", r.getInt("play_position", 0), "interval", 10);
		case "personal_onair_log_status":
			return obj("result", OK, "result_msg", "", "interval", 60);

		case "personal_favorite_channel_list":
			return favoriteChannels(p);
		case "personal_favorite_channel_create": {
			String ch = r.get("channel_code", "");
			if (!cat.channelByCode.containsKey(ch) || indexOf(p.favoriteChannels, "channel_code", ch) >= 0) return result(REFUSED, "추가할 수 없는 채널입니다.");
			int top = 0;
			for (Map<String, Object> m : p.favoriteChannels) top = Math.max(top, (Integer) m.get("order_no"));
			p.favoriteChannels.add(obj("channel_code", ch, "channel_name", r.get("channel_name", cat.channelName(ch)),
					"channel_image", r.get("channel_image", r.base + "/img/channel/" + ch + "_s.png"), "share_yn", "N",
					"order_no", top + 1, "created", stamp, "changed", stamp));
			return favoriteChannels(p);
		}
		case "personal_favorite_channel_delete":
			removeAll(p.favoriteChannels, "channel_code", r.all("channel_code"));
			return favoriteChannels(p);
		case "personal_favorite_channel_order_set": {
			List<String> codes = r.all("channel_code");
			List<String> orders = r.all("order_no");
			for (int i = 0; i < codes.size() && i < orders.size(); i++) {
				int at = indexOf(p.favoriteChannels, "channel_code", codes.get(i));
				if (at >= 0) {
					p.favoriteChannels.get(at).put("order_no", Integer.parseInt(orders.get(i)));
					p.favoriteChannels.get(at).put("changed", stamp);
				}
			}
			return favoriteChannels(p);
		}

		case "personal_favorite_episode_list":
		case "personal_favorite_episode_update":
			return list(p.favoriteEpisodes, "favorite_episode_items");
		case "personal_favorite_episode_create": {
			// an episode that has begun, or a hot clip (kept under its own id, with its programme's latest airing)
			Map<String, Object> clip = cat.clip(r.get("episode_id"));
			Airing a = clip != null ? cat.latest(str(clip, "program"), now.toLocalDate(), now) : cat.begun(r.get("episode_id"), now);
			if (a == null) return result(REFUSED, "추가할 수 없는 에피소드입니다.");
			String id = clip != null ? r.get("episode_id") : a.id();
			if (indexOf(p.favoriteEpisodes, "episode_id", id) >= 0) return result(ALREADY, "이미 즐겨찾기한 에피소드입니다.");
			Map<String, Object> e = cat.episodeJson(r.base, a);
			p.favoriteEpisodes.add(0, pick(e, "program_title", "program_planned_start_time", "program_code", "channel_code",
					"group_code", "episode_sequence_number", "episode_id", "program_planned_duration_minute", "homepage_url",
					"program_planned_date", "relation_image"));
			p.favoriteEpisodes.get(0).putAll(obj("episode_id", id, "share_yn", "N", "created", stamp, "changed", stamp));
			return list(p.favoriteEpisodes, "favorite_episode_items");
		}
		case "personal_favorite_episode_delete":
			removeAll(p.favoriteEpisodes, "episode_id", r.all("episode_id"));
			return list(p.favoriteEpisodes, "favorite_episode_items");

		case "personal_playcategory_list":
			return page(categories(p), "category_id", r.get("position"), pageSize(r), "playcategory_items");
		case "personal_playcategory_create": {
			String name = r.get("category_name", "").trim();
			if (name.isEmpty()) return result(REFUSED, "분류 이름이 필요합니다.");
			// newest first: the app takes the first category of the answer as the one it made
			p.categories.add(0, obj("category_id", accounts.nextId("C"), "category_name", name,
					"order_no", String.valueOf(p.categories.size() + 1), "share_yn", "N", "created", stamp, "changed", stamp));
			return page(categories(p), "category_id", null, Integer.MAX_VALUE, "playcategory_items");
		}
		case "personal_playcategory_update": {
			int at = indexOf(p.categories, "category_id", r.get("category_id", ""));
			if (at < 0 || r.get("category_name", "").trim().isEmpty()) return result(REFUSED, "분류를 바꿀 수 없습니다.");
			p.categories.get(at).put("category_name", r.get("category_name").trim());
			p.categories.get(at).put("changed", stamp);
			return page(categories(p), "category_id", null, Integer.MAX_VALUE, "playcategory_items");
		}
		case "personal_playcategory_delete":
			removeAll(p.categories, "category_id", r.all("category_id"));
			removeAll(p.playlist, "category_id", r.all("category_id"));
			return page(categories(p), "category_id", null, Integer.MAX_VALUE, "playcategory_items");

		case "personal_playlist_list":
			return page(items(code, p, r), "episode_id", r.get("position"), pageSize(r), "playlist_items");
		case "personal_playlist_create": {
			String category = r.get("category_id", "");
			Airing a = cat.begun(r.get("episode_id"), now);
			if (indexOf(p.categories, "category_id", category) < 0 || a == null) return result(REFUSED, "재생목록에 담을 수 없습니다.");
			if (indexOf(items(code, p, r), "episode_id", a.id()) >= 0) return result(ALREADY, "이미 재생목록에 있습니다.");
			Map<String, Object> e = cat.episodeJson(r.base, a);
			Map<String, Object> item = pick(e, "episode_id", "program_code", "program_title", "subtitle", "channel_code",
					"program_objective", "program_objective_short", "storyline", "storyline_short", "program_planned_week",
					"program_planned_duration_minute", "program_planned_start_time", "program_planned_date",
					"episode_sequence_number", "relation_image");
			item.putAll(obj("playlist_id", accounts.nextId("P"), "category_id", category,
					"order_no", String.valueOf(items(code, p, r).size() + 1), "share_yn", "N", "created", stamp, "changed", stamp));
			p.playlist.add(item);
			return page(items(code, p, r), "episode_id", null, Integer.MAX_VALUE, "playlist_items");
		}
		case "personal_playlist_update": {
			int at = indexOf(p.playlist, "playlist_id", r.get("playlist_id", ""));
			Airing a = cat.begun(r.get("episode_id"), now);
			if (at < 0 || a == null) return result(REFUSED, "재생목록을 바꿀 수 없습니다.");
			Map<String, Object> item = p.playlist.get(at);
			item.putAll(pick(cat.episodeJson(r.base, a), "episode_id", "program_code", "program_title", "subtitle",
					"channel_code", "program_planned_start_time", "program_planned_date", "relation_image"));
			item.put("changed", stamp);
			return page(items(code, p, r), "episode_id", null, Integer.MAX_VALUE, "playlist_items");
		}
		case "personal_playlist_delete":
			removeAll(p.playlist, "playlist_id", r.all("playlist_id"));
			return page(items(code, p, r), "episode_id", null, Integer.MAX_VALUE, "playlist_items");

		case "personal_subscribe_program_list":
			return page(p.subscriptions, "program_code", r.get("position"), pageSize(r), "subscribe_program_items");
		case "personal_subscribe_program_create": {
			Map<String, Object> prog = cat.programmes.get(r.get("program_code", ""));
			if (prog == null) return result(REFUSED, "구독할 수 없는 프로그램입니다.");
			if (indexOf(p.subscriptions, "program_code", str(prog, "code")) >= 0) return result(ALREADY, "이미 구독한 프로그램입니다.");
			String pc = str(prog, "code");
			p.subscriptions.add(obj("program_code", pc, "program_title", prog.get("title"), "program_objective", prog.get("objective"),
					"onair_day_code", onairDays(pc), "order_no", String.valueOf(p.subscriptions.size() + 1), "share_yn", "N",
					"broadcast_complete_yn", "N", "relation_image", Catalog.images(r.base, "program", pc), "created", stamp, "changed", stamp));
			return page(p.subscriptions, "program_code", null, Integer.MAX_VALUE, "subscribe_program_items");
		}
		case "personal_subscribe_program_delete":
			removeAll(p.subscriptions, "program_code", r.all("program_code"));
			return page(p.subscriptions, "program_code", null, Integer.MAX_VALUE, "subscribe_program_items");

		case "personal_alarm_list":
			return page(p.alarms, "alarm_id", r.get("position"), pageSize(r), "alarm_items");
		case "personal_alarm_create": {
			String date = r.get("program_planned_date", "");
			String time = r.get("program_planned_start_time", "");
			String ch = r.get("channel_code", "");
			for (Map<String, Object> m : p.alarms) {
				if (ch.equals(m.get("channel_code")) && date.equals(m.get("program_planned_date")) && time.equals(m.get("program_planned_start_time"))) {
					return result(REFUSED, "이미 예약한 프로그램입니다.");
				}
			}
			String pc = r.get("program_code", "");
			p.alarms.add(obj("alarm_id", accounts.nextId("A"), "alarm_title", r.get("alarm_title", ""), "channel_code", ch,
					"channel_name", r.get("channel_name", cat.channelName(ch)), "program_code", pc, "program_title", r.get("program_title", ""),
					"program_planned_date", date, "program_planned_start_time", time, "alarm_date", date,
					"alarm_time", r.get("alarm_time", time), "image_url", r.get("image_url", ""),
					"relation_image", Catalog.images(r.base, "program", pc), "created", stamp, "changed", stamp));
			Collections.sort(p.alarms, new Comparator<Map<String, Object>>() {
				public int compare(Map<String, Object> a, Map<String, Object> b) {
					return (str(a, "program_planned_date") + str(a, "program_planned_start_time"))
							.compareTo(str(b, "program_planned_date") + str(b, "program_planned_start_time"));
				}
			});
			return page(p.alarms, "alarm_id", null, Integer.MAX_VALUE, "alarm_items");
		}
		case "personal_alarm_delete":
			removeAll(p.alarms, "alarm_id", r.all("alarm_id"));
			return page(p.alarms, "alarm_id", null, Integer.MAX_VALUE, "alarm_items");
		default:
			return result("404", "알 수 없는 요청입니다: " + code);
		}
	}

	/**
	 * A user's personal list in the order its list call gives it, each item by one field (for the
	 * tests): favorite_channel, favorite_episode, playlist: ids; playcategory: names; subscribe_program:
	 * programme codes; alarm: "channel date time".
	 */
	List<String> personalList(User u, String list) {
		Personal p = accounts.personal(u);
		List<String> out = new ArrayList<String>();
		synchronized (p) {
			if (list.equals("favorite_channel")) {
				for (Object m : (List<?>) favoriteChannels(p).get("favorite_channel_items")) out.add(str((Map<String, Object>) m, "channel_code"));
			}
			if (list.equals("favorite_episode")) for (Map<String, Object> m : p.favoriteEpisodes) out.add(str(m, "episode_id"));
			if (list.equals("playlist")) for (Map<String, Object> m : p.playlist) out.add(str(m, "episode_id"));
			if (list.equals("playcategory")) for (Map<String, Object> m : p.categories) out.add(str(m, "category_name"));
			if (list.equals("subscribe_program")) for (Map<String, Object> m : p.subscriptions) out.add(str(m, "program_code"));
			if (list.equals("alarm")) {
				for (Map<String, Object> m : p.alarms) {
					out.add(str(m, "channel_code") + " " + str(m, "program_planned_date") + " " + str(m, "program_planned_start_time"));
				}
			}
		}
		return out;
	}

	private Map<String, Object> favoriteChannels(Personal p) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>(p.favoriteChannels);
		Collections.sort(l, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return (Integer) b.get("order_no") - (Integer) a.get("order_no");
			}
		});
		return list(l, "favorite_channel_items");
	}

	private static List<Map<String, Object>> categories(Personal p) {
		for (Map<String, Object> c : p.categories) {
			int n = 0;
			for (Map<String, Object> item : p.playlist) if (c.get("category_id").equals(item.get("category_id"))) n++;
			c.put("playlist_count", n);
		}
		return p.categories;
	}

	private String onairDays(String programme) {
		StringBuilder days = new StringBuilder();
		for (Map<String, Object> slot : cat.slots(str(cat.programmes.get(programme), "channel"))) {
			if (programme.equals(slot.get("program"))) days.append(str(slot, "days"));
		}
		return days.toString();
	}

	private static Map<String, Object> list(List<Map<String, Object>> items, String key) {
		Map<String, Object> m = result(OK, "");
		m.put(key, new ArrayList<Map<String, Object>>(items));
		return m;
	}

	private static Map<String, Object> pick(Map<String, Object> from, String... keys) {
		Map<String, Object> m = obj();
		for (String k : keys) m.put(k, from.get(k));
		return m;
	}

	static int indexOf(List<Map<String, Object>> l, String key, String value) {
		for (int i = 0; i < l.size(); i++) if (value != null && value.equals(str(l.get(i), key))) return i;
		return -1;
	}

	private static void removeAll(List<Map<String, Object>> l, String key, List<String> values) {
		for (Iterator<Map<String, Object>> it = l.iterator(); it.hasNext(); ) {
			if (values.contains(str(it.next(), key))) it.remove();
		}
	}
}
