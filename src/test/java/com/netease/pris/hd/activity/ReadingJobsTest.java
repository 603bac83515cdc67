package com.netease.pris.hd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.netease.http.cache.CacheManager;
import com.netease.imageloader.ImageLoader;
import com.netease.pris.ServerTestSupport;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.hd.R;
import com.netease.pris.hd.app.PrisHDApp;
import com.netease.pris.hd.image.video.ActivityMovieView;
import com.netease.pris.hd.popu.ArticleCommentActivity;
import com.netease.pris.hd.popu.ArticleReportActivity;
import com.netease.pris.hd.popu.ArticleUserInfoActivity;
import com.netease.pris.hd.view.ArticleComposeView;
import com.netease.pris.hd.view.CellLayout1;
import com.netease.pris.hd.view.FlingGallery;
import com.netease.pris.hd.view.TurnpageView;
import com.netease.pris.hd.view.UnitView;
import com.netease.pris.hd.widget.ImageScanView;
import com.netease.pris.mall.view.InfoContainerView;
import com.netease.pris.settings.PrisConfig;
import com.netease.pris.stat.StatTracker;
import com.netease.pris.storage.WeiboAccountStore;
import com.netease.standin.HttpStandIn;
import com.netease.standin.SocialStandIn;
import com.netease.standin.StatStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.GZIPInputStream;

/**
 * The reading jobs, each from the app's start: logged in against the stand-in with two sources
 * subscribed (a news source and a picture source), the home desk, then into the reading screens
 * as the app joins them: a desk cell opens the source's pages, a page cell the reader, its toolbar
 * the favorite, praise, report and comment requests and screens, a picture the image viewer; the
 * desk's favorites button the favorites' pages; the info centre a source's details; the desk's exit
 * dialog, which keeps the session's statistics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ReadingJobsTest extends ServerTestSupport {

	MainActivity main;

	@Before
	public void startToDesk() throws Exception {
		// a device with an SD card
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		content.subscribe(USER, "s-tech-daily");
		content.subscribe(USER, "s-photos");
		login();
		PrisConfig.setFirstLogin(false);
		Intent desk = StartChainTest.coverToNext(StartChainTest.welcomeToCover());
		main = StartChainTest.start(MainActivity.class, desk);
		await(() -> main.syncTaskId == -1 && deskCell("s-photos") != null);
	}

	@After
	public void finishAll() {
		ActivityStack.getInstance().finishAll();
		// the image loader and its memory cache outlive a test in this process
		ImageLoader.getInstance().release();
		// so does the account store: the image share's bound Sina account goes
		WeiboAccountStore.deleteAccount(RuntimeEnvironment.getApplication(), 3);
	}

	/** The desk's cell of a source. */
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

	/** The first view of the given type in the tree, depth first. */
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The text the views of a tree show, one line each. */
	static String texts(View view) {
		StringBuilder b = new StringBuilder();
		if (view instanceof TextView) {
			b.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				b.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return b.toString();
	}

	/** The activity the given one started last, built and shown. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return StartChainTest.start(type, intent);
	}

	static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** Whether the stand-in has had a request of this method for this path. */
	boolean requested(String method, String path) {
		for (HttpStandIn.Request r : server.getLog()) {
			if (r.method.equals(method) && r.path.equals(path)) {
				return true;
			}
		}
		return false;
	}

	/** The body last posted to the stand-in for this path. */
	String posted(String path) throws Exception {
		String body = null;
		for (HttpStandIn.Request r : server.getLog()) {
			if (r.method.equals("POST") && r.path.equals(path)) {
				body = new String(r.body, "utf-8");
			}
		}
		assertNotNull(body);
		return body;
	}

	/** The HTML the web view of the reader's current page shows, or null. */
	static String page(ArticleContentActivity reader) {
		WebView web = find(reader.getCurrentView(), WebView.class);
		return web == null || shadowOf(web).getLastLoadDataWithBaseURL() == null ? null
				: shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	ContentCenterActivity1 openSource(String id) throws Exception {
		deskCell(id).performClick();
		await(() -> main.contentTaskId == -1);
		ContentCenterActivity1 center = next(main, ContentCenterActivity1.class);
		// the first server page fills one magazine page, the last, so the second is loaded at once
		await(() -> !String.valueOf(center.getTurnpageView().getNextPageUrl()).endsWith("page=2"));
		return center;
	}

	/**
	 * Opens a source's first article, waits for its page and for its extra (favorite state, links),
	 * whose reply asks for the comments.
	 */
	ArticleContentActivity openArticle(String source, String first) throws Exception {
		ContentCenterActivity1 center = openSource(source);
		FlingGallery pages = find(center.getWindow().getDecorView(), FlingGallery.class);
		find(pages.getCurrentView(), ArticleComposeView.class).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ArticleContentActivity reader = next(center, ArticleContentActivity.class);
		await(() -> page(reader) != null && requested("GET", "/comments/" + first + ".atom"));
		return reader;
	}

	void click(ArticleContentActivity reader, int id) {
		reader.getCurrentView().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the toolbar's share popup and taps one of its items. */
	void clickInSharePopup(ArticleContentActivity reader, int id) {
		click(reader, R.id.retweet);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The catalog button slides in the catalog list, laid out as on the screen. */
	static void openCatalog(ArticleContentActivity reader) {
		reader.getCurrentView().findViewById(R.id.article_list).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, reader.catalogView.getVisibility());
		reader.catalogList.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
		reader.catalogList.layout(0, 0, 400, 700);
	}

	@Test
	public void openASourceAndPageThroughItsArticles() throws Exception {
		ContentCenterActivity1 center = openSource("s-tech-daily");
		FlingGallery pages = find(center.getWindow().getDecorView(), FlingGallery.class);
		assertEquals(2, pages.getCount());
		assertTrue(texts(pages.getCurrentView()).contains("A faster chip"));
		pages.showNext();
		settle();
		assertEquals(1, pages.getPosition());
		assertTrue(texts(pages.getCurrentView()).contains("Networks at home"));
	}

	/** The title's list of the subscriptions switches to another source, one with no articles yet. */
	@Test
	public void switchToASourceWithNoArticlesFromTheTitle() throws Exception {
		content.subscribe(USER, "s-birds");
		main.refreshButton.performClick();
		await(() -> main.syncTaskId == -1 && deskCell("s-birds") != null);
		ContentCenterActivity1 center = openSource("s-tech-daily");
		center.findViewById(R.id.linearLayout_title).performClick();
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.listView_subscribe);
		list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 400, 700);
		int birds = 0;
		while (!texts(list.getChildAt(birds)).contains("Bird Watch")) {
			birds++;
		}
		list.performItemClick(list.getChildAt(birds), birds, birds);
		await(() -> center.getTurnpageView().getRequestId() == -1);
		assertEquals("Bird Watch", ((TextView) center.findViewById(R.id.textView_title)).getText().toString());
		// the pages no longer show the articles of the source left
		FlingGallery pages = find(center.getWindow().getDecorView(), FlingGallery.class);
		assertEquals(0, pages.getCount());
	}

	@Test
	public void openAnArticleAndReadIt() throws Exception {
		ArticleContentActivity reader = openArticle("s-tech-daily", "a-101");
		assertTrue(page(reader).contains("The new chip runs twice as fast"));
	}

	/** What a stfiles file or a /log batch holds: gzip with its first 30 bytes XOR'd with 0xd2. */
	static String statBatch(byte[] body) throws Exception {
		body = body.clone();
		for (int i = 0; i < Math.min(30, body.length); i++) {
			body[i] ^= (byte) 0xd2;
		}
		return new String(new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes(), "UTF-8");
	}

	@Test
	public void theSessionsStatisticsAreKeptWhenTheUserExits() throws Exception {
		StatStandIn stats = new StatStandIn();
		stats.install(server);
		File saved = new File("/data/data/" + main.getPackageName() + "/stfiles");
		for (File old : saved.exists() ? saved.listFiles() : new File[0]) {
			old.delete();
		}
		// statistics started with the application, before the stand-in was the proxy: start them anew
		StatTracker.flush();
		Field initialized = StatTracker.class.getDeclaredField("initialized");
		initialized.setAccessible(true);
		initialized.setBoolean(null, false);
		StatTracker.init(PrisHDApp.getInstance());
		// viewing an article queues its event; Back on the desk, then OK in the exit dialog
		openArticle("s-tech-daily", "a-101");
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> {
			StringBuilder kept = new StringBuilder();
			for (File f : saved.exists() ? saved.listFiles() : new File[0]) {
				kept.append(statBatch(Files.readAllBytes(f.toPath())));
			}
			synchronized (stats) {
				for (byte[] batch : stats.batches) {
					kept.append(statBatch(batch));
				}
			}
			return kept.toString().contains("\"s-tech-daily\"");
		});
		for (File file : saved.listFiles()) {
			file.delete();
		}
	}

	/** The source's pages and the reader's catalog rows show an article's text as its summary, not its HTML. */
	@Test
	public void pagesAndCatalogRowsShowTheArticlesText() throws Exception {
		ArticleContentActivity reader = openArticle("s-tech-daily", "a-101");
		ContentCenterActivity1 center = (ContentCenterActivity1) ActivityStack.getInstance().getSecondTop();
		openCatalog(reader);
		String page = texts(find(center.getWindow().getDecorView(), FlingGallery.class).getCurrentView());
		String rows = texts(reader.catalogList);
		assertTrue(page + rows, page.contains("The new chip runs twice as fast") && rows.contains("The new chip runs twice as fast")
				&& !(page + rows).contains("<p>"));
	}

	@Test
	public void openTheCatalogAndGoToAnotherArticle() throws Exception {
		ArticleContentActivity reader = openArticle("s-tech-daily", "a-101");
		openCatalog(reader);
		reader.catalogList.performItemClick(reader.catalogList.getChildAt(1), 1, 1);
		settle();
		await(() -> page(reader) != null && page(reader).contains("another millimetre"));
		assertEquals(1, reader.gallery.getPosition());
	}

	/** A row chosen in the catalog of a reader opened from the desk, with no source's pages below it, shows its article. */
	@Test
	public void aCatalogRowChosenInAReaderOpenedFromTheDeskShowsItsArticle() throws Exception {
		Subscribe source = openSource("s-tech-daily").getSubscribe();
		ActivityStack.getInstance().finishTop();
		ActivityStack.getInstance().startActivityWithFlags(ArticleContentActivity.class, new IntentParams(false, -1,
				ArticleContentActivity.createArguments(source, 0, TurnpageView.MODE_SUBSCRIBE, null, null, null, null)));
		ArticleContentActivity reader = next(main, ArticleContentActivity.class);
		openCatalog(reader);
		reader.catalogList.performItemClick(reader.catalogList.getChildAt(1), 1, 1);
		settle();
		assertEquals(1, reader.gallery.getPosition());
	}

	@Test
	public void loadTheNextPage() throws Exception {
		ArticleContentActivity reader = openArticle("s-photos", "p-1");
		int count = reader.cursor.getCount();
		assertTrue(reader.nextUrl != null);
		openCatalog(reader);
		// the list comes to rest with its footer in view
		reader.scrollListener.onScroll(reader.catalogList, 0, count + 1, count + 1);
		reader.scrollListener.onScrollStateChanged(reader.catalogList, 0);
		await(() -> reader.nextTaskId == -1);
		assertEquals(count + 2, reader.cursor.getCount());
		assertEquals(count + 2, reader.gallery.getCount());
	}

	/**
	 * A source opened a second time is read from the cache and refreshed behind it; it stays
	 * subscribed, so its pages and the reader's catalog load their next pages.
	 */
	@Test
	public void openASourceAgainAndLoadTheNextPages() throws Exception {
		ShadowStatFs.registerStats(CacheManager.getCacheRoot(), 100000, 100000, 100000);
		openSource("s-photos").onBackPressed();
		settle();
		loadTheNextPage();
	}

	/** A pull on the catalog with nothing new keeps the reader on its article (the list's first row is compared). */
	@Test
	public void pullToRefreshWithNothingNewKeepsTheArticle() throws Exception {
		ArticleContentActivity reader = openArticle("s-tech-daily", "a-101");
		openCatalog(reader);
		reader.pullRefreshListener.onAction();
		await(() -> reader.currentTaskId == -1);
		assertEquals(reader.getString(R.string.already_newest), ShadowToast.getTextOfLatestToast());
		assertEquals(0, reader.gallery.getPosition());
	}

	@Test
	public void addThenRemoveAFavorite() throws Exception {
		ArticleContentActivity reader = openArticle("s-tech-daily", "a-101");
		click(reader, R.id.fav);
		await(() -> reader.getString(R.string.fav_success).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(content.favoritesOf(USER).contains("a-101"));
		click(reader, R.id.fav);
		await(() -> reader.getString(R.string.fav_cancel_success).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(content.favoritesOf(USER).isEmpty());
	}

	@Test
	public void praise() throws Exception {
		ArticleContentActivity reader = openArticle("s-tech-daily", "a-101");
		clickInSharePopup(reader, R.id.praise);
		await(() -> reader.getString(R.string.praise_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, content.praises.size());
		assertEquals("a-101", content.praises.get(0));
	}

	@Test
	public void report() throws Exception {
		ArticleContentActivity reader = openArticle("s-tech-daily", "a-101");
		clickInSharePopup(reader, R.id.report);
		ArticleReportActivity report = next(reader, ArticleReportActivity.class);
		report.findViewById(R.id.illegal).performClick();
		((TextView) report.findViewById(R.id.report_content)).setText("spam");
		report.findViewById(R.id.report).performClick();
		await(() -> report.isFinishing());
		String posted = posted("/report.atom");
		assertTrue(posted.contains("<id>a-101</id>") && posted.contains(report.getString(R.string.illegal_content))
				&& posted.contains("spam"));
	}

	@Test
	public void postACommentAndSeeItInTheCommentsPanel() throws Exception {
		ArticleContentActivity reader = openArticle("s-tech-daily", "a-101");
		click(reader, R.id.write_comment);
		ArticleCommentActivity comment = next(reader, ArticleCommentActivity.class);
		((TextView) comment.findViewById(R.id.comment_content)).setText("Fast indeed");
		comment.findViewById(R.id.send_comment).performClick();
		await(() -> comment.isFinishing());
		assertEquals("Fast indeed", content.commentsOf("a-101").get(0)[2]);
		click(reader, R.id.write_comment);
		View panel = reader.getCurrentView().findViewById(R.id.comment);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertTrue(texts(panel).contains("Fast indeed"));
	}

	/** Another reader's comment in the comments panel: its menu's details show that reader's profile. */
	@Test
	public void openACommentAuthorsDetails() throws Exception {
		content.comment("a-101", "second@example.com", "Good read");
		ArticleContentActivity reader = openArticle("s-tech-daily", "a-101");
		ListView list = reader.getCurrentView().findViewById(R.id.comment_list);
		await(() -> list.getAdapter().getCount() == 1);
		click(reader, R.id.write_comment);
		list.getChildAt(0).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.check_detail).performClick();
		ArticleUserInfoActivity details = next(reader, ArticleUserInfoActivity.class);
		TextView name = details.findViewById(R.id.name);
		await(() -> "Second".equals(name.getText().toString()));
	}

	@Test
	public void openAnImageAndSaveIt() throws Exception {
		ArticleContentActivity reader = openArticle("s-photos", "p-1");
		WebView web = find(reader.getCurrentView(), WebView.class);
		// room on the card for the pictures the viewer loads
		ShadowStatFs.registerStats(CacheManager.getCacheRoot(), 100000, 100000, 100000);
		// the page's script reports a tap on its first picture
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "web:getimageclick;index=0");
		ImageViewScanActivity viewer = next(reader, ImageViewScanActivity.class);
		File dir = new File(PrisHDApp.getInstance().getImageDir());
		ImageScanView picture = (ImageScanView) viewer.scanGallery.getChildAt(0);
		await(() -> ImageLoader.getInstance().getLocalPath(picture.getListener().getUri().toString()) != null);
		viewer.findViewById(R.id.downone).performClick();
		assertEquals("Picture saved", ShadowToast.getTextOfLatestToast());
		assertEquals(1, dir.listFiles().length);
		assertTrue(dir.listFiles()[0].length() > 0);
	}

	/**
	 * An article shown in its source's template: the template's script tells the reader that the
	 * page is laid out and which picture or video was tapped. Robolectric's WebView runs no script,
	 * so the test does the engine's part: it finishes the page and sends the addresses the script
	 * (js/template.js in the unpacked template) sends.
	 */
	@Test
	public void theTemplatesSignalsShowThePageAndOpenItsPictureAndVideo() throws Exception {
		// room on the card for the template archive
		ShadowStatFs.registerStats(CacheManager.getCacheRoot(), 100000, 100000, 100000);
		content.subscribe(USER, "s-clips");
		main.refreshButton.performClick();
		await(() -> main.syncTaskId == -1 && deskCell("s-clips") != null);
		ArticleContentActivity reader = openArticle("s-clips", "v-1");
		WebView web = find(reader.getCurrentView(), WebView.class);
		String base = shadowOf(web).getLastLoadDataWithBaseURL().baseUrl;
		String script = new String(java.nio.file.Files.readAllBytes(new File(Uri.parse(base).getPath(), "js/template.js").toPath()), "utf-8");
		assertTrue(page(reader).contains("src=\"js/template.js\"") && script.contains("\"web:pageloaded\"")
				&& script.contains("\"web:getimageclick;index=\"") && script.contains("\"web:getvideoclick;\""));
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageFinished(web, base);
		settle();
		// a template's page shows once its script reports it laid out
		assertEquals(View.INVISIBLE, web.getVisibility());
		client.shouldOverrideUrlLoading(web, "web:pageloaded");
		settle();
		assertEquals(View.VISIBLE, web.getVisibility());
		client.shouldOverrideUrlLoading(web, "web:getimageclick;index=0");
		assertEquals(ImageViewScanActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
		client.shouldOverrideUrlLoading(web, "web:getvideoclick;http://images.example/v-1.mp4");
		Intent movie = shadowOf(reader).getNextStartedActivity();
		assertEquals(ActivityMovieView.class.getName(), movie.getComponent().getClassName());
		assertEquals("http://images.example/v-1.mp4", movie.getDataString());
	}

	@Test
	public void openTheFavoritesList() throws Exception {
		content.favorite(USER, "a-102");
		main.findViewById(R.id.main_favorite).performClick();
		await(() -> main.favoritesTaskId == -1);
		ContentCenterActivity1 center = next(main, ContentCenterActivity1.class);
		assertEquals(main.getString(R.string.my_favorite),
				((TextView) center.findViewById(R.id.textView_title)).getText().toString());
		FlingGallery pages = find(center.getWindow().getDecorView(), FlingGallery.class);
		assertEquals(1, pages.getCount());
		assertTrue(texts(pages.getCurrentView()).contains("Phones get thinner"));
	}

	/** The info centre's add button, then the cell of a source: its details. */
	SubscribeDetailsActivity1 openDetails(String title) throws Exception {
		main.addButton.performClick();
		Mall mall = next(main, Mall.class);
		InfoContainerView info = (InfoContainerView) ((ViewGroup) mall.findViewById(R.id.base_content)).getChildAt(0);
		await(() -> info.getViewPager() != null);
		InfoCentreJobTest.tapCell(InfoCentreJobTest.awaitText(info.getViewPager(), title));
		return next(mall, SubscribeDetailsActivity1.class);
	}

	@Test
	public void openASourcesDetailsSubscribeRateAndComment() throws Exception {
		SubscribeDetailsActivity1 details = openDetails("Code Weekly");
		View add = details.findViewById(R.id.btn_add_subscribe);
		await(() -> add.getVisibility() == View.VISIBLE && add.isEnabled());
		add.performClick();
		await(() -> content.subscriptionsOf(USER).contains("s-code-weekly"));
		details.findViewById(R.id.btn_comment).performClick();
		View write = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((RatingBar) write.findViewById(R.id.subscri_graed)).setRating(4);
		((TextView) write.findViewById(R.id.txt_comment_add)).setText("Clear notes");
		write.findViewById(R.id.comment_submission).performClick();
		await(() -> content.commentsOf("s-code-weekly").size() == 1 && content.ratings.size() == 1);
		assertEquals("Clear notes", content.commentsOf("s-code-weekly").get(0)[2]);
		assertEquals("4.0", content.ratings.get(0)[2]);
	}

	/** The image viewer's share to a bound Sina account: the article's title as text, the picture uploaded. */
	@Test
	public void shareAnImageWithItsTitleAndPicture() throws Exception {
		new SocialStandIn(null).install(server);
		SharingJobsTest.bound(3);
		ArticleContentActivity reader = openArticle("s-photos", "p-1");
		WebView web = find(reader.getCurrentView(), WebView.class);
		ShadowStatFs.registerStats(CacheManager.getCacheRoot(), 100000, 100000, 100000);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "web:getimageclick;index=0");
		ImageViewScanActivity viewer = next(reader, ImageViewScanActivity.class);
		ImageScanView picture = (ImageScanView) viewer.scanGallery.getChildAt(0);
		await(() -> ImageLoader.getInstance().getLocalPath(picture.getListener().getUri().toString()) != null);
		viewer.findViewById(R.id.retweet).performClick();
		AccountManagerRetweetActivity forward = next(viewer, AccountManagerRetweetActivity.class);
		((CheckBox) forward.retweetPopup.findViewById(R.id.sina)).setChecked(true);
		forward.retweetPopup.findViewById(R.id.retweet).performClick();
		await(() -> requested("POST", "/2/statuses/upload.json"));
		String post = posted("/2/statuses/upload.json");
		assertTrue(post, post.contains("Harbour at dawn") && !post.contains("<p>") && post.contains("name=\"pic\"")
				&& post.contains("PNG"));
	}

	/** The details page lists the source with its buttons, then its comments and its related sources. */
	@Test
	public void aSourcesDetailsShowItsCommentsAndRelatedSources() throws Exception {
		SubscribeDetailsActivity1 details = openDetails("Tech Daily");
		// the page in front (the last one added) has had the replies to its comments and related requests
		await(() -> details.pageCount == 1 && !details.pendingViews.containsValue(details.aboutView));
		ListView list = find(details.aboutView, ListView.class);
		list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 800, 3000);
		String shown = texts(list);
		assertTrue(shown, shown.contains("Tech Daily") && shown.contains(details.getString(R.string.sub_detail_comment_text))
				&& shown.contains("Short and clear every morning") && shown.contains("Code Weekly"));
		// a news source has no buy and no download button: the code shows them for books only
		assertTrue(details.aboutView.findViewById(R.id.btn_comment).isShown());
		assertEquals(View.GONE, details.aboutView.findViewById(R.id.info_btbuy).getVisibility());
		assertEquals(View.GONE, details.aboutView.findViewById(R.id.info_btdownload).getVisibility());
	}
}
