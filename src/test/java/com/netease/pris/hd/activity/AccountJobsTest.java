/*
 * Drives the account screen with Robolectric: each test starts an HttpStandIn with the content and
 * social handlers installed, walks the start chain to the home desk, and reaches
 * AccountManagerRetweetActivity through the settings popup. The helpers build on one another:
 * openAccounts reaches the screen, logIn fills and sends the form, loggedIn waits for the screen
 * to close and reopens it, and editPage goes on to the profile's edit page. Asynchronous work is
 * waited on with await. Teardown finishes every activity, logs out and releases the RequestManager
 * before closing the server.
 */
package com.netease.pris.hd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.pris.ServerTestSupport;
import com.netease.pris.hd.R;
import com.netease.pris.hd.image.video.ActivityCropImage;
import com.netease.pris.provider.WeiboAccount;
import com.netease.pris.storage.AccountStore;
import com.netease.pris.transaction.RequestManager;
import com.netease.standin.ContentStandIn;
import com.netease.standin.HttpStandIn;
import com.netease.standin.SocialStandIn;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The account screen as the app reaches it: the home desk's settings popup, its account link,
 * then the login popup, the profile pages and logout, against the content stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class AccountJobsTest {
	HttpStandIn server;
	/**
	 * Kept so tests can seed subscriptions and read back the profile fields and uploads the app
	 * sent.
	 */
	ContentStandIn content;
	/**
	 * The home desk, reached once per test; openAccounts and the sign-in and sign-out checks reuse
	 * it.
	 */
	MainActivity main;

	@Before
	public void startToDesk() throws Exception {
		server = new HttpStandIn();
		content = new ContentStandIn();
		// Both handlers are installed and useAsProxy is called before the desk starts, so the
		// desk's first requests already reach them.
		content.install(server);
		new SocialStandIn(null).install(server);
		server.useAsProxy();
		main = desk();
	}

	@After
	public void stop() throws Exception {
		ActivityStack.getInstance().finishAll();
		// the account record is static: the next test starts as a guest
		AccountStore.logout();
		// The RequestManager singleton is released so the next test does not inherit this one's
		// manager.
		RequestManager.getInstance().releaseInstance();
		server.close();
	}

	/** The start to the home desk (through the guide on a first run). */
	static MainActivity desk() {
		return StartChainTest.toDesk();
	}

	/**
	 * Polls up to 200 times with 50 ms sleeps (about 10 s), idling the main looper before each
	 * check so posted callbacks run; an exception from the condition propagates, and exhaustion
	 * throws AssertionError("timed out").
	 */
	static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			if (done.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** Settings popup, its account link: the account screen. */
	AccountManagerRetweetActivity openAccounts() {
		return openAccounts(main);
	}

	static AccountManagerRetweetActivity openAccounts(MainActivity main) {
		// The settings button only shows the popup; the looper is idled so the popup exists before
		// its account row is looked up.
		main.findViewById(R.id.main_setting).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.settingPopup.popup.findCustomViewById(R.id.linearLayout_account).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The row only requests the start; the recorded intent must name the account screen, and
		// StartChainTest.start then builds that activity from it.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(AccountManagerRetweetActivity.class.getName(), next.getComponent().getClassName());
		return StartChainTest.start(AccountManagerRetweetActivity.class, next);
	}

	/** The logged-out row opens the login popup; the form is filled and sent. */
	AccountManagerRetweetActivity logIn(String password) throws Exception {
		final AccountManagerRetweetActivity accounts = openAccounts();
		accounts.unloginContainer.performClick();
		// Advances 300 ms of main-looper time rather than only idling, so tasks posted with a
		// delay up to that long have run before the dialog is checked.
		ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertTrue(accounts.loginPopup.dialog.isShowing());
		((EditText) accounts.loginPopup.rootView.findViewById(R.id.login_account_edit)).setText(ServerTestSupport.USER);
		((EditText) accounts.loginPopup.rootView.findViewById(R.id.login_password_edit)).setText(password);
		// Sending returns at once; each caller waits for its own outcome, either the screen
		// finishing or the progress dialog closing.
		accounts.loginPopup.rootView.findViewById(R.id.login).performClick();
		return accounts;
	}

	/** Logs in, then opens the account screen again: the logged-in row. */
	AccountManagerRetweetActivity loggedIn() throws Exception {
		final AccountManagerRetweetActivity accounts = logIn("secret");
		// A successful login finishes the account screen, so it is opened again to show the
		// logged-in row.
		await(() -> accounts.isFinishing());
		return openAccounts();
	}

	@Test
	public void logInThenProfileShows() throws Exception {
		final AccountManagerRetweetActivity accounts = loggedIn();
		assertEquals(View.VISIBLE, accounts.loginedContainer.getVisibility());
		// The profile arrives after the screen opens; "Reader" is the nickname the server's
		// profile holds.
		await(() -> accounts.userInfo != null && "Reader".equals(accounts.userInfo.getNickname()));
		accounts.loginedContainer.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(accounts.infoView, accounts.viewFlipper.getCurrentView());
		assertEquals("Reader", ((TextView) accounts.infoView.findViewById(R.id.nickname)).getText().toString());
	}

	/** The stand-in refuses with HTTP 403: the app's error shows, the form stays up, the reader stays a guest. */
	@Test
	public void wrongPasswordGivesTheErrorAndKeepsTheGuest() throws Exception {
		final AccountManagerRetweetActivity accounts = logIn(SocialStandIn.WRONG_PASSWORD);
		// The newest dialog right after sending is taken as the progress dialog; its closing marks
		// the answer's arrival.
		final Dialog progress = ShadowDialog.getLatestDialog();
		await(() -> !progress.isShowing());
		assertEquals("Refused: check the account and the password", ShadowToast.getTextOfLatestToast());
		// Unlike the success path, the popup stays up, the session stays a guest and the screen
		// does not finish.
		assertTrue(accounts.loginPopup.dialog.isShowing());
		assertTrue(RequestManager.getInstance().isGuest());
		assertFalse(accounts.isFinishing());
	}

	/** Logged in, the profile's edit page. */
	AccountManagerRetweetActivity editPage() throws Exception {
		final AccountManagerRetweetActivity accounts = loggedIn();
		// The wait is repeated because the edit page is filled from the fetched profile.
		await(() -> accounts.userInfo != null && "Reader".equals(accounts.userInfo.getNickname()));
		accounts.loginedContainer.performClick();
		accounts.editButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(accounts.editView, accounts.viewFlipper.getCurrentView());
		return accounts;
	}

	/** The stand-in's profile has an empty gender: the info and edit pages open and name no gender. */
	@Test
	public void profileWithoutAGenderShowsNone() throws Exception {
		AccountManagerRetweetActivity accounts = editPage();
		assertEquals("", ((TextView) accounts.infoView.findViewById(R.id.gender)).getText().toString());
		assertEquals("", ((TextView) accounts.editView.findViewById(R.id.gender)).getText().toString());
	}

	@Test
	public void profileIsEditedAndSaved() throws Exception {
		AccountManagerRetweetActivity accounts = editPage();
		((EditText) accounts.editView.findViewById(R.id.nickname_edit)).setText("Night Reader");
		((EditText) accounts.editView.findViewById(R.id.info_data)).setText("Reads at night");
		accounts.saveButton.performClick();
		// The save is proven on the server: the test waits until the user's record carries the new
		// name, then checks the introduction too.
		await(() -> "Night Reader".equals(content.userInfoOf(ServerTestSupport.USER).get("name")));
		assertEquals("Reads at night", content.userInfoOf(ServerTestSupport.USER).get("introduction"));
		// Once saved, the flipper returns to the info page.
		await(() -> accounts.viewFlipper.getCurrentView() == accounts.infoView);
	}

	@Test
	public void avatarIsCroppedAndUploaded() throws Exception {
		AccountManagerRetweetActivity accounts = editPage();
		accounts.takePhotoButton.performClick();
		// The test answers the camera request itself with a 120x90 bitmap in the "data" extra.
		Intent camera = shadowOf(accounts).getNextStartedActivityForResult().intent;
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		shadowOf(accounts).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888)));
		// That result starts the crop screen; it is built, confirmed, and its result code and
		// intent are handed back to the account screen.
		Intent crop = shadowOf(accounts).getNextStartedActivityForResult().intent;
		ActivityCropImage cropper = StartChainTest.start(ActivityCropImage.class, crop);
		cropper.findViewById(R.id.crop_ok).performClick();
		shadowOf(accounts).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		// avatarChanged marks the cropped picture as pending until the save sends it; the recorded
		// upload starts with "icon:" and the user.
		assertTrue(accounts.avatarChanged);
		accounts.saveButton.performClick();
		await(() -> content.uploads.size() > 0);
		assertTrue(content.uploads.get(0).startsWith("icon:" + ServerTestSupport.USER));
	}

	/** The running desk and shelf follow a sign-in and a sign-out, with no restart. */
	@Test
	public void deskFollowsTheSignedInAccount() throws Exception {
		// Seeded on the server before sign-in, so the desk's sync after login brings both units
		// in.
		content.subscribe(ServerTestSupport.USER, "s-kitchen");
		content.subscribe(ServerTestSupport.USER, "b-road");
		AccountManagerRetweetActivity accounts = editPage();
		// A syncTaskId of -1 means the desk's sync has ended.
		await(() -> main.syncTaskId == -1);
		assertNotNull(main.findUnitByTag("s-kitchen"));
		// The book unit is only looked for after switching to the book tab.
		main.bookTabButton.performClick();
		assertNotNull(main.findUnitByTag("b-road"));

		accounts.loginOutButton.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After sign-out, both the sync and the recommendation tasks must end before the shelves
		// are checked; the subscription tab then holds "s-garden" instead of the account's units.
		await(() -> main.syncTaskId == -1 && main.recommendTaskId == -1);
		assertNull(main.findUnitByTag("b-road"));
		main.subscribeTabButton.performClick();
		assertNull(main.findUnitByTag("s-kitchen"));
		assertNotNull(main.findUnitByTag("s-garden"));
	}

	/** The account page fills the screen; each row shows all it holds (name, state, button). */
	@Test
	public void accountPageFillsTheScreen() {
		// A bound row is stored for the current account first, so at least one row carries a name
		// and a state.
		ContentValues bound = new ContentValues();
		bound.put("account", RequestManager.getInstance().getUserAccountOrDefault());
		bound.put("name", "Reader on Sina");
		bound.put("type_weibo", 3);
		main.getContentResolver().insert(WeiboAccount.CONTENT_URI, bound);
		AccountManagerRetweetActivity accounts = openAccounts();
		assertEquals(accounts.getWindow().getDecorView().getWidth(),
				accounts.findViewById(R.id.account_manager_container).getWidth());
		ViewGroup rows = (ViewGroup) accounts.findViewById(R.id.bind_list);
		// Ten rows are expected in the bind list, the bound account included.
		assertEquals(10, rows.getChildCount());
		for (int i = 0; i < rows.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				View part = row.getChildAt(j);
				// Each visible child must be wider than 20 px; the "i/j" message names the row and
				// child that failed.
				assertTrue(i + "/" + j, part.getVisibility() != View.VISIBLE || part.getWidth() > 20);
			}
		}
	}

	@Test
	public void logoutReturnsToGuest() throws Exception {
		AccountManagerRetweetActivity accounts = editPage();
		accounts.loginOutButton.performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The confirmation names the account being signed out.
		assertEquals("Sign out of " + ServerTestSupport.USER + "?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(accounts.isFinishing());
		assertTrue(RequestManager.getInstance().isGuest());
		// Reopening the screen shows the logged-out row again.
		assertEquals(View.VISIBLE, openAccounts().unloginContainer.getVisibility());
	}
}
