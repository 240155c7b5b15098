/*
 * Adapts an SSLContext to the Apache HTTP client's SocketFactory interface so a scheme can open
 * TLS connections. The context is built once in the constructor from the given key managers and an
 * EasyX509TrustManager made from the certificate path and domain name. Every socket comes from
 * that context. connectSocket applies the connect and read timeouts from the HTTP params.
 */
package com.valdabex.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HTTPS套接字工厂：客户端证书取自KeyManagerFactory，服务端证书由EasyX509TrustManager按证书文件和域名校验
 */
public class EasySSLSocketFactory implements SocketFactory {

	private SSLContext sslContext;

	public EasySSLSocketFactory(KeyManagerFactory keyManagerFactory, String certificatePath, String domainName)
			throws GeneralSecurityException {
		sslContext = SSLContext.getInstance(HttpsUtil.SECURITY_MTMS_AGREEMENT);
		sslContext.init(keyManagerFactory.getKeyManagers(),
				new TrustManager[] { new EasyX509TrustManager(null, certificatePath, domainName) }, null);
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}

	@Override
	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
			HttpParams params) throws IOException {
		// Reuses a socket already made by createSocket when one is passed in; either way it must
		// be an SSLSocket.
		SSLSocket sslsock = (SSLSocket) (sock != null ? sock : createSocket());
		if (localAddress != null || localPort > 0) {
			// Binds only when a local address or port is requested. A negative port becomes 0,
			// which lets the system pick one.
			sslsock.bind(new InetSocketAddress(localAddress, localPort < 0 ? 0 : localPort));
		}
		// A connect timeout of 0 waits without limit. The read timeout is set only after the
		// connection is made.
		sslsock.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
		sslsock.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
		return sslsock;
	}

	@Override
	public boolean isSecure(Socket sock) {
		return true;
	}
}
