package standin;

import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in server, points/account channel: accounts, sessions, SMS and image codes, profiles,
 * regions, rank and messages. Also the helpers the other channels use (users, U replies, gold).
 * Error codes: 304 log in again, 1100 phone taken, 1101 SMS code wrong, 1102 no such account,
 * 1103 wrong password, 1104 bad input, 1105 account frozen, 1118 image code needed or wrong.
 * No SMS is sent: the codes are logged, and GET /sms/<phone>?<FLAG> shows the live one (the phone's inbox).
 */
public class AccountChannel implements Channel {
	static final long DAY = 24L * 3600 * 1000;
	final StandInServer server;
	final Map<String, Object> sec;
	final List<Map<String, Object>> users;
	final Random rnd = new Random();
	private final Map<String, String> captchas = new HashMap<String, String>();
	private final Map<String, String[]> sms = new HashMap<String, String[]>();
	private final Map<String, Integer> fails = new HashMap<String, Integer>();

	public AccountChannel(StandInServer server) {
		this.server = server;
		sec = server.store.section("account");
		users = Json.maps(sec, "users");
		server.addRoute("/sms/", new Route() {
			public boolean serve(HttpExchange ex, String path) throws Exception {
				String[] s;
				synchronized (AccountChannel.this.server.store) {
					s = sms.get(path.substring(5) + "/" + ex.getRequestURI().getQuery());
				}
				StandInServer.send(ex, 200, "text/plain", (s == null ? "" : s[0]).getBytes("UTF-8"));
				return true;
			}
		});
	}

	public Map<String, Object> handle(Req r) throws Exception {
		String t = r.tag;
		if (t.equals("LOGIN")) {
			return "Login_Verify".equals(r.str("METHOD")) ? tokenLogin(r) : login(r);
		} else if (t.equals("REGISTER")) {
			return register(r);
		} else if (t.equals("GET_VERIFY_CODE")) {
			return verifyCode(r);
		} else if (t.equals("REFRESHGVC")) {
			return captcha();
		} else if (t.equals("UPDATE_ACCOUNT")) {
			return "CHECK_PWD".equals(r.str("ACTION")) ? checkPwd(r) : bindPhone(r);
		} else if (t.equals("RESET_PASSWORD")) {
			return resetPassword(r);
		} else if (t.equals("UPDATE_PASSWORD")) {
			return updatePassword(r);
		} else if (t.equals("UPDATE_USER_INFO")) {
			return updateInfo(r);
		} else if (t.equals("POINTS_ACCOUNT_ZONE_INFO")) {
			return Json.obj("RESULT_CODE", "0", "MSG", "", "ARRAY", sec.get("zones"));
		} else if (t.equals("SAVE_ADDRESS")) {
			return saveAddress(r);
		} else if (t.equals("GET_QUICK_RANK")) {
			return rank(r);
		} else if (t.equals("MESSAGE_CENTER")) {
			return messages(r);
		}
		return null;
	}

	// ---- helpers for all channels ----

	public static Map<String, Object> err(int code, String msg) {
		return Json.obj("RESULT_CODE", code, "MSG", msg);
	}

	public Map<String, Object> user(String userId) {
		return userId.length() == 0 ? null : Store.find(users, "USER_ID", userId);
	}

	public Map<String, Object> userById(String id) {
		return Store.find(users, "ID", id);
	}

	/** The user the request names (USER_ID, else ID) if its HAND_KEY is this user's current one, else null. */
	public Map<String, Object> session(Req r) {
		Map<String, Object> u = r.str("USER_ID").length() > 0 ? user(r.str("USER_ID")) : userById(r.str("ID"));
		String key = r.str("HAND_KEY");
		return u != null && key.length() > 0 && key.equals(Json.str(u, "HAND_KEY")) ? u : null;
	}

	/** The user who last logged in on the device with this IMEI, else its device account, else null. */
	public Map<String, Object> deviceUser(String imei) {
		Map<String, Object> best = null;
		for (Map<String, Object> u : users) {
			if (imei.equals(Json.str(u, "LAST_IMEI"))
					&& (best == null || Json.num(u, "LAST_LOGIN", 0) > Json.num(best, "LAST_LOGIN", 0))) {
				best = u;
			}
		}
		return best != null ? best : user(imei);
	}

	public static int coin(Map<String, Object> u) {
		return Json.i(u, "COIN");
	}

	public static boolean frozen(Map<String, Object> u) {
		return Json.i(u, "STATUS") != 0;
	}

	public static String name(Map<String, Object> u) {
		String s = Json.str(u, "SURNAME");
		if (s.length() > 0) {
			return s;
		}
		String id = Json.str(u, "USER_ID");
		return id.length() > 7 ? id.substring(0, 3) + "****" + id.substring(id.length() - 4) : id;
	}

	/** Changes the user's coins by coins and, for a gain, writes a gold record of the kind and task. */
	public void addGold(Map<String, Object> u, int kind, String task, int coins) {
		u.put("COIN", coin(u) + coins);
		if (coins > 0) {
			List<Map<String, Object>> recs = server.store.list("points", "goldRecords");
			recs.add(0, Json.obj("ID", Store.nextId(recs, "ID"), "USER", Json.num(u, "ID", 0), "KIND", kind,
					"TASK", task, "COINS", coins, "TIME", System.currentTimeMillis()));
		}
	}

	public int todayTotal(Map<String, Object> u) {
		String today = Store.day(System.currentTimeMillis());
		int sum = 0;
		for (Map<String, Object> g : server.store.list("points", "goldRecords")) {
			if (Json.str(g, "USER").equals(Json.str(u, "ID")) && Store.day(Json.num(g, "TIME", 0)).equals(today)) {
				sum += Json.i(g, "COINS");
			}
		}
		return sum;
	}

	/** Consecutive sign-in days ending today, or yesterday when today is not signed yet. */
	public static int signDays(Map<String, Object> u) {
		Map<String, Object> signs = Json.map(u, "SIGNS");
		long t = System.currentTimeMillis();
		if (!signs.containsKey(Store.day(t))) {
			t -= DAY;
		}
		int n = 0;
		while (signs.containsKey(Store.day(t - n * DAY))) {
			n++;
		}
		return n;
	}

	/** Adds a message for user id to; it is handed over by the next MESSAGE_CENTER call of that user. */
	public void message(String to, int type, Map<String, Object> from, String title, String comment, String appIcon,
			String url, String lxId, String commentId) {
		List<Map<String, Object>> msgs = Json.maps(sec, "messages");
		msgs.add(Json.obj("ID", Store.nextId(msgs, "ID"), "TO", to, "TYPE", type, "OP_USER",
				from == null ? "" : name(from), "USER_ICON", from == null ? "" : Json.str(from, "ICON_URL"), "TITLE",
				title, "COMMENT", comment, "APP_ICON", appIcon, "URL", url, "DATE",
				Store.date(System.currentTimeMillis()), "LX_ID", lxId, "NUM", 1, "COMMENT_ID", commentId));
	}

	/** The full user reply (U) with code 0, or just RESULT_CODE and MSG otherwise. */
	public Map<String, Object> u(Map<String, Object> u, int code, String msg) {
		Map<String, Object> r = err(code, msg);
		if (code != 0) {
			return r;
		}
		Map<String, Object> rules = Json.map(server.store.section("account"), "rules");
		Map<String, Object> signs = Json.map(u, "SIGNS");
		long now = System.currentTimeMillis();
		List<Object> last15 = new ArrayList<Object>();
		StringBuilder signed = new StringBuilder();
		for (int i = 14; i >= 0; i--) {
			String d = Store.day(now - i * DAY);
			last15.add((int) Json.num(signs, d, 0));
			if (signs.containsKey(d)) {
				signed.append(signed.length() > 0 ? "," : "").append(d);
			}
		}
		Map<String, Object> mail = Json.map(u, "MAIL_ADDRES");
		int lenjoy = 0;
		for (Map<String, Object> p : server.store.list("lenjoy", "posts")) {
			lenjoy += Json.str(p, "AUTHOR").equals(Json.str(u, "ID")) ? 1 : 0;
		}
		int gifts = 0;
		for (Map<String, Object> g : server.store.list("points", "gifts")) {
			gifts += Collections.frequency(Json.map(g, "OWNERS").values(), Json.str(u, "ID"));
		}
		Object[] kv = { "ID", Json.num(u, "ID", 0), "HAND_KEY", Json.str(u, "HAND_KEY"), "FLAG", Json.i(u, "FLAG"),
				"USER_ID", Json.str(u, "USER_ID"), "IMEI", Json.str(u, "IMEI"), "PHONE", Json.str(u, "PHONE"), "EMAIL",
				Json.str(u, "EMAIL"), "ICON_URL", server.url(Json.str(u, "ICON_URL")), "SURNAME", Json.str(u, "SURNAME"),
				"SEX", Json.str(u, "SEX"), "AGE", Json.str(u, "AGE"), "ADDRES", Json.str(u, "ADDRES"), "COIN",
				String.valueOf(coin(u)), "SIGN_TIME", now, "SIGN_DAYS", signDays(u), "SING_DATA", signed.toString(),
				"DATA_ISSING_15", last15, "REMAIN_LOTTERY", PointsChannel.remainLottery(server.store, u), "MAIL_ADDRES",
				mail.isEmpty() ? "" : Json.write(mail), "SIGN_GOLD", String.valueOf(PointsChannel.signGold(server.store, u)),
				"TODAY_GET_TOTAL", String.valueOf(todayTotal(u)), "SIGN_RULE", Json.str(rules, "SIGN_RULE"), "UPDATE_RULE",
				Json.str(rules, "UPDATE_RULE"), "PLAY_GAME_RULE", Json.str(rules, "PLAY_GAME_RULE"),
				"REGISTER_ACCOUNT_RULE", Json.str(rules, "REGISTER_ACCOUNT_RULE"), "LENJOY_RULE",
				Json.str(rules, "LENJOY_RULE"), "LENJOY_COUNT", lenjoy, "GIFT_COUNT", gifts, "AMIGO_U",
				Json.str(u, "AMIGO_U"), "FREE_CALL", Json.str(u, "FREE_CALL"), "FREE_CALL_TIME", Json.i(u, "FREE_CALL_TIME"),
				"FC_BUCKET", Json.str(u, "FC_BUCKET"), "STATUS", Json.i(u, "STATUS") };
		for (int i = 0; i < kv.length; i += 2) {
			r.put((String) kv[i], kv[i + 1]);
		}
		return r;
	}

	private String newKey() {
		return Long.toHexString(rnd.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime());
	}

	private Map<String, Object> loggedIn(Map<String, Object> u, String imei, String msg) {
		u.put("HAND_KEY", newKey());
		u.put("LAST_IMEI", imei);
		u.put("LAST_LOGIN", System.currentTimeMillis());
		return u(u, 0, msg);
	}

	private int fail(String key, int add) {
		int n = (fails.containsKey(key) ? fails.get(key) : 0) + add;
		fails.put(key, n);
		return n;
	}

	/** null when no image code is needed or the one sent is right (it is used up), else the 1118 reply. */
	private Map<String, Object> needCaptcha(Req r, String failKey, int limit) {
		if (fail(failKey, 0) < limit) {
			return null;
		}
		String id = r.str("AMIGO_VERIFY_ID");
		if (id.length() == 0) {
			return err(1118, "请输入图片验证码");
		}
		String answer = captchas.remove(id);
		return answer != null && answer.equalsIgnoreCase(r.str("AMIGO_VERIFY_CODE").trim()) ? null
				: err(1118, "图片验证码错误");
	}

	/** True when code is the live SMS code sent to phone for the purpose flag (and session, if one was given); it is used up. */
	private boolean smsOk(String phone, int flag, String code, String session) {
		String[] s = sms.get(phone + "/" + flag);
		if (s == null || Long.parseLong(s[2]) < System.currentTimeMillis() || !s[0].equals(code.trim())
				|| (session.length() > 0 && !s[1].equals(session))) {
			return false;
		}
		sms.remove(phone + "/" + flag);
		return true;
	}

	private static boolean isPhone(String p) {
		return p.matches("1\\d{10}");
	}

	// ---- requests ----

	private Map<String, Object> login(Req r) {
		String imei = r.str("LOGIN_IMEI");
		String userId = r.str("USER_ID");
		if (r.i("FLAG") != 0) {
			if (userId.length() == 0) {
				userId = imei;
			}
			Map<String, Object> u = user(userId);
			if (u == null) {
				u = Json.obj("ID", Store.nextId(users, "ID"), "FLAG", 1, "USER_ID", userId, "PASSWORD", "", "PHONE", "",
						"IMEI", imei, "COIN", 0, "STATUS", 0);
				users.add(u);
			}
			if (!Json.str(u, "PASSWORD").equals(r.str("PASSWORD"))) {
				return err(304, "请重新登录");
			}
			return loggedIn(u, imei, "登录成功");
		}
		Map<String, Object> u = user(userId);
		if (u == null) {
			return err(1102, "账号不存在");
		}
		if (r.str("PASSWORD").length() == 0) {
			return err(304, "请输入密码登录");
		}
		Map<String, Object> c = needCaptcha(r, "login/" + userId, 3);
		if (c != null) {
			return c;
		}
		if (!Json.str(u, "PASSWORD").equals(r.str("PASSWORD"))) {
			return err(fail("login/" + userId, 1) >= 3 ? 1118 : 1103, "密码错误");
		}
		fails.remove("login/" + userId);
		return loggedIn(u, imei, "登录成功");
	}

	private Map<String, Object> tokenLogin(Req r) {
		Map<String, Object> u = user(r.str("USERID"));
		if (u == null) {
			u = Store.find(users, "PHONE", r.str("TELNO"));
		}
		if (u == null || r.str("TOKEN").length() == 0 || !r.str("TOKEN").equals(Json.str(u, "HAND_KEY"))) {
			return err(304, "登录凭证已失效，请重新登录");
		}
		return loggedIn(u, r.str("LOGIN_IMEI"), "登录成功");
	}

	private Map<String, Object> register(Req r) {
		String phone = r.str("PHONE");
		if (!isPhone(phone) || r.str("PASSWORD").length() == 0) {
			return err(1104, "请填写正确的手机号和密码");
		}
		if (Store.find(users, "PHONE", phone) != null || user(phone) != null) {
			return err(1100, "该账号已被注册");
		}
		if (!smsOk(phone, 1, r.str("CODE"), r.str("AMIGO_SESSION"))) {
			return err(1101, "短信验证码错误或已过期");
		}
		Map<String, Object> u = Json.obj("ID", Store.nextId(users, "ID"), "FLAG", 0, "USER_ID", phone, "PASSWORD",
				r.str("PASSWORD"), "PHONE", phone, "IMEI", r.str("IMEI"), "COIN", 0, "STATUS", 0);
		users.add(u);
		addGold(u, 6, "注册账号", (int) Json.num(sec, "registerGold", 0));
		return loggedIn(u, r.str("IMEI"), "注册成功");
	}

	private Map<String, Object> verifyCode(Req r) {
		int flag = r.i("FLAG");
		String phone = r.str("PHONE");
		boolean find = flag == 2;
		Map<String, Object> res = find ? err(0, "") : Json.obj("RESULT_CODE", 0, "AMIGO_SESSION", "", "MSG", "");
		Map<String, Object> owner = Store.find(users, "PHONE", phone);
		int code = 0;
		String msg = "验证码已发送";
		if (!isPhone(phone)) {
			code = 1104;
			msg = "手机号格式不正确";
		} else if (find && (owner == null || Json.i(owner, "FLAG") != 0)) {
			code = 1102;
			msg = "该手机号未注册";
		} else if (!find && owner != null) {
			code = 1100;
			msg = flag == 1 ? "该账号已被注册" : "该手机号已被其他账号使用";
		} else if (r.has("TEL_NO")) {
			Map<String, Object> me = Store.find(users, "PHONE", r.str("TEL_NO"));
			if (me == null || !Json.str(me, "PASSWORD").equals(r.str("PASSWORD"))) {
				code = 1103;
				msg = "密码错误";
			}
		}
		if (code == 0 && !find) {
			Map<String, Object> c = needCaptcha(r, "sms/" + phone, 2);
			if (c != null) {
				c.put("AMIGO_SESSION", "");
				return c;
			}
		}
		res.put("RESULT_CODE", code);
		res.put("MSG", msg);
		if (code != 0) {
			return res;
		}
		fail("sms/" + phone, 1);
		String sent = String.format("%06d", rnd.nextInt(1000000));
		String session = newKey();
		sms.put(phone + "/" + flag, new String[] { sent, session, String.valueOf(System.currentTimeMillis() + 600000) });
		StandInServer.log("SMS code for " + phone + " (FLAG " + flag + "): " + sent);
		res.put(find ? "CODE" : "AMIGO_SESSION", find ? sent : session);
		return res;
	}

	private Map<String, Object> captcha() throws Exception {
		String id = newKey();
		String answer = String.format("%04d", rnd.nextInt(10000));
		captchas.put(id, answer);
		StandInServer.log("image code " + id + ": " + answer);
		return Json.obj("RESULT_CODE", 0, "MSG", "", "AMIGO_VERIFY_ID", id, "AMIGO_VERIFY_DATA",
				Base64.getEncoder().encodeToString(Images.captcha(answer, rnd)));
	}

	private Map<String, Object> checkPwd(Req r) {
		Map<String, Object> u = session(r);
		if (u == null) {
			return err(304, "登录已失效，请重新登录");
		}
		return Json.str(u, "PASSWORD").equals(r.str("PWD")) ? err(0, "密码正确") : err(1103, "密码错误");
	}

	private Map<String, Object> bindPhone(Req r) {
		Map<String, Object> u = session(r);
		if (u == null) {
			return err(304, "登录已失效，请重新登录");
		}
		String phone = r.str("ACCOUNT_DATA");
		Map<String, Object> owner = Store.find(users, "PHONE", phone);
		if (!isPhone(phone) || r.i("BOUND_FLAG") != 0) {
			return err(1104, "手机号格式不正确");
		}
		if (owner != null && owner != u || user(phone) != null && user(phone) != u) {
			return err(1100, "该手机号已被其他账号使用");
		}
		if (!smsOk(phone, 3, r.str("CODE"), r.str("AMIGO_SESSION"))) {
			return err(1101, "短信验证码错误或已过期");
		}
		u.put("PHONE", phone);
		if (Json.i(u, "FLAG") == 0) {
			u.put("USER_ID", phone);
		}
		return u(u, 0, "绑定成功");
	}

	private Map<String, Object> resetPassword(Req r) {
		Map<String, Object> u = user(r.str("USER_ID"));
		if (u == null || Json.i(u, "FLAG") != 0) {
			return err(1102, "账号不存在");
		}
		if (!smsOk(Json.str(u, "PHONE"), 2, r.str("CODE"), "")) {
			return err(1101, "短信验证码错误或已过期");
		}
		u.put("PASSWORD", r.str("NEWPASSWORD"));
		u.put("HAND_KEY", "");
		fails.remove("login/" + Json.str(u, "USER_ID"));
		return err(0, "密码重置成功");
	}

	private Map<String, Object> updatePassword(Req r) {
		Map<String, Object> u = session(r);
		if (u == null) {
			return err(304, "登录已失效，请重新登录");
		}
		String key = "pwd/" + Json.str(u, "USER_ID");
		Map<String, Object> c = needCaptcha(r, key, 3);
		if (c != null) {
			return c;
		}
		if (!Json.str(u, "PASSWORD").equals(r.str("OLDPASSWORD"))) {
			return err(fail(key, 1) >= 3 ? 1118 : 1103, "原密码错误");
		}
		fails.remove(key);
		u.put("PASSWORD", r.str("NEWPASSWORD"));
		return err(0, "密码修改成功");
	}

	private Map<String, Object> updateInfo(Req r) {
		Map<String, Object> u = session(r);
		if (u == null) {
			return err(304, "登录已失效，请重新登录");
		}
		String pic = r.str("PORTRAIT");
		if (pic.length() > 0) {
			String file = "portrait-" + Json.str(u, "ID") + "-" + System.currentTimeMillis() + ".jpg";
			server.store.putFile(file, Base64.getMimeDecoder().decode(pic));
			u.put("ICON_URL", "/files/" + file);
		}
		for (String k : new String[] { "SURNAME", "SEX", "AGE", "ADDRES" }) {
			if (r.str(k).length() > 0) {
				u.put(k, r.str(k));
			}
		}
		Map<String, Object> res = err(0, "修改成功");
		for (String k : new String[] { "SURNAME", "SEX", "AGE", "ADDRES" }) {
			res.put(k, Json.str(u, k));
		}
		res.put("ICON_URL", server.url(Json.str(u, "ICON_URL")));
		res.put("COIN", String.valueOf(coin(u)));
		res.put("TODAY_GET_TOTAL", String.valueOf(todayTotal(u)));
		return res;
	}

	private Map<String, Object> saveAddress(Req r) {
		Map<String, Object> u = session(r);
		if (u == null) {
			return Json.obj("RESULT_CODE", "304", "MSG", "登录已失效，请重新登录");
		}
		if (r.str("NAME").length() == 0 || r.str("DETAIL_ADDRESS").length() == 0 || r.str("CELL_PHONE").length() == 0) {
			return Json.obj("RESULT_CODE", "1104", "MSG", "请填写收货人、地址和手机号");
		}
		u.put("MAIL_ADDRES", Json.obj("NAME", r.str("NAME"), "PROVINCE", r.str("PROVINCE"), "CITY", r.str("CITY"),
				"ADDRESS", r.str("DETAIL_ADDRESS"), "POSTCODE", r.str("POST_CODE"), "PHONE", r.str("CELL_PHONE"),
				"CELLPHONE", r.str("PHONE")));
		return Json.obj("RESULT_CODE", "0", "MSG", "保存成功");
	}

	private Map<String, Object> rank(Req r) {
		List<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>(users);
		Collections.sort(sorted, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return coin(b) - coin(a);
			}
		});
		List<Object> rows = new ArrayList<Object>();
		String pos = "";
		for (int i = 0; i < sorted.size(); i++) {
			Map<String, Object> u = sorted.get(i);
			if (Json.str(u, "USER_ID").equals(r.str("USER_ID"))) {
				pos = String.valueOf(i + 1);
			}
			if (i < 20) {
				rows.add(Json.obj("RANK_LEVEL", String.valueOf(i + 1), "RANK_ICON",
						i < 3 ? server.url("/img/rank-" + (i + 1) + ".png") : "", "RANK_SURNAME", name(u), "RANK_GOLD",
						String.valueOf(coin(u))));
			}
		}
		return Json.obj("RESULT_CODE", 0, "MSG", "", "POSITION", pos, "RANK", rows);
	}

	private Map<String, Object> messages(Req r) {
		Map<String, Object> u = user(r.str("USER_ID"));
		if (u == null) {
			return err(1102, "账号不存在");
		}
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> m : Json.maps(sec, "messages")) {
			if (Json.str(m, "TO").equals(Json.str(u, "ID")) && !Json.bool(m, "DELIVERED")) {
				m.put("DELIVERED", true);
				Map<String, Object> o = Json.obj();
				for (String k : new String[] { "ID", "TYPE", "OP_USER", "USER_ICON", "TITLE", "COMMENT", "APP_ICON", "URL",
						"DATE", "LX_ID", "NUM", "COMMENT_ID" }) {
					o.put(k, k.endsWith("ICON") || k.equals("URL") ? server.url(Json.str(m, k)) : m.get(k));
				}
				out.add(o);
			}
		}
		return Json.obj("RESULT_CODE", 0, "MSG", "", "ARRAY", out);
	}
}
