package localserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The users of the local server (from users.json), their CMS sessions, their sign-in tokens from
 * the SSO stand-in page, their SNS links, and each user's personal data, kept in memory while the
 * server runs.
 */
final class Accounts {

	/** How long a CMS session lives. */
	static final long SESSION_MILLIS = 60L * 60 * 1000;

	static final class User {
		final String id, password, name, seq, sFlag;

		User(Map<String, Object> m) {
			id = Catalog.str(m, "id");
			password = Catalog.str(m, "password");
			name = Catalog.str(m, "name");
			seq = Catalog.str(m, "user_seq");
			sFlag = Catalog.str(m, "s_flag");
		}
	}

	/** One user's personal data; every list holds maps in the shape its DTO reads. */
	static final class Personal {
		final List<Map<String, Object>> favoriteChannels = new ArrayList<Map<String, Object>>();
		final List<Map<String, Object>> favoriteEpisodes = new ArrayList<Map<String, Object>>();
		final List<Map<String, Object>> categories = new ArrayList<Map<String, Object>>();
		final List<Map<String, Object>> playlist = new ArrayList<Map<String, Object>>();
		final List<Map<String, Object>> subscriptions = new ArrayList<Map<String, Object>>();
		final List<Map<String, Object>> alarms = new ArrayList<Map<String, Object>>();
		/** episode id -> last reported play position (s) */
		final Map<String, Integer> positions = new HashMap<String, Integer>();
		/** SNS name (facebook, twitter) -> token */
		final Map<String, String> sns = new LinkedHashMap<String, String>();
	}

	private static final class Session {
		final User user;
		long expires;

		Session(User user) {
			this.user = user;
			this.expires = System.currentTimeMillis() + SESSION_MILLIS;
		}
	}

	private static final class Token {
		final User user;
		final boolean auto;

		Token(User user, boolean auto) {
			this.user = user;
			this.auto = auto;
		}
	}

	private final Map<String, User> byId = new LinkedHashMap<String, User>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final Map<String, Token> tokens = new HashMap<String, Token>();
	private final Map<String, Personal> personal = new HashMap<String, Personal>();
	private int serial = 1000;

	Accounts(List<Map<String, Object>> users) {
		for (Map<String, Object> m : users) {
			User u = new User(m);
			byId.put(u.id, u);
		}
	}

	synchronized String nextId(String prefix) {
		return prefix + (++serial);
	}

	User user(String id) {
		return id == null ? null : byId.get(id);
	}

	/** The user when the password matches, else null. */
	User check(String id, String password) {
		User u = user(id);
		return u != null && u.password.equals(password) ? u : null;
	}

	synchronized String openSession(User u) {
		String id = UUID.randomUUID().toString().replace("-", "");
		sessions.put(id, new Session(u));
		return id;
	}

	/** The user of a live session that belongs to userSeq, or null (unknown, expired or foreign). */
	synchronized User session(String userSeq, String sessionId) {
		Session s = sessionId == null ? null : sessions.get(sessionId);
		if (s == null) return null;
		if (s.expires <= System.currentTimeMillis()) {
			sessions.remove(sessionId);
			return null;
		}
		return s.user.seq.equals(userSeq) ? s.user : null;
	}

	synchronized void expireSessions() {
		for (Session s : sessions.values()) s.expires = 0;
	}

	synchronized String issueToken(User u, boolean auto) {
		String t = UUID.randomUUID().toString().replace("-", "");
		tokens.put(t, new Token(u, auto));
		return t;
	}

	/** The user of a sign-in token, or null; autoOnly asks for a token issued with auto-login. */
	synchronized User token(String token, boolean autoOnly) {
		Token t = token == null ? null : tokens.get(token);
		return t == null || (autoOnly && !t.auto) ? null : t.user;
	}

	synchronized boolean dropToken(String token) {
		return token != null && tokens.remove(token) != null;
	}

	synchronized Personal personal(User u) {
		Personal p = personal.get(u.seq);
		if (p == null) {
			p = new Personal();
			personal.put(u.seq, p);
		}
		return p;
	}
}
