package com.obtatec.aora.market.control;

import java.util.HashSet;
import java.util.Set;

/**
 * 本次运行中本机对乐享的赞和踩（按乐享id），每条只能赞或踩一次
 */
public class LenjoyPraiseCache {
	private static final Set<Integer> praised = new HashSet<Integer>();
	private static final Set<Integer> badPraised = new HashSet<Integer>();

	public static synchronized boolean checkIsCachePraise(int lenjoyId) {
		return praised.contains(lenjoyId);
	}

	public static synchronized boolean checkIsCacheBadPraise(int lenjoyId) {
		return badPraised.contains(lenjoyId);
	}

	public static boolean checkIsCacheBadPraise2(int lenjoyId) {
		return checkIsCacheBadPraise(lenjoyId);
	}

	public static synchronized void savePrise(int lenjoyId) {
		praised.add(lenjoyId);
	}

	public static synchronized void saveBadPrise(int lenjoyId) {
		badPraised.add(lenjoyId);
	}
}
