/*
 * Reads JSON by recursive descent over one string with a moving index, and writes maps, iterables,
 * numbers, booleans, strings and null as compact JSON, quoting anything else's toString.
 */
package localserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A small JSON reader and writer for the local server (plain JDK, no library). Objects read as
 * LinkedHashMap, arrays as ArrayList, numbers as Long or Double, and true/false/null as Boolean and
 * null. The writer takes the same kinds of value (any Number, and any Map or List).
 */
final class Json {

	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	static Object parse(String text) {
		Json p = new Json(text);
		p.ws();
		Object v = p.value();
		p.ws();
		if (p.i != p.s.length()) throw p.error("trailing text");
		return v;
	}

	private Object value() {
		char c = peek();
		switch (c) {
		case '{': return object();
		case '[': return array();
		case '"': return string();
		case 't': word("true"); return Boolean.TRUE;
		case 'f': word("false"); return Boolean.FALSE;
		case 'n': word("null"); return null;
		default: return number();
		}
	}

	private Map<String, Object> object() {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		i++;
		ws();
		if (peek() == '}') { i++; return m; }
		while (true) {
			ws();
			String k = string();
			ws();
			expect(':');
			ws();
			m.put(k, value());
			ws();
			if (peek() == ',') { i++; continue; }
			expect('}');
			return m;
		}
	}

	private List<Object> array() {
		List<Object> l = new ArrayList<Object>();
		i++;
		ws();
		if (peek() == ']') { i++; return l; }
		while (true) {
			ws();
			l.add(value());
			ws();
			if (peek() == ',') { i++; continue; }
			expect(']');
			return l;
		}
	}

	private String string() {
		expect('"');
		StringBuilder b = new StringBuilder();
		while (true) {
			char c = s.charAt(i++);
			if (c == '"') return b.toString();
			if (c != '\\') { b.append(c); continue; }
			char e = s.charAt(i++);
			switch (e) {
			case 'n': b.append('\n'); break;
			case 't': b.append('\t'); break;
			case 'r': b.append('\r'); break;
			case 'b': b.append('\b'); break;
			case 'f': b.append('\f'); break;
			case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
			// Unlike the JSON standard, which rejects other escapes, any other escaped character
			// is kept as itself, so \x reads as x.
			default: b.append(e);
			}
		}
	}

	private Number number() {
		int start = i;
		while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
		String n = s.substring(start, i);
		if (n.isEmpty()) throw error("unexpected character");
		if (n.contains(".") || n.contains("e") || n.contains("E")) return Double.valueOf(n);
		return Long.valueOf(n);
	}

	private void word(String w) {
		if (!s.startsWith(w, i)) throw error("expected " + w);
		i += w.length();
	}

	private void expect(char c) {
		if (peek() != c) throw error("expected '" + c + "'");
		i++;
	}

	private char peek() {
		if (i >= s.length()) throw error("unexpected end");
		return s.charAt(i);
	}

	private void ws() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
	}

	private IllegalArgumentException error(String what) {
		return new IllegalArgumentException("JSON: " + what + " at " + i);
	}

	/** Writes a value as compact JSON. */
	static String write(Object v) {
		StringBuilder b = new StringBuilder();
		write(b, v);
		return b.toString();
	}

	@SuppressWarnings("unchecked")
	private static void write(StringBuilder b, Object v) {
		if (v == null) {
			b.append("null");
		} else if (v instanceof String) {
			quote(b, (String) v);
		} else if (v instanceof Number || v instanceof Boolean) {
			b.append(v);
		} else if (v instanceof Map) {
			b.append('{');
			boolean first = true;
			for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
				if (!first) b.append(',');
				first = false;
				quote(b, e.getKey());
				b.append(':');
				write(b, e.getValue());
			}
			b.append('}');
		} else if (v instanceof Iterable) {
			b.append('[');
			boolean first = true;
			for (Object o : (Iterable<Object>) v) {
				if (!first) b.append(',');
				first = false;
				write(b, o);
			}
			b.append(']');
		} else {
			quote(b, v.toString());
		}
	}

	private static void quote(StringBuilder b, String s) {
		b.append('"');
		for (int k = 0; k < s.length(); k++) {
			char c = s.charAt(k);
			switch (c) {
			case '"': b.append("\\\""); break;
			case '\\': b.append("\\\\"); break;
			case '\n': b.append("\\n"); break;
			case '\r': b.append("\\r"); break;
			case '\t': b.append("\\t"); break;
			default:
				if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
				else b.append(c);
			}
		}
		b.append('"');
	}

	/** Builds an ordered object from key/value pairs: obj("a", 1, "b", "x"). */
	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int k = 0; k + 1 < kv.length; k += 2) {
			m.put((String) kv[k], kv[k + 1]);
		}
		return m;
	}
}
