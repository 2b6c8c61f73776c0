package localserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import kr.co.branetor.kplayer.dto.HttpResultDTO;
import kr.co.branetor.kplayer.dto.IBaseData;

/** Plain-JDK requests to the local server, the way the app sends them (form POST, GET with a query). */
final class Http {

	static final Gson GSON = new Gson();

	final String base;
	int status;
	String location;

	Http(String base) {
		this.base = base;
	}

	/** POST of name/value pairs as a form (names may repeat). */
	String post(String path, String... kv) throws IOException {
		return send("POST", base + path, form(kv));
	}

	String get(String pathAndQuery) throws IOException {
		return send("GET", pathAndQuery.startsWith("http") ? pathAndQuery : base + pathAndQuery, null);
	}

	static String form(String... kv) throws IOException {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			if (b.length() > 0) b.append('&');
			b.append(URLEncoder.encode(kv[i], "UTF-8")).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		return b.toString();
	}

	private String send(String method, String url, String body) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setInstanceFollowRedirects(false);
		c.setRequestMethod(method);
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		status = c.getResponseCode();
		location = c.getHeaderField("Location");
		try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
			return in == null ? "" : new String(Req.readAll(in), StandardCharsets.UTF_8);
		}
	}

	static JsonObject json(String s) {
		return GSON.fromJson(s, JsonObject.class);
	}

	/** What the app's DataParser makes of a body: Gson into the DTO, then the result code. */
	static <T> T dto(String s, Class<T> type) {
		return GSON.fromJson(s, type);
	}

	static int code(IBaseData d) {
		return HttpResultDTO.parseResult(d.getResult());
	}
}
