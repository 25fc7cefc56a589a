// Stand-in for the maker's base library StringUtil: counts and sizes as shown to the user.
package com.aora.base.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class StringUtil {
	/** 12345 -> "1.2万", 300000000 -> "3亿"; below 10000 or unparsable: unchanged. */
	public static String getDownloadNumber(String count) {
		long n;
		try {
			n = Long.parseLong(count.trim());
		} catch (Exception e) {
			return count;
		}
		if (n >= 100000000L) return tenths(n, 100000000L) + "亿";
		if (n >= 10000L) return tenths(n, 10000L) + "万";
		return count;
	}

	private static String tenths(long n, long unit) {
		long t = n / (unit / 10);
		return t % 10 == 0 ? String.valueOf(t / 10) : (t / 10) + "." + (t % 10);
	}

	/** Bytes as "512B", "3.25K", "12.5M", "1.02G" (at most two decimals). */
	public static String getFormatSize(long bytes) {
		String[] units = { "B", "K", "M", "G" };
		double v = bytes;
		int i = 0;
		while (v >= 1024 && i < units.length - 1) {
			v /= 1024;
			i++;
		}
		BigDecimal d = new BigDecimal(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
		return d.toPlainString() + units[i];
	}
}
