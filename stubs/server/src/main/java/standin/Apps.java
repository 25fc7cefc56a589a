package standin;

import java.util.List;
import java.util.Map;

/**
 * Stand-in server: the app catalogue, store section "market", list "apps". Each app is kept under
 * the reply key names (ID, NAME, PACKAGE_NAME, VERSION_NAME, VERSION_CODE, ICON_URL, APK_URL, DEVELOPER,
 * SIZE, DOWNLOAD_COUNT, STAR, INTRO, PRAISE_COUNT, INTEGRAL) plus IS_GAME, SCREENSHOTS [paths] and PRAISED_BY [user IDs].
 */
public class Apps {
	public static List<Map<String, Object>> all(Store s) {
		return s.list("market", "apps");
	}

	public static Map<String, Object> byId(Store s, String id) {
		return Store.find(all(s), "ID", id);
	}

	public static Map<String, Object> byPackage(Store s, String pkg) {
		return Store.find(all(s), "PACKAGE_NAME", pkg);
	}

	/** The keyed app object (K) of the catalogue lists. */
	public static Map<String, Object> k(StandInServer srv, Map<String, Object> a) {
		Map<String, Object> o = sa(srv, a);
		o.put("STAR", Json.i(a, "STAR"));
		o.put("IS_OFFICIAL", "1");
		o.put("PRAISE_COUNT", String.valueOf(praises(a)));
		o.put("INTRO", Json.str(a, "INTRO"));
		o.put("INTEGRAL", Json.i(a, "INTEGRAL"));
		return o;
	}

	/** The shared-app object (SA) of the lenjoy replies. */
	public static Map<String, Object> sa(StandInServer srv, Map<String, Object> a) {
		return Json.obj("ID", Json.str(a, "ID"), "NAME", Json.str(a, "NAME"), "PACKAGE_NAME", Json.str(a, "PACKAGE_NAME"),
				"DEVELOPER", Json.str(a, "DEVELOPER"), "ICON_URL", srv.url(Json.str(a, "ICON_URL")), "APK_URL",
				srv.url(Json.str(a, "APK_URL")), "VERSION_NAME", Json.str(a, "VERSION_NAME"), "VERSION_CODE",
				Json.i(a, "VERSION_CODE"), "DOWNLOAD_COUNT", String.valueOf(Json.num(a, "DOWNLOAD_COUNT", 0)), "SIZE",
				Json.num(a, "SIZE", 0));
	}

	public static int praises(Map<String, Object> a) {
		return Json.i(a, "PRAISE_COUNT") + Json.arr(a, "PRAISED_BY").size();
	}
}
