package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in server: tiny JSON reader/writer. Objects are LinkedHashMap, arrays ArrayList, numbers Long or Double. */
public class Json {
	private final String s;
	private int p;

	private Json(String s) {
		this.s = s;
	}

	public static Object parse(String text) {
		Json j = new Json(text);
		Object v = j.value();
		j.ws();
		if (j.p < j.s.length()) {
			throw new IllegalArgumentException("trailing text at " + j.p);
		}
		return v;
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> parseObject(String text) {
		return (Map<String, Object>) parse(text);
	}

	private void ws() {
		while (p < s.length() && Character.isWhitespace(s.charAt(p))) {
			p++;
		}
	}

	private Object value() {
		ws();
		if (p >= s.length()) {
			throw new IllegalArgumentException("unexpected end");
		}
		char c = s.charAt(p);
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			p++;
			ws();
			if (s.charAt(p) == '}') {
				p++;
				return m;
			}
			while (true) {
				ws();
				String k = string();
				ws();
				expect(':');
				m.put(k, value());
				ws();
				if (s.charAt(p++) == '}') {
					return m;
				}
			}
		}
		if (c == '[') {
			List<Object> l = new ArrayList<Object>();
			p++;
			ws();
			if (s.charAt(p) == ']') {
				p++;
				return l;
			}
			while (true) {
				l.add(value());
				ws();
				if (s.charAt(p++) == ']') {
					return l;
				}
			}
		}
		if (c == '"') {
			return string();
		}
		if (s.startsWith("true", p)) {
			p += 4;
			return Boolean.TRUE;
		}
		if (s.startsWith("false", p)) {
			p += 5;
			return Boolean.FALSE;
		}
		if (s.startsWith("null", p)) {
			p += 4;
			return null;
		}
		int b = p;
		while (p < s.length() && "+-0123456789.eE".indexOf(s.charAt(p)) >= 0) {
			p++;
		}
		String n = s.substring(b, p);
		if (n.length() == 0) {
			throw new IllegalArgumentException("bad value at " + b);
		}
		if (n.indexOf('.') >= 0 || n.indexOf('e') >= 0 || n.indexOf('E') >= 0) {
			return Double.valueOf(n);
		}
		return Long.valueOf(n);
	}

	private void expect(char c) {
		if (s.charAt(p++) != c) {
			throw new IllegalArgumentException("expected " + c + " at " + (p - 1));
		}
	}

	private String string() {
		expect('"');
		StringBuilder b = new StringBuilder();
		while (true) {
			char c = s.charAt(p++);
			if (c == '"') {
				return b.toString();
			}
			if (c == '\\') {
				c = s.charAt(p++);
				switch (c) {
				case 'n': b.append('\n'); break;
				case 'r': b.append('\r'); break;
				case 't': b.append('\t'); break;
				case 'b': b.append('\b'); break;
				case 'f': b.append('\f'); break;
				case 'u':
					b.append((char) Integer.parseInt(s.substring(p, p + 4), 16));
					p += 4;
					break;
				default: b.append(c);
				}
			} else {
				b.append(c);
			}
		}
	}

	public static String write(Object v) {
		StringBuilder b = new StringBuilder();
		write(b, v);
		return b.toString();
	}

	@SuppressWarnings("unchecked")
	private static void write(StringBuilder b, Object v) {
		if (v == null) {
			b.append("null");
		} else if (v instanceof Map) {
			b.append('{');
			boolean first = true;
			for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
				if (!first) {
					b.append(',');
				}
				first = false;
				quote(b, e.getKey());
				b.append(':');
				write(b, e.getValue());
			}
			b.append('}');
		} else if (v instanceof List) {
			b.append('[');
			List<Object> l = (List<Object>) v;
			for (int i = 0; i < l.size(); i++) {
				if (i > 0) {
					b.append(',');
				}
				write(b, l.get(i));
			}
			b.append(']');
		} else if (v instanceof Number || v instanceof Boolean) {
			b.append(v);
		} else {
			quote(b, v.toString());
		}
	}

	private static void quote(StringBuilder b, String t) {
		b.append('"');
		for (int i = 0; i < t.length(); i++) {
			char c = t.charAt(i);
			if (c == '"' || c == '\\') {
				b.append('\\').append(c);
			} else if (c < 0x20) {
				b.append(String.format("\\u%04x", (int) c));
			} else {
				b.append(c);
			}
		}
		b.append('"');
	}

	/** An object from key/value pairs, in order. */
	public static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	public static List<Object> list(Object... items) {
		List<Object> l = new ArrayList<Object>();
		for (Object o : items) {
			l.add(o);
		}
		return l;
	}

	/** Text of a value; "" for a missing one; whole numbers without ".0". */
	public static String str(Map<String, Object> m, String k) {
		Object v = m == null ? null : m.get(k);
		if (v == null) {
			return "";
		}
		if (v instanceof Double && ((Double) v) == Math.floor((Double) v)) {
			return String.valueOf(((Double) v).longValue());
		}
		return v.toString();
	}

	/** A number or numeric text as long; def when missing or not a number. */
	public static long num(Map<String, Object> m, String k, long def) {
		Object v = m == null ? null : m.get(k);
		if (v instanceof Number) {
			return ((Number) v).longValue();
		}
		try {
			return Long.parseLong(str(m, k).trim());
		} catch (NumberFormatException e) {
			try {
				return (long) Double.parseDouble(str(m, k).trim());
			} catch (NumberFormatException e2) {
				return def;
			}
		}
	}

	public static int i(Map<String, Object> m, String k) {
		return (int) num(m, k, 0);
	}

	public static boolean bool(Map<String, Object> m, String k) {
		Object v = m == null ? null : m.get(k);
		return Boolean.TRUE.equals(v) || "1".equals(str(m, k)) || "true".equals(str(m, k));
	}

	/** The object under k, created empty when missing. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> map(Map<String, Object> m, String k) {
		Object v = m.get(k);
		if (!(v instanceof Map)) {
			v = new LinkedHashMap<String, Object>();
			m.put(k, v);
		}
		return (Map<String, Object>) v;
	}

	/** The array under k, created empty when missing. */
	@SuppressWarnings("unchecked")
	public static List<Object> arr(Map<String, Object> m, String k) {
		Object v = m.get(k);
		if (!(v instanceof List)) {
			v = new ArrayList<Object>();
			m.put(k, v);
		}
		return (List<Object>) v;
	}

	/** The objects of the array under k (a live view: adding to the array adds to it). */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static List<Map<String, Object>> maps(Map<String, Object> m, String k) {
		return (List) arr(m, k);
	}
}
