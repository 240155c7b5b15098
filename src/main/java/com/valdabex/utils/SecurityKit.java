/*
 * Encrypts bytes with RSA PKCS#1 v1.5 padding under the public key of an X.509 certificate read
 * from a stream.
 */
package com.valdabex.utils;

import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.crypto.Cipher;

/**
 * RSA公钥加密，公钥取自X.509证书（assets cer/pubkey.cer）
 */
public class SecurityKit {

	public byte[] encryptByPublicKey(byte[] data, InputStream cerIn) throws Exception {
		// The stream is read but not closed here; the caller owns it.
		Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(cerIn);
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, cert.getPublicKey());
		// PKCS#1 padding limits data to the key size in bytes minus 11, for example 117 bytes for
		// a 1024-bit key.
		return cipher.doFinal(data);
	}
}
