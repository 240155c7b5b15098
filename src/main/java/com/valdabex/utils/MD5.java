/*
 * Hashes a string's UTF-8 bytes with MD5 into 32 lowercase hex characters, and rethrows any
 * failure, including a null string, as unchecked.
 */
package com.valdabex.utils;

import java.security.MessageDigest;

/**
 * 字符串MD5（UTF-8字节），32位小写十六进制
 */
public class MD5 {

	public static String getMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			return DataConverter.bytesToHexString(digest).toLowerCase();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
