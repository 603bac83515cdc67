/*
 * Drives the home desk of the app in Robolectric, reached through StartChainTest once USER is
 * signed in. Before each test, the content set is extended with EXTRA sources and books, and two
 * sources and a book are subscribed on the server. Tests then click desk cells, the gallery, the
 * settings popup and the list mode. They check the result in three places: on screen, in
 * ContentStandIn's subscriptions and in local storage read through SubscribeDao. The helpers
 * setting and choose open the settings popup on demand and pick dialog rows. lastStarted drains
 * the started-activity queue, so each check sees only the newest intent.
 */
package com.netease.pris.hd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.netease.activity.settings.SettingsKeys;
import com.netease.pris.ServerTestSupport;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.hd.R;
import com.netease.pris.hd.app.ConfigPreferences;
import com.netease.pris.hd.app.PrisHDApp;
import com.netease.pris.hd.util.NetWorkStateReceiver;
import com.netease.pris.hd.view.CellLayout1;
import com.netease.pris.hd.view.CellLayoutParams;
import com.netease.pris.hd.view.UnitView;
import com.netease.pris.storage.SubscribeDao;
import com.netease.standin.ContentStandIn;
import com.netease.standin.HttpStandIn;
import com.netease.update.CheckVersionService;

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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The home desk, reached as the app starts with an account signed in that has two sources
 * subscribed on the server: its subscription cells, refresh, opening and deleting a cell, the add
 * button, the exit dialog, the settings popup and the network views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class MainDeskTest extends ServerTestSupport {

	/** Sources and books added to the data set so that the desk and the shelf need a second page. */
	static final int EXTRA = 12;

	/**
	 * Set by startToDesk, and set again when a test restarts the app to the desk.
	 */
	MainActivity main;

	@Before
	public void startToDesk() throws Exception {
		// Starts from the base data file and appends tab-separated rows. For i = 0 the source row
		// is "source, s-extra-0, life, Extra 0, More reading"; book rows also carry an author and
		// a trailing 0.
		StringBuilder data = new StringBuilder(new String(Files.readAllBytes(new File("stubs/data/content.txt").toPath()),
				StandardCharsets.UTF_8));
		for (int i = 0; i < EXTRA; i++) {
			data.append("source\ts-extra-" + i + "\tlife\tExtra " + i + "\tMore reading\n");
			data.append("book\tb-extra-" + i + "\tfiction\tExtra Book " + i + "\tAnn Lee\t0\n");
		}
		// The extended data goes to a temp file removed when the JVM exits, so the base file stays
		// unchanged.
		File file = File.createTempFile("content", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		// Replaces the inherited content field, so later calls such as subscribe and
		// subscriptionsOf act on this extended set.
		content = new ContentStandIn(file);
		content.install(server);
		// Subscribes on the server before login and start, so the first list the desk receives
		// holds two sources and one book.
		content.subscribe(USER, "s-garden");
		content.subscribe(USER, "s-tech-daily");
		content.subscribe(USER, "b-lake");
		login();

		main = StartChainTest.toDesk();
		// Waits for the sync task to end (id -1) and for the garden cell to be built. Tests below
		// read the desk right away and rely on both.
		await(() -> main.syncTaskId == -1 && cell("s-garden") != null);
		// Drains the activities started during startup, so a test's lastStarted sees only what
		// that test starts.
		lastStarted();
	}

	@After
	public void stop() throws Exception {
		ActivityStack.getInstance().finishAll();
	}

	CellLayout1 page() {
		return (CellLayout1) main.subscribeGallery.getCurrentView();
	}

	UnitView cell(String id) {
		return main.findUnitByTag(id);
	}

	/** The last activity started so far; earlier ones are dropped. */
	Intent lastStarted() {
		Intent last = null;
		// Each getNextStartedActivity call takes one intent off the queue; the loop keeps the last
		// and returns null when none was started.
		for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null;) {
			last = i;
		}
		return last;
	}

	List<String> stored() {
		List<String> uids = new ArrayList<String>();
		// Reads the subscriptions stored on the device for USER, so a removal can be checked apart
		// from the server's list.
		List list = SubscribeDao.querySubscribedList(RuntimeEnvironment.getApplication(), USER);
		for (Object s : list) {
			uids.add(((Subscribe) s).getUid());
		}
		return uids;
	}

	@Test
	public void subscriptionsFromServerAreDeskCells() {
		CellLayout1 page = page();
		// the two sources, then the add cell
		assertEquals(3, page.getChildCount());
		UnitView garden = cell("s-garden");
		assertEquals("Garden Notes", ((TextView) garden.findViewById(R.id.textView_title)).getText().toString());
		assertEquals("Seeds, soil and seasons", ((TextView) garden.findViewById(R.id.textView_content)).getText().toString());
		assertNotNull(cell("s-tech-daily"));
		// After the two sources, the cell at index 2 is the add cell.
		assertTrue(((UnitView) page.getChildAt(2)).isAddKind());
		// the list result (type 300) ended the loading
		assertEquals(View.VISIBLE, main.refreshButton.getVisibility());
		assertEquals(View.GONE, main.loadingView.getVisibility());
	}

	@Test
	public void refreshBringsNewSubscriptionsPageByPage() throws Exception {
		for (int i = 0; i < EXTRA; i++) {
			content.subscribe(USER, "s-extra-" + i);
		}
		main.refreshButton.performClick();
		// Two pages in the adapter means the refreshed list has arrived. That is 2 + 12 sources
		// plus the add cell, 15 cells, split into 12 and 3.
		await(() -> main.syncTaskId == -1 && main.subscribeAdapter.getCount() == 2);
		// 14 sources and the add cell: 12 cells (4 by 3) on the first page, 3 on the second
		assertEquals(2, main.dotIndex.getCount());
		assertEquals(12, page().getChildCount());
		main.subscribeGallery.moveNext();
		assertEquals(3, page().getChildCount());
		// The cells keep the server's order: the first page holds the two sources and extras 0 to
		// 9, so the second page starts with s-extra-10, then s-extra-11, then the add cell.
		assertEquals("s-extra-11", ((UnitView) page().getChildAt(1)).getSubscribeId());
	}

	/** A full desk page fills its 4 columns row by row: the 4th cell ends the first row, the 12th the third. */
	@Test
	public void fullDeskPageFillsFourColumnsByThreeRows() throws Exception {
		for (int i = 0; i < EXTRA; i++) {
			content.subscribe(USER, "s-extra-" + i);
		}
		main.refreshButton.performClick();
		await(() -> main.syncTaskId == -1 && main.subscribeAdapter.getCount() == 2);
		CellLayoutParams fourth = (CellLayoutParams) page().getChildAt(3).getLayoutParams();
		CellLayoutParams twelfth = (CellLayoutParams) page().getChildAt(11).getLayoutParams();
		// Indexes 3 and 11 land at column 3, row 0 and column 3, row 2, which matches column =
		// index mod 4 and row = index / 4.
		assertEquals("3,0 3,2", fourth.column + "," + fourth.row + " " + twelfth.column + "," + twelfth.row);
	}

	@Test
	public void openingACellStartsItsContentCentre() throws Exception {
		cell("s-garden").performClick();
		// The content task must finish before the content centre is started, so the test waits for
		// its id to return to -1.
		await(() -> main.contentTaskId == -1);
		Intent next = lastStarted();
		assertEquals(ContentCenterActivity1.class.getName(), next.getComponent().getClassName());
		assertEquals("s-garden", ((Subscribe) next.getExtras().getParcelable("subscribe")).getUid());
	}

	@Test
	public void editModeDeletesASubscription() throws Exception {
		// A long click on any cell puts the whole desk into edit mode.
		cell("s-tech-daily").performLongClick();
		// edit mode: every cell shows its close button, the add cell hides
		UnitView garden = cell("s-garden");
		// The close button is the cell's second child.
		View close = garden.getChildAt(1);
		assertEquals(View.VISIBLE, close.getVisibility());
		assertEquals(View.INVISIBLE, page().getChildAt(2).getVisibility());
		close.performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The removal is checked on the desk, on the server and in local storage, since each one
		// is updated separately.
		await(() -> main.removeTaskId == -1);
		assertNull(cell("s-garden"));
		assertNotNull(cell("s-tech-daily"));
		assertFalse(content.subscriptionsOf(USER).contains("s-garden"));
		assertFalse(stored().contains("s-garden"));
	}

	@Test
	public void bookShelfShowsADownloadInProgress() throws Exception {
		// the book is kept on the card
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers 1 << 20 (1048576) total, free and available blocks for "/", so the download
		// finds room.
		ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
		main.bookTabButton.performClick();
		UnitView book = main.findUnitByTag("b-lake");
		assertEquals("The Quiet Lake", ((TextView) book.findViewById(R.id.main_item_title)).getText().toString());
		book.performClick();
		// Clicking a book that is not yet downloaded sets a download task id at once.
		assertTrue(main.downloadTaskId != -1);
		// downloading: the cell shows its progress bar over the cover
		assertEquals(View.VISIBLE, book.findViewById(R.id.xiazai_cover).getVisibility());
		assertEquals(View.VISIBLE, book.findViewById(R.id.download_process_bar).getVisibility());
		await(() -> main.downloadTaskId == -1);
		boolean fetched = false;
		for (HttpStandIn.Request r : server.getLog()) {
			// Joins host and path of each logged request; the |= keeps the flag true once the book
			// file has been fetched.
			fetched |= (r.host + r.path).equals("books.example/file/b-lake.epub");
		}
		assertTrue(fetched);
		// the end of the download (1613) hides it
		assertEquals(View.GONE, book.findViewById(R.id.xiazai_cover).getVisibility());
		assertEquals(View.GONE, book.findViewById(R.id.download_process_bar).getVisibility());
		// downloaded: a second tap opens the reader with the book
		lastStarted();
		main.findUnitByTag("b-lake").performClick();
		Intent reader = lastStarted();
		assertEquals(com.netease.pris.hd.book.activity.ReadBookActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("b-lake", ((Subscribe) reader.getParcelableExtra("extra_subscribe")).getUid());
	}

	/** A full shelf page holds its books 4 by 3: every cell lies on the page. */
	@Test
	public void bookShelfPageHoldsEveryCellOnThePage() throws Exception {
		for (int i = 0; i < EXTRA; i++) {
			content.subscribe(USER, "b-extra-" + i);
		}
		main.refreshButton.performClick();
		await(() -> main.syncTaskId == -1);
		main.bookTabButton.performClick();
		// more books than one page holds: 12 cells (4 by 3) on the first
		await(() -> main.bookAdapter.getCount() == 2);
		// Runs pending layout work, so the cells have their final bounds before they are compared
		// with the page.
		shadowOf(Looper.getMainLooper()).idle();
		android.view.ViewGroup page = (android.view.ViewGroup) main.bookGallery.getCurrentView();
		assertEquals(12, page.getChildCount());
		for (int i = 0; i < page.getChildCount(); i++) {
			View cell = page.getChildAt(i);
			// Every cell's right and bottom edge must lie within the page; the message names the
			// failing index.
			assertTrue("cell " + i, cell.getRight() <= page.getWidth() && cell.getBottom() <= page.getHeight());
		}
	}

	@Test
	public void addButtonOpensTheInfoCentre() {
		main.addButton.performClick();
		Intent next = lastStarted();
		assertEquals(Mall.class.getName(), next.getComponent().getClassName());
		// Read with -1 as the default, so an intent without the mode extra fails the check.
		assertEquals(131088, next.getIntExtra(Mall.CURRENT_MODE_KEY, -1));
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
		// An empty ActivityStack shows that exit finished every activity, not just the desk.
		assertTrue(ActivityStack.getInstance().size() == 0);
	}

	/** A view of the settings popup, opened from its button when it is not up. */
	View setting(int id) {
		// A null settingPopup means the popup is not open; one click on the settings button opens
		// it and sets the field.
		if (main.settingPopup == null) {
			main.settingButton.performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(main.settingPopup.popup.isShowing());
		}
		return main.settingPopup.popup.findCustomViewById(id);
	}

	/** Picks a row of the single-choice dialog that the view opens. */
	void choose(int id, int row) {
		setting(id).performClick();
		// Clicks the row by its zero-based position, then idles so the choice is applied.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void settingsStoreTheirValues() throws Exception {
		SettingsKeys prefs = PrisHDApp.getInstance().getConfigCache();
		SeekBar light = (SeekBar) setting(R.id.seekBar_light);
		// A single DPAD_RIGHT press moves the seek bar up one step. The new progress must then be
		// stored under LIGHT and raise the window brightness above 0.
		light.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertTrue(light.getProgress() > 0);
		assertEquals(light.getProgress(), prefs.getInt(ConfigPreferences.LIGHT, -1));
		assertTrue(main.getWindow().getAttributes().screenBrightness > 0);
		// the cache's size, as the cache reports it
		await(() -> ((TextView) setting(R.id.setting_cache_size)).getText().toString().matches("Cache: \\d.*"));

		choose(R.id.setting_font_select_layout, 2);
		// Row 2 stores font size 2 and labels it with the big-font string.
		assertEquals(2, prefs.getInt(ConfigPreferences.FONT_SIZE, -1));
		assertEquals(main.getString(R.string.setting_text_body_font_big),
				((TextView) setting(R.id.setting_font_size)).getText().toString());

		// the black face: asked, the server's font list, then its file (through the cache: room on the card)
		ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
		setting(R.id.setting_black_font_layout).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the confirm, the newest dialog is the progress dialog; its closing marks the end
		// of the font fetch.
		ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
		await(() -> !wait.isShowing());
		assertEquals(0, prefs.getInt(ConfigPreferences.FONT, -1));
		assertEquals(View.VISIBLE, setting(R.id.setting_black_font_mark).getVisibility());

		choose(R.id.linearLayout_setting_home_page_sort_mode, 1);
		assertEquals(1, prefs.getInt(ConfigPreferences.HOME_PAGE_SORT_MODE, -1));

		CheckBox autoRefresh = (CheckBox) setting(R.id.checkBox1);
		assertTrue(autoRefresh.isChecked());
		autoRefresh.performClick();
		// The default of true means only a stored false can pass this check.
		assertFalse(prefs.getBoolean(ConfigPreferences.AUTO_REFRESH, true));

		setting(R.id.setting_odm_btn).performClick();
		assertTrue(main.odmPopup.dialog.isShowing());
		// Opening the ODM popup closes settings and clears the field, so the next setting call
		// opens the popup again.
		assertNull(main.settingPopup);
	}

	/** Auto refresh unticked: the next start shows the stored desk without asking for the list. */
	@Test
	public void autoRefreshOffSkipsTheStartRefresh() throws Exception {
		setting(R.id.checkBox1).performClick();
		// Finishes every activity and starts again, so the desk is rebuilt from local storage
		// under the new setting.
		ActivityStack.getInstance().finishAll();
		main = StartChainTest.toDesk();
		assertNotNull(cell("s-garden"));
		// A sync task id of -1 right after start shows that no refresh was requested.
		assertEquals(-1, main.syncTaskId);
		assertEquals(View.VISIBLE, main.refreshButton.getVisibility());
	}

	@Test
	public void settingsOpenTheirScreens() throws Exception {
		// Parallel arrays: the button at each index must start the screen at the same index.
		int[] ids = {R.id.btn_about, R.id.btn_user_feedback, R.id.btn_message_center, R.id.linearLayout_account};
		Class[] screens = {AboutActivity.class, FeedBackActivity.class, MsgCenterActivity.class,
				AccountManagerRetweetActivity.class};
		for (int i = 0; i < ids.length; i++) {
			setting(ids[i]).performClick();
			assertEquals(screens[i].getName(), lastStarted().getComponent().getClassName());
		}

		setting(R.id.btn_check_update).performClick();
		// The update check starts a service rather than an activity, so it is read from the
		// application's service queue.
		Intent service = shadowOf(main.getApplication()).getNextStartedService();
		assertEquals(CheckVersionService.class.getName(), service.getComponent().getClassName());

		setting(R.id.setting_btn_clearcache).performClick();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// The cache is cleared behind a progress dialog; the test waits until it closes.
		await(() -> !progress.isShowing());
	}

	/** The title of each row of the home page list (the last row is the add footer). */
	List<String> rows() {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < main.listView.getChildCount(); i++) {
			TextView title = (TextView) main.listView.getChildAt(i).findViewById(R.id.textView_title);
			// Rows without a title view, such as the add footer, are skipped.
			if (title != null) {
				titles.add(title.getText().toString());
			}
		}
		return titles;
	}

	@Test
	public void homePageModeListDeletesARowAndSwitchesBack() throws Exception {
		// Row 1 switches to list mode, which counts as editing and hides the gallery.
		choose(R.id.home_page_mode_sel, 1);
		assertTrue(main.isCurrentEditing());
		assertEquals(main.getString(R.string.setting_home_page_list),
				((TextView) setting(R.id.home_page_current_mode)).getText().toString());
		assertEquals(View.GONE, main.subscribeGallery.getVisibility());
		assertEquals(View.VISIBLE, main.listView.getVisibility());
		List<String> rows = rows();
		assertEquals(2, rows.size());
		assertTrue(rows.contains("Garden Notes") && rows.contains("Tech Daily"));

		// a row's minus shows its delete button; the tap on it removes the source
		View garden = main.listView.findViewWithTag("s-garden");
		garden.findViewById(R.id.imageView_minus).performClick();
		assertEquals(View.VISIBLE, garden.findViewById(R.id.button_delete).getVisibility());
		main.helpListView.getChildAt(0).performClick();
		await(() -> main.removeTaskId == -1);
		// Idles after the removal task ends, so the list's rebuild is drawn before the rows are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(java.util.Arrays.asList("Tech Daily"), rows());
		assertEquals(View.GONE, main.helpListView.getVisibility());
		assertFalse(content.subscriptionsOf(USER).contains("s-garden"));

		// Row 0 returns to the desk, which now lacks the removed source.
		choose(R.id.home_page_mode_sel, 0);
		assertFalse(main.isCurrentEditing());
		assertEquals(View.GONE, main.listView.getVisibility());
		assertNotNull(cell("s-tech-daily"));
		assertNull(cell("s-garden"));
	}

	@Test
	public void lostNetworkDisablesRefresh() {
		// Clears the active network, then sends the connectivity broadcast straight to a new
		// receiver; the idle lets the desk apply the change.
		shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		new NetWorkStateReceiver().onReceive(main, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.refreshButton.isEnabled());
	}
}
