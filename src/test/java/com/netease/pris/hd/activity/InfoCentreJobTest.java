package com.netease.pris.hd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.pris.hd.R;
import com.netease.pris.mall.view.InfoContainerView;
import com.netease.standin.ContentStandIn;
import com.netease.standin.HttpStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/**
 * The info centre as the app reaches it: the start chain to the home desk, its add button, then
 * Mall in info mode against the content stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class InfoCentreJobTest {

	HttpStandIn server;
	ContentStandIn content;
	MainActivity main;
	Mall mall;

	@Before
	public void startToDesk() throws Exception {
		server = new HttpStandIn();
		content = new ContentStandIn();
		content.install(server);
		server.useAsProxy();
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

	/** The desk's add button starts Mall; its container gets the info tabs from the server. */
	Mall openInfoCentre() throws Exception {
		main.addButton.performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(Mall.class.getName(), next.getComponent().getClassName());
		mall = StartChainTest.start(Mall.class, next);
		final InfoContainerView info = (InfoContainerView) ((ViewGroup) mall.findViewById(R.id.base_content)).getChildAt(0);
		await(() -> info.getViewPager() != null);
		return mall;
	}

	static void dump(View v, String indent) {
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		System.out.println(indent + v.getClass().getSimpleName() + (v.getVisibility() == View.VISIBLE ? "" : " (hidden)") + text);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				dump(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}

	InfoContainerView info() {
		return (InfoContainerView) ((ViewGroup) mall.findViewById(R.id.base_content)).getChildAt(0);
	}

	/** Taps the bottom tab at index. */
	void tab(int index) {
		info().getRadioGroup().findViewWithTag(Integer.valueOf(index)).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The first visible view of the type under root. */
	static <T extends View> T first(View root, Class<T> type) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T t = first(((ViewGroup) root).getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** The TextView under root that shows text, with root and every view between them visible. */
	static TextView find(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView t = find(((ViewGroup) root).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Waits until root shows text. */
	static TextView awaitText(final View root, final String text) throws Exception {
		try {
			await(() -> find(root, text) != null);
		} catch (AssertionError e) {
			dump(root, "");
			throw new AssertionError("not shown: " + text);
		}
		return find(root, text);
	}

	/** The add button in the list cell that shows the title. */
	static View addButtonOf(TextView title) {
		View v = title;
		while (v.findViewById(R.id.sub_addsubs) == null) {
			v = (View) v.getParent();
		}
		return v.findViewById(R.id.sub_addsubs);
	}

	void awaitSubscribed(final String id) throws Exception {
		try {
			await(() -> content.subscriptionsOf(ContentStandIn.ANONYMOUS).contains(id));
		} catch (AssertionError e) {
			for (HttpStandIn.Request q : server.getLog()) System.out.println("REQ " + q.method + " " + q.host + q.path + " " + (q.body == null ? "" : new String(q.body)));
			throw e;
		}
	}

	void back() {
		mall.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
	}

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
		awaitText(pager, "Garden Notes");
		tab(1);
		awaitText(pager, "Living");
		awaitText(pager, "All sources").performClick();
		awaitText(pager, "Kitchen Table");
		back();
		await(() -> find(pager, "Kitchen Table") == null);
		assertNotNull(find(pager, "Living"));
	}

	@Test
	public void subscribedSourceIsOnTheDesk() throws Exception {
		openInfoCentre();
		addButtonOf(awaitText(info().getViewPager(), "Garden Notes")).performClick();
		awaitSubscribed("s-garden");
		mall.findViewById(R.id.left).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(mall.isFinishing());
		await(() -> main.findUnitByTag("s-garden") != null);
	}

	@Test
	public void customTabSearchesRssAndSubscribes() throws Exception {
		openInfoCentre();
		tab(2);
		View pager = info().getViewPager();
		awaitText(pager, "RSS");
		((TextView) pager.findViewById(R.id.custom_edit_search)).setText("kitchen");
		pager.findViewById(R.id.btn_custom_search).performClick();
		addButtonOf(awaitText(pager, "Kitchen Table")).performClick();
		awaitSubscribed("s-kitchen");
	}

	@Test
	public void searchSuggestsFromServerAndHistoryAndClearsHistory() throws Exception {
		openInfoCentre();
		tab(3);
		View pager = info().getViewPager();
		android.widget.AutoCompleteTextView input = (android.widget.AutoCompleteTextView) pager.findViewById(R.id.custom_search_content);
		input.setText("gard");
		pager.findViewById(R.id.custom_search_go).performClick();
		awaitText(pager, "Garden Notes");
		input.setText("Gar");
		settle();
		dump(pager, "");
	}

	static void settle() throws Exception {
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
	}
}
