package com.netease.pris.hd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.netease.http.cache.CacheManager;
import com.netease.pris.ServerTestSupport;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.hd.R;
import com.netease.pris.hd.book.activity.BookTocActivity;
import com.netease.pris.hd.book.activity.ReadBookActivity;
import com.netease.pris.hd.book.view.BookPageView;
import com.netease.pris.protocol.AtomResult;
import com.netease.pris.reader.page.BookModel;
import com.netease.pris.reader.page.EpubPageFactory;
import com.netease.pris.reader.page.TextLayout;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The book jobs, each from the app's start (Welcome, cover, the home desk) against the content
 * stand-in: a book of the store is downloaded and opened in the reader, whose screens then do the
 * job. The device has an SD card with free space, as the book cache needs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class BookReaderJobsTest extends ServerTestSupport {

	MainActivity desk;

	@Before
	public void startToDesk() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(CacheManager.getCacheRoot(), 100000, 100000, 100000);
		desk = StartChainTest.toDesk();
	}

	@After
	public void finishAll() {
		ActivityStack.getInstance().finishAll();
		// the desk leaves the app's one manager, or the next test's subscriptions reach it too
		desk.onDestroy();
	}

	static void settle() throws Exception {
		for (int i = 0; i < 10; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	/** The book as the store lists it. */
	Subscribe storeBook(String id) throws Exception {
		AtomResult books = (AtomResult) result(manager.queryBooks(new String[] {id}));
		return new Subscribe((AtomEntry) books.entries.getFirst());
	}

	/** Downloads the book as the details' download button does; gives its package. */
	File download(Subscribe book) throws Exception {
		final File file = new File(CacheManager.getUserBookDir() + book.getUid() + ".epub");
		final File toc = new File(CacheManager.getUserBookDir() + "." + book.getUid() + "/" + book.getUid() + ".ncx");
		manager.downloadBook(book);
		await(() -> file.exists() && toc.exists());
		settle();
		return file;
	}

	/** Opens the downloaded book as the details' read button does, its surface shown. */
	ReadBookActivity read(Subscribe book) throws Exception {
		BookModel.getInstance().reset();
		Intent intent = new Intent(desk, ReadBookActivity.class);
		intent.putExtra("extra_subscribe", book);
		final ReadBookActivity reader = StartChainTest.start(ReadBookActivity.class, intent);
		final BookPageView page = (BookPageView) reader.findViewById(R.id.book_page_view);
		page.surfaceChanged(page.getHolder(), 0, page.getWidth(), page.getHeight());
		// the book opens in the background; touches count once it is open
		await(() -> Boolean.TRUE.equals(field(page, "touchEnabled")));
		return reader;
	}

	static BookPageView page(Activity reader) {
		return (BookPageView) reader.findViewById(R.id.book_page_view);
	}

	@Test
	public void openABookFromTheStoreAndDownloadIt() throws Exception {
		Subscribe book = storeBook("b-lake");
		assertTrue(download(book).length() > 0);
		ReadBookActivity reader = read(book);
		assertEquals("ch1", page(reader).getChapterId());
	}

	/** A reader started with no book open (as after the app's process was restarted) just closes. */
	@Test
	public void readersStartedWithoutABookCloseCleanly() throws Exception {
		for (Class<? extends Activity> type : java.util.Arrays.asList(ReadBookActivity.class,
				com.netease.pris.hd.book.activity.ReadCartoonActivity.class)) {
			BookModel.getInstance().reset();
			Intent intent = new Intent(desk, type);
			org.robolectric.android.controller.ActivityController<? extends Activity> reader = org.robolectric.Robolectric
					.buildActivity(type, intent).create();
			assertTrue(reader.get().isFinishing());
			reader.destroy();
		}
	}

	@Test
	public void openTheContentsAndGoToAChapter() throws Exception {
		Subscribe book = storeBook("b-lake");
		download(book);
		ReadBookActivity reader = read(book);
		reader.findViewById(R.id.book_toc_btn).performClick();
		Intent toc = shadowOf(reader).getNextStartedActivityForResult().intent;
		BookTocActivity contents = StartChainTest.start(BookTocActivity.class, toc);
		ListView list = (ListView) contents.findViewById(R.id.list_toc);
		assertEquals(3, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertTrue(contents.isFinishing());
		shadowOf(reader).receiveResult(toc, Activity.RESULT_OK, shadowOf(contents).getResultIntent());
		settle();
		assertEquals("ch2", page(reader).getChapterId());
	}

	/** A finger drawn across the page, as a reader turns it. */
	static void swipe(android.view.View v, float fromX, float toX) throws Exception {
		long t = android.os.SystemClock.uptimeMillis();
		float y = v.getHeight() / 2;
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 5; i++) {
			v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, android.view.MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 5, y, 0));
		}
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, toX, y, 0));
		// the turn animates by polling its scroller: a frame's time passes between messages
		for (int i = 0; i < 400 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(16));
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		settle();
	}

	/** A private member of a screen (its popup), read as the user would see it on screen. */
	static Object field(Object owner, String name) throws Exception {
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	static android.view.View inPopup(Activity reader, String popup, int id) throws Exception {
		return ((com.netease.pris.hd.widget.ArrowPopup) field(reader, popup)).findCustomViewById(id);
	}

	@Test
	public void readTurningPagesBothWaysSeekingAndChangingTheFontSize() throws Exception {
		Subscribe book = storeBook("b-lake");
		download(book);
		ReadBookActivity reader = read(book);
		BookPageView page = page(reader);
		reader.onKeyDown(android.view.KeyEvent.KEYCODE_MENU, null);
		reader.findViewById(R.id.book_setting_btn).performClick();
		inPopup(reader, "menuPopup", R.id.turnpage_shift_btn).performClick();
		inPopup(reader, "menuPopup", R.id.large).performClick();
		assertEquals(0, com.netease.pris.hd.book.activity.ReadSettings.getFontSize(reader));
		assertEquals(1, com.netease.pris.hd.book.activity.ReadSettings.getTurnPage(reader));
		reader.onKeyDown(android.view.KeyEvent.KEYCODE_MENU, null);

		// the spread shows the first two chapters; the next page is the third, then back
		swipe(page, page.getWidth() * 0.9f, page.getWidth() * 0.2f);
		assertEquals("ch3", page.getChapterId());
		swipe(page, page.getWidth() * 0.1f, page.getWidth() * 0.8f);
		assertEquals("ch1", page.getChapterId());

		android.widget.SeekBar seek = (android.widget.SeekBar) reader.findViewById(R.id.book_seekbar);
		reader.onKeyDown(android.view.KeyEvent.KEYCODE_MENU, null);
		shadowOf(seek).getOnSeekBarChangeListener().onStartTrackingTouch(seek);
		seek.setProgress(900);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		settle();
		assertEquals("ch3", page.getChapterId());
		assertTrue(page.getBookProgress() > 0.8f);
	}

	@Test
	public void addAndRemoveABookmark() throws Exception {
		Subscribe book = storeBook("b-lake");
		download(book);
		ReadBookActivity reader = read(book);
		reader.onKeyDown(android.view.KeyEvent.KEYCODE_MENU, null);
		reader.findViewById(R.id.book_mark_no_btn).performClick();
		assertTrue(page(reader).hasBookmark());
		assertEquals(android.view.View.VISIBLE, reader.findViewById(R.id.book_mark_yes_btn).getVisibility());
		reader.findViewById(R.id.book_mark_yes_btn).performClick();
		assertTrue(!page(reader).hasBookmark());
		assertEquals(android.view.View.VISIBLE, reader.findViewById(R.id.book_mark_no_btn).getVisibility());
	}

	/**
	 * A chapter loaded again while its background load is pending keeps the new laid-out layout
	 * in the chapter cache: the superseded load, delivered after, neither replaces nor clears it.
	 */
	@Test
	public void aChapterReloadedDuringItsBackgroundLoadStaysLaidOutInTheCache() throws Exception {
		Subscribe book = storeBook("b-lake");
		download(book);
		read(book);
		EpubPageFactory factory = EpubPageFactory.getInstance();
		String href = BookModel.getInstance().getEntryName(0);
		java.lang.reflect.Method load = EpubPageFactory.class.getDeclaredMethod("loadChapter", String.class, boolean.class, boolean.class);
		java.lang.reflect.Method cached = EpubPageFactory.class.getDeclaredMethod("getCachedChapter", String.class);
		load.setAccessible(true);
		cached.setAccessible(true);
		// the background load is held back until the chapter has been loaded again in the foreground
		java.util.List<Runnable> held = new java.util.ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		load.invoke(factory, href, true, true);
		ShadowPausedAsyncTask.overrideExecutor(null);
		assertEquals(1, held.size());
		android.os.AsyncTask<?, ?, ?> task = (android.os.AsyncTask<?, ?, ?>) ((java.util.Map<?, ?>) field(factory, "loadingChapters")).get(href);
		TextLayout reloaded = (TextLayout) load.invoke(factory, href, true, false);
		Thread background = new Thread(held.get(0));
		background.start();
		background.join();
		ShadowLooper.idleMainLooper();
		assertEquals(android.os.AsyncTask.Status.FINISHED, task.getStatus());
		TextLayout layout = (TextLayout) cached.invoke(factory, href);
		assertTrue(layout.getParagraphCount() > 0 && layout.getParagraph(0).getLineCount() > 0);
		assertSame(reloaded, layout);
	}

	@Test
	public void searchInTheBook() throws Exception {
		Subscribe book = storeBook("b-lake");
		download(book);
		final ReadBookActivity reader = read(book);
		reader.onKeyDown(android.view.KeyEvent.KEYCODE_MENU, null);
		reader.findViewById(R.id.book_search_btn).performClick();
		((android.widget.EditText) inPopup(reader, "menuPopup", R.id.search_edit)).setText("ferry");
		inPopup(reader, "menuPopup", R.id.search_local_btn).performClick();
		final ListView hits = (ListView) inPopup(reader, "menuPopup", R.id.search_list);
		await(() -> hits.getAdapter() != null && hits.getAdapter().getCount() > 0);
		// "ferry" stands in the first and second chapters' text
		assertEquals(2, hits.getAdapter().getCount());
		hits.performItemClick(hits.getAdapter().getView(1, null, hits), 1, 1);
		settle();
		assertEquals("ch2", page(reader).getChapterId());
	}

	@Test
	public void openAMagazineAndTurnItsPages() throws Exception {
		Subscribe magazine = storeBook("m-harbor");
		assertTrue(magazine.isMagazine());
		download(magazine);
		BookModel.getInstance().reset();
		Intent intent = new Intent(desk, com.netease.pris.hd.book.activity.ReadCartoonActivity.class);
		intent.putExtra("extra_subscribe", magazine);
		com.netease.pris.hd.book.activity.ReadCartoonActivity reader = StartChainTest.start(
				com.netease.pris.hd.book.activity.ReadCartoonActivity.class, intent);
		final com.netease.pris.hd.book.view.CartoonHdPageView pages = (com.netease.pris.hd.book.view.CartoonHdPageView) reader
				.findViewById(R.id.cartoon_page_view);
		await(() -> pages.getCurrentPath() != null);
		settle();
		assertEquals("p1.png", pages.getCurrentPath());
		swipe(pages, pages.getWidth() * 0.9f, pages.getWidth() * 0.1f);
		assertEquals("p2.png", pages.getCurrentPath());
	}

	@Test
	public void selectTextSaveANoteAndFindItInTheContents() throws Exception {
		Subscribe book = storeBook("b-lake");
		download(book);
		ReadBookActivity reader = read(book);
		BookPageView page = page(reader);
		// a long press on the first page's text selects it
		long t = android.os.SystemClock.uptimeMillis();
		float x = page.getWidth() * 0.3f;
		float y = page.getHeight() * 0.2f;
		page.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		page.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1000, android.view.MotionEvent.ACTION_UP, x, y, 0));
		settle();
		assertEquals(Boolean.TRUE, field(page, "selecting"));
		// the selection menu's remark item opens the note editor; closing it saves the note
		page.onIntReceived(3);
		android.app.Dialog editor = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((android.widget.EditText) editor.findViewById(R.id.book_mark_edit)).setText("Misty morning");
		editor.dismiss();
		settle();

		reader.onKeyDown(android.view.KeyEvent.KEYCODE_MENU, null);
		reader.findViewById(R.id.book_toc_btn).performClick();
		Intent toc = shadowOf(reader).getNextStartedActivityForResult().intent;
		BookTocActivity contents = StartChainTest.start(BookTocActivity.class, toc);
		contents.findViewById(R.id.bt_tag).performClick();
		settle();
		ListView notes = (ListView) contents.findViewById(R.id.list_tag);
		assertEquals(1, notes.getAdapter().getCount());
		String row = texts(notes.getAdapter().getView(0, null, notes));
		assertTrue(row, row.contains("Misty morning"));
	}

	/** The details of the book the store's search finds first. */
	SubscribeDetailsActivity1 details(String words) throws Exception {
		AtomResult found = (AtomResult) result(manager.searchSubscribes("http://" + com.netease.standin.ContentStandIn.HOST
				+ "/search.atom?q={searchTerms}&page={startPage?}", words, com.netease.pris.atom.FeedType.Normal));
		com.netease.activity.util.Navigation.openSubscribeDetails(desk, new Subscribe((AtomEntry) found.entries.getFirst()), false);
		return StartChainTest.start(SubscribeDetailsActivity1.class, shadowOf(desk).getNextStartedActivity());
	}

	/**
	 * The store's search finds the book and opens its details; their add button puts it on the
	 * shelf, which downloads it, and the read button then opens it in the reader.
	 */
	@Test
	public void bookDetailsReadOpensTheReader() throws Exception {
		final SubscribeDetailsActivity1 details = details("high hill");
		await(() -> details.aboutView.findViewById(R.id.btn_add_subscribe).isShown());
		details.aboutView.findViewById(R.id.btn_add_subscribe).performClick();
		final android.view.View read = details.aboutView.findViewById(R.id.info_btread);
		await(() -> read.isShown() && details.subscribe.getStatus() == 1);
		read.performClick();
		Intent next = shadowOf(details).getNextStartedActivity();
		assertEquals(ReadBookActivity.class.getName(), next.getComponent().getClassName());
		ReadBookActivity reader = StartChainTest.start(ReadBookActivity.class, next);
		assertTrue(!reader.isFinishing());
		assertEquals("b-hill", BookModel.getInstance().getBookId());
	}

	/** Puts the store's book on the shelf; gives its record once the desk's download of it has ended. */
	com.netease.pris.reader.page.ReadingProgress shelve(String id) throws Exception {
		result(manager.addSubscribe(storeBook(id)));
		final String user = com.netease.pris.transaction.RequestManager.getInstance().getUserAccountOrDefault();
		await(() -> com.netease.pris.storage.BookStore.getBookRecord(desk, user, id) != null
				&& com.netease.pris.storage.BookStore.getBookRecord(desk, user, id).percent == 100);
		return com.netease.pris.storage.BookStore.getBookRecord(desk, user, id);
	}

	/**
	 * An unpaid book put on the shelf is downloaded by the desk as its sample, whose catalog is
	 * then synced with the service's to the end (it crashed on the stored chapters' md5s).
	 */
	@Test
	public void shelvedPaidBookSyncsItsCatalog() throws Exception {
		login();
		shelve("b-road");
	}

	/** A bought book's record holds the fee type in vip and the purchase in payment, as the reader's buy checks read them. */
	@Test
	public void boughtBookRecordsItsFeeTypeAndPurchase() throws Exception {
		login();
		content.paid.add("b-walk");
		com.netease.pris.reader.page.ReadingProgress record = shelve("b-walk");
		assertEquals(2, record.vip);
		assertEquals(1, record.payment);
	}

	/**
	 * A paid chapter chosen in the contents opens the payment dialog, which asks the book service
	 * for the price and shows it; the buy is answered unpaid (no balance), so the dialog offers a
	 * recharge and the book stays unpaid.
	 */
	@Test
	public void tryToBuyAChapterAndSeeTheUnpaidAnswer() throws Exception {
		login();
		Subscribe book = storeBook("b-road");
		download(book);
		ReadBookActivity reader = read(book);
		reader.findViewById(R.id.book_toc_btn).performClick();
		Intent toc = shadowOf(reader).getNextStartedActivityForResult().intent;
		BookTocActivity contents = StartChainTest.start(BookTocActivity.class, toc);
		ListView list = (ListView) contents.findViewById(R.id.list_toc);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		final android.app.Dialog pay = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(pay instanceof com.netease.pris.hd.book.activity.BookPaymentDialog);
		// the book is sold by chapter: the chapter's price, a tenth of the book's 300
		assertEquals("30", price(pay));
		buyAndSeeTheUnpaidAnswer(pay);
		// its other button closes the notice
		pay.findViewById(R.id.cancel).performClick();
		assertTrue(!pay.isShowing());
	}

	/** The price the payment dialog shows once the service has answered. */
	static String price(final android.app.Dialog pay) throws Exception {
		await(() -> pay.findViewById(R.id.price) != null && ((android.widget.TextView) pay.findViewById(R.id.price)).length() > 0);
		return ((android.widget.TextView) pay.findViewById(R.id.price)).getText().toString();
	}

	/** Buying: the service answers 679 (no balance); the dialog offers a recharge and nothing is paid. */
	void buyAndSeeTheUnpaidAnswer(final android.app.Dialog pay) throws Exception {
		final android.widget.Button confirm = (android.widget.Button) pay.findViewById(R.id.confirm);
		confirm.performClick();
		await(() -> confirm.getVisibility() == android.view.View.VISIBLE && confirm.isEnabled());
		assertEquals("Balance: 0", ((android.widget.TextView) pay.findViewById(R.id.desc)).getText().toString());
		assertEquals(pay.getContext().getString(R.string.str_immediately_recharge), confirm.getText().toString());
		assertTrue(content.paid.isEmpty());
	}

	/** The details' buy of a book sold whole shows the book's price; buying gets the unpaid answer. */
	@Test
	public void buyFromTheDetails() throws Exception {
		login();
		final SubscribeDetailsActivity1 details = details("on walking");
		// the details page is built again once the book's details are in
		await(() -> details.aboutView.findViewById(R.id.info_btbuy).isShown() && details.aboutView.findViewById(R.id.info_btbuy).isEnabled());
		details.aboutView.findViewById(R.id.info_btbuy).performClick();
		final android.app.Dialog pay = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(pay instanceof com.netease.pris.hd.book.activity.BookPaymentDialog);
		assertEquals("150", price(pay));
		buyAndSeeTheUnpaidAnswer(pay);
	}

	/** A paid book's "Free read" downloads its sample and opens it in the reader. */
	@Test
	public void freeReadOpensThePaidBooksSample() throws Exception {
		final SubscribeDetailsActivity1 details = details("north road");
		await(() -> details.aboutView.findViewById(R.id.btn_preview).isShown());
		details.aboutView.findViewById(R.id.btn_preview).performClick();
		await(() -> shadowOf(details).peekNextStartedActivity() != null);
		Intent next = shadowOf(details).getNextStartedActivity();
		assertEquals(ReadBookActivity.class.getName(), next.getComponent().getClassName());
		final BookPageView page = page(StartChainTest.start(ReadBookActivity.class, next));
		page.surfaceChanged(page.getHolder(), 0, page.getWidth(), page.getHeight());
		await(() -> Boolean.TRUE.equals(field(page, "touchEnabled")));
		assertEquals("ch1", page.getChapterId());
		assertEquals("b-road", BookModel.getInstance().getBookId());
	}

	/** In the sample, the paid chapter's page offers the buy: its price, then the unpaid answer. */
	@Test
	public void buyAPaidChapterFromTheReader() throws Exception {
		login();
		Subscribe book = storeBook("b-road");
		download(book);
		final android.app.Dialog pay = buyTheNextChapter(page(read(book)));
		assertEquals("30", price(pay));
		assertEquals("The Pass", ((android.widget.TextView) pay.findViewById(R.id.name)).getText().toString());
		buyAndSeeTheUnpaidAnswer(pay);
	}

	/** Turns to the sample's paid chapter and taps its buy button; gives the dialog shown. */
	static android.app.Dialog buyTheNextChapter(BookPageView page) throws Exception {
		// a turn draws the spread: the sample's chapter and the paid chapter's buy page
		swipe(page, page.getWidth() * 0.9f, page.getWidth() * 0.2f);
		android.graphics.RectF buy = (android.graphics.RectF) field(field(page, "pageRenderer"), "leftButtonArea");
		long t = android.os.SystemClock.uptimeMillis();
		page.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, buy.centerX(), buy.centerY(), 0));
		page.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, buy.centerX(), buy.centerY(), 0));
		final android.app.Dialog pay = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(pay instanceof com.netease.pris.hd.book.activity.BookPaymentDialog);
		return pay;
	}

	/**
	 * An unpaid account's "Add bookshelf" on a paid book's details shelves its sample, downloaded
	 * once and without failing; the read button opens it and its paid chapter leads to the buy.
	 */
	@Test
	public void addAPaidBookToTheShelfUnpaidAndReadItsSample() throws Exception {
		login();
		final SubscribeDetailsActivity1 details = details("north road");
		await(() -> details.aboutView.findViewById(R.id.btn_add_subscribe).isShown());
		details.aboutView.findViewById(R.id.btn_add_subscribe).performClick();
		final android.view.View read = details.aboutView.findViewById(R.id.info_btread);
		await(() -> read.isShown() && details.subscribe.getStatus() == 1);
		settle();
		assertTrue(!details.getString(R.string.main_book_download_fail).equals(
				((android.widget.TextView) details.aboutView.findViewById(R.id.desc_info)).getText().toString()));
		int samples = 0;
		for (com.netease.standin.HttpStandIn.Request r : server.getLog()) {
			assertTrue(r.path, !r.path.startsWith("/book/"));
			samples += r.path.equals("/file/b-road-sample.epub") ? 1 : 0;
		}
		assertEquals(1, samples);
		read.performClick();
		Intent next = shadowOf(details).getNextStartedActivity();
		BookModel.getInstance().reset();
		final BookPageView page = page(StartChainTest.start(ReadBookActivity.class, next));
		page.surfaceChanged(page.getHolder(), 0, page.getWidth(), page.getHeight());
		await(() -> Boolean.TRUE.equals(field(page, "touchEnabled")));
		assertEquals("ch1", page.getChapterId());
		assertEquals("30", price(buyTheNextChapter(page)));
	}

	/** The texts a row shows. */
	static String texts(android.view.View v) {
		if (v instanceof android.widget.TextView) {
			return "[" + ((android.widget.TextView) v).getText() + "]";
		}
		StringBuilder b = new StringBuilder();
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				b.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
			}
		}
		return b.toString();
	}
}
