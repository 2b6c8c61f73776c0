package localserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static localserver.Json.obj;

/**
 * The local server's data, read from stubs/server/data at start, and what follows from it: the
 * schedule of any day (from each channel's weekly table), the episodes that aired in the last
 * ARCHIVE_DAYS days (every airing of a programme with catch-up), their segments, and the JSON
 * objects in the shapes the app's DTO classes read.
 */
@SuppressWarnings("unchecked")
final class Catalog {

	/** How many days of past airings stay on as episodes. */
	static final int ARCHIVE_DAYS = 28;

	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
	static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
	private static final String[] WEEKDAY_NAMES = {"월", "화", "수", "목", "금", "토", "일"};

	final File dir;
	final List<Map<String, Object>> channels;
	final Map<String, Map<String, Object>> channelByCode = new LinkedHashMap<String, Map<String, Object>>();
	final Map<String, Map<String, Object>> programmes = new LinkedHashMap<String, Map<String, Object>>();
	final Map<String, Object> schedule;
	final Map<String, Object> segments;
	final Map<String, Object> hotclips;
	final List<Map<String, Object>> notices;
	final Map<String, Object> comments;
	final List<Object> faq;
	final List<Map<String, Object>> users;
	final List<Map<String, Object>> launcher;
	final Map<String, Object> userk;
	final Map<String, Object> zzim;
	final Map<String, Object> push;
	final Map<String, Object> common;
	/** The client-init template as text: {base} is filled in per request. */
	final String configText;
	/** The same template parsed once, for the values the server itself obeys (max_count, catch-up). */
	final Map<String, Object> config;

	Catalog(File dir) throws IOException {
		this.dir = dir;
		channels = (List<Map<String, Object>>) read("channels.json");
		for (Map<String, Object> c : channels) channelByCode.put(str(c, "code"), c);
		for (Map<String, Object> p : (List<Map<String, Object>>) read("programmes.json")) programmes.put(str(p, "code"), p);
		schedule = (Map<String, Object>) read("schedule.json");
		segments = (Map<String, Object>) read("segments.json");
		hotclips = (Map<String, Object>) read("hotclips.json");
		notices = (List<Map<String, Object>>) read("notices.json");
		comments = (Map<String, Object>) read("comments.json");
		faq = (List<Object>) read("faq.json");
		users = (List<Map<String, Object>>) read("users.json");
		launcher = (List<Map<String, Object>>) read("launcher.json");
		userk = (Map<String, Object>) read("userk.json");
		zzim = (Map<String, Object>) read("zzim.json");
		push = (Map<String, Object>) read("push.json");
		common = (Map<String, Object>) read("common.json");
		configText = text("config.json");
		config = (Map<String, Object>) Json.parse(configText);
	}

	String text(String name) throws IOException {
		return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
	}

	private Object read(String name) throws IOException {
		return Json.parse(text(name));
	}

	static String str(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v == null ? null : v.toString();
	}

	static int num(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v == null ? 0 : Integer.parseInt(v.toString());
	}

	/** The catch-up days of the config (catchup.vod or catchup.aod). */
	int catchUp(boolean video) {
		return num((Map<String, Object>) config.get("catchup"), video ? "vod" : "aod");
	}

	/** max_count of a cms_api_lists entry, -1 when it has none (as the app reads it). */
	int maxCount(String code) {
		for (Map<String, Object> e : (List<Map<String, Object>>) config.get("cms_api_lists")) {
			if (code.equals(e.get("code")) && e.get("max_count") != null) return Integer.parseInt(str(e, "max_count"));
		}
		return -1;
	}

	// ------------------------------------------------------------------ schedule and episodes

	/** One airing of a programme: a slot of a channel's weekly table on one day. */
	final class Airing {
		final String channel;
		final Map<String, Object> programme;
		final LocalDate date;
		final String start;
		final String end;

		Airing(String channel, Map<String, Object> programme, LocalDate date, String start, String end) {
			this.channel = channel;
			this.programme = programme;
			this.date = date;
			this.start = start;
			this.end = end;
		}

		String id() {
			return code() + "-" + date.format(DAY) + start;
		}

		String code() {
			return str(programme, "code");
		}

		/** The programme's group: its "group" entry (a group the app treats apart), else its code. */
		String group() {
			return programme.get("group") != null ? str(programme, "group") : code();
		}

		String day() {
			return date.format(DAY);
		}

		boolean video() {
			return !code().contains("R");
		}

		LocalDateTime startTime() {
			return date.atStartOfDay().plusMinutes(minutes(start));
		}

		LocalDateTime endTime() {
			return date.atStartOfDay().plusMinutes(minutes(end));
		}

		int duration() {
			return minutes(end) - minutes(start);
		}

		/** Has an episode: the programme keeps catch-up and the airing is over. */
		boolean archived(LocalDateTime now) {
			return !Boolean.FALSE.equals(programme.get("vod")) && !endTime().isAfter(now);
		}

		/** The airing's number, counted from the programme's first day in the weekly table. */
		int sequence() {
			LocalDate first = LocalDate.parse(str(programme, "first"), DAY);
			int n = 0;
			for (Map<String, Object> slot : slots(channel)) {
				if (!code().equals(slot.get("program"))) continue;
				for (char d : str(slot, "days").toCharArray()) {
					n += countWeekday(first, date, DayOfWeek.of(d - '0'));
					if (DayOfWeek.of(d - '0') == date.getDayOfWeek() && str(slot, "start").compareTo(start) > 0) n--;
				}
			}
			return n;
		}
	}

	static int minutes(String hhmm) {
		return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(2, 4));
	}

	private static int countWeekday(LocalDate from, LocalDate to, DayOfWeek w) {
		if (to.isBefore(from)) return 0;
		int offset = (w.getValue() - from.getDayOfWeek().getValue() + 7) % 7;
		long days = ChronoUnit.DAYS.between(from, to) + 1;
		return offset >= days ? 0 : (int) ((days - offset - 1) / 7 + 1);
	}

	List<Map<String, Object>> slots(String channel) {
		Object s = schedule.get(channel);
		return s == null ? Collections.<Map<String, Object>>emptyList() : (List<Map<String, Object>>) s;
	}

	/** A channel's airings on one day, in time order. */
	List<Airing> day(String channel, LocalDate date) {
		List<Airing> out = new ArrayList<Airing>();
		char d = (char) ('0' + date.getDayOfWeek().getValue());
		for (Map<String, Object> slot : slots(channel)) {
			if (str(slot, "days").indexOf(d) >= 0) {
				out.add(new Airing(channel, programmes.get(str(slot, "program")), date, str(slot, "start"), str(slot, "end")));
			}
		}
		Collections.sort(out, new Comparator<Airing>() {
			public int compare(Airing a, Airing b) {
				return a.start.compareTo(b.start);
			}
		});
		return out;
	}

	Airing onAir(String channel, LocalDateTime now) {
		for (Airing a : day(channel, now.toLocalDate())) {
			if (!a.startTime().isAfter(now) && a.endTime().isAfter(now)) return a;
		}
		return null;
	}

	/** Every episode of the archive, newest first. */
	List<Airing> episodes(LocalDateTime now) {
		List<Airing> out = new ArrayList<Airing>();
		for (int back = ARCHIVE_DAYS - 1; back >= 0; back--) {
			LocalDate date = now.toLocalDate().minusDays(back);
			for (Map<String, Object> c : channels) {
				if (!Boolean.TRUE.equals(c.get("review"))) continue;
				for (Airing a : day(str(c, "code"), date)) {
					if (a.archived(now)) out.add(a);
				}
			}
		}
		Collections.sort(out, NEWEST_FIRST);
		return out;
	}

	static final Comparator<Airing> NEWEST_FIRST = new Comparator<Airing>() {
		public int compare(Airing a, Airing b) {
			return b.startTime().compareTo(a.startTime());
		}
	};

	/** The episode an id names (programme-yyyyMMddHHmm), or null when no such airing is archived. */
	Airing episode(String id, LocalDateTime now) {
		return airing(id, now, false);
	}

	/**
	 * The airing an id names once it has begun (on air or archived), or null: the personal lists
	 * take the episode on air too, as the live player adds it.
	 */
	Airing begun(String id, LocalDateTime now) {
		return airing(id, now, true);
	}

	private Airing airing(String id, LocalDateTime now, boolean onAir) {
		if (id == null) return null;
		int dash = id.lastIndexOf('-');
		if (dash < 0 || id.length() != dash + 13) return null;
		Map<String, Object> p = programmes.get(id.substring(0, dash));
		if (p == null) return null;
		try {
			LocalDate date = LocalDate.parse(id.substring(dash + 1, dash + 9), DAY);
			for (Airing a : day(str(p, "channel"), date)) {
				if (a.id().equals(id) && (a.archived(now) || onAir && !a.startTime().isAfter(now)) && !date.isBefore(now.toLocalDate().minusDays(ARCHIVE_DAYS - 1))) return a;
			}
		} catch (RuntimeException e) {
			return null;
		}
		return null;
	}

	/** The programme's latest episode on or before a day, or null. */
	Airing latest(String programme, LocalDate onOrBefore, LocalDateTime now) {
		for (Airing a : episodes(now)) {
			if (a.code().equals(programme) && !a.date.isAfter(onOrBefore)) return a;
		}
		return null;
	}

	/** The hot clip a shortclip_id (the app's prefix and the clip's id) names, or null. */
	Map<String, Object> clip(String shortclipId) {
		String id = shortclipId == null ? "" : shortclipId.replace(KApi.CLIP_PREFIX, "");
		for (Map<String, Object> c : (List<Map<String, Object>>) hotclips.get("clips")) if (id.equals(str(c, "id"))) return c;
		return null;
	}

	// ------------------------------------------------------------------ JSON in the DTOs' shapes

	static Map<String, Object> code(String value, String label) {
		return obj("value", value, "label", label);
	}

	String channelName(String code) {
		Map<String, Object> c = channelByCode.get(code);
		return c == null ? "" : str(c, "name");
	}

	static List<Object> images(String base, String kind, String id) {
		List<Object> l = new ArrayList<Object>();
		l.add(obj("ktype", "A", "image_url", base + "/img/" + kind + "/" + id + "_A.png"));
		l.add(obj("ktype", "B", "image_url", base + "/img/" + kind + "/" + id + "_B.png"));
		return l;
	}

	List<Object> persons(String base, Map<String, Object> p) {
		List<Object> out = new ArrayList<Object>();
		int n = 0;
		for (Map<String, Object> person : (List<Map<String, Object>>) p.get("persons")) {
			String id = str(p, "code") + "P" + (++n);
			out.add(obj("name_korean", person.get("name"), "cast_name", person.get("cast"), "broadcast_person_ID", id,
					"image_URL", base + "/img/person/" + id + ".png",
					"broadcast_person_classification_code", code("01", "출연"),
					"broadcast_person_role_code", code(n == 1 ? "01" : "02", n == 1 ? "주연" : "조연")));
		}
		return out;
	}

	/** The essences of an episode: three bitrates for TV, one for radio. */
	static List<Object> essences(String base, Airing a) {
		List<Object> out = new ArrayList<Object>();
		String[] rates = a.video() ? new String[] {"500", "1000", "2000"} : new String[] {"128"};
		for (String rate : rates) {
			out.add(obj("essence_id", a.id() + "-" + rate, "media_url", streamUrl(base, "vod", a.id(), rate),
					"service_alias", a.video() ? rate + "k" : "AOD", "video_bitrate", rate,
					"media_code", a.video() ? code("01", "TV") : code("02", "라디오"),
					"clip_type_code", code("01", "본방"), "broadcast_status_code", code("Y", "방송 완료")));
		}
		return out;
	}

	static String streamUrl(String base, String kind, String id, String variant) {
		return base + "/stream/" + kind + "/" + id + "/" + variant + ".m3u8";
	}

	/** An episode in EpisodeV3's shape (also the items of every episode list). */
	Map<String, Object> episodeJson(String base, Airing a) {
		Map<String, Object> p = a.programme;
		String seq = String.valueOf(a.sequence());
		String objective = str(p, "objective");
		Map<String, Object> e = obj(
				"episode_id", a.id(), "program_code", a.code(), "program_title", p.get("title"),
				"subtitle", seq + "회", "channel_code", code(a.channel, channelName(a.channel)), "group_code", a.group(),
				"episode_sequence_number", seq, "program_planned_date", a.day(), "program_planned_start_time", a.start,
				"program_planned_duration_minute", String.valueOf(a.duration()),
				"program_planned_week", String.valueOf(a.date.getDayOfWeek().getValue()),
				"storyline", p.get("title") + " " + seq + "회. " + objective, "storyline_short", p.get("title") + " " + seq + "회",
				"program_objective", objective, "program_objective_short", objective,
				"homepage_url", base + "/web/page/program_" + a.code(), "board_code", "line_" + a.code(), "poll_code", "N",
				"relation_image", images(base, "program", a.code()),
				"main_image", Collections.singletonList(obj("main_image_url", base + "/img/program/" + a.code() + "_main.png")),
				"media_code", a.video() ? code("01", "TV") : code("02", "라디오"),
				"program_genre_code", code(str(p, "genre"), str(p, "genre")),
				"essence", essences(base, a), "broadcast_person", persons(base, p),
				"domestic_vod_aod_right_yn", "Y", "international_vod_aod_right_yn", "Y", "domestic_live_online_right_yn", "Y",
				"ranking", String.valueOf(num(p, "rank")), "realtime_join_url", "", "segment_count",
				String.valueOf(segmentTemplates(a.code()).size()));
		return e;
	}

	/** A schedule entry in ScheduleItemV3's shape. */
	Map<String, Object> scheduleJson(String base, Airing a, LocalDateTime now) {
		int dow = a.date.getDayOfWeek().getValue();
		return obj("episode_id", a.id(), "program_code", a.code(), "schedule_key", a.channel + a.day() + a.start,
				"program_title", a.programme.get("title"), "programming_table_title", a.programme.get("title"),
				"exist_episode", a.archived(now) ? "Y" : "N", "programming_date", a.day(),
				"programming_start_time", a.start, "programming_end_time", a.end, "onair_day", WEEKDAY_NAMES[dow - 1],
				"onair_day_code", String.valueOf(dow), "service_date", a.day(), "service_start_time", a.start,
				"service_end_time", a.end, "program_sequence_number", String.valueOf(a.sequence()),
				"channel_code", code(a.channel, channelName(a.channel)), "double_programming", "N",
				"programming_duration_minute", String.valueOf(a.duration()), "relation_image", images(base, "program", a.code()),
				"homepage_url", base + "/web/page/program_" + a.code());
	}

	/** The current programme of a channel in ChannelItemV3.Current_schedule_items' shape. */
	Map<String, Object> nowJson(String base, Airing a, boolean bora, LocalDateTime now) {
		Map<String, Object> m = scheduleJson(base, a, now);
		m.remove("service_date");
		m.put("service_end_time", a.end);
		m.put("group_code", a.group());
		m.put("radio_open_studio_yn", bora ? "Y" : "N");
		m.put("comment_code", "Y");
		m.put("poll_code", "N");
		m.put("board_code", "line_" + a.code());
		m.put("broadcast_person", persons(base, a.programme));
		m.put("media_code", a.video() ? code("01", "TV") : code("02", "라디오"));
		m.put("rerun_code", code("N", "본방"));
		return m;
	}

	private static Map<String, Object> stream(String url, boolean video, String bitrate) {
		return obj("bitrate", bitrate, "screentype", video ? "16:9" : "audio", "streamprotocol", "HLS",
				"hasvideo", video ? "Y" : "N", "service_url", url);
	}

	/** A channel in ChannelItemV3's shape, with its stream addresses on this server. */
	Map<String, Object> channelJson(String base, Map<String, Object> c, LocalDateTime now) {
		String code = str(c, "code");
		boolean video = Boolean.TRUE.equals(c.get("video"));
		boolean bora = Boolean.TRUE.equals(c.get("bora"));
		String bitrate = video ? "2000" : "128";
		String img = base + "/img/channel/" + code;
		Map<String, Object> m = obj("channel_type", c.get("type"), "channel_code", code(code, str(c, "name")),
				"channel_image", obj("mobile_s", img + "_s.png", "mobile_m", img + "_m.png", "mobile_l", img + "_l.png",
						"mobile_ee", img + "_ee.png", "pc", img + "_pc.png", "mobile", img + ".png"),
				"rank", c.get("rank"), "event", "N", "homepage_url", base + "/web/page/channel_" + code,
				"realtime_join_url", base + "/web/page/join_" + code, "board_name", c.get("board"),
				"normal_stream_info", stream(streamUrl(base, "live", code, "main"), video, bitrate));
		if (bora) m.put("bora_stream_info", stream(streamUrl(base, "live", code, "bora"), true, "1000"));
		List<Object> captions = new ArrayList<Object>();
		for (Map<String, Object> cap : (List<Map<String, Object>>) c.get("captions")) {
			Map<String, Object> item = obj("caption_stream_label", cap.get("label"), "caption_stream_type", cap.get("type"),
					"caption_img_url", base + "/img/caption/" + code + "_" + cap.get("type") + ".png",
					"caption_alert", cap.get("alert"), "caption_alert_enable", cap.get("alert") == null ? "off" : "on",
					"caption_noshow_btn", "다시 보지 않기", "caption_close_btn", "닫기");
			if (cap.get("stream") != null) {
				item.put("caption_stream_info", stream(streamUrl(base, "live", code, str(cap, "stream")), video, bitrate));
			}
			captions.add(item);
		}
		m.put("caption_stream_info_list", captions);
		List<Object> multi = new ArrayList<Object>();
		for (Map<String, Object> ms : (List<Map<String, Object>>) c.get("multi")) {
			multi.add(obj("multi_stream_label", ms.get("label"), "multi_stream_type", ms.get("type"),
					"multi_img_url", base + "/img/multi/" + code + "_" + ms.get("type") + ".png",
					"multi_img_hit_url", base + "/img/multi/" + code + "_" + ms.get("type") + "_on.png",
					"multi_stream_info", stream(streamUrl(base, "live", code, str(ms, "stream")), video, bitrate)));
		}
		m.put("multi_stream_info_list", multi);
		Airing a = onAir(code, now);
		if (a != null) m.put("now_schedule_item", nowJson(base, a, bora, now));
		return m;
	}

	// ------------------------------------------------------------------ segments

	List<Map<String, Object>> segmentTemplates(String programme) {
		Object l = ((Map<String, Object>) segments.get("programs")).get(programme);
		return l == null ? Collections.<Map<String, Object>>emptyList() : (List<Map<String, Object>>) l;
	}

	/** Segments of every archived episode of the given programmes (null = all), newest first. */
	List<Map<String, Object>> segmentList(String base, List<String> programmes, LocalDateTime now) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Airing a : episodes(now)) {
			if (programmes != null && !programmes.contains(a.code())) continue;
			int n = 0;
			for (Map<String, Object> t : segmentTemplates(a.code())) {
				out.add(segmentJson(base, a, t, ++n));
			}
		}
		return out;
	}

	Map<String, Object> segment(String base, String id, LocalDateTime now) {
		int s = id == null ? -1 : id.lastIndexOf("-S");
		if (s < 0) return null;
		Airing a = episode(id.substring(0, s), now);
		if (a == null) return null;
		List<Map<String, Object>> t = segmentTemplates(a.code());
		try {
			int n = Integer.parseInt(id.substring(s + 2));
			return n >= 1 && n <= t.size() ? segmentJson(base, a, t.get(n - 1), n) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private Map<String, Object> segmentJson(String base, Airing a, Map<String, Object> t, int n) {
		String id = a.id() + "-S" + n;
		List<Object> essence = new ArrayList<Object>();
		essence.add(obj("essence_id", id + "-1000", "media_url", streamUrl(base, "vod", id, "1000"), "service_alias", "1000k",
				"service_permission_yn", "Y", "video_bitrate", "1000", "media_code", code("01", "TV"),
				"clip_type_code", code("03", "세그먼트"), "broadcast_status_code", code("Y", "방송 완료")));
		return obj("segment_id", id, "segment_title", t.get("title"), "segment_order", String.valueOf(n),
				"segment_start_time", String.valueOf(num(t, "start")), "segment_relative_start_time", String.valueOf(num(t, "start")),
				"segment_duration", String.valueOf(num(t, "duration")), "segment_contents", a.programme.get("title") + " - " + t.get("title"),
				"segment_contents_short", t.get("title"), "episode_id", a.id(), "group_code", a.group(),
				"program_title", a.programme.get("title"), "program_planned_date", a.day(),
				"program_planned_week", String.valueOf(a.date.getDayOfWeek().getValue()),
				"channel_code", code(a.channel, channelName(a.channel)), "relation_image", images(base, "segment", id),
				"essence", essence, "vod_aod_restriction_yn", "N", "created", a.day(), "changed", a.day());
	}

	static String stamp(LocalDateTime t) {
		return t.format(STAMP);
	}
}
