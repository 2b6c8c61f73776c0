package localserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import localserver.Accounts.User;
import localserver.Catalog.Airing;

import static localserver.Catalog.str;
import static localserver.Json.obj;

/**
 * A local stand-in for the app's servers, for the tests and the start command: one plain-JDK HTTP
 * server on 127.0.0.1 that answers every call the app makes (client init, common init, CMS, K API,
 * board, SNS, push, hot clips, the SSO sign-in pages, the ad policy and VAST documents, stream
 * addresses, web pages and images) from the data in stubs/server/data and the request's
 * parameters. Every address it hands out points back at itself. Personal data, sessions, comments
 * and the like live in memory until the server stops.
 *
 * Start it alone with: mvn -B -q test-compile exec:java -Dexec.mainClass=localserver.LocalServer
 * -Dexec.classpathScope=test [-Dexec.arguments=PORT] (8080 by default; use exec.arguments, as
 * exec.args would also reach the build's aapt step).
 *
 * The common-init answer (GET /common/init?device_type=..&app_version=..&app_id=..&app_secret=..
 * &app_name=..; 400 without device_type):
 * {"result":"S","result_msg":"","admin_email":"..","intro_popup_url":"..","app_update_url":"..",
 *  "last_version_code":"30","last_version_date":"2025-03-01"}
 *
 * The SSO auto-login and logout answers (GET /sso/autologin?svccode=..&user_id=..&token_id=..
 * &login_encstr=.., GET /sso/logout?from=app&token_id=..): {"result":"T"|"F","errorCode":"..",
 * "data":"<JSON text of {\"tokenId\",\"uid\",\"name\",\"sFlag\"}>"}; errorCode 1005 = no such member.
 */
public class LocalServer {

	/** The data folder; the system property localserver.data may name another. */
	static File dataDir() {
		return new File(System.getProperty("localserver.data", "stubs/server/data"));
	}

	private final HttpServer server;
	private final ExecutorService pool;
	private final Catalog cat;
	private final Accounts accounts;
	private final CmsApi cms;
	private final KApi k;
	private final List<String> adTracking = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> adRequests = Collections.synchronizedList(new ArrayList<String>());
	private final Map<String, Object> configChanges = new ConcurrentHashMap<String, Object>();
	private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	private volatile boolean adOn = true;
	private volatile Boolean extPlayerOn;

	private LocalServer(int port) throws IOException {
		cat = new Catalog(dataDir());
		accounts = new Accounts(cat.users);
		cms = new CmsApi(cat, accounts);
		k = new KApi(cat, accounts);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		pool = Executors.newFixedThreadPool(8);
		server.setExecutor(pool);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		server.start();
	}

	/** Starts a server on the port (0 = any free port). */
	public static LocalServer start(int port) throws IOException {
		return new LocalServer(port);
	}

	/** Like http://127.0.0.1:PORT, without a trailing slash. */
	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** The ad tracking calls received so far, each as "ad:event" (e.g. "preroll:start"). */
	public List<String> adTracking() {
		synchronized (adTracking) {
			return new ArrayList<String>(adTracking);
		}
	}

	/** The VAST documents asked for so far, each by its position name (e.g. "preroll"). */
	public List<String> adRequests() {
		synchronized (adRequests) {
			return new ArrayList<String>(adRequests);
		}
	}

	/** Every request received so far, each as "METHOD path {parameter=[values], ...}". */
	public List<String> calls() {
		synchronized (calls) {
			return new ArrayList<String>(calls);
		}
	}

	/** The error logs the app uploaded, each as "device_type: log text". */
	public List<String> errorLogs() {
		synchronized (k.errorLogs) {
			return new ArrayList<String>(k.errorLogs);
		}
	}

	/** Switches the ad policy's AdOn (on as its data says, or off). */
	public void setAdOn(boolean on) {
		adOn = on;
	}

	/** The push registrations and agreements received so far: unique id -> the last fields it sent. */
	public Map<String, Map<String, Object>> pushDevices() {
		synchronized (k.pushDevices) {
			Map<String, Map<String, Object>> out = new LinkedHashMap<String, Map<String, Object>>();
			for (Map.Entry<String, Map<String, Object>> e : k.pushDevices.entrySet()) out.put(e.getKey(), new LinkedHashMap<String, Object>(e.getValue()));
			return out;
		}
	}

	/** The SNS feeds the app posted, each as "name: message link". */
	public List<String> snsPosts() {
		synchronized (k.snsPosts) {
			return new ArrayList<String>(k.snsPosts);
		}
	}

	/** The member information forms the app sent (info_collect's "welcome" values). */
	public List<String> infoCollected() {
		synchronized (k.infoCollected) {
			return new ArrayList<String>(k.infoCollected);
		}
	}

	/** Sets a top-level entry of the client-init answer from now on, as its operator would (e.g. mobile_error_log_is_active). */
	public void setConfig(String key, Object value) {
		configChanges.put(key, value);
	}

	/** Switches the ad policy's ExtPlayerOn (ads in the player other apps open) on or off. */
	public void setExtPlayerOn(boolean on) {
		extPlayerOn = on;
	}

	/** Takes every channel off the list: the channel calls answer empty lists from now on. */
	public void clearChannels() {
		cat.channels.clear();
	}

	/** A user's personal list as its list call gives it, each item by one field (see CmsApi.personalList). */
	public String personal(String userId, String list) {
		return cms.personalList(accounts.user(userId), list).toString();
	}

	/** Ends every CMS session now, as if their time had run out. */
	public void expireSessions() {
		accounts.expireSessions();
	}

	public static void main(String[] args) throws IOException {
		LocalServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Local server: " + s.baseUrl() + " (data: " + dataDir().getAbsolutePath() + ")");
		System.out.println("client init: " + s.baseUrl() + "/client_init?version=1");
	}

	// ------------------------------------------------------------------ HTTP

	private static final class Resp {
		int status = 200;
		String type;
		byte[] body;
		String location;

		Resp(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}
	}

	private static Resp json(Object v) {
		return new Resp("application/json; charset=utf-8", Json.write(v).getBytes(StandardCharsets.UTF_8));
	}

	private static Resp text(String type, String s) {
		return new Resp(type + "; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	private static Resp status(int code, Resp r) {
		r.status = code;
		return r;
	}

	private static Resp redirect(String to) {
		Resp r = text("text/html", "<a href=\"" + to + "\">" + to + "</a>");
		r.status = 302;
		r.location = to;
		return r;
	}

	private void serve(HttpExchange ex) throws IOException {
		Resp resp;
		try {
			Req r = new Req(ex, baseUrl());
			calls.add(r.method + " " + r.path + " " + r.params);
			resp = route(r);
		} catch (Exception e) {
			resp = status(500, text("text/plain", "server error: " + e));
		}
		if (resp == null) resp = status(404, text("text/plain", "not found: " + ex.getRequestURI()));
		ex.getResponseHeaders().set("Content-Type", resp.type);
		if (resp.location != null) ex.getResponseHeaders().set("Location", resp.location);
		ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(resp.body);
		}
	}

	private Resp route(Req r) throws IOException {
		String p = r.path.replaceAll("(.)/+$", "$1");
		if (p.equals("/client_init")) return json(clientInit(r.base));
		if (p.equals("/common/init")) return commonInit(r);
		if (p.startsWith("/cms/")) return json(cms.handle(r.rest("/cms/"), r));
		if (p.startsWith("/k/")) return json(k.k(r.rest("/k/"), r));
		if (p.equals("/bbs/board") || p.equals("/bbs/article")) return json(k.bbs(p.equals("/bbs/article"), r));
		if (p.startsWith("/sns/")) return sns(r.rest("/sns/"), r);
		if (p.startsWith("/push/")) return json(k.push(r.rest("/push/"), r));
		if (p.startsWith("/hotclip/")) return json(k.hotclip(r.rest("/hotclip/"), r));
		if (p.startsWith("/sso/")) return sso(r.rest("/sso/"), r);
		if (p.startsWith("/ad/")) return ad(r.rest("/ad/"), r);
		if (p.startsWith("/stream/")) return stream(p);
		if (p.startsWith("/img/")) return new Resp("image/png", png(p));
		if (p.startsWith("/web/")) return text("text/html", web(r.rest("/web/"), r));
		if (p.startsWith("/share/")) return text("text/html", share(r.rest("/share/"), r));
		if (p.startsWith("/s/")) return shortUrl(r.rest("/s/"), r);
		return null;
	}

	// ------------------------------------------------------------------ client and common init

	private static final String[][] API_LISTS = {{"cms_api_lists", "cms", "post"}, {"k_api_list", "k", "post"},
			{"sns_api_list", "sns", "post"}, {"push_api_list", "push", "post"}, {"web_view_list", "web", "get"},
			{"hotclip_api_list", "hotclip", "get"}};

	/** The client-init JSON (dto.Config): the template with every address on this server. */
	@SuppressWarnings("unchecked")
	Map<String, Object> clientInit(String base) {
		Map<String, Object> c = (Map<String, Object>) Json.parse(cat.configText.replace("{base}", base));
		c.remove("_comment");
		for (String[] list : API_LISTS) {
			for (Map<String, Object> item : (List<Map<String, Object>>) c.get(list[0])) {
				if (item.get("url") == null) item.put("url", base + "/" + list[1] + "/" + item.get("code"));
				if (item.get("method") == null) item.put("method", list[2]);
			}
		}
		c.put("tstamp", System.currentTimeMillis());
		c.put("server_date", Catalog.stamp(LocalDateTime.now()));
		Map<String, Object> bbs = (Map<String, Object>) c.get("nbbs_info");
		for (String key : new String[] {"url", "article_url"}) bbs.put(key, plainForAes(str(bbs, key)));
		c.put("UserK", k.userK(base));
		c.put("launcher_app_list", k.launcherItems(base));
		c.putAll(configChanges);
		return c;
	}

	/**
	 * The app reads nbbs_info's values through its AES decryption and keeps the text as it is
	 * only when decryption fails; a text whose length halves to a whole number of 16-byte blocks
	 * would "decrypt" into noise. Such an address gets trailing '/'s, which the server ignores.
	 */
	static String plainForAes(String s) {
		while ((s.length() / 2) % 16 == 0) s += "/";
		return s;
	}

	private Resp commonInit(Req r) {
		if (r.get("device_type", "").isEmpty()) return status(400, json(obj("result", "F", "result_msg", "device_type이 필요합니다.")));
		Map<String, Object> m = obj("result", "S", "result_msg", "", "admin_email", cat.common.get("admin_email"),
				"intro_popup_url", r.base + "/" + cat.common.get("intro_popup_page"),
				"app_update_url", r.base + "/" + cat.common.get("app_update_page"),
				"last_version_code", cat.common.get("last_version_code"), "last_version_date", cat.common.get("last_version_date"));
		return json(m);
	}

	// ------------------------------------------------------------------ SSO sign-in stand-in

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
	}

	static String esc(Object o) {
		return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String loginForm(String error, String id) {
		return page("로그인", (error == null ? "" : "<p class=\"error\" style=\"color:#c00\">" + esc(error) + "</p>")
				+ "<form method=\"post\" action=\"/sso/login\">"
				+ "<p><label>아이디 <input name=\"user_id\" value=\"" + esc(id) + "\"></label></p>"
				+ "<p><label>비밀번호 <input type=\"password\" name=\"password\"></label></p>"
				+ "<p><label><input type=\"checkbox\" name=\"auto\" value=\"Y\"> 자동 로그인</label></p>"
				+ "<p><button type=\"submit\">로그인</button></p></form>");
	}

	private Resp sso(String what, Req r) {
		if (what.equals("login")) {
			if (!r.method.equals("POST")) return text("text/html", loginForm(null, ""));
			User u = accounts.check(r.get("user_id"), r.get("password"));
			if (u == null) return text("text/html", loginForm("아이디 또는 비밀번호가 맞지 않습니다.", r.get("user_id", "")));
			boolean auto = "Y".equals(r.get("auto"));
			String token = accounts.issueToken(u, auto);
			String logon = Json.write(obj("token_id", token, "user_id", u.id, "name", u.name, "s_flag", u.sFlag,
					"encstr", auto ? accounts.nextId("E") + token.substring(0, 8) : ""));
			return text("text/html", page("로그인 완료", "<p>" + esc(u.name) + "님, 로그인되었습니다.</p>"
					+ "<script>window.kbsapplogon.ssoLogonok(" + Json.write(logon).replace("</", "<\\/") + ");</script>"));
		}
		if (what.equals("autologin")) {
			User named = accounts.user(r.get("user_id"));
			if (named == null) return json(obj("result", "F", "errorCode", "1005", "data", null));
			User u = accounts.token(r.get("token_id"), true);
			if (u != named || r.get("login_encstr", "").isEmpty()) return json(obj("result", "F", "errorCode", "1001", "data", null));
			String token = accounts.issueToken(u, true);
			accounts.dropToken(r.get("token_id"));
			return json(obj("result", "T", "errorCode", "", "data",
					Json.write(obj("tokenId", token, "uid", u.id, "name", u.name, "sFlag", u.sFlag))));
		}
		if (what.equals("logout")) {
			boolean dropped = accounts.dropToken(r.get("token_id"));
			return json(obj("result", dropped ? "T" : "F", "errorCode", dropped ? "" : "1001", "data", null));
		}
		return null;
	}

	// ------------------------------------------------------------------ SNS sign-in stand-in

	private Resp sns(String code, Req r) {
		if (code.equals("fb_login") || code.equals("twt_login")) {
			String name = KApi.snsName(code);
			User u = k.snsUser(r);
			if (u == null) return text("text/html", page(name + " 로그인", "<p>사용자를 알 수 없습니다.</p>"));
			String action = r.get("action");
			if (action != null) {
				k.snsLink(u, name, action.equals("allow"));
				return redirect(r.base + "/sns/" + code + "_result?msg=" + (action.equals("allow") ? "success" : "cancel"));
			}
			return text("text/html", page(name + " 로그인", "<p>" + esc(u.name) + "님의 계정을 플레이어와 연결합니다.</p>"
					+ "<form method=\"post\" action=\"/sns/" + code + "\"><input type=\"hidden\" name=\"user\" value=\"" + esc(r.get("user"))
					+ "\"><button name=\"action\" value=\"allow\">허용</button> <button name=\"action\" value=\"deny\">취소</button></form>"));
		}
		if (code.endsWith("_login_result") || code.equals("done")) {
			return text("text/html", page("SNS 로그인", "<p>" + ("success".equals(r.get("msg")) ? "연결되었습니다." : "연결하지 않았습니다.") + "</p>"));
		}
		return json(k.sns(code, r));
	}

	private Resp shortUrl(String n, Req r) {
		String to = k.longUrl(n);
		return to == null ? null : redirect(to);
	}

	// ------------------------------------------------------------------ ads

	private Resp ad(String what, Req r) throws IOException {
		if (what.equals("policy.xml")) {
			String policy = cat.text("ads/policy.xml").replace("{base}", r.base);
			if (!adOn) policy = policy.replaceFirst("<AdOn>\\d</AdOn>", "<AdOn>0</AdOn>");
			if (extPlayerOn != null) policy = policy.replaceFirst("<ExtPlayerOn>\\d</ExtPlayerOn>", "<ExtPlayerOn>" + (extPlayerOn ? 1 : 0) + "</ExtPlayerOn>");
			return text("application/xml", policy);
		}
		if (what.startsWith("vast@")) {
			String pos = what.substring(5);
			File f = new File(cat.dir, "ads/vast_" + pos + ".xml");
			if (!pos.matches("[a-z_]+") || !f.isFile()) return null;
			adRequests.add(pos);
			return text("application/xml", cat.text("ads/vast_" + pos + ".xml").replace("{base}", r.base));
		}
		if (what.equals("track")) {
			adTracking.add(r.get("ad", "") + ":" + r.get("event", ""));
			return status(200, new Resp("text/plain", new byte[0]));
		}
		if (what.startsWith("media/")) return new Resp("video/mp4", smallMedia());
		return null;
	}

	// ------------------------------------------------------------------ streams, images, pages

	private static byte[] smallMedia() {
		// An ISO media file's first box (ftyp), enough to tell a player what it is.
		return new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
	}

	private static Resp stream(String path) {
		if (path.endsWith(".m3u8")) {
			return text("application/vnd.apple.mpegurl", "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n"
					+ "#EXTINF:10.0,\nsegment0.ts\n#EXT-X-ENDLIST\n");
		}
		return new Resp(path.endsWith(".ts") ? "video/mp2t" : "video/mp4", smallMedia());
	}

	/** A small solid placeholder, its colour taken from the address. */
	static byte[] png(String path) throws IOException {
		BufferedImage img = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.35f, 0.85f);
		for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private String web(String what, Req r) {
		LocalDateTime now = LocalDateTime.now();
		if (what.equals("web_search")) {
			String word = r.get("keyword", "").trim();
			StringBuilder b = new StringBuilder("<form><input name=\"keyword\" value=\"" + esc(word) + "\"><button>검색</button></form><ul>");
			int found = 0;
			if (!word.isEmpty()) {
				for (Map<String, Object> c : cat.channels) {
					if (str(c, "name").contains(word)) {
						b.append("<li><a href=\"playerk://L/").append(esc(c.get("code"))).append("\">").append(esc(c.get("name"))).append(" 생방송</a></li>");
						found++;
					}
				}
				for (Map<String, Object> p : cat.programmes.values()) {
					if (!str(p, "title").contains(word)) continue;
					Airing a = cat.latest(str(p, "code"), now.toLocalDate(), now);
					b.append("<li>").append(a == null ? esc(p.get("title"))
							: "<a href=\"playerk://R/" + esc(a.id()) + "\">" + esc(p.get("title")) + " " + a.sequence() + "회</a>").append("</li>");
					found++;
				}
			}
			b.append("</ul><p>검색 결과 ").append(found).append("건</p>");
			return page("검색", b.toString());
		}
		if (what.equals("event")) {
			@SuppressWarnings("unchecked")
			Map<String, Object> bbs = (Map<String, Object>) cat.config.get("nbbs_info");
			return page("이벤트", "<p>" + esc(bbs.get("line_event")) + "</p><p><a href=\"playerk://L/" + esc(cat.config.get("default_channel_code"))
					+ "\">생방송 보러 가기</a></p>");
		}
		String name = what.startsWith("page/") ? what.substring(5) : what;
		Map<String, Object> prog = name.startsWith("program_") ? cat.programmes.get(name.substring(8)) : null;
		if (prog != null) return page(str(prog, "title"), "<p>" + esc(prog.get("objective")) + "</p>");
		return page(name, "<p>" + esc(name) + " 페이지입니다.</p>");
	}

	private String share(String what, Req r) {
		String[] part = what.split("/");
		String kind = part.length > 0 ? part[0] : "";
		String id = part.length > 1 ? part[1] : "";
		String sns = what.endsWith("/sns") ? "/sns" : "";
		return page("공유", "<p><a href=\"playerk://" + esc(kind) + "/" + esc(id) + sns + "\">앱에서 보기</a></p>");
	}
}
