package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Stand-in server: the market's GET routes. /apk/&lt;package or id&gt;.apk (a stored zip of exactly the catalogue SIZE,
 * Range supported), /icon/&lt;id&gt;.png, /search/data.zip (local-search data), /page/... (WebView pages), /controler
 * (push controller config, DES-encrypted; with clientid= it records the push client), /push/poll and /push/send (push
 * message queue), /callcode/&lt;phone&gt; (the last free-call code, no real phone call exists).
 */
public class MarketFiles {
	private static final String PUSH_KEY = "DES_KEY_PLACEHOLDER";
	final StandInServer srv;
	final MarketChannel mc;
	final Catalog cat;
	final Map<String, Object> sec;
	private final Map<Long, Long> crcs = new HashMap<Long, Long>();

	public MarketFiles(StandInServer s, MarketChannel m) {
		srv = s;
		mc = m;
		cat = m.cat;
		sec = m.sec;
		srv.addRoute("/apk/", new Route() {
			public boolean serve(HttpExchange ex, String path) throws Exception {
				return apk(ex, path.substring(5).replaceAll("\\.apk$", ""));
			}
		});
		srv.addRoute("/icon/", new Route() {
			public boolean serve(HttpExchange ex, String path) throws Exception {
				Map<String, Object> a;
				synchronized (srv.store) {
					a = cat.app(path.substring(6).replaceAll("\\.png$", ""));
				}
				if (a == null) {
					return false;
				}
				StandInServer.send(ex, 200, "image/png", Images.solid(Json.str(a, "ICON_URL")));
				return true;
			}
		});
		srv.addRoute("/search/", new Route() {
			public boolean serve(HttpExchange ex, String path) throws Exception {
				StandInServer.send(ex, 200, "application/zip", searchZip());
				return true;
			}
		});
		srv.addRoute("/page/", new Route() {
			public boolean serve(HttpExchange ex, String path) throws Exception {
				String html;
				synchronized (srv.store) {
					html = page(path.substring(6).split("/"), query(ex));
				}
				if (html == null) {
					return false;
				}
				StandInServer.send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
				return true;
			}
		});
		srv.addRoute("/controler", new Route() {
			public boolean serve(HttpExchange ex, String path) throws Exception {
				byte[] b;
				synchronized (srv.store) {
					b = controler(query(ex));
				}
				StandInServer.send(ex, 200, "application/octet-stream", b);
				return true;
			}
		});
		srv.addRoute("/push/", new Route() {
			public boolean serve(HttpExchange ex, String path) throws Exception {
				Map<String, Object> reply;
				synchronized (srv.store) {
					reply = push(path.substring(6), query(ex));
				}
				if (reply == null) {
					return false;
				}
				StandInServer.send(ex, 200, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
				return true;
			}
		});
		srv.addRoute("/callcode/", new Route() {
			public boolean serve(HttpExchange ex, String path) throws Exception {
				String code;
				synchronized (srv.store) {
					code = Json.str(Json.map(Json.map(sec, "callCodes"), path.substring(10)), "CODE");
				}
				StandInServer.send(ex, 200, "text/plain", code.getBytes(StandardCharsets.UTF_8));
				return true;
			}
		});
	}

	static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	static Map<String, String> query(HttpExchange ex) throws Exception {
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String kv : raw == null ? new String[0] : raw.split("&")) {
			int i = kv.indexOf('=');
			if (kv.length() > 0) {
				q.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
		return q;
	}

	// ---- APK files ----

	static void le(ByteArrayOutputStream b, long v, int bytes) {
		for (int i = 0; i < bytes; i++) {
			b.write((int) (v >> (8 * i)) & 0xff);
		}
	}

	private synchronized long zeroCrc(long n) {
		Long c = crcs.get(n);
		if (c == null) {
			CRC32 crc = new CRC32();
			byte[] z = new byte[65536];
			for (long left = n; left > 0; left -= z.length) {
				crc.update(z, 0, (int) Math.min(z.length, left));
			}
			crcs.put(n, c = crc.getValue());
		}
		return c;
	}

	/** A stored entry's local (central false) or central directory header, name included. */
	static void zipHeader(ByteArrayOutputStream b, boolean central, long crc, long len, byte[] name, long off) {
		le(b, central ? 0x02014b50 : 0x04034b50, 4);
		if (central) {
			le(b, 10, 2);
		}
		le(b, 10, 2);
		le(b, 0, 6);
		le(b, 0x21, 2);
		le(b, crc, 4);
		le(b, len, 4);
		le(b, len, 4);
		le(b, name.length, 2);
		le(b, 0, central ? 12 : 2);
		if (central) {
			le(b, off, 4);
		}
		b.write(name, 0, name.length);
	}

	/** A binary XML manifest: &lt;manifest package="pkg"&gt;&lt;application/&gt;&lt;/manifest&gt;. */
	static byte[] manifest(String pkg) {
		String[] strs = { "manifest", "package", pkg, "application" };
		ByteArrayOutputStream pool = new ByteArrayOutputStream(), body = new ByteArrayOutputStream();
		for (String s : strs) {
			byte[] u = s.getBytes(StandardCharsets.UTF_8);
			le(pool, s.length(), 1);
			le(pool, u.length, 1);
			pool.write(u, 0, u.length);
			le(pool, 0, 1);
		}
		while (pool.size() % 4 != 0) {
			pool.write(0);
		}
		int[][] tags = { { 0x0102, 0, 1 }, { 0x0102, 3, 0 }, { 0x0103, 3, 0 }, { 0x0103, 0, 0 } };
		for (int[] t : tags) {
			boolean start = t[0] == 0x0102;
			le(body, t[0] | 16 << 16, 4);
			le(body, start ? 36 + 20 * t[2] : 24, 4);
			le(body, 1, 4);
			le(body, -1, 4);
			le(body, -1, 4);
			le(body, t[1], 4);
			if (start) {
				le(body, 20 | 20 << 16, 4);
				le(body, t[2], 2);
				le(body, 0, 6);
				if (t[2] > 0) {
					le(body, -1, 4);
					le(body, 1, 4);
					le(body, 2, 4);
					le(body, 8 | 3 << 24, 4);
					le(body, 2, 4);
				}
			}
		}
		int poolSize = 28 + 4 * strs.length + pool.size();
		ByteArrayOutputStream x = new ByteArrayOutputStream();
		le(x, 3 | 8 << 16, 4);
		le(x, 8 + poolSize + body.size(), 4);
		le(x, 1 | 28 << 16, 4);
		le(x, poolSize, 4);
		le(x, strs.length, 4);
		le(x, 0, 4);
		le(x, 0x100, 4);
		le(x, 28 + 4 * strs.length, 4);
		le(x, 0, 4);
		for (int i = 0, o = 0; i < strs.length; o += strs[i].getBytes(StandardCharsets.UTF_8).length + 3, i++) {
			le(x, o, 4);
		}
		x.write(pool.toByteArray(), 0, pool.size());
		x.write(body.toByteArray(), 0, body.size());
		return x.toByteArray();
	}

	/** Serves the app's APK: a zip with its manifest and one stored entry of zeros, SIZE bytes in all; a full GET counts a download. */
	private boolean apk(HttpExchange ex, String name) throws Exception {
		long size;
		String pkg;
		synchronized (srv.store) {
			Map<String, Object> a = Apps.byPackage(srv.store, name);
			a = a != null ? a : cat.app(name);
			a = a != null ? a : Store.find(Json.maps(sec, "ownApps"), "PACKAGE_NAME", name);
			if (a == null) {
				return false;
			}
			size = Json.num(a, "SIZE", 0);
			pkg = Json.str(a, "PACKAGE_NAME");
			String range = ex.getRequestHeaders().getFirst("Range");
			if (range == null || range.startsWith("bytes=0-")) {
				a.put("DOWNLOAD_COUNT", Json.num(a, "DOWNLOAD_COUNT", 0) + 1);
				a.put("APK_GETS", Json.num(a, "APK_GETS", 0) + 1);
			}
		}
		// a stored zip: AndroidManifest.xml (binary, the package name) and one entry of zeros, so the installer can read it
		byte[] entry = ("assets/" + pkg + ".bin").getBytes(StandardCharsets.UTF_8), mf = manifest(pkg);
		byte[] mn = "AndroidManifest.xml".getBytes(StandardCharsets.UTF_8);
		int n = entry.length;
		long data = size - 174 - 2 * n - 2 * mn.length - mf.length;
		ByteArrayOutputStream head = new ByteArrayOutputStream(), tail = new ByteArrayOutputStream();
		if (data >= 0) {
			CRC32 mc = new CRC32();
			mc.update(mf);
			long crc = zeroCrc(data), off = 30 + mn.length + mf.length;
			zipHeader(head, false, mc.getValue(), mf.length, mn, 0);
			head.write(mf);
			zipHeader(head, false, crc, data, entry, 0);
			zipHeader(tail, true, mc.getValue(), mf.length, mn, 0);
			zipHeader(tail, true, crc, data, entry, off);
			le(tail, 0x06054b50, 4);
			le(tail, 0, 4);
			le(tail, 2, 2);
			le(tail, 2, 2);
			le(tail, 92 + n + mn.length, 4);
			le(tail, off + 30 + n + data, 4);
			le(tail, 0, 2);
		}
		long from = 0;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.matches("bytes=\\d+-")) {
			from = Long.parseLong(range.substring(6, range.length() - 1));
		}
		if (from >= size && size > 0) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
			ex.sendResponseHeaders(416, -1);
			return true;
		}
		ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		if (from > 0) {
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (size - 1) + "/" + size);
		}
		ex.sendResponseHeaders(from > 0 ? 206 : 200, size - from == 0 ? -1 : size - from);
		OutputStream out = ex.getResponseBody();
		byte[] h = head.toByteArray(), t = tail.toByteArray(), z = new byte[65536];
		long pos = from, zeroEnd = size - t.length;
		while (pos < size) {
			if (pos < h.length) {
				out.write(h, (int) pos, h.length - (int) pos);
				pos = h.length;
			} else if (pos < zeroEnd) {
				int k = (int) Math.min(z.length, zeroEnd - pos);
				out.write(z, 0, k);
				out.flush();
				pos += k;
				// paced like a fast network (64 KB a millisecond), so a download can be paused part way
				Thread.sleep(1);
			} else {
				out.write(t, (int) (pos - zeroEnd), (int) (size - pos));
				pos = size;
			}
		}
		out.close();
		return true;
	}

	// ---- local search data ----

	/** One entry: apps split by "ə", fields by "ɔ": id, name, pinyin, initials, downloads, size, package. */
	byte[] searchZip() throws Exception {
		StringBuilder b = new StringBuilder();
		synchronized (srv.store) {
			for (Map<String, Object> a : cat.byDownloads(cat.apps())) {
				String py = Json.str(a, "PINYIN");
				b.append(b.length() > 0 ? "ə" : "").append(Json.str(a, "ID")).append('ɔ').append(Json.str(a, "NAME"))
						.append('ɔ').append(py.replace(" ", "")).append('ɔ').append(Catalog.initials(py)).append('ɔ')
						.append(Json.num(a, "DOWNLOAD_COUNT", 0)).append('ɔ').append(Json.num(a, "SIZE", 0)).append('ɔ')
						.append(Json.str(a, "PACKAGE_NAME"));
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("search.txt"));
		zip.write(b.toString().getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		return bytes.toByteArray();
	}

	// ---- pages ----

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
	}

	String appLine(Map<String, Object> a) {
		return a == null ? "" : "<p><img src=\"" + cat.icon(a) + "\" width=\"48\"> " + esc(Json.str(a, "NAME")) + " "
				+ esc(Json.str(a, "VERSION_NAME")) + "</p>";
	}

	/** Links to the other items: window.other.goOtherDetials(item) and a window.more.clickMore() button. */
	static String others(List<Object> items, String key) {
		StringBuilder b = new StringBuilder("<script>var items=" + Json.write(items).replace("</", "<\\/")
				+ ";function go(i){if(window.other)other.goOtherDetials(JSON.stringify(items[i]));}</script><ul>");
		for (int i = 0; i < items.size(); i++) {
			b.append("<li><a href=\"javascript:go(" + i + ")\">" + esc(Json.str((Map<String, Object>) items.get(i), key)) + "</a></li>");
		}
		return b.append("</ul><button onclick=\"if(window.more)more.clickMore()\">更多活动</button>").toString();
	}

	@SuppressWarnings("unchecked")
	String page(String[] p, Map<String, String> q) {
		String kind = p[0], id = p.length > 1 ? p[1] : "";
		if (kind.equals("event")) {
			Map<String, Object> e = Catalog.byNum(Json.maps(sec, "events"), "ACT_ID", num(id));
			if (e == null) {
				return null;
			}
			e.put("BROWSE", Json.num(e, "BROWSE", 0) + 1);
			List<Object> rest = new ArrayList<Object>();
			for (Map<String, Object> o : Json.maps(sec, "events")) {
				Map<String, Object> x = o != e ? mc.eObj(o) : null;
				if (x != null) {
					rest.add(x);
				}
			}
			return html(Json.str(e, "AD_NAME"), "<img src=\"" + srv.url(Json.str(e, "IMG_URL")) + "\" width=\"100%\"><p>"
					+ Json.str(e, "START") + " 至 " + Json.str(e, "END") + (MarketChannel.ended(e) ? "（已结束）" : "") + "</p><p>"
					+ esc(Json.str(e, "TEXT")) + "</p>" + appLine(cat.app(e.get("APP"))) + "<h4>其他活动</h4>" + others(rest, "AD_NAME"));
		} else if (kind.equals("evaluation")) {
			Map<String, Object> e = Catalog.byNum(Json.maps(sec, "evaluations"), "EVA_ID", num(id));
			if (e == null) {
				return null;
			}
			e.put("BROWSE", Json.num(e, "BROWSE", 0) + 1);
			List<Object> rest = new ArrayList<Object>();
			for (Map<String, Object> o : Json.maps(sec, "evaluations")) {
				if (o != e && cat.app(o.get("APP")) != null) {
					rest.add(mc.evaObj(o));
				}
			}
			return html(Json.str(e, "AD_NAME"), "<p>" + esc(Json.str(e, "AUTHOR")) + " " + Json.str(e, "DATE") + "</p><p>"
					+ esc(Json.str(e, "TEXT")) + "</p>" + appLine(cat.app(e.get("APP"))) + "<h4>其他评测</h4>" + others(rest, "AD_NAME"));
		} else if (kind.equals("special")) {
			Map<String, Object> s = Catalog.byNum(Json.maps(sec, "specials"), "ID", num(id));
			if (s == null) {
				return null;
			}
			List<Object> apps = new ArrayList<Object>();
			StringBuilder b = new StringBuilder("<p id=\"user\"></p>");
			for (Map<String, Object> a : cat.apps(Json.arr(s, "APPS"))) {
				String aid = Json.str(a, "ID");
				b.append("<p><img src=\"" + cat.icon(a) + "\" width=\"48\"> <a href=\"javascript:detail('" + aid + "')\">"
						+ esc(Json.str(a, "NAME")) + "</a> <button id=\"st" + aid + "\" onclick=\"down(" + apps.size() + ")\">下载</button></p>");
				apps.add(Json.obj("ID", aid, "ICON_URL", cat.icon(a), "NAME", Json.str(a, "NAME"), "PACKAGE_NAME",
						Json.str(a, "PACKAGE_NAME"), "APK_URL", cat.apk(a), "SIZE", Json.i(a, "SIZE")));
			}
			String data = Json.write(Json.obj("ARRAY", apps)).replace("</", "<\\/");
			return html(Json.str(s, "TITLE"), b + "<script>var d=" + data + ";var names={0:'等待',1:'下载中',2:'已暂停',3:'安装',4:'重试',5:'下载',6:'更新',7:'打开'};"
					+ "function down(i){if(window.Jdown)Jdown.doDownload(JSON.stringify(d.ARRAY[i]));}"
					+ "function detail(id){if(window.Jdown)Jdown.doDetail(id);}"
					+ "function c_status(s){var a=JSON.parse(s).ARRAY;for(var i=0;i<a.length;i++){var e=document.getElementById('st'+a[i].ID);if(e)e.innerText=names[a[i].DOWNLOAD_STAT]||'下载';}}"
					+ "function c_uinfo(s){document.getElementById('user').innerText=(s.split('|')[4]||'')+'，欢迎你';}"
					+ "window.onload=function(){if(window.Jdown)Jdown.doInit(JSON.stringify(d));};</script>");
		} else if (kind.equals("gift")) {
			Map<String, Object> g = Store.find(srv.store.list("points", "gifts"), "ID", id);
			if (g == null) {
				return null;
			}
			return html(Json.str(g, "NAME"), appLine(cat.app(g.get("APP_ID"))) + "<p>剩余：" + Json.arr(g, "CODES").size()
					+ " 个</p><p>有效期至：" + Json.str(g, "END") + "</p><p>使用方法：进入游戏，在设置中输入激活码即可领取礼包内容。</p>");
		} else if (kind.equals("question")) {
			Map<String, Object> qn = Json.map(sec, "questionnaire");
			if (!id.equals(Json.str(qn, "ID"))) {
				return null;
			}
			String user = q.containsKey("user") ? q.get("user") : "";
			if (p.length > 2 && p[2].equals("answer")) {
				if (user.length() > 0 && !Json.arr(qn, "DONE").contains(user)) {
					Json.arr(qn, "DONE").add(user);
					Json.arr(qn, "ANSWERS").add(Json.obj("USER", user, "ANSWERS", new HashMap<String, Object>(q)));
				}
				return html(Json.str(qn, "TITLE"), "<p>感谢你的参与！</p>");
			}
			StringBuilder b = new StringBuilder("<form action=\"/page/question/" + id + "/answer\"><input type=\"hidden\" name=\"user\" value=\""
					+ esc(user) + "\">");
			List<Object> asks = Json.arr(qn, "ASK");
			for (int i = 0; i < asks.size(); i++) {
				b.append("<p>" + esc(asks.get(i).toString()) + "</p><input name=\"a" + (i + 1) + "\">");
			}
			return html(Json.str(qn, "TITLE"), b + "<p><input type=\"submit\" value=\"提交\"></p></form>");
		} else if (kind.equals("strategy")) {
			StringBuilder b = new StringBuilder();
			for (Object rule : Json.map(srv.store.section("account"), "rules").values()) {
				b.append("<p>" + esc(rule.toString()) + "</p>");
			}
			return html("金币攻略", b.toString());
		} else if (kind.equals("help")) {
			return html("使用帮助", "<p>首页：编辑推荐、专题和活动。</p><p>分类：按应用和游戏分类浏览。</p><p>管理：下载、更新和卸载应用。</p>"
					+ "<p>积分中心：每日签到、抽奖和兑换。</p>");
		}
		return null;
	}

	static long num(String s) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	// ---- push ----

	private byte[] controler(Map<String, String> q) throws Exception {
		Map<String, Object> push = Json.map(sec, "push");
		String imei = q.containsKey("imei") ? q.get("imei") : "";
		if (q.containsKey("clientid")) {
			Json.map(push, "clients").put(q.get("clientid"), Json.obj("IMEI", imei, "APPID", q.get("appid"), "CHANNEL", q.get("c"),
					"MODEL", q.get("mtype"), "TIME", System.currentTimeMillis()));
			return "ok".getBytes(StandardCharsets.UTF_8);
		}
		Map<String, Object> ch = Json.map(Json.map(push, "channels"), q.containsKey("c") ? q.get("c") : "0");
		Map<String, Object> conf = Json.obj("ps", Json.i(ch.containsKey("ps") ? ch : push, "ps"), "daynum",
				Json.i(ch.containsKey("daynum") ? ch : push, "daynum"));
		List<Object> pulled = Json.arr(push, "pulled");
		if (push.get("pull") instanceof Map && !pulled.contains(imei)) {
			pulled.add(imei);
			conf.put("pullcontent", message(Json.map(push, "pull")));
		}
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(PUSH_KEY.getBytes("UTF-8"))));
		return c.doFinal(Json.write(conf).getBytes(StandardCharsets.UTF_8));
	}

	/** A push message in the fihs format (msgid, type, title, content, url, activity), URLs on this server. */
	Map<String, Object> message(Map<String, Object> m) {
		Map<String, Object> o = Json.obj("msgid", Json.num(m, "msgid", 0), "type", Json.i(m, "type"), "title", Json.str(m, "title"),
				"content", Json.str(m, "content"));
		if (m.containsKey("url")) {
			o.put("url", srv.url(Json.str(m, "url")));
		}
		if (m.containsKey("activity")) {
			o.put("activity", Json.str(m, "activity"));
		}
		return o;
	}

	/** poll?app=&amp;clientId= : the queued messages for this client, each once; send?title=&amp;content=[&amp;type=&amp;url=&amp;to=] queues one. */
	private Map<String, Object> push(String op, Map<String, String> q) {
		Map<String, Object> push = Json.map(sec, "push");
		List<Map<String, Object>> msgs = Json.maps(push, "messages");
		if (op.equals("send")) {
			long id = Math.max(Store.nextId(msgs, "msgid"), Json.num(Json.map(push, "pull"), "msgid", 0) + 1);
			Map<String, Object> m = Json.obj("msgid", id, "type", (int) Math.max(1, num(q.containsKey("type") ? q.get("type") : "1")),
					"title", q.get("title") == null ? "" : q.get("title"), "content", q.get("content") == null ? "" : q.get("content"));
			for (String k : new String[] { "url", "activity", "to" }) {
				if (q.containsKey(k)) {
					m.put(k, q.get(k));
				}
			}
			msgs.add(m);
			return Json.obj("msgid", id);
		}
		if (!op.equals("poll")) {
			return null;
		}
		String client = q.containsKey("clientId") ? q.get("clientId") : "";
		String imei = Json.str(Json.map(Json.map(push, "clients"), client), "IMEI");
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> m : msgs) {
			String to = Json.str(m, "to");
			List<Object> sent = Json.arr(m, "SENT");
			if (client.length() > 0 && !sent.contains(client) && (to.length() == 0 || to.equals(client) || to.equals(imei))) {
				sent.add(client);
				out.add(message(m));
			}
		}
		return Json.obj("messages", out);
	}
}
