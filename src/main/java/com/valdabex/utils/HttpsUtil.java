/*
 * Builds HTTP and HTTPS plumbing for two client stacks: Apache HttpClient schemes plus a
 * DefaultHttpClient with timeouts, and java.net connections sent through the device's default
 * proxy when one is set. The HTTPS paths load one PKCS12 key store from a path and password for
 * client keys; getHttpsSchemeBoth and getSSLContext also use that same store as the trust store.
 * Callers pass an http scheme, and optionally an https scheme, to getHttpClient, or pass an
 * SSLContext from getSSLContext to getHttpsURLConnection. Every method is static and builds new
 * objects, so no state is shared.
 */
package com.valdabex.utils;

import android.net.Proxy;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URL;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.HttpConnectionParams;

public class HttpsUtil {

	/**
	 * 安全服务器协议，使用的是可交互的密文协议机制
	 */
	public static final String SECURITY_MTMS_AGREEMENT = "TLS";

	/**
	 * 安全服务器 KeyStore 的类型，使用PKCS12交换公钥私钥的标准
	 */
	public static final String SECURITY_KEYSTORE_TYPE = "PKCS12";

	/**
	 * 安全服务器密钥的证书加密算法，使用X509编码机制
	 */
	public static final String SECURITY_MANAGER_ALGORITHM = "X509";

	/**
	 * 根据参数内容获取HTTP的scheme
	 * 
	 * @param port
	 *            端口号
	 */
	public static Scheme getHttpScheme(int port) {
		// The port here is the scheme's default, used for http URLs that name no port.
		Scheme sch = new Scheme("http", PlainSocketFactory.getSocketFactory(),
				port);
		return sch;
	}

	/**
	 * 根据参数内容获取Https的scheme
	 * 
	 * @param keyStorePath密钥库存放路径
	 * @param storepass密钥库密码
	 * @param port端口号
	 * @param certificatePath证书路径
	 * @param domainName
	 *            目标服务器主域名
	 * @return HTTPS的scheme
	 */
	public static Scheme getHttpsScheme(String keyStorePath, String storepass,
			int port, String certificatePath, String domainName)
			throws Exception {
		// The store password is also passed to init as the private-key password, so init fails if
		// the keys in the file use a different password.
		KeyManagerFactory keyManagerFactory = KeyManagerFactory
				.getInstance(SECURITY_MANAGER_ALGORITHM);

		// 获取密钥库
		KeyStore kepstr = ExCertificateUtil.getKeyStore(keyStorePath,
				SECURITY_KEYSTORE_TYPE, storepass);

		// 设置密钥管理工厂，并初始化
		keyManagerFactory.init(kepstr, storepass.toCharArray());
		// The key managers, certificate path and domain name go to EasySSLSocketFactory, which
		// this scheme uses for https sockets on the given port.
		EasySSLSocketFactory socket = new EasySSLSocketFactory(
				keyManagerFactory, certificatePath, domainName);
		Scheme sch = new Scheme("https", socket, port);
		return sch;
	}

	/**
	 * Like getHttpsScheme, but uses Apache's SSLSocketFactory with the TLS protocol, and the same
	 * PKCS12 file supplies both client keys and trust anchors.
	 */
	public static Scheme getHttpsSchemeBoth(String keyStorePath,
			String storepass, int port) throws Exception {
		// 设置密钥管理工厂，并初始化
		KeyManagerFactory keyManagerFactory = KeyManagerFactory
				.getInstance(SECURITY_MANAGER_ALGORITHM);
		TrustManagerFactory trustManagerFactory = TrustManagerFactory
				.getInstance(SECURITY_MANAGER_ALGORITHM);

		// 获取密钥库
		KeyStore kepstr = ExCertificateUtil.getKeyStore(keyStorePath,
				SECURITY_KEYSTORE_TYPE, storepass);
		// The same file is loaded again as the trust store, so the server's certificate must chain
		// to an entry in it.
		KeyStore trustKeystore = ExCertificateUtil.getKeyStore(keyStorePath,
				SECURITY_KEYSTORE_TYPE, storepass);
		keyManagerFactory.init(kepstr, storepass.toCharArray());
		trustManagerFactory.init(trustKeystore);
		SSLSocketFactory socket = new SSLSocketFactory(
				SECURITY_MTMS_AGREEMENT, kepstr, storepass, trustKeystore,
				null, null);
		socket.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
		Scheme sch = new Scheme("https", socket, port);
		return sch;
	}

	/**
	 * 获取DefaultHttpClient客户端
	 * 
	 * @param httpScheme
	 *            HTTP连接的scheme
	 * @param httpsScheme
	 *            HTTPs连接的scheme
	 * @param SocketTimeout
	 *            超时的时间
	 * @return HttpClient
	 */
	public static DefaultHttpClient getHttpClient(Scheme httpScheme,
			Scheme httpsScheme, int SocketTimeout) {
		// http is always registered, https only when a scheme is given; without one, https
		// requests fail because no https scheme is registered.
		SchemeRegistry validate = new SchemeRegistry();
		validate.register(httpScheme);
		if (httpsScheme != null) {
			validate.register(httpsScheme);
		}
		// 根据默认超时限制初始化requestParams
		DefaultHttpClient defHttpClient = new DefaultHttpClient();
		// The first client only supplies its default params; the returned client shares that
		// params object and uses a SingleClientConnManager, which holds one connection at a time.
		SingleClientConnManager mgr = new SingleClientConnManager(
				defHttpClient.getParams(), validate);
		DefaultHttpClient httpsclient = new DefaultHttpClient(mgr,
				defHttpClient.getParams());
		// One value, in milliseconds, sets both the connect timeout and the socket read timeout:
		// 30000 allows up to 30 seconds for each, and 0 means no limit.
		HttpConnectionParams.setConnectionTimeout(httpsclient.getParams(),
				SocketTimeout);
		HttpConnectionParams.setSoTimeout(httpsclient.getParams(),
				SocketTimeout);
		return httpsclient;
	}

	/**
	 * 用于通过代理服务器（wap）连接HTTP
	 * 
	 * @param url
	 *            连接url
	 * @return HttpURLConnection
	 */
	public static HttpURLConnection getHttpURLConnection(URL url)
			throws IOException {
		HttpURLConnection conn;
		// getDefaultHost returns null when no system proxy is set, and the URL is then opened
		// directly.
		String proxyHost = Proxy.getDefaultHost();
		if (proxyHost != null) {
			int proxyPort = Proxy.getDefaultPort();
			SocketAddress vAddress = new InetSocketAddress(proxyHost, proxyPort);
			java.net.Proxy vProxy = new java.net.Proxy(
					java.net.Proxy.Type.HTTP, vAddress);
			conn = (HttpURLConnection) url.openConnection(vProxy);
		} else {
			conn = (HttpURLConnection) url.openConnection();
		}
		return conn;
	}

	/*
	 * 用于通过代理服务器（wap）连接HTTPS
	 * @param url
	 * @return HttpsUrlconnection
	 */
	public static HttpsURLConnection getHttpsURLConnection(URL url,
			SSLContext sslcontext) throws IOException {
		HttpsURLConnection conn;
		String proxyHost = Proxy.getDefaultHost();
		if (proxyHost != null) {
			int proxyPort = Proxy.getDefaultPort();
			SocketAddress vAddress = new InetSocketAddress(proxyHost, proxyPort);
			java.net.Proxy vProxy = new java.net.Proxy(
					java.net.Proxy.Type.HTTP, vAddress);
			// The cast needs an https URL, because an http URL yields a plain HttpURLConnection
			// and throws ClassCastException here.
			conn = (HttpsURLConnection) url.openConnection(vProxy);
		} else {
			conn = (HttpsURLConnection) url.openConnection();
		}

		conn.setSSLSocketFactory(sslcontext.getSocketFactory());
		conn.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
		return conn;
	}

	/**
	 * 根据参数内容获取SSL上下文连接
	 * 
	 * @param keyStorePath密钥库存放路径
	 * @param storepass密钥库密码
	 * @return SslContext
	 */
	public static SSLContext getSSLContext(String keyStorePath, String storepass)
			throws Exception {

		// 生成ssl连接环境
		SSLContext sslCtx = SSLContext.getInstance(SECURITY_MTMS_AGREEMENT);
		// The X509 key and trust managers are both fed the same PKCS12 file, which is loaded
		// twice.
		KeyManagerFactory keyManagerFactory = KeyManagerFactory
				.getInstance(SECURITY_MANAGER_ALGORITHM);
		TrustManagerFactory trustManagerFactory = TrustManagerFactory
				.getInstance(SECURITY_MANAGER_ALGORITHM);

		// 获取密钥库
		KeyStore kepstr = ExCertificateUtil.getKeyStore(keyStorePath,
				SECURITY_KEYSTORE_TYPE, storepass);
		KeyStore trustKeystore = ExCertificateUtil.getKeyStore(keyStorePath,
				SECURITY_KEYSTORE_TYPE, storepass);
		// The store password also unlocks the keys, and the SSLContext is then initialized with a
		// null random source, so the platform default is used.
		keyManagerFactory.init(kepstr, storepass.toCharArray());
		trustManagerFactory.init(trustKeystore);

		// 根据提供的密钥库和可信任的密钥库中的内容对此 SSLContext 对象进行初始化
		sslCtx.init(keyManagerFactory.getKeyManagers(),
				trustManagerFactory.getTrustManagers(), null);
		return sslCtx;
	}
}
