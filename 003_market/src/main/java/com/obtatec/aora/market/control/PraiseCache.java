package com.obtatec.aora.market.control;

import java.util.HashSet;
import java.util.Set;

/**
 * 本次运行中本机点赞过的应用（按包名），服务器计数尚未包含这些赞
 */
public class PraiseCache {
	private static final Set<String> praised = new HashSet<String>();

	public static synchronized boolean checkIsCachePraise(String packageName) {
		return praised.contains(packageName);
	}

	public static synchronized void savePrise(String packageName) {
		praised.add(packageName);
	}
}
