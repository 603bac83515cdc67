package com.netease.pris.hd.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.netease.pris.hd.R;
import com.netease.pris.hd.util.NetWorkStateReceiver;
import com.netease.standin.ContentStandIn;
import com.netease.standin.HttpStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The home desk, reached as the app starts: its exit dialog, the settings popup and the network
 * views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class MainDeskTest {

	HttpStandIn server;
	MainActivity main;

	@Before
	public void startToDesk() throws Exception {
		server = ContentStandIn.start();
		Intent next = StartChainTest.coverToNext(StartChainTest.welcomeToCover());
		if (next.getComponent().getClassName().equals(AboutGuidActivity.class.getName())) {
			AboutGuidActivity guide = StartChainTest.start(AboutGuidActivity.class, next);
			guide.onBackPressed();
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(guide).getNextStartedActivity();
		}
		main = StartChainTest.start(MainActivity.class, next);
	}

	@After
	public void stop() throws Exception {
		ActivityStack.getInstance().finishAll();
		server.close();
	}

	@Test
	public void backAsksThenExits() {
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		assertTrue(ActivityStack.getInstance().size() == 0);
	}

	@Test
	public void settingsButtonOpensSettingsPopup() {
		main.findViewById(R.id.main_setting).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(main.settingPopup);
		assertTrue(main.settingPopup.popup.isShowing());
	}

	@Test
	public void lostNetworkDisablesRefresh() {
		shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		new NetWorkStateReceiver().onReceive(main, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.refreshButton.isEnabled());
	}
}
