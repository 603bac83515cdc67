package com.netease.pris.hd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.netease.pris.ServerTestSupport;
import com.netease.pris.hd.R;
import com.netease.pris.hd.view.ArticleComposeView;
import com.netease.pris.hd.view.CellLayout1;
import com.netease.pris.hd.view.FlingGallery;
import com.netease.pris.hd.view.UnitView;
import com.netease.pris.settings.PrisConfig;
import com.netease.standin.HttpStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The reading jobs, each from the app's start: logged in against the stand-in with one source
 * subscribed, the home desk, then into the reading screens as the app joins them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ReadingJobsTest extends ServerTestSupport {

	MainActivity main;

	@Before
	public void startToDesk() throws Exception {
		content.subscribe(USER, "s-tech-daily");
		login();
		PrisConfig.setFirstLogin(false);
		main = StartChainTest.start(MainActivity.class, StartChainTest.coverToNext(StartChainTest.welcomeToCover()));
		await(() -> main.loginTaskId == -1 && deskCell() != null);
	}

	@After
	public void finishAll() {
		ActivityStack.getInstance().finishAll();
	}

	UnitView deskCell() {
		View page = main.subscribeGallery.getCurrentView();
		if (page instanceof CellLayout1 && ((CellLayout1) page).getChildCount() > 1) {
			return (UnitView) ((CellLayout1) page).getChildAt(0);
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

	/** The HTML the web view of the reader's current page shows, or null. */
	static String page(ArticleContentActivity reader) {
		WebView web = find(reader.getCurrentView(), WebView.class);
		return web == null || shadowOf(web).getLastLoadDataWithBaseURL() == null ? null
				: shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	ContentCenterActivity1 openSource() throws Exception {
		deskCell().performClick();
		await(() -> main.shortcutTaskId == -1);
		return next(main, ContentCenterActivity1.class);
	}

	/** Opens the source's first article, waits for its page and for its extra (favorite state, links). */
	ArticleContentActivity openArticle() throws Exception {
		ContentCenterActivity1 center = openSource();
		FlingGallery pages = find(center.getWindow().getDecorView(), FlingGallery.class);
		find(pages.getCurrentView(), ArticleComposeView.class).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ArticleContentActivity reader = next(center, ArticleContentActivity.class);
		await(() -> page(reader) != null && requested("GET", "/comments/a-101.atom"));
		return reader;
	}

	void click(ArticleContentActivity reader, int id) {
		reader.getCurrentView().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the toolbar's share popup and taps one of its items. */
	void clickInSharePopup(ArticleContentActivity reader, int id) {
		click(reader, R.id.retweet);
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void openASourceAndPageThroughItsArticles() throws Exception {
		ContentCenterActivity1 center = openSource();
		FlingGallery pages = find(center.getWindow().getDecorView(), FlingGallery.class);
		assertTrue(pages.getCount() > 1);
		assertTrue(texts(pages.getCurrentView()).contains("A faster chip"));
		pages.showPrev();
		settle();
		assertEquals(1, pages.getPosition());
		assertTrue(texts(pages.getCurrentView()).contains("Phones get thinner"));
	}

	@Test
	public void openAnArticleAndReadIt() throws Exception {
		ArticleContentActivity reader = openArticle();
		assertTrue(page(reader).contains("The new chip runs twice as fast"));
	}

	@Test
	public void openTheCatalogAndGoToAnotherArticle() throws Exception {
		ArticleContentActivity reader = openArticle();
		click(reader, R.id.article_list);
		assertEquals(View.VISIBLE, reader.catalogView.getVisibility());
		reader.catalogList.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
		reader.catalogList.layout(0, 0, 400, 700);
		reader.catalogList.performItemClick(reader.catalogList.getChildAt(1), 1, 1);
		settle();
		await(() -> page(reader) != null && page(reader).contains("another millimetre"));
		assertEquals(1, reader.gallery.getPosition());
	}

	@Test
	public void loadTheNextPage() throws Exception {
		ArticleContentActivity reader = openArticle();
		assertEquals(2, reader.cursor.getCount());
		click(reader, R.id.article_list);
		reader.catalogList.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
		reader.catalogList.layout(0, 0, 400, 700);
		// the list comes to rest with its footer in view
		reader.scrollListener.onScroll(reader.catalogList, 0, 3, 3);
		reader.scrollListener.onScrollStateChanged(reader.catalogList, 0);
		await(() -> reader.nextTaskId == -1);
		assertEquals(3, reader.cursor.getCount());
		assertEquals(3, reader.gallery.getCount());
	}

	@Test
	public void addThenRemoveAFavorite() throws Exception {
		ArticleContentActivity reader = openArticle();
		click(reader, R.id.fav);
		await(() -> reader.getString(R.string.fav_success).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(content.favoritesOf(USER).contains("a-101"));
		click(reader, R.id.fav);
		await(() -> reader.getString(R.string.fav_cancel_success).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(content.favoritesOf(USER).isEmpty());
	}

	@Test
	public void praise() throws Exception {
		ArticleContentActivity reader = openArticle();
		clickInSharePopup(reader, R.id.praise);
		await(() -> reader.getString(R.string.praise_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, content.praises.size());
		assertEquals("a-101", content.praises.get(0));
	}

	@Test
	public void report() throws Exception {
		ArticleContentActivity reader = openArticle();
		clickInSharePopup(reader, R.id.report);
		com.netease.pris.hd.popu.ArticleReportActivity report = next(reader,
				com.netease.pris.hd.popu.ArticleReportActivity.class);
		report.findViewById(R.id.illegal).performClick();
		((TextView) report.findViewById(R.id.report_content)).setText("spam");
		report.findViewById(R.id.report).performClick();
		await(() -> report.isFinishing());
		assertTrue(requested("POST", "/report.atom"));
	}

	@Test
	public void postACommentAndSeeItInTheCommentsPanel() throws Exception {
		ArticleContentActivity reader = openArticle();
		click(reader, R.id.write_comment);
		com.netease.pris.hd.popu.ArticleCommentActivity comment = next(reader,
				com.netease.pris.hd.popu.ArticleCommentActivity.class);
		((TextView) comment.findViewById(R.id.comment_content)).setText("Fast indeed");
		comment.findViewById(R.id.send_comment).performClick();
		await(() -> comment.isFinishing());
		assertEquals("Fast indeed", content.commentsOf("a-101").get(0)[2]);
		click(reader, R.id.write_comment);
		View panel = reader.getCurrentView().findViewById(R.id.comment);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertTrue(texts(panel).contains("Fast indeed"));
	}
}
