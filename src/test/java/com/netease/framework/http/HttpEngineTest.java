/*
 * Checks that a request handed out by a task's doWork is sent by HttpEngine and that its reply
 * body comes back to the task. Setting the JVM's http.proxyHost and http.proxyPort sends the
 * request for a made-up host to a local server. That server records each request line it receives.
 */
package com.netease.framework.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.netease.framework.task.PendingTask;
import com.netease.framework.task.TaskManager;
import com.sun.net.httpserver.HttpServer;

/**
 * Requests travel task -> HttpDataChannel -> HttpEngine -> the device's HTTP proxy, here a
 * server on 127.0.0.1 that stands in for every host.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpEngineTest {
	private HttpServer server;
	private final List<String> seen = new CopyOnWriteArrayList<String>();

	@Before
	public void startProxy() throws Exception {
		// Port 0 lets the system choose a free port, which is read back for the proxy property.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			byte[] body = "hello".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void stopProxy() {
		// Clearing the properties keeps later tests from being routed to the server that is
		// stopped here.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	/** The reply body reaches the task's data handler (onFailure, mode 0; see T1). */
	@Test
	public void requestGoesThroughProxy() throws Exception {
		TaskManager tasks = new TaskManager();
		HttpEngine engine = new HttpEngine(1);
		tasks.setListener(new HttpDataChannel(tasks, engine));
		final BlockingQueue<Object> replies = new LinkedBlockingQueue<Object>();
		tasks.submit(new PendingTask(1) {
			@Override
			public void doWork() {
				notifyResult(new HttpRequest("http://books.example/ping?x=1"));
			}

			@Override
			protected void onFailure(int code, Object data) {
				replies.add(data);
			}

			@Override
			protected void onSuccess(int code, Object data) {
				// Recording a success callback as an "error" string makes the equality check below
				// fail with the code visible.
				replies.add("error " + code);
			}
		});
		// poll returns null if no reply arrives within 20 seconds, which also fails the check.
		assertEquals("hello", replies.poll(20, TimeUnit.SECONDS));
		// A proxied request line carries the absolute URL, so the recorded entry keeps the
		// original host, path and query.
		assertTrue(seen.toString(), seen.contains("GET http://books.example/ping?x=1"));
		engine.cancelAll();
		tasks.shutdown();
	}
}
