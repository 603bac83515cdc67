package com.netease.pris.hd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.netease.pris.hd.R;
import com.netease.pris.mall.view.BookContainerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The bookstore as the app reaches it: the home desk's add button opens Mall, whose title bar
 * button switches it to the bookstore with the tabs the server names (recommend, rank,
 * categories, topics, search).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class BookstoreJobTest extends MallJobSupport {

	BookContainerView books() {
		ViewGroup content = (ViewGroup) mall.findViewById(R.id.base_content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof BookContainerView) {
				return (BookContainerView) content.getChildAt(i);
			}
		}
		return null;
	}

	/** The info centre's title bar button switches Mall to the bookstore. */
	void openBookstore() throws Exception {
		openInfoCentre();
		mall.findViewById(R.id.button2).performClick();
		ShadowLooper.idleMainLooper();
		await(() -> books() != null && books().getViewPager() != null);
	}

	void bookTab(int index) {
		books().getRadioGroup().findViewWithTag(Integer.valueOf(index)).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void explore() throws Exception {
		openBookstore();
		for (int i = 0; i < 5; i++) {
			bookTab(i);
			for (int k = 0; k < 30; k++) { ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS); Thread.sleep(30); }
			System.out.println("TAB " + i);
			dump(books().getViewPager(), "");
		}
	}
}
