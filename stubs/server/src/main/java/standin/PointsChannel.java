package standin;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server, points channel: sign-in, gold and exchange records, exchange items and flash
 * sales, the exchange, the lottery and its gifts, points for apps and shares.
 */
public class PointsChannel implements Channel {
	private final StandInServer server;
	private final AccountChannel acc;
	private final Map<String, Object> sec;
	private final long started = System.currentTimeMillis();

	public PointsChannel(StandInServer server, AccountChannel acc) {
		this.server = server;
		this.acc = acc;
		sec = server.store.section("points");
	}

	public Map<String, Object> handle(Req r) throws Exception {
		String t = r.tag;
		if (t.equals("ACCOUNT_SIGN_IN")) {
			return signIn(r);
		} else if (t.equals("POINTS_ACCOUNT_EXCHANGE_GET_ITEMS")) {
			return items(false);
		} else if (t.equals("SECKILL_GET_ITEMS")) {
			return items(true);
		} else if (t.equals("POINTS_ACCOUNT_EXCHANGE")) {
			Map<String, Object> item = Store.find(Json.maps(sec, "items"), "ITEM_ID", r.str("COMMODITY_ID"));
			return exchange(r, acc.session(r), item != null ? item : Store.find(Json.maps(sec, "seckill"), "ITEM_ID",
					r.str("COMMODITY_ID")));
		} else if (t.equals("POINT_ACCOUNT_EXCHANGE")) {
			Map<String, Object> res = exchange(r, acc.deviceUser(r.str("IMEI")), Store.find(Json.maps(sec, "items"), "TYPE",
					r.str("TYPE")));
			return Json.obj("RESULT_CODE", 0, "DATA", res.get("RESULT_CODE"), "CURSCORE", res.get("SCORE"), "STATUS",
					res.get("STATUS"));
		} else if (t.startsWith("GIONEE_ACCOUNT_LOTTERY")) {
			return oldLottery(r, device(r));
		} else if (t.equals("GET_EXCHANGE_RECORDS_INFO")) {
			return exchangeRecords(r);
		} else if (t.equals("GET_GOLD_RECORDS_INFO")) {
			return goldRecords(r);
		} else if (t.equals("POINTS_GET_SCORE_LIST")) {
			return deviceGold(r);
		} else if (t.equals("POINTS_EXCHANGE_LIST")) {
			return exchangeFeed(r);
		} else if (t.equals("GET_LOTTERY_INFO")) {
			return lotteryInfo(r);
		} else if (t.equals("SUBMIT_LOTTERY_INFO")) {
			return lotterySubmit(r);
		} else if (t.equals("SUBMIT_GIFT_INFO")) {
			return claimGift(r);
		} else if (t.equals("INSTALLED_ADD_POINTS") || t.equals("LAUNCH_ADD_POINTS") || t.equals("UPDATE_ADD_POINTS")) {
			return appPoints(r);
		} else if (t.equals("SUBGAME_SIM_NEW")) {
			return pointApps(r);
		} else if (t.equals("GET_LOCAL_GAMES")) {
			return localGames(r);
		} else if (t.equals("SHARE_ADD_POINTS")) {
			return share(r);
		} else if (t.equals("POINTS_GET_SCORE")) {
			Map<String, Object> u = device(r);
			return Json.obj("RESULT_CODE", 0, "SIGNIN", Json.map(u, "SIGNS").containsKey(today()) ? "1" : "0", "SCORE",
					String.valueOf(AccountChannel.coin(u)), "CONTINU_DAYS", String.valueOf(AccountChannel.signDays(u)));
		} else if (t.equals("POINT_SCROLL_DESCRIPTION")) {
			StringBuilder b = new StringBuilder();
			for (Object tip : Json.arr(sec, "tips")) {
				b.append(b.length() > 0 ? "||" : "").append(tip);
			}
			return Json.obj("RESULT_CODE", 0, "DATA", URLEncoder.encode(b.toString(), "UTF-8"));
		}
		return null;
	}

	static String today() {
		return Store.day(System.currentTimeMillis());
	}

	private Map<String, Object> device(Req r) {
		Map<String, Object> u = acc.deviceUser(r.str("IMEI"));
		return u != null ? u : Json.obj("ID", -1);
	}

	// ---- sign-in ----

	/** Coins of today's sign-in, or what a sign-in today would give. */
	public static int signGold(Store s, Map<String, Object> u) {
		Map<String, Object> signs = Json.map(u, "SIGNS");
		if (signs.containsKey(today())) {
			return Json.i(signs, today());
		}
		Map<String, Object> rule = Json.map(s.section("points"), "sign");
		int day = AccountChannel.signDays(u) + 1;
		return Json.i(rule, "BASE") + (day % Math.max(1, Json.i(rule, "STREAK_DAYS")) == 0 ? Json.i(rule, "STREAK_GOLD") : 0);
	}

	private Map<String, Object> signIn(Req r) {
		Map<String, Object> u = acc.session(r);
		Map<String, Object> res;
		if (u == null) {
			res = AccountChannel.err(304, "登录已失效，请重新登录");
		} else if (AccountChannel.frozen(u)) {
			res = AccountChannel.err(1105, "账号异常，无法签到");
		} else if (Json.map(u, "SIGNS").containsKey(today())) {
			res = AccountChannel.err(1106, "今天已经签到过了");
		} else {
			Map<String, Object> rule = Json.map(sec, "sign");
			int gold = signGold(server.store, u);
			int base = Json.i(rule, "BASE");
			Json.map(u, "SIGNS").put(today(), gold);
			acc.addGold(u, 0, "每日签到", base);
			if (gold > base) {
				acc.addGold(u, 1, "连续签到" + AccountChannel.signDays(u) + "天", gold - base);
			}
			int egg = acc.rnd.nextInt(100) < Json.i(rule, "EGG_PERCENT") ? 1 + acc.rnd.nextInt(Json.i(rule, "EGG_MAX")) : 0;
			if (egg > 0) {
				acc.addGold(u, 5, "签到彩蛋", egg);
			}
			res = acc.u(u, 0, "签到成功，获得" + gold + "金币");
			res.put("CAI_DAN", egg > 0 ? "恭喜你砸中彩蛋，额外获得" + egg + "金币！" : "");
			res.put("CAI_DAN_SCORE", egg);
			return res;
		}
		res.put("CAI_DAN", "");
		res.put("CAI_DAN_SCORE", 0);
		return res;
	}

	// ---- exchange ----

	private long time(Map<String, Object> item, String key) {
		return started + Json.num(item, key, 0) * 60000L;
	}

	/** 0 not started, 1 on sale, 2 ended, 3 sold out. */
	private int state(Map<String, Object> item) {
		long now = System.currentTimeMillis();
		if (item.containsKey("START_MIN") && now < time(item, "START_MIN")) {
			return 0;
		}
		if (item.containsKey("END_MIN") && now >= time(item, "END_MIN")) {
			return 2;
		}
		return Json.i(item, "STOCK") <= 0 ? 3 : 1;
	}

	private String unitPrice(Map<String, Object> item) {
		return Json.str(item, item.containsKey("SECKILL_PRICE") ? "SECKILL_PRICE" : "PRICE");
	}

	private Map<String, Object> items(boolean seckill) {
		List<Object> out = new ArrayList<Object>();
		long now = System.currentTimeMillis();
		for (Map<String, Object> it : Json.maps(sec, seckill ? "seckill" : "items")) {
			List<Object> pics = new ArrayList<Object>();
			for (Object p : Json.arr(it, "PICS")) {
				pics.add(server.url(p.toString()));
			}
			Map<String, Object> o = Json.obj("ITEM_ID", Json.str(it, "ITEM_ID"), "NAME", Json.str(it, "NAME"), "PRICE",
					Json.str(it, "PRICE"), "PRICE_UNIT", "金币", "ICON_URL", server.url(Json.str(it, "ICON_URL")), "DETAIL",
					Json.str(it, "DETAIL"), "TYPE", Json.i(it, "TYPE"), "HIDE", Json.bool(it, "HIDE"), "REMAIN_NUM",
					String.valueOf(Json.i(it, "STOCK")), "NUM_UNIT", Json.str(it, "NUM_UNIT"), "MARKET_PRICE",
					Json.str(it, "MARKET_PRICE"), "SECKILL_PRICE", unitPrice(it), "ITEM_STATE", state(it), "GELLERY_PICS",
					pics);
			if (it.containsKey("START_MIN")) {
				o.put("START_NOW_TIME", time(it, "START_MIN") - now);
				o.put("NOW_END_TIME", time(it, "END_MIN") - now);
				o.put("END_DATE", Store.date(time(it, "END_MIN")));
			}
			out.add(o);
		}
		return Json.obj("RESULT_CODE", "0", "MSG", "", "ARRAY", out);
	}

	/** The exchange by u of item; for the old IMEI-only TAG u is the device's user and item the first of the TYPE. */
	private Map<String, Object> exchange(Req r, Map<String, Object> u, Map<String, Object> item) {
		int type = r.i("TYPE");
		String fail = null;
		long amount = type == 1 ? r.num("QQB", 0) : type == 2 ? r.num("MONEY", 0) : type == 4 ? r.num("CALL_MIN", 0) : 1;
		if (u == null) {
			fail = "登录已失效，请重新登录";
		} else if (Json.i(u, "FLAG") != 0) {
			fail = "请先注册或登录手机账号";
		} else if (AccountChannel.frozen(u)) {
			fail = "账号异常，无法兑换";
		} else if (item == null || Json.i(item, "TYPE") != type || Json.bool(item, "HIDE")) {
			fail = "商品不存在";
		} else if (state(item) != 1) {
			fail = new String[] { "活动尚未开始", "", "活动已结束", "商品已兑完" }[state(item)];
		} else if (amount <= 0 || amount > Json.i(item, "STOCK")) {
			fail = "兑换数量不正确";
		} else if (type == 1 && !r.str("QQ").matches("\\d{5,12}") || type == 2 && !r.str("PHONE").matches("1\\d{10}")) {
			fail = type == 1 ? "请填写正确的QQ号" : "请填写正确的手机号";
		} else if (type == 3 && (r.str("NAME").length() == 0 || r.str("ADDRESS").length() == 0
				|| r.str("CELLPHONE").length() == 0)) {
			fail = "请填写完整的收货地址";
		}
		long cost = item == null ? 0 : amount * Long.parseLong(unitPrice(item));
		if (fail == null && cost > AccountChannel.coin(u)) {
			fail = "金币不足";
		}
		if (fail != null) {
			return Json.obj("RESULT_CODE", "1", "SCORE", u == null ? "0" : String.valueOf(AccountChannel.coin(u)),
					"STATUS", fail, "MSG", fail);
		}
		acc.addGold(u, 8, "兑换", (int) -cost);
		item.put("STOCK", Json.i(item, "STOCK") - (type == 3 ? 1 : amount));
		if (type == 4) {
			u.put("FREE_CALL_TIME", Json.i(u, "FREE_CALL_TIME") + (int) amount);
		}
		String what = type == 1 ? amount + "个Q币" : type == 2 ? amount + "元话费" : type == 4 ? amount + "分钟通话时长"
				: Json.str(item, "NAME");
		String to = type == 1 ? "QQ:" + r.str("QQ") : type == 2 ? "手机:" + r.str("PHONE") : type == 4
				? "手机:" + Json.str(u, "PHONE") : r.str("PROVINCE") + " " + r.str("CITY") + " " + r.str("ADDRESS") + " "
						+ r.str("NAME") + " " + r.str("CELLPHONE");
		List<Map<String, Object>> recs = Json.maps(sec, "exchangeRecords");
		recs.add(0, Json.obj("ID", Store.nextId(recs, "ID"), "USER", Json.num(u, "ID", 0), "TYPE", type, "AMOUNT", amount,
				"WHAT", what, "COINS", cost, "ADDRESS", to, "TIME", System.currentTimeMillis(), "NOTE",
				type == 3 ? "等待发货" : "已充值", "ICON_URL", Json.str(item, "ICON_URL")));
		return Json.obj("RESULT_CODE", "0", "SCORE", String.valueOf(AccountChannel.coin(u)), "STATUS",
				"兑换成功，消耗" + cost + "金币", "MSG", "");
	}

	private static List<Map<String, Object>> page(List<Map<String, Object>> l, Req r) {
		int start = Math.max(0, Math.min(r.i("INDEX_START"), l.size()));
		int size = (int) r.num("INDEX_SIZE", 20);
		return l.subList(start, Math.max(start, Math.min(l.size(), start + size)));
	}

	private List<Map<String, Object>> mine(String list, Map<String, Object> u) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : Json.maps(sec, list)) {
			if (u != null && Json.str(m, "USER").equals(Json.str(u, "ID"))) {
				out.add(m);
			}
		}
		return out;
	}

	private Map<String, Object> exchangeRecords(Req r) {
		Map<String, Object> u = acc.session(r);
		if (u == null) {
			return AccountChannel.err(304, "登录已失效，请重新登录");
		}
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> m : page(mine("exchangeRecords", u), r)) {
			out.add(Json.obj("EXCHANGE_TYPE", "兑换" + Json.str(m, "WHAT"), "USE_GOLD", Json.str(m, "COINS"), "ADDRESS",
					Json.str(m, "ADDRESS"), "DATE", Store.date(Json.num(m, "TIME", 0)), "NOTE_INFO", Json.str(m, "NOTE"),
					"ICON_URL", server.url(Json.str(m, "ICON_URL"))));
		}
		return Json.obj("RESULT_CODE", 0, "MSG", "", "ARRAY", out);
	}

	private Map<String, Object> goldRecords(Req r) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> g : page(mine("goldRecords", acc.user(r.str("USER_ID"))), r)) {
			out.add(Json.obj("TYPE", Json.str(g, "TASK"), "NUMBER", Json.str(g, "COINS"), "DATE",
					Store.date(Json.num(g, "TIME", 0))));
		}
		return Json.obj("RESULT_CODE", 0, "MSG", "", "ARRAY", out);
	}

	private Map<String, Object> deviceGold(Req r) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> g : mine("goldRecords", device(r))) {
			// this list reports only the kinds the client names (0 sign-in, 1 streak, 2 download); GET_GOLD_RECORDS_INFO has all
			int k = Json.i(g, "KIND");
			if (k <= 2) {
				out.add(Json.list(Json.num(g, "ID", 0), Store.date(Json.num(g, "TIME", 0)), k, Json.i(g, "COINS")));
			}
		}
		return Json.obj("RESULT_CODE", 0, "ARRAY", out);
	}

	private Map<String, Object> exchangeFeed(Req r) {
		List<Object> out = new ArrayList<Object>();
		Map<String, Object> u = device(r);
		for (Map<String, Object> m : mine("exchangeRecords", u)) {
			if ((Json.i(m, "TYPE") == 1 || Json.i(m, "TYPE") == 2) && out.size() < 20) {
				out.add(Json.list(Json.num(m, "ID", 0), AccountChannel.name(u), Json.num(m, "AMOUNT", 0), Json.i(m, "TYPE")));
			}
		}
		return Json.obj("RESULT_CODE", 0, "ARRAY", out);
	}

	// ---- lottery ----

	/** The user's lottery state of today: USED spins, PENDING prize drawn for the next spin, WON gift IDs not yet claimed. */
	private static Map<String, Object> lot(Map<String, Object> u) {
		Map<String, Object> l = Json.map(u, "LOTTERY");
		if (!today().equals(Json.str(l, "DAY"))) {
			l.put("DAY", today());
			l.put("USED", 0);
		}
		return l;
	}

	public static int remainLottery(Store s, Map<String, Object> u) {
		return Math.max(0, Json.i(Json.map(s.section("points"), "lottery"), "DAILY") - Json.i(lot(u), "USED"));
	}

	private Map<String, Object> lotteryState(Map<String, Object> u, Map<String, Object> res) {
		Map<String, Object> cfg = Json.map(sec, "lottery");
		boolean free = Json.i(lot(u), "USED") == 0;
		boolean can = !AccountChannel.frozen(u) && remainLottery(server.store, u) > 0
				&& (free || AccountChannel.coin(u) >= Json.i(cfg, "COST"));
		res.put("CUR_GOLDS", AccountChannel.coin(u));
		res.put("CUR_LOTTERY_TIME", remainLottery(server.store, u));
		res.put("USE_GOLDS", Json.i(cfg, "COST"));
		res.put("ONE_FREE_CHANGE", free ? 0 : 1);
		res.put("STATUS", can ? 0 : 1);
		return res;
	}

	private Map<String, Object> gift(String id) {
		return Store.find(Json.maps(sec, "gifts"), "ID", id);
	}

	/** A prize value drawn by the weights of points.lottery.VALUES (-1, a gift, only when gifts is true). */
	private int draw(boolean gifts) {
		List<Map<String, Object>> values = Json.maps(Json.map(sec, "lottery"), "VALUES");
		int total = 0;
		for (Map<String, Object> v : values) {
			total += Json.i(v, "V") == -1 && !gifts ? 0 : Json.i(v, "W");
		}
		int pick = acc.rnd.nextInt(total);
		for (Map<String, Object> v : values) {
			pick -= Json.i(v, "V") == -1 && !gifts ? 0 : Json.i(v, "W");
			if (pick < 0) {
				return Json.i(v, "V");
			}
		}
		return 0;
	}

	/** The old IMEI-only lottery: list, coins and chances, a draw, and the report of that draw. */
	private Map<String, Object> oldLottery(Req r, Map<String, Object> u) {
		Map<String, Object> cfg = Json.map(sec, "lottery");
		Map<String, Object> l = lot(u);
		int cost = Json.i(l, "USED") == 0 ? 0 : Json.i(cfg, "COST");
		if (r.tag.endsWith("_LIST")) {
			List<Object> images = new ArrayList<Object>();
			for (Map<String, Object> v : Json.maps(cfg, "VALUES")) {
				images.add(Json.list(images.size(), Json.i(v, "V"), Json.i(v, "V") > 0 ? Json.i(v, "V") + "金币"
						: Json.i(v, "V") == 0 ? "谢谢参与" : "礼包"));
			}
			return Json.obj("RESULT_CODE", 0, "DATA", "每天可抽奖" + Json.i(cfg, "DAILY") + "次||首次免费，之后每次消耗"
					+ Json.i(cfg, "COST") + "金币", "IMAGES", images);
		} else if (r.tag.endsWith("_STATUS")) {
			return Json.obj("RESULT_CODE", 0, "SCORE", AccountChannel.coin(u), "DATA", remainLottery(server.store, u));
		} else if (r.tag.endsWith("_ADDSCORE")) {
			boolean ok = l.get("OLD_PENDING") != null && r.i("ADDSCORE") == Json.i(l, "OLD_PENDING")
					&& remainLottery(server.store, u) > 0 && AccountChannel.coin(u) >= cost;
			if (ok) {
				l.put("USED", Json.i(l, "USED") + 1);
				acc.addGold(u, 4, "", -cost);
				acc.addGold(u, 4, "每日抽奖", r.i("ADDSCORE"));
			}
			l.put("OLD_PENDING", null);
			return AccountChannel.err(ok ? 0 : 1104, ok ? "" : "抽奖结果有误");
		}
		l.put("OLD_PENDING", draw(false));
		return Json.obj("RESULT_CODE", 0, "DATA", Json.i(l, "OLD_PENDING"), "USESCORE", cost);
	}

	private Map<String, Object> lotteryInfo(Req r) {
		Map<String, Object> u = acc.user(r.str("USER_ID"));
		if (u == null) {
			return AccountChannel.err(1102, "账号不存在");
		}
		Map<String, Object> l = lot(u);
		Map<String, Object> cfg = Json.map(sec, "lottery");
		if (l.get("PENDING") == null) {
			List<Map<String, Object>> gifts = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> g : Json.maps(sec, "gifts")) {
				if (!Json.arr(g, "CODES").isEmpty() && !Json.str(g, "ID").equals(r.str("LAST_GIFT_ID"))) {
					gifts.add(g);
				}
			}
			l.put("PENDING", draw(!gifts.isEmpty()));
			l.put("GIFT", Json.i(l, "PENDING") == -1 ? Json.str(gifts.get(acc.rnd.nextInt(gifts.size())), "ID") : "");
		}
		List<Object> values = new ArrayList<Object>();
		for (Map<String, Object> v : Json.maps(cfg, "VALUES")) {
			values.add(Json.str(v, "V"));
		}
		Map<String, Object> res = Json.obj("RESULT_CODE", 0, "MSG", "", "LOTTERY_GOLDS", Json.i(l, "PENDING"),
				"LOTTERY_VALUES", values);
		if (Json.i(l, "PENDING") == -1) {
			res.put("LOSE_GOLD_GIFT_INFO", Json.obj("GIFT_NAME", Json.str(gift(Json.str(l, "GIFT")), "NAME"), "GIFT_ID",
					Json.i(l, "GIFT")));
		}
		return lotteryState(u, res);
	}

	private Map<String, Object> lotterySubmit(Req r) {
		Map<String, Object> u = acc.session(r);
		if (u == null) {
			return AccountChannel.err(304, "登录已失效，请重新登录");
		}
		Map<String, Object> l = lot(u);
		Map<String, Object> res = AccountChannel.err(0, "");
		if (l.get("PENDING") == null || lotteryState(u, res).get("STATUS").equals(1)) {
			return lotteryState(u, res);
		}
		int win = Json.i(l, "PENDING");
		l.put("PENDING", null);
		if (r.i("WIN_GOLDS") != win) {
			StandInServer.log("lottery: reported " + r.str("WIN_GOLDS") + " but drew " + win + " for " + Json.str(u, "USER_ID"));
			res.put("MSG", "抽奖结果有误");
			return lotteryState(u, res);
		}
		int cost = Json.i(l, "USED") == 0 ? 0 : Json.i(Json.map(sec, "lottery"), "COST");
		l.put("USED", Json.i(l, "USED") + 1);
		acc.addGold(u, 4, "", -cost);
		acc.addGold(u, 4, "每日抽奖", Math.max(0, win));
		if (win == -1) {
			Json.arr(l, "WON").add(Json.str(l, "GIFT"));
		}
		return lotteryState(u, res);
	}

	private Map<String, Object> claimGift(Req r) {
		Map<String, Object> u = acc.user(r.str("USER_ID"));
		Map<String, Object> g = gift(r.str("GIFT_ID"));
		Map<String, Object> res = Json.obj("RESULT_CODE", 0, "RESULT_FLAG", "1", "MSG", "没有可领取的礼包", "ITEM_CODE", "");
		if (u == null || g == null || !Json.arr(lot(u), "WON").remove(r.str("GIFT_ID"))) {
			return res;
		}
		List<Object> codes = Json.arr(g, "CODES");
		if (codes.isEmpty()) {
			res.put("RESULT_FLAG", "-1");
			res.put("MSG", "礼包已领完");
			return res;
		}
		String code = codes.remove(0).toString();
		Json.map(g, "OWNERS").put(code, Json.str(u, "ID"));
		res.put("RESULT_FLAG", "0");
		res.put("MSG", "领取成功");
		res.put("ITEM_CODE", code);
		return res;
	}

	// ---- points for apps and shares ----

	private Map<String, Object> appPoints(Req r) {
		Map<String, Object> u = acc.session(r);
		if (u == null) {
			return AccountChannel.err(304, "登录已失效，请重新登录");
		}
		Map<String, Object> app = Apps.byId(server.store, r.str("SOFT_ID"));
		String key = r.tag + "/" + r.str("SOFT_ID");
		if (app == null || Json.i(app, "INTEGRAL") <= 0) {
			return AccountChannel.err(1104, "该应用没有金币奖励");
		}
		if (Json.arr(u, "AWARDED").contains(key)) {
			return AccountChannel.err(1107, "已经领取过该应用的金币");
		}
		Json.arr(u, "AWARDED").add(key);
		boolean play = r.tag.startsWith("LAUNCH");
		acc.addGold(u, play ? 3 : 2, (play ? "试玩" : r.tag.startsWith("UPDATE") ? "更新" : "下载") + Json.str(app, "NAME"),
				Json.i(app, "INTEGRAL"));
		return acc.u(u, 0, "恭喜获得" + Json.i(app, "INTEGRAL") + "金币");
	}

	private Map<String, Object> pointApps(Req r) {
		Map<String, Object> u = acc.user(r.str("USER_ID"));
		List<Map<String, Object>> apps = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : Apps.all(server.store)) {
			if (Json.i(a, "INTEGRAL") > 0) {
				apps.add(a);
			}
		}
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> a : page(apps, r)) {
			Map<String, Object> k = Apps.k(server, a);
			k.put("IS_INSTALLED", u != null && Json.arr(u, "AWARDED").contains("INSTALLED_ADD_POINTS/" + Json.str(a, "ID")) ? 1 : 0);
			out.add(k);
		}
		return Json.obj("RESULT_CODE", 0, "MSG", "", "ARRAY", out);
	}

	private Map<String, Object> localGames(Req r) {
		List<Object> out = new ArrayList<Object>();
		Object pkgs = r.get("PACKAGES");
		for (Map<String, Object> a : Apps.all(server.store)) {
			if (Json.bool(a, "IS_GAME") && pkgs instanceof List && ((List<?>) pkgs).contains(Json.str(a, "PACKAGE_NAME"))) {
				out.add(Apps.k(server, a));
			}
		}
		return Json.obj("RESULT_CODE", 0, "MSG", "", "ARRAY", out);
	}

	/** SHARE_ADD_POINTS reuses fields: ID = device code, FLAG = where shared, IMEI = package, SOFT_ID = app, else HAND_KEY = page. */
	private Map<String, Object> share(Req r) {
		Map<String, Object> u = acc.deviceUser(r.str("ID"));
		Map<String, Object> app = Apps.byId(server.store, r.str("SOFT_ID"));
		String what = app != null ? r.str("SOFT_ID") : r.str("HAND_KEY");
		String key = "SHARE/" + what + "/" + r.str("FLAG");
		if (u == null || what.length() == 0) {
			return Json.obj("RESULT_CODE", "1102", "MSG", "分享成功");
		}
		if (Json.arr(u, "AWARDED").contains(key)) {
			return Json.obj("RESULT_CODE", "1107", "MSG", "分享成功，已获得过该分享奖励");
		}
		Json.arr(u, "AWARDED").add(key);
		int gold = Json.i(sec, "shareGold");
		acc.addGold(u, 7, app != null ? "分享" + Json.str(app, "NAME") : "分享页面", gold);
		return Json.obj("RESULT_CODE", "0", "MSG", "分享成功，获得" + gold + "金币", "COIN", String.valueOf(AccountChannel.coin(u)));
	}
}
