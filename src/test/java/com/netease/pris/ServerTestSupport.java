package com.netease.pris;

import com.netease.pris.provider.ContentProviderEx;
import com.netease.pris.settings.PrisConfig;
import com.netease.pris.transaction.RequestManager;
import com.netease.standin.ContentStandIn;
import com.netease.standin.HttpStandIn;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs SubscribeManager against the content stand-in, which serves as the HTTP proxy. A Recorder
 * keeps what reaches the PrisCallback hooks: "data" for results, "error" for failures, each with
 * the task id, the task type, the code and the payload.
 */
public abstract class ServerTestSupport {
	public static final String USER = "reader@example.com";

	protected HttpStandIn server;
	protected ContentStandIn content;
	protected SubscribeManager manager;
	protected final Recorder rec = new Recorder();

	@Before
	public void startServer() throws Exception {
		server = new HttpStandIn();
		content = new ContentStandIn();
		content.install(server);
		server.useAsProxy();
		Robolectric.setupContentProvider(ContentProviderEx.ProviderHD.class, "prisHD");
		manager = SubscribeManager.getInstance();
		manager.addCallback(rec);
	}

	@After
	public void stopServer() throws Exception {
		manager.removeCallback(rec);
		RequestManager.getInstance().releaseInstance();
		server.close();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			if (done.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	protected void bootstrap() throws Exception {
		RequestManager.getInstance().syncDefault();
		await(() -> PrisConfig.isServiceUrlSynced());
	}

	protected void login() throws Exception {
		bootstrap();
		int id = manager.login(USER, "secret", 1);
		// The login ends the HTTP session (setCredentials shuts the client down); a desk request
		// still in flight then fails (10009) and drops the new client too, so the user tries again.
		await(() -> rec.find("data", id) != null || rec.find("error", id) != null);
		Object[] error = rec.find("error", id);
		result(error != null && ((Integer) error[3]).intValue() == 10009 ? manager.login(USER, "secret", 1) : id);
	}

	/** Waits for the result of a task; fails when the task reports an error. */
	protected Object result(int id) throws Exception {
		await(() -> rec.find("data", id) != null || rec.find("error", id) != null);
		Object[] error = rec.find("error", id);
		if (error != null) {
			throw new AssertionError("task " + id + " failed: code " + error[3] + " " + error[4]);
		}
		return rec.find("data", id)[4];
	}

	/** Waits for the failure of a task and gives its error code. */
	protected int failure(int id) throws Exception {
		await(() -> rec.find("error", id) != null);
		return ((Integer) rec.find("error", id)[3]).intValue();
	}

	public static class Recorder extends PrisCallback {
		final List<Object[]> events = new ArrayList<Object[]>();

		synchronized Object[] find(String kind, int id) {
			for (Object[] e : events) {
				if (e[0].equals(kind) && ((Integer) e[1]).intValue() == id) {
					return e;
				}
			}
			return null;
		}

		synchronized Object[] findType(String kind, int type) {
			for (Object[] e : events) {
				if (e[0].equals(kind) && ((Integer) e[2]).intValue() == type) {
					return e;
				}
			}
			return null;
		}

		@Override
		public void onCallbackEvent(int type, int code, int subcode, Object obj) {
			synchronized (this) {
				events.add(new Object[] {"error", code, type, subcode, obj});
			}
			super.onCallbackEvent(type, code, subcode, obj);
		}

		@Override
		public void onCallbackDispatch(int type, int code, int subcode, Object payload) {
			synchronized (this) {
				events.add(new Object[] {"data", code, type, subcode, payload});
			}
			super.onCallbackDispatch(type, code, subcode, payload);
		}
	}
}
