/*
 * Static helpers for fixed-width message fields: string padding, big-endian integer bytes, a
 * 2-byte length prefix and uppercase hex.
 */
package com.valdabex.utils;

/**
 * 报文字段转换：定长填充、数值与字节、长度头、十六进制
 */
public class DataConverter {

	/**
	 * 右补空格到指定长度（按字符计）
	 */
	public static String addSpaceRight(String str, int length) {
		// Padding "abc" to 5 gives "abc  ". Longer strings come back unchanged rather than cut,
		// and a null str throws.
		StringBuilder sb = new StringBuilder(str);
		while (sb.length() < length) {
			sb.append(' ');
		}
		return sb.toString();
	}

	/**
	 * 左补0到指定长度
	 */
	public static String addZeroLeft(String str, int length) {
		StringBuilder sb = new StringBuilder(str);
		while (sb.length() < length) {
			sb.insert(0, '0');
		}
		return sb.toString();
	}

	/**
	 * 数值转为length个字节，高位在前
	 */
	public static byte[] numberToByte(int number, int length) {
		// Bytes that do not fit are dropped: 0x12345 with length 2 gives {0x23, 0x45}.
		byte[] b = new byte[length];
		for (int i = length - 1; i >= 0; i--) {
			b[i] = (byte) number;
			number >>= 8;
		}
		return b;
	}

	/**
	 * 报文前加2字节长度头（高位在前），值为报文的字节数
	 */
	public static byte[] addLength(byte[] data) {
		byte[] result = new byte[data.length + 2];
		// A 300-byte body gets the header 0x01 0x2C. Only lengths up to 65535 fit, and higher bits
		// are dropped.
		System.arraycopy(numberToByte(data.length, 2), 0, result, 0, 2);
		System.arraycopy(data, 0, result, 2, data.length);
		return result;
	}

	/**
	 * 2字节（高位在前）转为无符号整数
	 */
	public static int bytesToIntWhereByteLengthEquals2(byte[] b) {
		// Only b[0] and b[1] are read; {0xFF, 0xFF} gives 65535, not -1.
		return ((b[0] & 0xFF) << 8) | (b[1] & 0xFF);
	}

	/**
	 * 字节转大写十六进制字符串
	 */
	public static String bytesToHexString(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			// The mask keeps negative bytes positive, so (byte) -1 prints as FF.
			sb.append(String.format("%02X", b[i] & 0xFF));
		}
		return sb.toString();
	}
}
