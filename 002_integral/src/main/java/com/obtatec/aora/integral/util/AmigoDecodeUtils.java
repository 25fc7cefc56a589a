package com.obtatec.aora.integral.util;

import java.security.MessageDigest;

/**
 * 账号接口用到的编码：密码的SHA-1、加密的IMEI、错误码对应的输入框
 */
public class AmigoDecodeUtils {

	/** 密码的SHA-1（UTF-8，小写十六进制） */
	public static String getAmigoPassWordSha1Hex(String pwd) {
		try {
			byte[] b = MessageDigest.getInstance("SHA-1").digest(pwd.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < b.length; i++) {
				sb.append(Integer.toHexString((b[i] & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** 加密的IMEI（与请求数据同一3DES） */
	public static String get(String imei) throws Exception {
		return DES.desEncrypt(imei == null ? "" : imei);
	}

	/**
	 * 服务器错误码对应的输入框：1 手机号，2 密码，3 验证码，0 其他（提示）
	 */
	public static int parseResultCode(int code) {
		switch (code) {
		case 1100: // 该账号已被注册
		case 1102: // 账号不存在
		case 1104: // 手机号格式不正确
			return 1;
		case 1103: // 密码错误
			return 2;
		case 1101: // 短信验证码错误或已过期
			return 3;
		default:
			return 0;
		}
	}
}
