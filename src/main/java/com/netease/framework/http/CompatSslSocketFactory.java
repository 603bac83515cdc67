/*
 * Adapts a TLS socket factory that trusts through SystemTrustManager to the Apache HttpClient
 * SSLSocketFactory type. The constructor builds a TLS SSLContext whose only trust manager is a
 * SystemTrustManager. Every socket-creating and cipher-listing method then delegates to the
 * factory taken from that context. getInstance lazily creates one shared instance.
 */
package com.netease.framework.http;

import android.os.Build;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;

public class CompatSslSocketFactory extends SSLSocketFactory {
	/**
	 * Shared instance set by getInstance; it stays null if the constructor throws one of the
	 * caught checked exceptions.
	 */
	static CompatSslSocketFactory instance = null;
	private javax.net.ssl.SSLSocketFactory sslSocketFactory;

	public CompatSslSocketFactory() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
		// The superclass gets a null KeyStore; the sockets actually handed out come from
		// sslSocketFactory, built below.
		super((KeyStore) null);
		try {
			TrustManager[] trustManagers = new TrustManager[1];
			trustManagers[0] = new SystemTrustManager(this);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, trustManagers, null);
			sslSocketFactory = context.getSocketFactory();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static SocketFactory getInstance() {
		if (instance == null) {
			try {
				instance = new CompatSslSocketFactory();
			} catch (KeyManagementException e) {
				e.printStackTrace();
			} catch (UnrecoverableKeyException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (KeyStoreException e) {
				e.printStackTrace();
			}
		}
		return instance;
	}

	/**
	 * Uses reflection to write hostname into the private hostName field of the socket's remote
	 * InetAddress, so that address reports the requested name; any failure, such as the field
	 * being absent, is ignored.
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

	public Socket openSocket(String host, int port) throws IOException {
		return sslSocketFactory.createSocket(host, port);
	}

	public Socket openSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return sslSocketFactory.createSocket(host, port, localHost, localPort);
	}

	public Socket openSocket(InetAddress host, int port) throws IOException {
		return sslSocketFactory.createSocket(host, port);
	}

	public Socket openSocket(InetAddress host, int port, InetAddress localHost, int localPort) throws IOException {
		return sslSocketFactory.createSocket(host, port, localHost, localPort);
	}

	public String[] listDefaultCiphers() {
		return sslSocketFactory.getDefaultCipherSuites();
	}

	public String[] listSupportedCiphers() {
		return sslSocketFactory.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslSocketFactory.createSocket();
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		// Only below platform level 11 is the host name forced onto the plain socket's address
		// before TLS is layered over it.
		if (Build.VERSION.SDK_INT < 11) {
			forceHostname(socket, host);
		}
		return sslSocketFactory.createSocket(socket, host, port, autoClose);
	}
}
