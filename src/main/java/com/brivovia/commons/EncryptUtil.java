/*
 * Hashes or Base64-encodes the UTF-8 bytes of a string. The three digest methods share one helper
 * that writes the digest as lowercase hex.
 */
package com.brivovia.commons;

import java.security.MessageDigest;
import java.util.Base64;

/**
 * 密码编码：摘要为小写十六进制，BASE64为可还原的编码；均按UTF-8字节计算
 */
public class EncryptUtil {

	public static String encodeMD5(String str) throws Exception {
		return digest("MD5", str);
	}

	public static String encodeSHA1(String str) throws Exception {
		return digest("SHA-1", str);
	}

	public static String encodeSHA256(String str) throws Exception {
		return digest("SHA-256", str);
	}

	public static String encodeBASE64(String str) throws Exception {
		return Base64.getEncoder().encodeToString(str.getBytes("UTF-8"));
	}

	private static String digest(String algorithm, String str) throws Exception {
		byte[] bytes = MessageDigest.getInstance(algorithm).digest(str.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// "%02x" pads each byte to two digits and writes negative bytes as their unsigned
			// value, so the 16 bytes of MD5 give 32 characters.
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
