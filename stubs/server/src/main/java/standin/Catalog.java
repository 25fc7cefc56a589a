package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server: the market catalogue views. Apps of store section "market" (see Apps) also carry CAT (level-3
 * category), LABELS, PINYIN ("syllables with spaces"), DATE, FIRST, ICON_FLAG, PERMS, RATINGS [5..1 stars], DESCRIBE,
 * UPDATE_INFO. Builds the keyed objects and the positional rows the parsers read, sorts, pages and searches.
 */
public class Catalog {
	final StandInServer srv;
	final Map<String, Object> sec;

	public Catalog(StandInServer srv) {
		this.srv = srv;
		sec = srv.store.section("market");
	}

	public List<Map<String, Object>> apps() {
		return Apps.all(srv.store);
	}

	public Map<String, Object> app(Object id) {
		return id == null ? null : Apps.byId(srv.store, String.valueOf(id));
	}

	/** The apps of a list of IDs, in order, skipping unknown ones. */
	public List<Map<String, Object>> apps(List<Object> ids) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Object id : ids) {
			Map<String, Object> a = app(id);
			if (a != null) {
				out.add(a);
			}
		}
		return out;
	}

	public static Map<String, Object> byNum(List<Map<String, Object>> l, String key, long v) {
		for (Map<String, Object> m : l) {
			if (Json.num(m, key, -1) == v) {
				return m;
			}
		}
		return null;
	}

	public static long n(Object o) {
		return o instanceof Number ? ((Number) o).longValue() : Long.parseLong(String.valueOf(o).trim());
	}

	// ---- categories ----

	public Map<String, Object> cat(long id) {
		return byNum(Json.maps(sec, "categories"), "ID", id);
	}

	public long parent(long id) {
		return Json.num(cat(id), "PARENT", 0);
	}

	public String catName(long id) {
		return Json.str(cat(id), "NAME");
	}

	public List<Object> children(long id) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> c : Json.maps(sec, "categories")) {
			if (Json.num(c, "PARENT", 0) == id) {
				out.add(Json.obj("ID", Json.num(c, "ID", 0), "NAME", Json.str(c, "NAME")));
			}
		}
		return out;
	}

	/** {level 1, level 2, level 3} category IDs of the app. */
	public long[] levels(Map<String, Object> a) {
		long sub = Json.num(a, "CAT", 0), c2 = parent(sub);
		return new long[] { parent(c2), c2, sub };
	}

	public boolean inCat(Map<String, Object> a, long id) {
		long[] l = levels(a);
		return l[0] == id || l[1] == id || l[2] == id;
	}

	// ---- shapes ----

	/** The keyed app object with the category fields. */
	public Map<String, Object> k(Map<String, Object> a) {
		Map<String, Object> o = Apps.k(srv, a);
		long[] l = levels(a);
		o.put("ICON_FLAG", Json.i(a, "ICON_FLAG"));
		o.put("PCATID", l[0]);
		o.put("CATALOGID", l[1]);
		o.put("CATALOG_NAME", catName(l[1]));
		o.put("CATALOG_SUB_ID", l[2]);
		o.put("CATALOG_SUB_NAME", catName(l[2]));
		o.put("CATEGORY_3_ARRAY", children(l[1]));
		return o;
	}

	public List<Object> ks(List<Map<String, Object>> apps) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> a : apps) {
			out.add(k(a));
		}
		return out;
	}

	static List<Object> row(int n, Object... iv) {
		List<Object> r = new ArrayList<Object>(Collections.nCopies(n, (Object) ""));
		for (int i = 0; i < iv.length; i += 2) {
			r.set((Integer) iv[i], iv[i + 1]);
		}
		return r;
	}

	String icon(Map<String, Object> a) {
		return srv.url(Json.str(a, "ICON_URL"));
	}

	String apk(Map<String, Object> a) {
		return srv.url(Json.str(a, "APK_URL"));
	}

	String shot(Map<String, Object> a) {
		List<Object> s = Json.arr(a, "SCREENSHOTS");
		return s.isEmpty() ? "" : srv.url(s.get(0).toString());
	}

	/** Row A (maybe-like, category and label lists). */
	public List<Object> rowA(Map<String, Object> a) {
		long[] l = levels(a);
		return row(25, 0, Json.str(a, "ID"), 1, icon(a), 2, Json.str(a, "NAME"), 3, Json.str(a, "STAR"), 5,
				Json.str(a, "DEVELOPER"), 6, Json.str(a, "VERSION_NAME"), 7, Json.str(a, "PACKAGE_NAME"), 8,
				Json.str(a, "DOWNLOAD_COUNT"), 9, "1", 10, Json.str(a, "SIZE"), 11, Json.str(a, "SIZE"), 13, apk(a), 14,
				Json.i(a, "INTEGRAL"), 15, 1, 16, String.valueOf(Apps.praises(a)), 17, Json.str(a, "INTRO"), 18,
				Json.str(a, "ICON_FLAG"), 19, l[0], 20, l[1], 21, l[2], 22, catName(l[1]), 23, catName(l[2]), 24,
				Json.write(children(l[1])));
	}

	/** Row R (download rank). */
	public List<Object> rowR(Map<String, Object> a) {
		return row(20, 0, Json.str(a, "ID"), 1, icon(a), 2, Json.str(a, "NAME"), 3, Json.str(a, "STAR"), 5,
				Json.str(a, "DEVELOPER"), 7, Json.str(a, "PACKAGE_NAME"), 8, Json.str(a, "DOWNLOAD_COUNT"), 11,
				Json.str(a, "SIZE"), 14, apk(a), 16, Json.i(a, "INTEGRAL"), 17, "1", 18, Apps.praises(a), 19,
				Json.str(a, "INTRO"));
	}

	/** Row N (must-have groups). */
	public List<Object> rowN(Map<String, Object> a) {
		return row(20, 0, Json.str(a, "ID"), 1, icon(a), 2, Json.str(a, "NAME"), 3, Json.str(a, "STAR"), 4,
				Json.str(a, "DEVELOPER"), 7, Json.str(a, "PACKAGE_NAME"), 8, Json.str(a, "DOWNLOAD_COUNT"), 9, "1", 10,
				Json.str(a, "SIZE"), 13, apk(a), 16, 1, 17, String.valueOf(Apps.praises(a)), 18, Json.str(a, "INTRO"), 19,
				Json.str(a, "ICON_FLAG"));
	}

	/** Row S (fuzzy search). */
	public List<Object> rowS(Map<String, Object> a) {
		return row(20, 0, Json.str(a, "ID"), 1, icon(a), 2, Json.str(a, "NAME"), 3, Json.str(a, "STAR"), 5,
				Json.str(a, "DEVELOPER"), 7, Json.str(a, "PACKAGE_NAME"), 8, Json.str(a, "DOWNLOAD_COUNT"), 9, "1", 11,
				Json.str(a, "SIZE"), 13, apk(a), 14, Json.i(a, "INTEGRAL"), 15, 1, 16, String.valueOf(Apps.praises(a)), 17,
				Json.str(a, "INTRO"), 18, shot(a), 19, Json.str(a, "VERSION_NAME"));
	}

	/** Row P (special topic, no name). */
	public List<Object> rowP(Map<String, Object> a) {
		return row(19, 0, Json.str(a, "ID"), 1, Json.str(a, "PACKAGE_NAME"), 2, icon(a), 3, Json.i(a, "STAR"), 7, apk(a), 8,
				Json.str(a, "DOWNLOAD_COUNT"), 11, Json.i(a, "SIZE"), 14, Json.str(a, "VERSION_NAME"), 17,
				Json.str(a, "VERSION_NAME"), 18, Json.i(a, "VERSION_CODE"));
	}

	/** The app fields of events, evaluations and gifts. */
	public Map<String, Object> appFields(Map<String, Object> o, Map<String, Object> a) {
		o.put("ID", Json.num(a, "ID", 0));
		o.put("NAME", Json.str(a, "NAME"));
		o.put("ICON_URL", icon(a));
		o.put("PACKAGE_NAME", Json.str(a, "PACKAGE_NAME"));
		o.put("APK_URL", apk(a));
		o.put("VERSION_NAME", Json.str(a, "VERSION_NAME"));
		o.put("INTEGRAL", Json.i(a, "INTEGRAL"));
		o.put("SIZE", Json.num(a, "SIZE", 0));
		o.put("DOWNLOAD_COUNT", Json.str(a, "DOWNLOAD_COUNT"));
		return o;
	}

	// ---- order, pages, search ----

	public static List<Map<String, Object>> sorted(List<Map<String, Object>> l, final String key, final boolean desc) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>(l);
		Collections.sort(out, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				Object x = a.get(key), y = b.get(key);
				int c = x instanceof Number || y instanceof Number ? Long.compare(Json.num(a, key, 0), Json.num(b, key, 0))
						: Json.str(a, key).compareTo(Json.str(b, key));
				return desc ? -c : c;
			}
		});
		return out;
	}

	public List<Map<String, Object>> byDownloads(List<Map<String, Object>> l) {
		return sorted(l, "DOWNLOAD_COUNT", true);
	}

	/** The INDEX_START / INDEX_SIZE page of l (size 20 when not sent). */
	public static <T> List<T> page(List<T> l, Req r) {
		int s = Math.min(Math.max(0, r.i("INDEX_START")), l.size());
		int n = r.has("INDEX_SIZE") ? Math.max(0, r.i("INDEX_SIZE")) : 20;
		return new ArrayList<T>(l.subList(s, Math.min(l.size(), s + n)));
	}

	public static String initials(String pinyin) {
		StringBuilder b = new StringBuilder();
		for (String s : pinyin.trim().split(" +")) {
			if (s.length() > 0) {
				b.append(s.charAt(0));
			}
		}
		return b.toString();
	}

	/** How well the app matches the keyword (0 = not at all). */
	public int score(Map<String, Object> a, String kw) {
		kw = kw.trim().toLowerCase();
		if (kw.length() == 0) {
			return 0;
		}
		String name = Json.str(a, "NAME").toLowerCase(), py = Json.str(a, "PINYIN");
		long[] l = levels(a);
		int s = name.equals(kw) ? 100 : name.contains(kw) ? 60 : 0;
		if (py.replace(" ", "").startsWith(kw) || initials(py).startsWith(kw)) {
			s += 30;
		}
		if (catName(l[1]).contains(kw) || catName(l[2]).contains(kw)) {
			s += 20;
		}
		for (Object lb : Json.arr(a, "LABELS")) {
			s += Json.str(byNum(Json.maps(sec, "labels"), "ID", n(lb)), "NAME").contains(kw) ? 15 : 0;
		}
		if (Json.str(a, "DEVELOPER").toLowerCase().contains(kw) || Json.str(a, "PACKAGE_NAME").contains(kw)) {
			s += 10;
		}
		return s;
	}

	/** The matching apps, best match first, then by downloads. */
	public List<Map<String, Object>> search(final String kw) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : byDownloads(apps())) {
			if (score(a, kw) > 0) {
				out.add(a);
			}
		}
		Collections.sort(out, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return score(b, kw) - score(a, kw);
			}
		});
		return out;
	}

	/** Counts a search in the log the hot keys come from. */
	public void logSearch(String kw) {
		kw = kw.trim();
		if (kw.length() > 0) {
			Map<String, Object> log = Json.map(sec, "searchLog");
			log.put(kw, Json.num(log, kw, 0) + 1);
		}
	}

	/** The logged keywords, most searched first. */
	public List<String> hotKeys() {
		final Map<String, Object> log = Json.map(sec, "searchLog");
		List<String> keys = new ArrayList<String>(log.keySet());
		Collections.sort(keys, new Comparator<String>() {
			public int compare(String a, String b) {
				return Long.compare(Json.num(log, b, 0), Json.num(log, a, 0));
			}
		});
		return keys;
	}
}
