package com.netease.pris.hd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.netease.framework.ui.widget.ContainerView;
import com.netease.pris.PrisCallback;
import com.netease.pris.PrisCallbackManager;
import com.netease.pris.SubscribeManager;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.hd.R;
import com.netease.pris.storage.SearchHistoryStore;
import com.netease.pris.transaction.RequestManager;
import com.netease.standin.ContentStandIn;
import com.netease.standin.HttpStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The info centre as the app reaches it: the home desk's add button opens Mall in info mode with
 * the tabs the server names (boutique, categories, custom, search).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class InfoCentreJobTest extends MallJobSupport {

	@Test
	public void addButtonOpensTheInfoCentre() throws Exception {
		openInfoCentre();
		View header = mall.findViewById(R.id.base_header);
		assertNotNull(find(header, "Info Centre"));
		for (String tab : new String[] {"Boutique", "Categories", "Custom", "Search"}) {
			assertNotNull(tab, find(info().getRadioGroup(), tab));
		}
	}

	/** The boutique's list pages on to its second page; a category opens its own list; back closes it. */
	@Test
	public void boutiqueAndCategoriesPageOnAndOpen() throws Exception {
		openInfoCentre();
		View pager = info().getViewPager();
		awaitText(pager, "Tech Daily");
		awaitText(pager, "Bird Watch");
		tab(1);
		awaitText(pager, "Living");
		tapCell(awaitText(pager, "All sources"));
		awaitText(pager, "Train Times");
		back();
		await(() -> find(pager, "Train Times") == null);
		assertNotNull(find(pager, "Living"));
	}

	@Test
	public void subscribedSourceIsOnTheDesk() throws Exception {
		openInfoCentre();
		final View add = addButtonOf(awaitText(info().getViewPager(), "Bird Watch"));
		add.performClick();
		awaitSubscribed("s-birds");
		// the reply is in: the button shows again as subscribed
		await(() -> add.getVisibility() == View.VISIBLE && !add.isClickable());
		mall.findViewById(R.id.left).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(mall.isFinishing());
		await(() -> main.findUnitByTag("s-birds") != null);
	}

	@Test
	public void customTabSearchesRssAndSubscribes() throws Exception {
		openInfoCentre();
		tab(2);
		View pager = info().getViewPager();
		awaitText(pager, "RSS");
		((TextView) pager.findViewById(R.id.custom_edit_search)).setText("train");
		pager.findViewById(R.id.btn_custom_search).performClick();
		addButtonOf(awaitText(pager, "Train Times")).performClick();
		awaitSubscribed("s-trains");
	}

	/** A next page of an RSS search that fails leaves the results already shown. */
	@Test
	public void failedNextPageKeepsTheRssResults() throws Exception {
		server.route(ContentStandIn.HOST, req -> req.path.equals("/search.atom") && "2".equals(req.param("page"))
				? HttpStandIn.Response.text(500, "text/plain", "down") : content.handle(req));
		try {
			openInfoCentre();
			tab(2);
			View pager = info().getViewPager();
			awaitText(pager, "RSS");
			((TextView) pager.findViewById(R.id.custom_edit_search)).setText("week");
			pager.findViewById(R.id.btn_custom_search).performClick();
			awaitText(pager, "Code Weekly");
			// the last row in view asks for the next page, which fails
			await(() -> ShadowToast.getTextOfLatestToast() != null);
			assertNotNull(find(pager, "Code Weekly"));
		} finally {
			content.install(server);
		}
	}

	/** A search's result line counts the sources found, not the page size. */
	@Test
	public void searchShowsHowManyResultsItFound() throws Exception {
		openInfoCentre();
		tab(3);
		View pager = info().getViewPager();
		((TextView) pager.findViewById(R.id.custom_search_content)).setText("gard");
		pager.findViewById(R.id.custom_search_go).performClick();
		awaitText(pager, "Garden Notes");
		awaitText(pager, "1 results");
	}

	/** A search shows its results and goes to the history; typing suggests from both; the clear row empties the history. */
	@Test
	public void searchSuggestsFromServerAndHistoryAndClearsHistory() throws Exception {
		openInfoCentre();
		tab(3);
		View pager = info().getViewPager();
		AutoCompleteTextView input = (AutoCompleteTextView) pager.findViewById(R.id.custom_search_content);
		input.setText("gard");
		pager.findViewById(R.id.custom_search_go).performClick();
		awaitText(pager, "Garden Notes");
		final ListAdapter suggestions = input.getAdapter();
		input.setText("Gar");
		await(() -> items(suggestions).containsAll(Arrays.asList("gard", "Garden Notes")));
		input.setText("");
		await(() -> items(suggestions).equals(Arrays.asList("gard", null)));
		suggestions.getView(1, null, null).performClick();
		await(() -> suggestions.getCount() == 0);
		android.database.Cursor history = SearchHistoryStore.searchHistory(mall,
				RequestManager.getInstance().getUserAccountOrDefault(), null, 10);
		assertEquals(0, history.getCount());
		history.close();
	}

	/** Mall closed before the server's info tabs arrive leaves its container registered for nothing. */
	@Test
	public void closingBeforeTheTabsArriveUnregistersTheContainer() throws Exception {
		final CountDownLatch tabsHeld = new CountDownLatch(1);
		server.route(ContentStandIn.HOST, req -> {
			if (req.path.equals("/nodes.json")) {
				try {
					tabsHeld.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			return content.handle(req);
		});
		try {
			main.addButton.performClick();
			mallController = Robolectric.buildActivity(Mall.class, shadowOf(main).getNextStartedActivity()).setup();
			mall = mallController.get();
			Field listener = ContainerView.class.getDeclaredField("dataListener");
			listener.setAccessible(true);
			Object tabsListener = listener.get(info());
			mallController.pause().stop().destroy();
			mallController = null;
			Field callbacks = PrisCallbackManager.class.getDeclaredField("callbacks");
			callbacks.setAccessible(true);
			assertFalse(((Set) callbacks.get(SubscribeManager.getInstance())).contains(tabsListener));
		} finally {
			final CountDownLatch tabsIn = new CountDownLatch(1);
			PrisCallback probe = new PrisCallback() {
				@Override
				public void onCategoriesEvent(int subcode, SubCenterCategory[] categories, boolean changed) {
					tabsIn.countDown();
				}
			};
			SubscribeManager.getInstance().addCallback(probe);
			tabsHeld.countDown();
			// the held reply is cached through the content provider before the next test's application starts
			await(() -> tabsIn.getCount() == 0);
			SubscribeManager.getInstance().removeCallback(probe);
			content.install(server);
		}
	}

	/** Turned while scrolled down the search results, the list keeps the results and its place. */
	@Test
	@Config(qualifiers = "w800dp-h1280dp-port-mdpi")
	public void rotationKeepsTheSearchResultsAndTheirPlace() throws Exception {
		openInfoCentre();
		tab(3);
		View pager = info().getViewPager();
		((TextView) pager.findViewById(R.id.custom_search_content)).setText("e");
		pager.findViewById(R.id.custom_search_go).performClick();
		awaitText(pager, "Tech Daily");
		final ListView list = first(pager, ListView.class);
		// scrolled by a finger, in touch mode, where the list marks no row selected
		Object window = mall.getWindow().getDecorView().getParent();
		Method touch = window.getClass().getDeclaredMethod("ensureTouchModeLocally", boolean.class);
		touch.setAccessible(true);
		touch.invoke(window, true);
		// the last row in view loads the next page, until all are in
		await(() -> {
			list.scrollListBy(list.getHeight());
			return find(list, "Clip Week") != null;
		});
		int scrolled = list.getFirstVisiblePosition();
		RuntimeEnvironment.setQualifiers("w1280dp-h800dp-land-mdpi");
		mallController.configurationChange();
		await(() -> !list.isLayoutRequested());
		assertEquals(scrolled, list.getFirstVisiblePosition());
		// the search history outlives the test
		SearchHistoryStore.deleteByAccount(mall, RequestManager.getInstance().getUserAccountOrDefault());
	}

	/** Trimming one account's long search history leaves another account's history in place. */
	@Test
	public void trimmingSearchHistoryKeepsOtherAccountsHistory() throws Exception {
		SearchHistoryStore.addHistory(main, "another", "kept");
		Thread.sleep(5);
		String account = RequestManager.getInstance().getUserAccountOrDefault();
		for (int i = 0; i <= 200; i++) {
			SearchHistoryStore.addHistory(main, account, "q" + i);
		}
		android.database.Cursor history = SearchHistoryStore.searchHistory(main, "another", null, 10);
		assertEquals(1, history.getCount());
		history.close();
	}
}
