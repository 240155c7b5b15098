/*
 * Loads a key store of the given type from a file path with the password, and closes the file
 * whether loading succeeds or throws.
 */
package com.valdabex.utils;

import java.io.FileInputStream;
import java.security.KeyStore;

/**
 * 从文件加载密钥库
 */
public class ExCertificateUtil {

	public static KeyStore getKeyStore(String keyStorePath, String type, String password) throws Exception {
		KeyStore keyStore = KeyStore.getInstance(type);
		FileInputStream in = new FileInputStream(keyStorePath);
		try {
			keyStore.load(in, password.toCharArray());
		} finally {
			in.close();
		}
		return keyStore;
	}
}
