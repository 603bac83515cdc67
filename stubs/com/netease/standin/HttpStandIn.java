/*
 * Stand-in HTTP server on 127.0.0.1 for the servers the app names. The app reaches it as its HTTP
 * proxy (the http.proxyHost/http.proxyPort setting that ProxyManager and HttpURLConnection read),
 * so each request carries the host the code names; the server hands it to the Handler registered
 * for that host. An https host is reached as the code's HTTP client does through a proxy: a
 * CONNECT tunnel, then TLS with the stand-in's certificate for those hosts
 * (stubs/data/standin-tls.p12, which trustTls makes this JVM trust).
 */
package com.netease.standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class HttpStandIn implements Runnable {

	/** One request as the proxy saw it. */
	public static class Request {
		public String method;
		public String host;
		public String path;
		public String query;
		public Map<String, String> headers = new HashMap<String, String>();
		public byte[] body;

		/** The value of a query or form parameter, or null. */
		public String param(String name) {
			String form = query == null ? "" : query;
			String type = headers.get("content-type");
			if (body != null && type != null && type.startsWith("application/x-www-form-urlencoded")) {
				form = form + "&" + new String(body);
			}
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0 && pair.substring(0, eq).equals(name)) {
					try {
						return java.net.URLDecoder.decode(pair.substring(eq + 1), "utf-8");
					} catch (IOException e) {
						return pair.substring(eq + 1);
					}
				}
			}
			return null;
		}
	}

	/** An answer: status, headers (name, value pairs) and body. */
	public static class Response {
		public int status = 200;
		public String contentType = "application/json; charset=utf-8";
		public List<String[]> headers = new ArrayList<String[]>();
		public byte[] body = new byte[0];
		/** Milliseconds between the headers and the body, for a reply that is slow to arrive. */
		public long bodyDelay;

		public static Response text(int status, String type, String body) {
			Response r = new Response();
			r.status = status;
			r.contentType = type;
			try {
				r.body = body.getBytes("utf-8");
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			return r;
		}

		public static Response json(String body) {
			return text(200, "application/json; charset=utf-8", body);
		}

		public static Response redirect(String location) {
			Response r = text(302, "text/html", "<a href=\"" + location + "\">continue</a>");
			r.headers.add(new String[] {"Location", location});
			return r;
		}
	}

	public interface Handler {
		/** The answer, or null for 404. */
		Response handle(Request request) throws IOException;
	}

	private final ServerSocket server;

	private final Map<String, Handler> handlers = new HashMap<String, Handler>();

	private final List<Request> log = new ArrayList<Request>();

	public HttpStandIn() throws IOException {
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(this, "http-stand-in");
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public synchronized void route(String host, Handler handler) {
		handlers.put(host, handler);
	}

	/** Makes this server the HTTP proxy setting. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(getPort()));
	}

	/** The requests seen so far. */
	public synchronized List<Request> getLog() {
		return new ArrayList<Request>(log);
	}

	private static final String TLS_PASSWORD = "standin";

	/** stubs/data/standin-tls.p12, found from the working directory or its parents. */
	static File tlsKeyStore() {
		for (File dir = new File(".").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
			File f = new File(dir, "stubs/data/standin-tls.p12");
			if (f.exists()) {
				return f;
			}
		}
		return new File("stubs/data/standin-tls.p12");
	}

	/** Makes this JVM trust the stand-in's certificate for the https hosts. */
	public static void trustTls() {
		System.setProperty("javax.net.ssl.trustStore", tlsKeyStore().getPath());
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		System.setProperty("javax.net.ssl.trustStorePassword", TLS_PASSWORD);
	}

	/** The server side of TLS over a CONNECT tunnel. */
	private static Socket tls(Socket socket) throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(tlsKeyStore());
		try {
			keys.load(in, TLS_PASSWORD.toCharArray());
		} finally {
			in.close();
		}
		KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		managers.init(keys, TLS_PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(managers.getKeyManagers(), null, null);
		SSLSocket tls = (SSLSocket) context.getSocketFactory().createSocket(socket, null, socket.getPort(), true);
		tls.setUseClientMode(false);
		return tls;
	}

	public void close() throws IOException {
		server.close();
	}

	@Override
	public void run() {
		try {
			while (true) {
				final Socket socket = server.accept();
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						serve(socket);
					}
				}, "http-stand-in-client");
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException closed) {
			// the server was closed
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				line.write(c);
			}
		}
		return c == -1 && line.size() == 0 ? null : line.toString("utf-8");
	}

	private void serve(Socket socket) {
		try {
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			String first;
			while ((first = readLine(in)) != null && first.length() > 0) {
				Request req = new Request();
				String[] parts = first.split(" ");
				req.method = parts[0];
				String target = parts[1];
				String line;
				while ((line = readLine(in)) != null && line.length() > 0) {
					int colon = line.indexOf(':');
					req.headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
				}
				if ("CONNECT".equals(req.method)) {
					// an https host: open the tunnel, then answer the requests inside it
					out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("utf-8"));
					out.flush();
					serve(tls(socket));
					return;
				}
				if (target.startsWith("http://")) {
					int slash = target.indexOf('/', 7);
					req.host = target.substring(7, slash < 0 ? target.length() : slash);
					target = slash < 0 ? "/" : target.substring(slash);
				} else {
					req.host = req.headers.get("host");
				}
				int colon = req.host.indexOf(':');
				if (colon > 0) {
					req.host = req.host.substring(0, colon);
				}
				int q = target.indexOf('?');
				req.path = q < 0 ? target : target.substring(0, q);
				req.query = q < 0 ? null : target.substring(q + 1);
				String length = req.headers.get("content-length");
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				if (length != null) {
					int n = Integer.parseInt(length);
					for (int i = 0; i < n; i++) {
						body.write(in.read());
					}
				} else if ("chunked".equalsIgnoreCase(req.headers.get("transfer-encoding"))) {
					int size;
					while ((size = Integer.parseInt(readLine(in).trim(), 16)) > 0) {
						for (int i = 0; i < size; i++) {
							body.write(in.read());
						}
						readLine(in);
					}
					readLine(in);
				}
				req.body = body.toByteArray();
				Handler handler;
				synchronized (this) {
					log.add(req);
					handler = handlers.get(req.host);
				}
				Response res = handler == null ? null : handler.handle(req);
				if (res == null) {
					res = Response.text(404, "text/plain", "not found");
				}
				StringBuilder head = new StringBuilder("HTTP/1.1 " + res.status + " X\r\n");
				head.append("Content-Type: ").append(res.contentType).append("\r\n");
				head.append("Content-Length: ").append(res.body.length).append("\r\n");
				for (String[] h : res.headers) {
					head.append(h[0]).append(": ").append(h[1]).append("\r\n");
				}
				head.append("\r\n");
				out.write(head.toString().getBytes("utf-8"));
				if (res.bodyDelay > 0) {
					out.flush();
					Thread.sleep(res.bodyDelay);
				}
				out.write(res.body);
				out.flush();
			}
			socket.close();
		} catch (Exception e) {
			try {
				socket.close();
			} catch (IOException ignored) {
				// already closed
			}
		}
	}
}
