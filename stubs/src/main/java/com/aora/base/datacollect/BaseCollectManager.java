// Stand-in for the maker's base library BaseCollectManager: keeps behaviour and net-timing records in memory.
package com.aora.base.datacollect;

import android.app.Activity;

import com.aora.base.util.DLog;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseCollectManager {
	private static final String TAG = "BaseCollectManager";
	private static final String DATACOLLECT_INFO = "DATACOLLECT_INFO";
	private static final int MAX_RECORDS = 500;
	private static final LinkedList<JSONObject> records = new LinkedList<JSONObject>();
	private static String uId = "";

	public static void setuId(String id) {
		uId = id == null ? "" : id;
	}

	/** One request timing: interface, start and duration in ms. */
	public static void addNetRecord(String tag, long start, long end) {
		try {
			JSONObject o = new JSONObject();
			o.put("kind", "net").put("tag", tag).put("start", start).put("cost", end - start);
			keep(o);
		} catch (JSONException e) {
			DLog.e(TAG, "addNetRecord#", e);
		}
	}

	/** One behaviour record: the info's fields (if any) plus key/value pairs. */
	public static void addRecord(DataCollectInfo info, String... keyValues) {
		try {
			JSONObject o = new JSONObject();
			o.put("kind", "action");
			if (info != null) {
				o.put("action", info.action).put("page", info.page).put("model", info.model)
						.put("position", info.position).put("type", info.type);
			}
			for (int i = 0; i + 1 < keyValues.length; i += 2) {
				o.put(keyValues[i], keyValues[i + 1]);
			}
			keep(o);
		} catch (JSONException e) {
			DLog.e(TAG, "addRecord#", e);
		}
	}

	private static void keep(JSONObject o) throws JSONException {
		o.put("uid", uId).put("time", System.currentTimeMillis());
		synchronized (records) {
			if (records.size() >= MAX_RECORDS) records.removeFirst();
			records.add(o);
		}
		DLog.d(TAG, o.toString());
	}

	/** A copy of the info the activity was started with, or an empty one. */
	public static DataCollectInfo getCollectInfo(Activity activity) {
		Object o = activity.getIntent() == null ? null : activity.getIntent().getSerializableExtra(DATACOLLECT_INFO);
		return o instanceof DataCollectInfo ? ((DataCollectInfo) o).clone() : new DataCollectInfo();
	}
}
