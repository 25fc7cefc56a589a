package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server, lenjoy channel (shared app posts): lists, detail, comments, praise, own posts,
 * new posts (reviewed after lenjoy.reviewSeconds: published unless a lenjoy.banned word occurs), screenshots.
 */
public class LenjoyChannel implements Channel {
	private final StandInServer server;
	private final AccountChannel acc;
	private final Map<String, Object> sec;
	private final List<Map<String, Object>> posts;
	private final List<Map<String, Object>> comments;

	public LenjoyChannel(StandInServer server, AccountChannel acc) {
		this.server = server;
		this.acc = acc;
		sec = server.store.section("lenjoy");
		posts = Json.maps(sec, "posts");
		comments = Json.maps(sec, "comments");
	}

	public Map<String, Object> handle(Req r) throws Exception {
		String t = r.tag;
		if (t.equals("HP_SHARE_LIST")) {
			return feed(r);
		} else if (t.equals("HP_LENJOY_BOUTIQUE_LIST") || t.equals("MY_HP_SHARE_LIST")) {
			return pagedPosts(r, t.startsWith("MY"));
		} else if (t.equals("LX_DETAIL_INFO")) {
			return detail(r);
		} else if (t.equals("LX_COMMENT_LIST")) {
			return commentList(r);
		} else if (t.equals("LX_COMMENT")) {
			return comment(r);
		} else if (t.equals("HP_SHARE_DO_PRAISE") || t.equals("HP_SHARE_DO_BAD_PRAISE")) {
			return praise(r, t.equals("HP_SHARE_DO_PRAISE"));
		} else if (t.equals("HP_SHARE_GET_PRAISE_LIST")) {
			return praisedApps(r);
		} else if (t.equals("DETELET_MY_LX")) {
			return delete(r);
		} else if (t.equals("MY_HP_SHARE_ALL_DATA")) {
			return stats(r);
		} else if (t.equals("SCREENSHOTS")) {
			Map<String, Object> a = Apps.byId(server.store, r.str("ID"));
			return Json.obj("RESULT_CODE", 0, "MSG", "", "ARRAY", shots(a == null ? Collections.<Map<String, Object>>emptyList()
					: Collections.singletonList(a)));
		} else if (t.equals("HP_SHARE_EDITE_DATA")) {
			return Json.obj("RESULT_CODE", 0, "MSG", "", "LX_EDIT_LIST_ARRAY", Json.arr(sec, "listHints"),
					"LX_EDIT_APP_ARRAY", Json.arr(sec, "appHints"));
		} else if (t.equals("HP_SHARE_APP_DATA") || t.equals("HP_SHARE_SUBMIT_DATA")) {
			return submit(r, t.equals("HP_SHARE_APP_DATA"));
		} else if (t.equals("HP_SHARE_GET_INSTALLED_LIST")) {
			return installed(r);
		}
		return null;
	}

	private List<Object> shots(List<Map<String, Object>> apps) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> a : apps) {
			for (Object s : Json.arr(a, "SCREENSHOTS")) {
				out.add(server.url(s.toString()));
			}
		}
		return out;
	}

	private List<Map<String, Object>> apps(Map<String, Object> p) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Object pkg : Json.arr(p, "APPS")) {
			Map<String, Object> a = Apps.byPackage(server.store, pkg.toString());
			if (a != null) {
				out.add(a);
			}
		}
		return out;
	}

	/** The review state: 0 pending, 1 published, 2 refused (decided once reviewSeconds have passed). */
	private int status(Map<String, Object> p) {
		if (Json.i(p, "STATUS") == 0
				&& System.currentTimeMillis() - Json.num(p, "TIME", 0) >= Json.num(sec, "reviewSeconds", 0) * 1000) {
			p.put("STATUS", 1);
			for (Object w : Json.arr(sec, "banned")) {
				if ((Json.str(p, "THEME") + Json.str(p, "TITLE")).contains(w.toString())) {
					p.put("STATUS", 2);
					p.put("EXPLAIN", "内容含有不当词语“" + w + "”");
				}
			}
		}
		return Json.i(p, "STATUS");
	}

	private Map<String, Object> l(Map<String, Object> p) {
		Map<String, Object> u = acc.userById(Json.str(p, "AUTHOR"));
		if (u == null) {
			u = Json.obj();
		}
		int count = 0;
		for (Map<String, Object> c : comments) {
			count += Json.str(c, "LX_ID").equals(Json.str(p, "LX_ID")) ? 1 : 0;
		}
		List<Object> sa = new ArrayList<Object>();
		for (Map<String, Object> a : apps(p)) {
			sa.add(Apps.sa(server, a));
		}
		return Json.obj("TYPE", Json.i(p, "TYPE"), "LX_ID", Json.i(p, "LX_ID"), "USER_NAME", Json.str(u, "USER_ID"),
				"ACCOUNT_ID", Json.str(p, "AUTHOR"), "SURNAME", AccountChannel.name(u), "PORTRAIT_URL",
				server.url(Json.str(u, "ICON_URL")), "IMEI", Json.str(u, "IMEI"), "ADD_TIME",
				Store.date(Json.num(p, "TIME", 0)), "THEME", Json.str(p, "THEME"), "TITLE", Json.str(p, "TITLE"), "PRAISE",
				Json.arr(p, "PRAISERS").size(), "BAD_PRAISE", Json.arr(p, "BAD").size(), "COMMENT_COUNT", count,
				"IS_BOUTIQUE", Json.bool(p, "BOUTIQUE") ? 0 : 1, "SHARE_APP_INFO", sa, "SHOT_IMG",
				server.url(Json.str(p, "SHOT_IMG")), "SHOT_ROTATE_ANGLE", Json.i(p, "ANGLE"), "STATUS", status(p), "EXPLAIN",
				Json.str(p, "EXPLAIN"));
	}

	/** Posts, newest first. */
	private List<Map<String, Object>> newest() {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>(posts);
		Collections.reverse(l);
		return l;
	}

	private Map<String, Object> feed(Req r) {
		long start = r.num("START_ID", 0);
		int size = (int) r.num("INDEX_SIZE", 20);
		List<Object> out = new ArrayList<Object>();
		String last = r.str("START_ID");
		for (Map<String, Object> p : newest()) {
			if (out.size() < size && status(p) == 1 && (start <= 0 || Json.num(p, "LX_ID", 0) < start)
					&& (!r.has("S_ACCOUNT_ID") || Json.str(p, "AUTHOR").equals(r.str("S_ACCOUNT_ID")))) {
				out.add(l(p));
				last = Json.str(p, "LX_ID");
			}
		}
		return Json.obj("RESULT_CODE", 0, "MSG", "", "START_ID", last, "ARRAY", out);
	}

	private Map<String, Object> pagedPosts(Req r, boolean mine) {
		Map<String, Object> u = mine ? acc.session(r) : null;
		if (mine && u == null) {
			return AccountChannel.err(304, "登录已失效，请重新登录");
		}
		List<Object> out = new ArrayList<Object>();
		int skip = r.i("INDEX_START");
		for (Map<String, Object> p : newest()) {
			boolean take = mine ? Json.str(p, "AUTHOR").equals(Json.str(u, "ID")) : Json.bool(p, "BOUTIQUE") && status(p) == 1;
			if (take && skip-- <= 0 && out.size() < r.num("INDEX_SIZE", 20)) {
				out.add(l(p));
			}
		}
		return Json.obj("RESULT_CODE", 0, "MSG", "", "ARRAY", out);
	}

	private Map<String, Object> detail(Req r) {
		Map<String, Object> p = Store.find(posts, "LX_ID", r.str("LX_ID"));
		if (p == null) {
			return AccountChannel.err(1104, "该乐享已被删除");
		}
		Map<String, Object> o = l(p);
		o.put("THUMB", shots(apps(p)));
		return Json.obj("RESULT_CODE", 0, "MSG", "", "ARRAY", o);
	}

	private Map<String, Object> commentList(Req r) {
		List<Object> out = new ArrayList<Object>();
		int skip = r.i("INDEX_START");
		for (int i = comments.size() - 1; i >= 0; i--) {
			Map<String, Object> c = comments.get(i);
			if (Json.str(c, "LX_ID").equals(r.str("LX_ID")) && skip-- <= 0 && out.size() < r.num("INDEX_SIZE", 20)) {
				Map<String, Object> u = acc.userById(Json.str(c, "USER"));
				Map<String, Object> to = acc.userById(Json.str(c, "REPLY_USER"));
				out.add(Json.obj("ID", Json.str(c, "ID"), "COMMENT", Json.str(c, "COMMENT"), "NAME",
						u == null ? "" : AccountChannel.name(u), "ACCOUNT_ID", Json.str(c, "USER"), "REPLY_NAME",
						to == null ? "" : AccountChannel.name(to), "CREATE_TIME", Store.date(Json.num(c, "TIME", 0)),
						"PORTRAIT_URL", u == null ? "" : server.url(Json.str(u, "ICON_URL")), "MODEL", Json.str(c, "MODEL")));
			}
		}
		return Json.obj("RESULT_CODE", 0, "MSG", "", "ARRAY", out);
	}

	private String appIcon(Map<String, Object> p) {
		List<Map<String, Object>> a = apps(p);
		return a.isEmpty() ? "" : Json.str(a.get(0), "ICON_URL");
	}

	private Map<String, Object> comment(Req r) {
		Map<String, Object> u = acc.user(r.str("USER_ID"));
		Map<String, Object> p = Store.find(posts, "LX_ID", r.str("LX_ID"));
		String text = r.str("COMMENT").trim();
		if (u == null) {
			return AccountChannel.err(304, "请先登录");
		}
		if (p == null || status(p) != 1) {
			return AccountChannel.err(1104, "该乐享已被删除");
		}
		if (text.length() == 0) {
			return AccountChannel.err(1104, "评论内容不能为空");
		}
		Map<String, Object> to = acc.userById(r.str("REPLY_ACCOUNT_ID"));
		String id = String.valueOf(Store.nextId(comments, "ID"));
		comments.add(Json.obj("ID", id, "LX_ID", Json.str(p, "LX_ID"), "USER", Json.str(u, "ID"), "COMMENT", text,
				"REPLY_ID", r.str("REPLY_ID"), "REPLY_USER", to == null ? "" : Json.str(to, "ID"), "TIME",
				System.currentTimeMillis(), "MODEL", r.str("MODEL")));
		String lx = Json.str(p, "LX_ID");
		if (!Json.str(p, "AUTHOR").equals(Json.str(u, "ID"))) {
			acc.message(Json.str(p, "AUTHOR"), 2, u, Json.str(p, "THEME"), text, appIcon(p), "", lx, id);
		}
		if (to != null && to != u && !Json.str(to, "ID").equals(Json.str(p, "AUTHOR"))) {
			acc.message(Json.str(to, "ID"), 3, u, Json.str(p, "THEME"), text, appIcon(p), "", lx, id);
		}
		return Json.obj("RESULT_CODE", 0, "MSG", "评论成功", "ID", id);
	}

	/** PRAISE_USER is the user name; FLAG carries the user type. One vote per user and post. */
	private Map<String, Object> praise(Req r, boolean good) {
		Map<String, Object> u = acc.user(r.str("PRAISE_USER"));
		Map<String, Object> p = Store.find(posts, "LX_ID", r.str("SHARE_ID"));
		if (u == null || p == null) {
			return AccountChannel.err(1104, "乐享或用户不存在");
		}
		String id = Json.str(u, "ID");
		if (Json.arr(p, "PRAISERS").contains(id) || Json.arr(p, "BAD").contains(id)) {
			return AccountChannel.err(1107, "已经评价过了");
		}
		Json.arr(p, good ? "PRAISERS" : "BAD").add(id);
		if (good && !id.equals(Json.str(p, "AUTHOR"))) {
			acc.message(Json.str(p, "AUTHOR"), 5, u, Json.str(p, "THEME"), "", appIcon(p), "", Json.str(p, "LX_ID"), "");
		}
		return AccountChannel.err(0, "");
	}

	private Map<String, Object> praisedApps(Req r) {
		Map<String, Object> u = acc.session(r);
		if (u == null) {
			return AccountChannel.err(304, "登录已失效，请重新登录");
		}
		List<Object> out = new ArrayList<Object>();
		int skip = r.i("INDEX_START");
		for (Map<String, Object> a : Apps.all(server.store)) {
			if (Json.arr(a, "PRAISED_BY").contains(Json.str(u, "ID")) && skip-- <= 0 && out.size() < r.num("INDEX_SIZE", 20)) {
				Map<String, Object> o = Apps.sa(server, a);
				o.put("INTRO", Json.str(a, "INTRO"));
				out.add(o);
			}
		}
		return Json.obj("RESULT_CODE", 0, "MSG", "", "ARRAY", out);
	}

	private Map<String, Object> delete(Req r) {
		Map<String, Object> u = acc.session(r);
		Map<String, Object> p = Store.find(posts, "LX_ID", r.str("LX_ID"));
		if (u == null) {
			return AccountChannel.err(304, "登录已失效，请重新登录");
		}
		if (p == null || !Json.str(p, "AUTHOR").equals(Json.str(u, "ID"))) {
			return AccountChannel.err(1104, "只能删除自己的乐享");
		}
		posts.remove(p);
		for (int i = comments.size() - 1; i >= 0; i--) {
			if (Json.str(comments.get(i), "LX_ID").equals(r.str("LX_ID"))) {
				comments.remove(i);
			}
		}
		return AccountChannel.err(0, "删除成功");
	}

	private Map<String, Object> stats(Req r) {
		boolean own = r.str("ACCOUNT_ID").equals(r.str("ID"));
		int praise = 0, count = 0;
		for (Map<String, Object> p : posts) {
			if (Json.str(p, "AUTHOR").equals(r.str("ACCOUNT_ID")) && (own || status(p) == 1)) {
				praise += Json.arr(p, "PRAISERS").size();
				count++;
			}
		}
		return Json.obj("RESULT_CODE", 0, "MSG", "", "SHARE_PRAISE_COUNT", praise, "SHARE_COUNT", count);
	}

	private Map<String, Object> submit(Req r, boolean single) {
		Map<String, Object> u = acc.session(r);
		if (u == null) {
			return AccountChannel.err(304, "登录已失效，请重新登录");
		}
		List<Object> pkgs = new ArrayList<Object>();
		if (single) {
			pkgs.add(r.str("APP_PACKAGE_NAME"));
		} else if (r.get("SHARE_APPS") instanceof List) {
			for (Object o : (List<?>) r.get("SHARE_APPS")) {
				pkgs.add(o instanceof Map ? String.valueOf(((Map<?, ?>) o).get("PACKAGE_NAME")) : o);
			}
		}
		for (Object pkg : pkgs) {
			if (Apps.byPackage(server.store, pkg.toString()) == null) {
				return AccountChannel.err(1104, "应用不在市场中，无法分享");
			}
		}
		if (pkgs.isEmpty() || pkgs.size() > 12 || r.str("THEME").trim().length() == 0
				|| !single && r.str("TITLE").trim().length() == 0) {
			return AccountChannel.err(1104, "请填写内容并选择1到12个应用");
		}
		posts.add(Json.obj("LX_ID", Store.nextId(posts, "LX_ID"), "TYPE", single ? 1 : 0, "AUTHOR", Json.str(u, "ID"),
				"TITLE", r.str("TITLE"), "THEME", r.str("THEME"), "APPS", pkgs, "SHOT_IMG", r.str("APP_SHOW_IMG_URL"),
				"ANGLE", r.num("SCREEN_ROTATE_ANGLE", 0), "TIME", System.currentTimeMillis(), "STATUS", 0, "EXPLAIN", ""));
		return AccountChannel.err(0, "提交成功，等待审核");
	}

	private Map<String, Object> installed(Req r) {
		List<Object> out = new ArrayList<Object>();
		if (r.get("ARRAY") instanceof List) {
			for (Object o : (List<?>) r.get("ARRAY")) {
				Map<String, Object> a = o instanceof Map ? Apps.byPackage(server.store, String.valueOf(((Map<?, ?>) o).get("PACKAGE_NAME"))) : null;
				if (a != null) {
					out.add(Json.obj("ID", Json.str(a, "ID"), "NAME", Json.str(a, "NAME"), "PACKAGE_NAME",
							Json.str(a, "PACKAGE_NAME"), "ICON_URL", server.url(Json.str(a, "ICON_URL")), "VERSION_NAME",
							Json.str(a, "VERSION_NAME"), "VERSION_CODE", Json.i(a, "VERSION_CODE")));
				}
			}
		}
		return Json.obj("RESULT_CODE", 0, "MSG", "", "ARRAY", out);
	}
}
