/*
 * Creates TLS sockets for Apache HttpClient from a TLS SSLContext whose only trust manager is a
 * SystemTrustManager. It checks each socket's certificate against the host name the socket was
 * opened for. The context is built on first use and kept. connectSocket opens a fresh connection,
 * while the layered createSocket wraps an already connected plain socket. Both paths end in
 * verified, which closes the socket and rethrows when the host does not match.
 */
package com.netease.framework.http;

import android.os.Build;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TlsSocketFactory implements LayeredSocketFactory, SocketFactory {
	private SSLContext sslContext = null;

	private SSLContext createSslContext() throws IOException {
		try {
			TrustManager[] trustManagers = new TrustManager[1];
			trustManagers[0] = new SystemTrustManager(null);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, trustManagers, null);
			return context;
		} catch (Exception e) {
			// Any setup failure is rethrown as an IOException carrying only the original message.
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * The same reflective host-name rewrite as in CompatSslSocketFactory, used only below platform
	 * level 11.
	 */
	private void forceHostname(Socket socket, String hostname) {
		Class<?> cls = InetAddress.class;
		try {
			Field f = cls.getDeclaredField("hostName");
			f.setAccessible(true);
			f.set(socket.getInetAddress(), hostname);
		} catch (Exception e) {
		}
	}

	private SSLContext getSslContext() throws IOException {
		if (sslContext == null) {
			sslContext = createSslContext();
		}
		return sslContext;
	}

	@Override
	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params) throws IOException {
		int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
		int soTimeout = HttpConnectionParams.getSoTimeout(params);
		final SocketAddress remoteAddress = new InetSocketAddress(host, port);
		SSLSocket sslsock = (SSLSocket) (sock != null ? sock : createSocket());
		if ((localAddress != null) || (localPort > 0)) {
			// Binding happens only when a local address or a positive port is given; a negative
			// port becomes 0, so the system picks one.
			int bindPort = (localPort < 0) ? 0 : localPort;
			sslsock.bind(new InetSocketAddress(localAddress, bindPort));
		}
		sslsock.connect(remoteAddress, connTimeout);
		sslsock.setSoTimeout(soTimeout);
		// The connect timeout bounds only the connect step; the read timeout is set afterwards,
		// and the host check runs last.
		return verified(host, sslsock);
	}

	/** Closes the socket and throws when its certificate is not for host. */
	private static SSLSocket verified(String host, SSLSocket socket) throws IOException {
		try {
			new BrowserCompatHostnameVerifier().verify(host, socket);
		} catch (IOException e) {
			socket.close();
			throw e;
		}
		return socket;
	}

	@Override
	public Socket createSocket() throws IOException {
		SSLSocketFactory factory = getSslContext().getSocketFactory();
		return factory.createSocket();
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		if (Build.VERSION.SDK_INT < 11) {
			forceHostname(socket, host);
		}
		SSLSocketFactory factory = getSslContext().getSocketFactory();
		return verified(host, (SSLSocket) factory.createSocket(socket, host, port, autoClose));
	}

	@Override
	public boolean equals(Object obj) {
		// Any two instances compare equal, and hashCode uses the class hash so that equal objects
		// share it.
		if (obj != null && obj.getClass().equals(TlsSocketFactory.class)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return TlsSocketFactory.class.hashCode();
	}

	@Override
	public boolean isSecure(Socket socket) {
		// all TLS sockets are secure
		return true;
	}
}
