package com.netease.pris.push.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.netease.pris.push.PushManagerService;
import com.netease.pris.push.PushManagerService$ServiceHD;
import com.netease.standin.HttpStandIn;
import com.netease.standin.SocialStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** GCM registration answers locally and reaches the push service's register call. */
@RunWith(RobolectricTestRunner.class)
public class GcmRegistrationTest {

	@Test
	public void registrationReachesThePushService() throws Exception {
		// GcmManager is a process-wide singleton; start from a fresh one
		java.lang.reflect.Field instance = GcmManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		HttpStandIn http = new HttpStandIn();
		new SocialStandIn(null).install(http);
		http.useAsProxy();
		PushManagerService service = Robolectric.buildService(PushManagerService$ServiceHD.class)
				.create().get();
		Application app = RuntimeEnvironment.getApplication();

		GcmManager.getInstance(service).setListener(new MessageListener() {
			public void onRegistered(android.content.Context c, String id) {}
			public void onUnregistered(android.content.Context c, String id) {}
			public void onError(android.content.Context c, String e) {}
			public void onMessage(android.content.Context c, String m) {}
		});
		GcmManager.getInstance(service).register(service);
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

		// the receiver hands the registration to the HD intent service
		Intent started = Shadows.shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService$GCMHDIntentService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildIntentService(GCMIntentService$GCMHDIntentService.class, started).create().handleIntent();

		String regId = GCMRegistrar.getRegistrationId(app);
		assertTrue(regId.length() > 0);
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));
		HttpStandIn.Request sent = http.getLog().get(0);
		assertEquals("/pns/service/register", sent.path);
		assertEquals(regId, sent.param("uid"));
		http.close();
	}
}
