package com.netease.pris.hd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.http.cache.CacheManager;
import com.netease.note.core.RequestInfo;
import com.netease.pris.hd.R;
import com.netease.pris.hd.view.ArticleComposeView;
import com.netease.pris.hd.view.CellLayout1;
import com.netease.pris.hd.view.FlingGallery;
import com.netease.pris.hd.view.UnitView;
import com.netease.pris.settings.PrisConfig;
import com.netease.pris.storage.AccountStore;
import com.netease.pris.storage.WeiboAccountStore;
import com.netease.pris.transaction.RequestManager;
import com.netease.standin.ContentStandIn;
import com.netease.standin.HttpStandIn;
import com.netease.standin.SocialStandIn;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Sharing accounts as the app reaches them: the account screen's bound-account rows and their
 * OAuth web view, the settings popup's Youdao note box, the forward popup and the guide's
 * recommend page, against the content and sign-in stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
// the JDK's TLS, which takes the trust store that HttpStandIn.trustTls names
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SharingJobsTest {
	HttpStandIn server;
	ContentStandIn content;
	MainActivity main;

	/** Before the application builds its HTTP engine, whose TLS takes the trust store then. */
	@BeforeClass
	public static void trustTheStandIn() {
		HttpStandIn.trustTls();
	}

	@Before
	public void startToDesk() throws Exception {
		server = new HttpStandIn();
		content = new ContentStandIn();
		content.install(server);
		new SocialStandIn(null).install(server);
		server.useAsProxy();
		main = AccountJobsTest.desk();
	}

	@After
	public void stop() throws Exception {
		ActivityStack.getInstance().finishAll();
		// the account store outlives a test in this process: the next test starts with nothing bound
		for (int type : new int[] {-1, 1, 3, 8}) {
			WeiboAccountStore.deleteAccount(RuntimeEnvironment.getApplication(), type);
		}
		AccountStore.logout();
		RequestManager.getInstance().releaseInstance();
		server.close();
	}

	/** The authorize page the web view was pointed at, fetched through the proxy: its redirect. */
	static String authorizeRedirect(WebView web) throws Exception {
		AccountJobsTest.await(() -> shadowOf(web).getLastLoadedUrl() != null);
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		c.setInstanceFollowRedirects(false);
		String location = c.getHeaderField("Location");
		assertNotNull(location);
		return location;
	}

	@Test
	public void sinaIsBoundThroughTheWebViewListedAndUnbound() throws Exception {
		final AccountManagerRetweetActivity accounts = AccountJobsTest.openAccounts(main);
		// the rows run 1..7 by type: Sina (3) is the third
		View sina = accounts.bindList.getChildAt(2);
		sina.performClick();
		WebView web = accounts.bindView.findViewById(R.id.bind_webview);
		shadowOf(web).getWebViewClient().onPageStarted(web, authorizeRedirect(web), null);
		AccountJobsTest.await(() -> accounts.viewFlipper.getDisplayedChild() == 1
				&& WeiboAccountStore.loadCurrentAccount(3) != null);
		assertEquals("Stand-in User", ((TextView) sina.findViewById(R.id.user_name)).getText().toString());

		sina.findViewById(R.id.unbound).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, WeiboAccountStore.loadCurrentAccount(3));
		assertEquals(View.VISIBLE, sina.findViewById(R.id.default_name).getVisibility());
	}

	@Test
	public void youdaoNoteIsBoundFromTheSettingsBox() throws Exception {
		main.findViewById(R.id.main_setting).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		CheckBox box = (CheckBox) main.settingPopup.popup.findCustomViewById(R.id.checkbox_youdao);
		box.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(AccountBindActivity.class.getName(), next.getComponent().getClassName());
		AccountBindActivity bind = StartChainTest.start(AccountBindActivity.class, next);
		WebView web = bind.findViewById(R.id.bind_webview);
		shadowOf(web).getWebViewClient().onPageStarted(web, authorizeRedirect(web), null);
		AccountJobsTest.await(() -> bind.isFinishing());
		assertEquals("standin-access", WeiboAccountStore.loadCurrentAccount(-1).getContent());
		assertTrue(box.isChecked());
	}

	/** A bound account of the given type for the current reader, as a finished bind leaves it. */
	static void bound(int type) {
		RequestInfo account = new RequestInfo(type);
		account.setName("Stand-in User");
		account.setToken("standin-token");
		account.setSecret("standin-secret");
		WeiboAccountStore.saveAccount(RuntimeEnvironment.getApplication(), null, account);
	}

	/** The last request the stand-in saw for a path, or null. */
	HttpStandIn.Request request(String path) {
		HttpStandIn.Request found = null;
		for (HttpStandIn.Request r : server.getLog()) {
			if (r.path.equals(path)) {
				found = r;
			}
		}
		return found;
	}

	/** The desk's cell of a source, once the desk has it. */
	UnitView deskCell(String id) {
		View page = main.subscribeGallery.getCurrentView();
		for (int i = 0; page instanceof CellLayout1 && i < ((CellLayout1) page).getChildCount(); i++) {
			UnitView cell = (UnitView) ((CellLayout1) page).getChildAt(i);
			if (id.equals(cell.getSubscribeId())) {
				return cell;
			}
		}
		return null;
	}

	/**
	 * The desk's source, its first article, the reader's share popup: its forward opens the
	 * account screen in forward mode with the Sina account ticked.
	 */
	AccountManagerRetweetActivity forwardToSina() throws Exception {
		bound(3);
		AccountManagerRetweetActivity forward = openForward();
		((CheckBox) forward.retweetPopup.findViewById(R.id.sina)).setChecked(true);
		return forward;
	}

	/** The desk's source, its first article, the reader's share popup: its forward opens the account screen. */
	AccountManagerRetweetActivity openForward() throws Exception {
		ShadowStatFs.registerStats(CacheManager.getCacheRoot(), 100000, 100000, 100000);
		AccountJobsTest.await(() -> deskCell("s-tech-daily") != null);
		deskCell("s-tech-daily").performClick();
		AccountJobsTest.await(() -> main.contentTaskId == -1);
		ContentCenterActivity1 center = ReadingJobsTest.next(main, ContentCenterActivity1.class);
		FlingGallery pages = ReadingJobsTest.find(center.getWindow().getDecorView(), FlingGallery.class);
		ReadingJobsTest.find(pages.getCurrentView(), ArticleComposeView.class).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ArticleContentActivity reader = ReadingJobsTest.next(center, ArticleContentActivity.class);
		AccountJobsTest.await(() -> request("/comments/a-101.atom") != null);
		reader.getCurrentView().findViewById(R.id.retweet).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.ret_mblog).performClick();
		AccountJobsTest.await(() -> shadowOf(reader).peekNextStartedActivity() != null);
		return ReadingJobsTest.next(reader, AccountManagerRetweetActivity.class);
	}

	/** With no account bound the forward asks to bind one: a key other than Back leaves the screen open. */
	@Test
	public void bindPromptLeavesTheForwardOpenOnOtherKeys() throws Exception {
		AccountManagerRetweetActivity forward = openForward();
		android.app.Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt instanceof BackKeyDialog && prompt.isShowing());
		prompt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertFalse(forward.isFinishing());
		prompt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(forward.isFinishing());
	}

	/** The forward's comment goes to the bound Sina account. */
	@Test
	public void articleIsForwardedWithACommentToSina() throws Exception {
		AccountManagerRetweetActivity forward = forwardToSina();
		EditText comment = forward.retweetPopup.findViewById(R.id.retweet_content);
		comment.setText("Worth reading //" + comment.getText());
		forward.retweetPopup.findViewById(R.id.retweet).performClick();
		AccountJobsTest.await(() -> request("/2/statuses/update.json") != null);
		String post = new String(request("/2/statuses/update.json").body, "utf-8");
		// the comment, the article's share text and its short link
		assertTrue(post, post.contains("Worth reading //") && post.contains("A faster chip")
				&& post.contains("http://short.example/") && post.contains("standin-token"));
	}

	/** "Also comment": the forward's text is posted as a comment on the article, then to Sina. */
	@Test
	public void articleIsForwardedAndAlsoCommented() throws Exception {
		AccountManagerRetweetActivity forward = forwardToSina();
		((EditText) forward.retweetPopup.findViewById(R.id.retweet_content)).setText("Worth a comment");
		((CheckBox) forward.retweetPopup.findViewById(R.id.comment_check)).setChecked(true);
		forward.retweetPopup.findViewById(R.id.retweet).performClick();
		AccountJobsTest.await(() -> request("/2/statuses/update.json") != null);
		assertEquals("Worth a comment", content.commentsOf("a-101").get(0)[2]);
	}

	/**
	 * After an update the start shows the update guide; its last page shares the guide image to
	 * every bound account: NetEase (the picture upload, then the status with its link) and Qzone
	 * (https: through the proxy's CONNECT tunnel).
	 */
	@Test
	public void updateGuideSharesItsImageToBoundAccounts() throws Exception {
		bound(1);
		bound(8);
		PrisConfig.setSoftwareVersion("0.9");
		AboutGuidActivity guide = StartChainTest.start(AboutGuidActivity.class,
				StartChainTest.coverToNext(StartChainTest.welcomeToCover()));
		assertTrue(guide.updateMode);
		View recommend = guide.adapter.getView(guide.adapter.getCount() - 1, null, null);
		recommend.findViewById(R.id.operation_btn).performClick();
		AccountJobsTest.await(() -> request("/statuses/update.json") != null);
		String upload = new String(request("/statuses/upload.json").body, "ISO-8859-1");
		assertTrue(upload, upload.contains("name=\"pic\"") && upload.contains("PNG"));
		String post = new String(request("/statuses/update.json").body, "utf-8");
		assertTrue(post, post.contains("img.example"));
		AccountJobsTest.await(() -> request("/shuoshuo/add_topic") != null);
		assertEquals("standin-secret", request("/shuoshuo/add_topic").param("openid"));
	}
}
