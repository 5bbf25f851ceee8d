package com.brivovia.commons;

/**
 * 字符串判断
 */
public class StringUtil {

	/**
	 * 是否为Integer.parseInt可解析的整数，null为false
	 */
	public static boolean isInteger(String str) {
		try {
			// A leading sign is accepted. Spaces, decimals and values outside the int range, such
			// as "2147483648", give false.
			Integer.parseInt(str);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
