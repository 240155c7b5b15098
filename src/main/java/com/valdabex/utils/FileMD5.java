/*
 * Streams a file through MD5 in 8 KB chunks and returns the 16-byte digest as 32 lowercase hex
 * characters.
 */
package com.valdabex.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件MD5，32位小写十六进制
 */
public class FileMD5 {

	public static String getFileMD5String(String path) throws IOException {
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// Wrapping the error means callers handle only one checked exception type.
			throw new IOException(e);
		}
		InputStream in = new FileInputStream(path);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				md5.update(buffer, 0, len);
			}
		} finally {
			// The file is closed even when a read fails.
			in.close();
		}
		return DataConverter.bytesToHexString(md5.digest()).toLowerCase();
	}
}
