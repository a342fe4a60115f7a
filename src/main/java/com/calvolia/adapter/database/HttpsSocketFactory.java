package com.calvolia.adapter.database;

import com.calvolia.app.AppManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * https sockets for CertificateStore's scheme: TLS whose server certificates are checked by
 * CertTrustManager against the certificates imported into the local key store (or the system ones
 * while none are imported).
 */
public class HttpsSocketFactory implements LayeredSocketFactory {

	private final javax.net.ssl.SSLSocketFactory factory;

	public HttpsSocketFactory() throws Exception {
		KeyStore ks = null;
		File file = new File(CertificateStore.keyStorePath);
		if (file.exists()) {
			ks = KeyStore.getInstance("BKS");
			FileInputStream in = new FileInputStream(file);
			try {
				ks.load(in, "000000".toCharArray());
			} finally {
				in.close();
			}
		}
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, new TrustManager[] { new CertTrustManager(ks) }, null);
		factory = context.getSocketFactory();
	}

	public Socket createSocket() throws IOException {
		return factory.createSocket();
	}

	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort,
			HttpParams params) throws IOException, UnknownHostException {
		SSLSocket sslsock = (SSLSocket) (sock != null ? sock : createSocket());
		if (localAddress != null || localPort > 0) {
			sslsock.bind(new InetSocketAddress(localAddress, localPort < 0 ? 0 : localPort));
		}
		sslsock.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
		sslsock.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
		sslsock.startHandshake();
		verifyHost(CertificateStore.host, sslsock);
		return sslsock;
	}

	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,
			UnknownHostException {
		SSLSocket sslsock = (SSLSocket) factory.createSocket(socket, host, port, autoClose);
		verifyHost(host, sslsock);
		return sslsock;
	}

	/**
	 * Checks the certificate's host name wherever CertTrustManager checks its trust (not in the
	 * app's lenient mode). connectSocket may be handed the address's looked-up name instead of the
	 * one asked for, so it checks the host the https client was made for.
	 */
	private static void verifyHost(String host, SSLSocket sslsock) throws IOException {
		if (AppManager.currentApp == null || !AppManager.currentApp.lenientSsl) {
			org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, sslsock);
		}
	}

	public boolean isSecure(Socket sock) throws IllegalArgumentException {
		return sock instanceof SSLSocket;
	}
}
