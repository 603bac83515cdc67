package com.netease.pris.hd.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.pris.hd.R;
import com.netease.pris.transaction.RequestManager;
import com.netease.pris.mall.view.InfoContainerView;
import com.netease.standin.ContentStandIn;
import com.netease.standin.HttpStandIn;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/**
 * The start of the info centre and bookstore jobs: the start chain to the home desk and its add
 * button, which opens Mall in info mode, against the content stand-in; and the view look-ups the
 * jobs use.
 */
public abstract class MallJobSupport {

	/** One stand-in for the class: the app's HTTP client keeps the proxy it was built with. */
	static HttpStandIn server;
	static ContentStandIn content;
	MainActivity main;
	Mall mall;
	ActivityController<Mall> mallController;

	@Before
	public void startToDesk() throws Exception {
		if (server == null) {
			server = new HttpStandIn();
			content = new ContentStandIn();
			content.install(server);
		}
		server.useAsProxy();
		main = StartChainTest.toDesk();
	}

	@After
	public void stop() throws Exception {
		// Mall's pages stop their loader threads and drop their queued work
		if (mallController != null) {
			mallController.pause().stop().destroy();
		}
		ActivityStack.getInstance().finishAll();
		// the next test's application builds its own request manager
		RequestManager.getInstance().releaseInstance();
	}

	static void await(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200; i++) {
			// the clock moves on with the waiting, for the pages' delayed work
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
			if (done.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** The desk's add button starts Mall; its container gets the info tabs from the server. */
	protected Mall openInfoCentre() throws Exception {
		main.addButton.performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(Mall.class.getName(), next.getComponent().getClassName());
		mallController = Robolectric.buildActivity(Mall.class, next).setup();
		mall = mallController.get();
		shadowOf(Looper.getMainLooper()).idle();
		final InfoContainerView info = (InfoContainerView) ((ViewGroup) mall.findViewById(R.id.base_content)).getChildAt(0);
		await(() -> info.getViewPager() != null);
		return mall;
	}

	/** Prints the view tree under v, when an awaited text does not show. */
	static void dump(View v, String indent) {
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		if (v instanceof android.widget.AdapterView && ((android.widget.AdapterView) v).getAdapter() != null) {
			text = " count " + ((android.widget.AdapterView) v).getAdapter().getCount();
		}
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

	/** Taps the list cell that shows the title. */
	static void tapCell(TextView title) {
		View v = title;
		while (!(v instanceof com.netease.framework.ui.adapter.BuckedEntryLayout)) {
			v = (View) v.getParent();
		}
		v.performClick();
		ShadowLooper.idleMainLooper();
	}

	void awaitSubscribed(final String id) throws Exception {
		await(() -> content.subscriptionsOf(ContentStandIn.ANONYMOUS).contains(id));
	}

	void back() {
		mall.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
	}

	static java.util.List<Object> items(android.widget.Adapter a) {
		java.util.List<Object> list = new java.util.ArrayList<Object>();
		for (int i = 0; i < a.getCount(); i++) {
			list.add(a.getItem(i));
		}
		return list;
	}

	/** The page the pager shows now. */
	static View shownPage(final ViewGroup pager) throws Exception {
		await(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				if (pager.getChildAt(i).getLeft() == pager.getScrollX() && pager.getChildAt(i).getWidth() > 0) {
					return true;
				}
			}
			return false;
		});
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}
}
