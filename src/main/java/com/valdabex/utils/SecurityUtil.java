/*
 * Encrypts and decrypts with two-key triple DES in ECB mode without padding, through static
 * methods that share one helper.
 */
package com.valdabex.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES加解密：16字节密钥（K1K2，按K1K2K1展开），ECB，不填充（调用方补齐到8字节倍数）
 */
public class SecurityUtil {

	private static SecurityUtil instance;

	public static synchronized SecurityUtil getInstance() {
		if (instance == null) {
			instance = new SecurityUtil();
		}
		return instance;
	}

	public static byte[] encrypt3Des(byte[] key, byte[] data) throws Exception {
		return des3(Cipher.ENCRYPT_MODE, key, data);
	}

	public static byte[] decrypt3Des(byte[] key, byte[] data) throws Exception {
		return des3(Cipher.DECRYPT_MODE, key, data);
	}

	private static byte[] des3(int mode, byte[] key, byte[] data) throws Exception {
		byte[] key24 = new byte[24];
		// Bytes 0-15 become K1K2, and bytes 0-7 are copied again as K3 = K1. The key must
		// therefore hold at least 16 bytes.
		System.arraycopy(key, 0, key24, 0, 16);
		System.arraycopy(key, 0, key24, 16, 8);
		Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
		cipher.init(mode, new SecretKeySpec(key24, "DESede"));
		// With no padding, data whose length is not a multiple of 8 makes doFinal throw.
		return cipher.doFinal(data);
	}
}
