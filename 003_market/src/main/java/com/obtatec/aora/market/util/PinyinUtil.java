package com.obtatec.aora.market.util;

/**
 * 中文转拼音（用于按首字母分组），非汉字原样返回
 */
public class PinyinUtil {

	public static String cn2py(String s) {
		return HanziToPinyin.getPinYin(s);
	}
}
