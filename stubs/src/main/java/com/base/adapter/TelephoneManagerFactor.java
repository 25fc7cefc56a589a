// Stand-in for the maker's older base library TelephoneManagerFactor: phone identity that never throws.
package com.base.adapter;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.base.log.BaseLog;

public class TelephoneManagerFactor {
	private static TelephoneManagerFactor instance;
	private final Context context;

	private TelephoneManagerFactor(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized TelephoneManagerFactor getInstance(Context context) {
		if (instance == null) instance = new TelephoneManagerFactor(context);
		return instance;
	}

	public Telephone create() {
		return new Telephone((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
	}

	/** The SIM and device ids; null when unknown or not permitted. */
	public static class Telephone {
		private final TelephonyManager tm;

		Telephone(TelephonyManager tm) {
			this.tm = tm;
		}

		public String getSubscriberId() {
			try {
				return tm.getSubscriberId();
			} catch (Exception e) {
				BaseLog.e("Telephone", "getSubscriberId#", e);
				return null;
			}
		}

		public String getDeviceId() {
			try {
				return tm.getDeviceId();
			} catch (Exception e) {
				BaseLog.e("Telephone", "getDeviceId#", e);
				return null;
			}
		}
	}
}
