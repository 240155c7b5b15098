/*
 * Trust manager for HTTPS that ties servers to a root certificate file and an expected common
 * name. The constructor builds the platform's default X509TrustManager from the given keystore,
 * and client checks and accepted issuers are passed to it unchanged. Server checks do not use it:
 * each call reads the root certificate from certifacatePath, verifies the first certificate in the
 * chain against that root's public key, and requires the subject CN to equal cn. Every failure
 * inside that check comes out as one CertificateException.
 */
package com.valdabex.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class EasyX509TrustManager implements X509TrustManager {

	private X509TrustManager standardTrustManager = null;
	private final String TAG = "EasyX509TrustManager";

	private String certifacatePath;
	private String cn;

	public EasyX509TrustManager(KeyStore keystore, String cerPath, String cn)
			throws NoSuchAlgorithmException, KeyStoreException {
		super();
		this.certifacatePath = cerPath;
		this.cn = cn;
		TrustManagerFactory factory = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null keystore makes the factory fall back to the platform's default trust store.
		factory.init(keystore);
		TrustManager[] trustmanagers = factory.getTrustManagers();
		if (trustmanagers.length == 0) {
			throw new NoSuchAlgorithmException("no trust manager found");
		}
		// The first entry is kept and cast, so it must be an X509TrustManager.
		this.standardTrustManager = (X509TrustManager) trustmanagers[0];
	}

	/**
	 * @see javax.net.ssl.X509TrustManager#checkClientTrusted(java.security.cert.X509Certificate[],
	 *      String authType)
	 */
	@Override
	public void checkClientTrusted(X509Certificate[] certificates,
			String authType) throws CertificateException {
		standardTrustManager.checkClientTrusted(certificates, authType);
	}

	/**
	 * @see javax.net.ssl.X509TrustManager#checkServerTrusted(java.security.cert.X509Certificate[],
	 *      String authType)
	 */
	@Override
	public void checkServerTrusted(X509Certificate[] certificates,
			String authType) throws CertificateException {
		if (certificates == null || certificates.length == 0) {
			throw new CertificateException("server certificates empty..");
		}
		X509Certificate certificate = certificates[0];
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			Certificate rootCer;
			// The file is opened and closed on every server check, so replacing it takes effect
			// without rebuilding this object.
			try (FileInputStream cerIns = new FileInputStream(new File(
					certifacatePath))) {
				rootCer = cf.generateCertificate(cerIns);
			}
			// Throws unless the leaf certificate was signed with the key matching the root's
			// public key.
			certificate.verify(rootCer.getPublicKey());

			String subject = certificate.getSubjectDN().getName();
			String cnReal = getCnField(subject);
			// A null or empty configured cn rejects every server.
			if (cn == null || cn.equals("") || cnReal == null
					|| cnReal.equals("")) {
				throw new CertificateException("cn field null");
			}
			if (!cnReal.equals(cn)) {
				throw new CertificateException("certifacate cn info error");
			}

		} catch (Exception e) {
			Log.e(TAG, "verify server certificate error", e);
			// The specific cause goes only to the log; callers see this one generic message.
			throw new CertificateException("certicicate server fail");
		}

	}

	/**
	 * Splits the subject on commas, then each part on '='. For "CN=host,O=Org" it returns "host".
	 * A part with a leading space, such as " CN=x", does not match, and a subject with no CN part
	 * gives null.
	 */
	private String getCnField(String subject) {
		try {
			String[] tmps = subject.split(",");
			for (int i = 0; i < tmps.length; i++) {
				String[] tt = tmps[i].split("=");
				if (tt[0].equals("CN")) {
					return tmps[i].split("=")[1];
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "find cn filed error", e);
			return null;
		}
		return null;
	}

	/**
	 * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
	 */
	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return this.standardTrustManager.getAcceptedIssuers();
	}

}
