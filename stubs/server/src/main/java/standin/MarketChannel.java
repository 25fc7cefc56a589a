package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in server: the market channel (catalogue, search, ranks, specials, events, evaluations, feed, banners,
 * updates, game gifts, questionnaire, free-call binding). Store section "market"; game gifts share the code pools of
 * points.gifts (OWNERS: code to user ID). Registers the market's GET routes (MarketFiles).
 */
public class MarketChannel implements Channel {
	final StandInServer srv;
	final AccountChannel acc;
	final Catalog cat;
	final Map<String, Object> sec;
	final Random rnd = new Random();

	public MarketChannel(StandInServer srv, AccountChannel acc) {
		this.srv = srv;
		this.acc = acc;
		cat = new Catalog(srv);
		sec = cat.sec;
		new MarketFiles(srv, this);
	}

	static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = Json.obj("RESULT_CODE", 0, "MSG", "");
		m.putAll(Json.obj(kv));
		return m;
	}

	public Map<String, Object> handle(Req r) throws Exception {
		String t = r.tag;
		if (t.equals("LOGIN_MARKET2")) {
			String sid = UUID.randomUUID().toString().replace("-", "");
			Json.map(sec, "sessions").put(sid, r.str("CHL"));
			return ok("SESSIONID", sid, "TAG", t);
		} else if (t.equals("GET_SPLASH")) {
			return splash();
		} else if (t.equals("INTRODUCTION_PKGNAME") || t.equals("INTRODUCTION_CATEGORY")) {
			return detail(t.equals("INTRODUCTION_PKGNAME") ? Apps.byPackage(srv.store, r.str("PACKAGE_NAME")) : cat.app(r.str("ID")));
		} else if (t.equals("SEARCH_KEYS_NEW")) {
			return ok("USE_NETWORK", 0, "FIEL_M_TIME", Json.num(sec, "version", 0), "SOFT_DOWNLOAD_URL", srv.url("/apk/%s.apk"),
					"IMG_HOST", srv.url("/icon/%s.png"), "ZIP_URL", srv.url("/search/data.zip"));
		} else if (t.equals("KEYWORD_SELECT")) {
			return ok("ARRAY", cat.ks(prefix(r.str("KEYWORD"))));
		} else if (t.equals("SEARCH")) {
			return search(r);
		} else if (t.equals("SEARCH_FUZZY_3")) {
			List<Object> rows = new ArrayList<Object>();
			for (Map<String, Object> a : Catalog.page(searchLogged(r, "QUERY"), r)) {
				rows.add(cat.rowS(a));
			}
			return ok("ARRAY", rows);
		} else if (t.equals("GET_SERACH_RANK")) {
			return hotKeys(r);
		} else if (t.equals("GET_SERACH_RANK_APPS")) {
			return searchedApps();
		} else if (t.equals("DOWNLOAD_RANKING")) {
			return downloadRanking();
		} else if (t.equals("GIONEE_RANK_APP")) {
			List<Object> rows = new ArrayList<Object>();
			for (Map<String, Object> a : Catalog.page(cat.byDownloads(ofRoot(cat.apps(), r.i("ACTION") - 1)), r)) {
				rows.add(cat.rowR(a));
			}
			return ok("ARRAY", rows);
		} else if (t.equals("MAYBE_LIKE")) {
			return rowsA(mayLike(Apps.byPackage(srv.store, r.str("PACKAGE_NAME"))));
		} else if (t.equals("CATEGORY_ALL_LIST") || t.equals("DEFINED_LIST")) {
			return rowsA(Catalog.page(inList(t.equals("DEFINED_LIST"), r.num("ID", 0), r.i("ORDER") == 2), r));
		} else if (t.equals("GIONEE_ZHUANGJI_BIBEI") || t.equals("FIRST_NECESSARY_LIST")) {
			List<Object> groups = new ArrayList<Object>();
			for (Map<String, Object> g : Json.maps(sec, "necessary")) {
				if (Json.str(g, "KIND").equals(t)) {
					List<Object> rows = new ArrayList<Object>();
					for (Map<String, Object> a : cat.apps(Json.arr(g, "APPS"))) {
						rows.add(cat.rowN(a));
					}
					groups.add(Json.obj("cname", Json.str(g, "CNAME"), "app", rows));
				}
			}
			return ok("TAG", t, "ARRAY", groups);
		} else if (t.equals("NECESSARY_NEW_LIST")) {
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> a : cat.byDownloads(withLabel(301))) {
				Map<String, Object> k = cat.k(a);
				k.put("IS_OFFICIAL", 1);
				out.add(k);
			}
			return ok("ARRAY", out);
		} else if (t.equals("GET_WIDGET_PUSH_APPS")) {
			return popups(r);
		} else if (t.equals("PERSONAL_RECOMMEND")) {
			return personal(r);
		} else if (t.equals("UPDATE_NEWRSA")) {
			return updates(r);
		} else if (t.equals("CHECK_UPDATE")) {
			return checkUpdate(r);
		} else if (t.equals("SUBJECT_ALL_3TH_PIC")) {
			return special(r);
		} else if (t.equals("CATEGORY_TREE")) {
			return tree(r.has("TYPE") ? r.i("TYPE") : 1);
		} else if (t.equals("NEWEST_LIST")) {
			return ok("ARRAY", cat.ks(Catalog.page(Catalog.sorted(cat.apps(), "DATE", true), r)));
		} else if (t.equals("FIRST_PUBLISH_LIST")) {
			return firstPublish(r);
		} else if (t.equals("ACTIVITY_LIST")) {
			return events(r);
		} else if (t.equals("EVALUATION_LIST")) {
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> e : Catalog.page(Catalog.sorted(Json.maps(sec, "evaluations"), "DATE", true), r)) {
				out.add(evaObj(e));
			}
			return ok("ARRAY", out);
		} else if (t.equals("SPECIAL_LIST")) {
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> s : Catalog.page(Catalog.sorted(Json.maps(sec, "specials"), "DATE", true), r)) {
				out.add(Json.obj("ID", Json.num(s, "ID", 0), "TITLE", Json.str(s, "TITLE"), "PIC", srv.url(Json.str(s, "PIC")),
						"SKIP_URL", Json.bool(s, "SUPER") ? specialUrl(s) : ""));
			}
			return ok("ARRAY", out);
		} else if (t.equals("RECOMMEND_MIX_LIST")) {
			return feed(r);
		} else if (t.equals("RECOMMEND_AD_LIST")) {
			return banners();
		} else if (t.equals("GAME_GIFT_LIST") || t.equals("MY_GAME_GIFT_LIST")) {
			return gifts(r, t.equals("MY_GAME_GIFT_LIST"));
		} else if (t.equals("GAME_GIFT_DETAIL")) {
			return giftDetail(r);
		} else if (t.equals("GET_GAME_GIFT")) {
			return claimGift(r);
		} else if (t.equals("QUESTIONNAIRE")) {
			return question(r);
		} else if (t.equals("FREE_CALL_VERIFY_CODE")) {
			return callCode(r);
		} else if (t.equals("FREE_CALL_BOUND")) {
			return callBind(r);
		} else if (t.equals("FEEDBACK")) {
			List<Object> thread = Json.arr(Json.map(sec, "feedback"), r.str("IMEI"));
			if (r.str("CONTENT").length() > 0) {
				thread.add(Json.obj("TYPE", 1, "MSG", r.str("CONTENT")));
			}
			return ok("ARRAY", thread);
		}
		return null;
	}

	// ---- app lists ----

	private Map<String, Object> rowsA(List<Map<String, Object>> apps) {
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> a : apps) {
			rows.add(cat.rowA(a));
		}
		return ok("ARRAY", rows);
	}

	/** Apps under the top-level category root (1 apps, 2 games); all for any other value. */
	private List<Map<String, Object>> ofRoot(List<Map<String, Object>> apps, long root) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : apps) {
			if (root != 1 && root != 2 || cat.levels(a)[0] == root) {
				out.add(a);
			}
		}
		return out;
	}

	private boolean hasLabel(Map<String, Object> a, long label) {
		for (Object l : Json.arr(a, "LABELS")) {
			if (Catalog.n(l) == label) {
				return true;
			}
		}
		return false;
	}

	private List<Map<String, Object>> withLabel(long label) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : cat.apps()) {
			if (hasLabel(a, label)) {
				out.add(a);
			}
		}
		return out;
	}

	/** The apps of a category (any level) or of a label, by downloads or newest first. */
	private List<Map<String, Object>> inList(boolean label, long id, boolean newest) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : cat.apps()) {
			if (label ? hasLabel(a, id) : cat.inCat(a, id)) {
				out.add(a);
			}
		}
		return newest ? Catalog.sorted(out, "DATE", true) : cat.byDownloads(out);
	}

	/** Up to 6 apps of the same sub-category, then of the same top category, by downloads; excludes the app. */
	private List<Map<String, Object>> mayLike(Map<String, Object> app) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (int level = 1; level >= 0; level--) {
			for (Map<String, Object> a : cat.byDownloads(cat.apps())) {
				if (out.size() < 6 && a != app && !out.contains(a)
						&& (app == null || cat.levels(a)[level] == cat.levels(app)[level])) {
					out.add(a);
				}
			}
		}
		return out;
	}

	private List<Map<String, Object>> prefix(String kw) {
		kw = kw.trim().toLowerCase();
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : cat.byDownloads(cat.apps())) {
			String py = Json.str(a, "PINYIN");
			if (kw.length() > 0 && out.size() < 10 && (Json.str(a, "NAME").toLowerCase().startsWith(kw)
					|| py.replace(" ", "").startsWith(kw) || Catalog.initials(py).startsWith(kw))) {
				out.add(a);
			}
		}
		return out;
	}

	// ---- search and hot keys ----

	/** Searches the keyword under key; a first page is counted in the search log. */
	private List<Map<String, Object>> searchLogged(Req r, String key) {
		if (r.i("INDEX_START") == 0) {
			cat.logSearch(r.str(key));
		}
		return cat.search(r.str(key));
	}

	private Map<String, Object> search(Req r) {
		String kw = r.str("KEYWORD").trim();
		List<Map<String, Object>> all = searchLogged(r, "KEYWORD");
		List<Object> items = cat.ks(Catalog.page(all, r));
		List<Object> others = new ArrayList<Object>();
		List<String> forecast = new ArrayList<String>();
		if (!all.isEmpty()) {
			Map<String, Object> top = all.get(0);
			if (!items.isEmpty() && r.i("INDEX_START") == 0) {
				((Map<String, Object>) items.get(0)).put("SCREENSHOT_URL", cat.shot(top));
			}
			for (Map<String, Object> a : cat.byDownloads(cat.apps())) {
				if (others.size() < 4 && !all.contains(a) && cat.levels(a)[1] == cat.levels(top)[1]) {
					others.add(cat.k(a));
				}
			}
			forecast.add(cat.catName(cat.levels(top)[1]));
		}
		for (String k : cat.hotKeys()) {
			if (forecast.size() < 5 && !k.equals(kw) && !forecast.contains(k) && kw.length() > 0
					&& (k.contains(kw) || kw.contains(k))) {
				forecast.add(k);
			}
		}
		return ok("ARRAY", items, "CATEGORY_OTHER_CP", others, "FORECAST_KEYWORD", join(forecast));
	}

	static String join(List<String> l) {
		StringBuilder b = new StringBuilder();
		for (String s : l) {
			b.append(b.length() > 0 ? "," : "").append(s);
		}
		return b.toString();
	}

	private Map<String, Object> hotKeys(Req r) {
		List<String> keys = cat.hotKeys();
		if (keys.isEmpty()) {
			for (Map<String, Object> a : cat.byDownloads(cat.apps())) {
				keys.add(Json.str(a, "NAME"));
			}
		}
		if ("SEARCH_INPUT".equals(r.str("METHOD"))) {
			return ok("ARRAY", join(keys.subList(0, Math.min(5, keys.size()))));
		}
		if (!r.has("TIME")) {
			List<Object> out = new ArrayList<Object>();
			for (String k : keys.subList(0, Math.min(10, keys.size()))) {
				out.add(Json.obj("NAME", k));
			}
			return ok("ARRAY", out);
		}
		int per = 6, pages = (keys.size() + per - 1) / per;
		int p = ((r.i("TIME") - 1) % pages + pages) % pages;
		List<Object> hot = new ArrayList<Object>(), apps = new ArrayList<Object>();
		for (String k : keys.subList(p * per, Math.min(keys.size(), p * per + per))) {
			hot.add(Json.obj("NAME", k));
		}
		for (Map<String, Object> a : searched()) {
			apps.add(Json.obj("NAME", Json.str(a, "NAME")));
		}
		return ok("ARRAY", Json.list(Json.obj("CATEGORY_NAME", "热门搜索", "KEY_NAMES", hot),
				Json.obj("CATEGORY_NAME", "大家都在搜", "KEY_NAMES", apps)));
	}

	/** Apps by the searches that find them (at most 10, only those searched for). */
	private List<Map<String, Object>> searched() {
		final Map<Map<String, Object>, Long> hits = new LinkedHashMap<Map<String, Object>, Long>();
		Map<String, Object> log = Json.map(sec, "searchLog");
		for (Map<String, Object> a : cat.byDownloads(cat.apps())) {
			long h = 0;
			for (String k : log.keySet()) {
				h += cat.score(a, k) > 0 ? Json.num(log, k, 0) : 0;
			}
			if (h > 0) {
				hits.put(a, h);
			}
		}
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>(hits.keySet());
		Collections.sort(out, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Long.compare(hits.get(b), hits.get(a));
			}
		});
		return out.subList(0, Math.min(10, out.size()));
	}

	private Map<String, Object> searchedApps() {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> a : searched()) {
			out.add(Json.obj("SOFT_ID", Json.str(a, "ID"), "PACKAGE_NAME", Json.str(a, "PACKAGE_NAME"), "APP_NAME",
					Json.str(a, "NAME"), "APK_URL", cat.apk(a), "ICON_URL", cat.icon(a), "VER_NAME", Json.str(a, "VERSION_NAME"),
					"SIZE", Json.str(a, "SIZE")));
		}
		return ok("ARRAY", out);
	}

	/** The top 10 by downloads; trend = rank in the previous day's snapshot minus the rank now. */
	private Map<String, Object> downloadRanking() {
		List<Map<String, Object>> now = cat.byDownloads(cat.apps());
		List<Object> order = new ArrayList<Object>();
		for (Map<String, Object> a : now) {
			order.add(Json.str(a, "PACKAGE_NAME"));
		}
		Map<String, Object> snap = Json.map(sec, "rankToday");
		String today = Store.day(System.currentTimeMillis());
		if (!today.equals(Json.str(snap, "DAY"))) {
			if (snap.containsKey("ORDER")) {
				sec.put("rankBefore", snap.get("ORDER"));
			}
			snap.put("DAY", today);
			snap.put("ORDER", order);
		}
		List<Object> before = Json.arr(sec, "rankBefore"), rows = new ArrayList<Object>();
		for (int i = 0; i < Math.min(10, now.size()); i++) {
			Map<String, Object> a = now.get(i);
			int was = before.indexOf(order.get(i));
			rows.add(Json.list(Json.str(a, "NAME"), String.valueOf(was < 0 ? 0 : was - i), String.valueOf(i + 1), "",
					order.get(i), Json.str(a, "ID"), cat.apk(a)));
		}
		return ok("ARRAY", rows);
	}

	// ---- detail ----

	private Map<String, Object> detail(Map<String, Object> a) {
		if (a == null) {
			return AccountChannel.err(1, "软件不存在");
		}
		List<Object> r = Json.arr(a, "RATINGS");
		long total = 0, sum = 0;
		Map<String, Object> stars = new LinkedHashMap<String, Object>();
		for (int i = 0; i < 5; i++) {
			long c = i < r.size() ? Catalog.n(r.get(i)) : 0;
			stars.put(String.valueOf(5 - i), String.valueOf(c));
			total += c;
			sum += c * (5 - i);
		}
		Map<String, Object> rating = Json.obj("average", String.format("%.1f", total == 0 ? 0.0 : (double) sum / total));
		rating.putAll(stars);
		rating.put("total", String.valueOf(total));
		List<Object> shots = new ArrayList<Object>(), small = new ArrayList<Object>(), perms = new ArrayList<Object>();
		for (Object s : Json.arr(a, "SCREENSHOTS")) {
			shots.add(srv.url(s.toString()));
			small.add(srv.url(s.toString().replace(".png", "-s.png")));
		}
		for (Object p : Json.arr(a, "PERMS")) {
			List<Object> d = Json.arr(Json.map(sec, "permissions"), p.toString());
			if (d.size() == 2) {
				perms.add(Json.obj("TITLE", d.get(0), "DESCRIBLE", d.get(1)));
			}
		}
		long[] l = cat.levels(a);
		return ok("ID", Json.str(a, "ID"), "NAME", Json.str(a, "NAME"), "PACKAGE_NAME", Json.str(a, "PACKAGE_NAME"),
				"DEVELOPER", Json.str(a, "DEVELOPER"), "STAR", Json.str(a, "STAR"), "COMMENT_COUNT", String.valueOf(total),
				"FEES", "0", "PROMULGATE_TIME", Json.str(a, "DATE"), "VERSION", Json.str(a, "VERSION_NAME"), "SIZE",
				Json.str(a, "SIZE"), "DESCRIBE", Json.str(a, "DESCRIBE"), "DOWNLOAD_REGION", Json.str(a, "DOWNLOAD_COUNT"),
				"ICON", cat.icon(a), "APK_URL", cat.apk(a), "INTEGRAL", Json.i(a, "INTEGRAL"), "ALL_START", Json.write(rating),
				"SAFETY", "0", "ADVERTISING", "0", "OFFICIAL", "1", "VIRUS", "0", "PLUGIN", "0", "PRAISE_COUNT",
				String.valueOf(Apps.praises(a)), "IS_COMMENTED", "0", "VIDEO_URL", "", "CP_ACTION", "", "WAP_URL", "",
				"PCATID", l[0], "ALL_SCREENSHOT_URLS", shots, "RAR_SCREENSHOT_URLS", small, "Authenticate",
				Json.list(Json.obj("ico", srv.url("/img/auth-safe.png"), "name", "安全检测")), "CATALOGID", l[1],
				"CATALOG_NAME", cat.catName(l[1]), "CATALOG_SUB_ID", l[2], "CATALOG_SUB_NAME", cat.catName(l[2]),
				"PERMISSION", perms, "CATEGORY_3_ARRAY", cat.children(l[1]));
	}

	// ---- updates ----

	/** A catalogue app or one of the market's own packages (ownApps: the market itself, the voice app). */
	Map<String, Object> anyApp(String pkg) {
		Map<String, Object> a = Apps.byPackage(srv.store, pkg);
		return a != null ? a : Store.find(Json.maps(sec, "ownApps"), "PACKAGE_NAME", pkg);
	}

	private Map<String, Object> updates(Req r) {
		List<Object> out = new ArrayList<Object>();
		Object arr = r.get("ARRAY");
		for (Object o : arr instanceof List ? (List<?>) arr : new ArrayList<Object>()) {
			List<?> e = o instanceof List ? (List<?>) o : Collections.emptyList();
			Map<String, Object> a = e.size() < 2 ? null : anyApp(String.valueOf(e.get(0)));
			if (a == null || Json.num(a, "VERSION_CODE", 0) <= Catalog.n(e.get(1))) {
				continue;
			}
			a.put("OFFERS", Json.num(a, "OFFERS", 0) + 1);
			String sign = Json.str(a, "SIGN");
			out.add(Json.obj("PACKAGE_NAME", Json.str(a, "PACKAGE_NAME"), "ID", Json.str(a, "ID"), "VERSION_NAME",
					Json.str(a, "VERSION_NAME"), "SIZE", Json.num(a, "SIZE", 0), "NAME", Json.str(a, "NAME"), "ICON", cat.icon(a),
					"APK_URL", cat.apk(a), "REL_APK_URL", cat.apk(a), "SERVER_APK_SIZE", Json.num(a, "SIZE", 0), "UPDATE_INFO",
					Json.str(a, "UPDATE_INFO"), "UPDATE_PERCENT", Math.min(100, Json.num(a, "APK_GETS", 0) * 100
							/ Json.num(a, "OFFERS", 1)) + "%", "SIGN_FLAG", sign.length() > 0 && e.size() > 3
							&& !sign.equals(String.valueOf(e.get(3))) ? 1 : 0));
		}
		return ok("ARRAY", out);
	}

	private Map<String, Object> checkUpdate(Req r) {
		Map<String, Object> a = anyApp(r.str("PACKAGE_NAME"));
		if (a == null) {
			return AccountChannel.err(1, "市场中没有该软件");
		}
		return ok("VERSION_CODE", Json.num(a, "VERSION_CODE", 0), "VERSION_NAME", Json.str(a, "VERSION_NAME"), "APK_URL",
				cat.apk(a), "SIZE", Json.num(a, "SIZE", 0), "UPDATE_TYPE", Json.bool(a, "FORCE") ? 0x30 : 0, "UPDATE_INFO",
				Json.str(a, "UPDATE_INFO"));
	}

	/** Apps not installed yet: first those of the sub-categories of installed apps (with the reason), then popular ones. */
	private Map<String, Object> personal(Req r) {
		Set<Object> installed = new HashSet<Object>();
		Object p = r.get("PACKAGES");
		if (p instanceof List) {
			installed.addAll((List<?>) p);
		}
		Map<Long, String> why = new LinkedHashMap<Long, String>();
		for (Map<String, Object> a : cat.apps()) {
			if (installed.contains(Json.str(a, "PACKAGE_NAME")) && !why.containsKey(cat.levels(a)[1])) {
				why.put(cat.levels(a)[1], "因为你安装了" + Json.str(a, "NAME"));
			}
		}
		List<Object> first = new ArrayList<Object>(), rest = new ArrayList<Object>();
		for (Map<String, Object> a : cat.byDownloads(cat.apps())) {
			if (!installed.contains(Json.str(a, "PACKAGE_NAME"))) {
				String reason = why.get(cat.levels(a)[1]);
				Map<String, Object> k = cat.k(a);
				k.put("PRESENTER", reason != null ? reason : "大家都在用");
				(reason != null ? first : rest).add(k);
			}
		}
		first.addAll(rest);
		return ok("ARRAY", Catalog.page(first, r));
	}

	// ---- categories, specials, events, evaluations, feed ----

	private Map<String, Object> tree(long type) {
		List<Object> labels = new ArrayList<Object>(), groups = new ArrayList<Object>();
		for (Map<String, Object> l : Json.maps(sec, "labels")) {
			if (Json.num(l, "TYPE", 0) == type) {
				labels.add(Json.obj("ID", Json.num(l, "ID", 0), "NAME", Json.str(l, "NAME")));
			}
		}
		for (Map<String, Object> c : Json.maps(sec, "categories")) {
			if (Json.num(c, "PARENT", 0) == type) {
				long id = Json.num(c, "ID", 0);
				groups.add(Json.obj("ID", id, "NAME", Json.str(c, "NAME"), "ICON_URL", srv.url("/img/cat-" + id + ".png"),
						"SUB_ARRAY", cat.children(id)));
			}
		}
		return ok("LABEL_ARRAY", labels, "ARRAY", groups);
	}

	private Map<String, Object> firstPublish(Req r) {
		List<Map<String, Object>> firsts = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : ofRoot(cat.apps(), r.i("TYPE"))) {
			if (Json.bool(a, "FIRST")) {
				firsts.add(a);
			}
		}
		String last = r.str("LAST_GROUP");
		Map<String, List<Object>> groups = new LinkedHashMap<String, List<Object>>();
		for (Map<String, Object> a : Catalog.sorted(firsts, "DATE", true)) {
			String d = Json.str(a, "DATE");
			if ((last.equals("0") || last.length() == 0 || d.compareTo(last) < 0)
					&& (groups.containsKey(d) || groups.size() < r.i("INDEX_SIZE"))) {
				if (!groups.containsKey(d)) {
					groups.put(d, new ArrayList<Object>());
				}
				Map<String, Object> k = cat.k(a);
				k.put("DESCRIBE", Json.str(a, "DESCRIBE"));
				groups.get(d).add(k);
			}
		}
		List<Object> out = new ArrayList<Object>();
		for (Map.Entry<String, List<Object>> g : groups.entrySet()) {
			out.add(Json.obj("GROUP_NAME", g.getKey(), "APPS", g.getValue()));
		}
		return ok("ARRAY", out);
	}

	Map<String, Object> special(long id) {
		return Catalog.byNum(Json.maps(sec, "specials"), "ID", id);
	}

	String specialUrl(Map<String, Object> s) {
		return srv.url("/page/special/" + Json.str(s, "ID"));
	}

	private Map<String, Object> special(Req r) {
		Map<String, Object> s = special(r.num("ID", 0));
		boolean v3 = r.i("API_VERSION") == 3;
		if (s == null) {
			return v3 ? Json.obj("ARRAY", Json.list(), "TITLE", "", "SKIP_URL", "") : AccountChannel.err(1, "专题不存在");
		}
		List<Map<String, Object>> apps = cat.apps(Json.arr(s, "APPS"));
		List<Object> out = new ArrayList<Object>(), recent = new ArrayList<Object>();
		if (v3) {
			for (Map<String, Object> a : Catalog.page(apps, r)) {
				out.add(cat.rowP(a));
			}
			return Json.obj("ARRAY", out, "TITLE", Json.str(s, "TITLE"), "SKIP_URL", specialUrl(s));
		}
		for (Map<String, Object> a : apps) {
			out.add(Json.obj("ID", Json.str(a, "ID"), "ICON_URL", cat.icon(a), "NAME", Json.str(a, "NAME"), "STAR",
					Json.num(a, "STAR", 0) / 2.0, "PACKAGE_NAME", Json.str(a, "PACKAGE_NAME"), "DOWNLOAD_COUNT",
					Json.str(a, "DOWNLOAD_COUNT"), "IS_OFFICIAL", "1", "DESP", Json.str(a, "DESCRIBE"), "APK_URL", cat.apk(a),
					"INTEGRAL", Json.i(a, "INTEGRAL"), "SIZE", Json.str(a, "SIZE"), "ICON_FLAG", Json.str(a, "ICON_FLAG")));
		}
		for (Map<String, Object> o : Catalog.sorted(Json.maps(sec, "specials"), "DATE", true)) {
			if (o != s && recent.size() < 4) {
				recent.add(Json.obj("ID", Json.str(o, "ID"), "PIC", srv.url(Json.str(o, "PIC"))));
			}
		}
		return ok("SKIP_URL", specialUrl(s), "TITLE", Json.str(s, "TITLE"), "ARRAY", out, "RECENT_SPECIAL", recent);
	}

	Map<String, Object> event(long id) {
		return Catalog.byNum(Json.maps(sec, "events"), "ACT_ID", id);
	}

	static boolean ended(Map<String, Object> e) {
		return Json.str(e, "END").compareTo(Store.day(System.currentTimeMillis())) < 0;
	}

	/** The event object (E-obj) with its app, null when the app is unknown. */
	Map<String, Object> eObj(Map<String, Object> e) {
		Map<String, Object> a = e == null ? null : cat.app(e.get("APP"));
		if (a == null) {
			return null;
		}
		return cat.appFields(Json.obj("ACT_ID", Json.num(e, "ACT_ID", 0), "AD_NAME", Json.str(e, "AD_NAME"), "IMG_URL",
				srv.url(Json.str(e, "IMG_URL")), "SKIP_URL", srv.url("/page/event/" + Json.str(e, "ACT_ID")), "START_DATE",
				Json.str(e, "START"), "IS_END", ended(e) ? 1 : 0, "BROWSE_COUNT", Json.str(e, "BROWSE")), a);
	}

	Map<String, Object> evaObj(Map<String, Object> e) {
		return cat.appFields(Json.obj("EVA_ID", Json.num(e, "EVA_ID", 0), "AD_NAME", Json.str(e, "AD_NAME"), "IMG_URL",
				srv.url(Json.str(e, "IMG_URL")), "AUTHOR", Json.str(e, "AUTHOR"), "DATE", Json.str(e, "DATE"), "SKIP_URL",
				srv.url("/page/evaluation/" + Json.str(e, "EVA_ID")), "BROWSE_COUNT", Json.str(e, "BROWSE")), cat.app(e.get("APP")));
	}

	/** Events of a kind (0 = all), running ones first, newest first. */
	private Map<String, Object> events(Req r) {
		List<Map<String, Object>> running = new ArrayList<Map<String, Object>>(), over = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> e : Catalog.sorted(Json.maps(sec, "events"), "START", true)) {
			if (r.i("TYPE") == 0 || Json.i(e, "KIND") == r.i("TYPE")) {
				(ended(e) ? over : running).add(e);
			}
		}
		running.addAll(over);
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> e : Catalog.page(running, r)) {
			if (eObj(e) != null) {
				out.add(eObj(e));
			}
		}
		return ok("ARRAY", out);
	}

	private Map<String, Object> feed(Req r) {
		List<Map<String, Object>> page = Catalog.page(Json.maps(sec, "feed"), r);
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> f : page) {
			int type = Json.i(f, "TYPE");
			Map<String, Object> o = Json.obj("TITLE", Json.str(f, "TITLE"), "TYPE", type);
			if (type == 0) {
				o.put("ARRAY", cat.ks(cat.apps(Json.arr(f, "APPS"))));
			} else if (type == 1 || type == 7) {
				Map<String, Object> s = special(Json.num(f, "SPECIAL", 0));
				if (s == null) {
					continue;
				}
				o.put("SPECIALID", Json.str(s, "ID"));
				o.put("SPECIAL_IMG", srv.url(Json.str(s, "PIC")));
				o.put("ARRAY", cat.ks(cat.apps(Json.arr(s, "APPS"))));
				if (type == 7) {
					o.put("TITLE", Json.str(s, "TITLE"));
					o.put("SPECIAL_URL", specialUrl(s));
				}
			} else if (type == 2 || type == 4) {
				Map<String, Object> e = eObj(event(Json.num(f, "EVENT", 0)));
				if (e == null) {
					continue;
				}
				if (type == 2) {
					o.put("ARRAY", Json.obj("IMG", e.get("IMG_URL"), "URL", e.get("SKIP_URL"), "SOFT_ID", Json.str(e, "ID"),
							"ICON_URL", e.get("ICON_URL"), "SOFT_NAME", e.get("NAME"), "VERSION_NAME", e.get("VERSION_NAME"),
							"PACKAGE_NAME", e.get("PACKAGE_NAME"), "DOWNLOAD_COUNT", e.get("DOWNLOAD_COUNT"), "APK_URL",
							e.get("APK_URL"), "ID", e.get("ACT_ID"), "SIZE", Json.str(e, "SIZE")));
				} else {
					o.put("URL", e.get("SKIP_URL"));
					o.put("IMG", e.get("IMG_URL"));
					o.put("ACTION_PARAM", Json.str(e, "ACT_ID"));
				}
			} else if (type == 5) {
				o.put("ID", Json.str(f, "APP"));
				o.put("IMG", srv.url(Json.str(f, "IMG")));
			} else if (type == 6) {
				o.put("URL", srv.url(Json.str(f, "URL")));
				o.put("IMG", srv.url(Json.str(f, "IMG")));
				o.put("ACTION_PARAM", Json.str(f, "ID"));
			}
			out.add(o);
		}
		return ok("INDEX_START", Math.max(0, r.i("INDEX_START")) + page.size(), "RECOMMEND_ARRAY", out);
	}

	private Map<String, Object> banners() {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> b : Json.maps(sec, "banners")) {
			int type = Json.i(b, "TYPE");
			Map<String, Object> o = Json.obj("TYPE", type, "IMG_URL", srv.url(Json.str(b, "IMG_URL")), "AD_NAME",
					Json.str(b, "AD_NAME"), "ACTION_PARAM", Json.str(b, type == 1 ? "APP" : type == 2 ? "SPECIAL"
							: type == 5 ? "EVENT" : type == 8 ? "LX_ID" : "ID"), "DESCRIPTION", Json.str(b, "DESCRIPTION"), "DATA", "");
			if (type == 3 || type == 4 || type == 7) {
				o.put("DATA", srv.url(Json.str(b, "URL")));
			} else if (type == 5) {
				o.put("DATA", eObj(event(Json.num(b, "EVENT", 0))));
			} else if (type == 8) {
				Map<String, Object> p = Store.find(srv.store.list("lenjoy", "posts"), "LX_ID", Json.str(b, "LX_ID"));
				Map<String, Object> u = p == null ? null : acc.userById(Json.str(p, "AUTHOR"));
				o.put("DATA", u == null ? null : Json.obj("LX_ID", Json.num(p, "LX_ID", 0), "TYPE", Json.i(p, "TYPE"), "SURNAME",
						AccountChannel.name(u), "PORTRAIT_URL", srv.url(Json.str(u, "ICON_URL"))));
			}
			if (o.get("DATA") != null && (type != 1 || cat.app(b.get("APP")) != null)) {
				out.add(o);
			}
		}
		return ok("ARRAY", out);
	}

	private Map<String, Object> splash() {
		Map<String, Object> s = Json.map(sec, "splash");
		Map<String, Object> o = ok("TYPE", Json.i(s, "TYPE"), "IMG_URL", srv.url(Json.str(s, "IMG_URL")), "AD_NAME",
				Json.str(s, "AD_NAME"), "ACTION_PARAM", Json.str(s, "EVALUATION"), "DESCRIPTION", Json.str(s, "DESCRIPTION"),
				"DATA", "");
		Map<String, Object> e = Catalog.byNum(Json.maps(sec, "evaluations"), "EVA_ID", Json.num(s, "EVALUATION", 0));
		if (Json.i(s, "TYPE") == 5 && e != null && cat.app(e.get("APP")) != null) {
			Map<String, Object> v = evaObj(e);
			o.put("DATA", Json.obj("ID", v.get("EVA_ID"), "TITLE", v.get("AD_NAME"), "URL", v.get("SKIP_URL"), "SOFT_ID",
					v.get("ID"), "SOFT_NAME", v.get("NAME"), "ICON_URL", v.get("ICON_URL"), "PACKAGE_NAME", v.get("PACKAGE_NAME"),
					"APK_URL", v.get("APK_URL"), "SIZE", v.get("SIZE"), "VERSION_NAME", v.get("VERSION_NAME"), "DOWNLOAD_COUNT",
					v.get("DOWNLOAD_COUNT")));
		}
		return o;
	}

	/** The popups, once a day per device. */
	private Map<String, Object> popups(Req r) {
		Map<String, Object> seen = Json.map(sec, "popupSeen");
		String today = Store.day(System.currentTimeMillis()), who = r.str("IMEI") + "/" + r.str("USER_ID");
		List<Object> out = new ArrayList<Object>();
		if (!today.equals(Json.str(seen, who))) {
			seen.put(who, today);
			for (Map<String, Object> p : Json.maps(sec, "popups")) {
				Map<String, Object> o = Json.obj("BANNER_TYPE", Json.i(p, "BANNER_TYPE"), "BANNER_ICON",
						srv.url(Json.str(p, "BANNER_ICON")), "BANNER_CONTENT", Json.str(p, "BANNER_CONTENT"), "APPS",
						cat.ks(cat.apps(Json.arr(p, "APPS"))));
				Map<String, Object> e = event(Json.num(p, "EVENT", 0));
				if (e != null && !ended(e) && eObj(e) != null) {
					o.put("ACTIVITY", eObj(e));
				}
				out.add(o);
			}
		}
		return ok("ARRAY", out);
	}

	// ---- game gifts (pools of points.gifts) ----

	List<Map<String, Object>> giftList() {
		return srv.store.list("points", "gifts");
	}

	static String codeOf(Map<String, Object> g, Map<String, Object> u) {
		if (u != null) {
			for (Map.Entry<String, Object> e : Json.map(g, "OWNERS").entrySet()) {
				if (String.valueOf(e.getValue()).equals(Json.str(u, "ID"))) {
					return e.getKey();
				}
			}
		}
		return "";
	}

	Map<String, Object> giftObj(Map<String, Object> g, Map<String, Object> u) {
		Map<String, Object> a = cat.app(g.get("APP_ID"));
		if (a == null) {
			return null;
		}
		return Json.obj("GIFT_ID", Json.num(g, "ID", 0), "GIFT_NAME", Json.str(g, "NAME"), "IMG_URL", cat.icon(a), "SKIP_URL",
				srv.url("/page/gift/" + Json.str(g, "ID")), "END_TIME", Json.str(g, "END"), "SURPLUS_COUNT",
				String.valueOf(Json.arr(g, "CODES").size()), "CODE", codeOf(g, u), "SOFT_ID", Json.num(a, "ID", 0), "SOFT_NAME",
				Json.str(a, "NAME"), "ICON_URL", cat.icon(a), "PACKAGE_NAME", Json.str(a, "PACKAGE_NAME"), "APK_URL", cat.apk(a),
				"VERSION_NAME", Json.str(a, "VERSION_NAME"), "SIZE", Json.num(a, "SIZE", 0));
	}

	/** All gifts (with the code of the user of ID), or only the ones the user of USER_ID holds. */
	private Map<String, Object> gifts(Req r, boolean mine) {
		Map<String, Object> u = mine ? acc.user(r.str("USER_ID")) : acc.userById(r.str("ID"));
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> g : giftList()) {
			Map<String, Object> o = giftObj(g, u);
			if (o != null && (!mine || codeOf(g, u).length() > 0)) {
				out.add(o);
			}
		}
		return ok("ARRAY", Catalog.page(out, r));
	}

	private Map<String, Object> giftDetail(Req r) {
		Map<String, Object> g = Store.find(giftList(), "ID", r.str("GIFT_ID"));
		if (g == null) {
			return AccountChannel.err(1, "礼包不存在");
		}
		return ok("SURPLUS_COUNT", String.valueOf(Json.arr(g, "CODES").size()), "CODE", codeOf(g, acc.user(r.str("USER_ID"))));
	}

	/** Takes the next code of the pool for a signed-in user; one code per user and gift. */
	private Map<String, Object> claimGift(Req r) {
		Map<String, Object> u = acc.session(r);
		Map<String, Object> g = Store.find(giftList(), "ID", r.str("GIFT_ID"));
		if (u == null) {
			return AccountChannel.err(304, "请先登录");
		}
		if (AccountChannel.frozen(u)) {
			return AccountChannel.err(1103, "账号已冻结");
		}
		if (g == null) {
			return AccountChannel.err(1, "礼包不存在");
		}
		if (codeOf(g, u).length() > 0) {
			return AccountChannel.err(1108, "你已经领取过该礼包，激活码：" + codeOf(g, u));
		}
		if (Json.str(g, "END").length() > 0 && Json.str(g, "END").compareTo(Store.day(System.currentTimeMillis())) < 0) {
			return AccountChannel.err(1110, "礼包已过期");
		}
		List<Object> codes = Json.arr(g, "CODES");
		if (codes.isEmpty()) {
			return AccountChannel.err(1109, "礼包已领完");
		}
		String code = codes.remove(0).toString();
		Json.map(g, "OWNERS").put(code, Json.str(u, "ID"));
		return ok("MSG", "领取成功", "SURPLUS_COUNT", String.valueOf(codes.size()), "CODE", code);
	}

	// ---- questionnaire, free call ----

	private Map<String, Object> question(Req r) {
		Map<String, Object> q = Json.map(sec, "questionnaire");
		String who = r.str("USER_ID").length() > 0 ? r.str("USER_ID") : r.str("IMEI");
		boolean done = q.isEmpty() || Json.arr(q, "DONE").contains(who);
		return ok("URL", done ? "" : srv.url("/page/question/" + Json.str(q, "ID") + "?user=" + MarketFiles.enc(who)));
	}

	private Map<String, Object> callCode(Req r) {
		Map<String, Object> u = acc.session(r);
		String phone = r.str("PHONE");
		if (u == null) {
			return AccountChannel.err(304, "登录已失效，请重新登录");
		}
		if (!phone.matches("1\\d{10}")) {
			return AccountChannel.err(1, "请输入正确的手机号码");
		}
		for (Map<String, Object> o : acc.users) {
			if (o != u && phone.equals(Json.str(o, "FREE_CALL"))) {
				return AccountChannel.err(1100, "该号码已被其他账号绑定");
			}
		}
		String code = String.valueOf(100000 + rnd.nextInt(900000));
		Json.map(sec, "callCodes").put(phone, Json.obj("CODE", code, "USER", Json.str(u, "ID"), "TIME", System.currentTimeMillis()));
		StandInServer.log("free-call code for " + phone + ": " + code);
		return acc.u(u, 0, "验证码将通过语音电话告诉你，请注意接听");
	}

	private Map<String, Object> callBind(Req r) {
		Map<String, Object> u = acc.session(r);
		if (u == null) {
			return AccountChannel.err(304, "登录已失效，请重新登录");
		}
		Map<String, Object> codes = Json.map(sec, "callCodes");
		Map<String, Object> c = codes.get(r.str("PHONE")) instanceof Map ? Json.map(codes, r.str("PHONE")) : null;
		if (c == null || !Json.str(c, "CODE").equals(r.str("CODE")) || !Json.str(c, "USER").equals(Json.str(u, "ID"))
				|| System.currentTimeMillis() - Json.num(c, "TIME", 0) > 600000) {
			return AccountChannel.err(1101, "验证码错误或已过期");
		}
		codes.remove(r.str("PHONE"));
		u.put("FREE_CALL", r.str("PHONE"));
		if (Json.i(u, "FREE_CALL_TIME") == 0) {
			u.put("FREE_CALL_TIME", Json.i(sec, "freeCallMinutes"));
		}
		return ok("MSG", "绑定成功", "FREE_CALL_TIME", Json.i(u, "FREE_CALL_TIME"));
	}
}
