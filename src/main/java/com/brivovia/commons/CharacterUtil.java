/*
 * Re-encodes strings by turning them into bytes in one charset and reading those bytes back in
 * another; the three methods share no state.
 */
package com.brivovia.commons;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 字符编码转换
 */
public class CharacterUtil {

	/**
	 * GBK字节按ISO-8859-1解释，使中文能放入响应头(如下载文件名)
	 */
	public static String GB2ISO(String str) throws Exception {
		// A two-character Chinese name gives four GBK bytes, so the result has four ISO-8859-1
		// characters, one per byte.
		return new String(str.getBytes("GBK"), "ISO-8859-1");
	}

	/**
	 * 把容器按ISO-8859-1读出的参数重新按UTF-8解码
	 */
	public static String ISO2UTF8(String str) throws UnsupportedEncodingException {
		return new String(str.getBytes("ISO-8859-1"), "UTF-8");
	}

	/**
	 * 按UTF-8进行URL编码，用作URL的参数值
	 */
	public static String toUtf8String(String str) throws Exception {
		return URLEncoder.encode(str, "UTF-8");
	}
}
