package com.netease.pris.hd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.framework.ui.adapter.BuckedEntryLayout;
import com.netease.framework.ui.widget.CustomRadioButton;

import com.netease.pris.hd.R;
import com.netease.pris.mall.view.BookContainerView;
import com.netease.pris.mall.view.BookItemCell;
import com.netease.pris.mall.view.BookTopicCell;
import com.netease.pris.mall.view.BookTopicList;
import com.netease.standin.ContentStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

	/** The view of the given class that the cell showing the text sits in. */
	static View cellOf(TextView text, Class<?> type) {
		View v = text;
		while (!type.isInstance(v)) {
			v = (View) v.getParent();
		}
		return v;
	}

	@Test
	public void titleButtonOpensTheBookstore() throws Exception {
		openBookstore();
		assertNotNull(find(mall.findViewById(R.id.base_header), "Bookstore"));
		for (String tab : new String[] {"Recommend", "Rank", "Categories", "Topics", "Search"}) {
			assertNotNull(tab, find(books().getRadioGroup(), tab));
		}
	}

	/** Recommend shows a row a list and opens the whole list from its "more" cell, paging on. */
	@Test
	public void recommendRowOpensItsPagedList() throws Exception {
		openBookstore();
		View pager = shownPage(books().getViewPager());
		awaitText(pager, "New books");
		awaitText(pager, "By the Sea");
		assertTrue(find(pager, "Wind and Rain") == null);
		awaitText(pager, "More").performClick();
		awaitText(pager, "Wind and Rain");
	}

	/** A book cell's type line gives the book's category, not its author again. */
	@Test
	public void bookCellShowsTheBooksCategory() throws Exception {
		openBookstore();
		View pager = shownPage(books().getViewPager());
		View cell = cellOf(awaitText(pager, "By the Sea"), BookItemCell.class);
		assertEquals("Travel", ((TextView) cell.findViewById(R.id.Type)).getText().toString());
	}

	/** The rank list numbers its books across pages. */
	@Test
	public void rankListNumbersAcrossPages() throws Exception {
		openBookstore();
		bookTab(1);
		View pager = shownPage(books().getViewPager());
		awaitText(pager, "This week");
		View third = cellOf(awaitText(pager, "High Hill"), BookItemCell.class);
		assertNotNull(find(third, "3"));
	}

	/** Fiction pages on to its second page; the essays tab shows its own list. */
	@Test
	public void categoryListsPageAndSwitch() throws Exception {
		openBookstore();
		bookTab(2);
		View pager = shownPage(books().getViewPager());
		awaitText(pager, "The Quiet Lake");
		awaitText(pager, "High Hill");
		cellOf(find(pager, "Essays"), CustomRadioButton.class).performClick();
		awaitText(pager, "On Walking");
	}

	/** Topics page on; a topic opens its books; back closes it. */
	@Test
	public void topicOpensItsBooksAndBackClosesIt() throws Exception {
		openBookstore();
		bookTab(3);
		View pager = shownPage(books().getViewPager());
		awaitText(pager, "Walks");
		cellOf(awaitText(pager, "Lakes and hills"), BookTopicCell.class).performClick();
		awaitText(pager, "High Hill");
		back();
		View topics = shownPage(books().getViewPager());
		await(() -> find(topics, "High Hill") == null);
		assertNotNull(find(topics, "Walks"));
	}

	/** A topic cell given a container and a link opens, in that container, the list of the link's books. */
	@Test
	public void topicCellOpensTheListOfItsLink() throws Exception {
		openBookstore();
		FrameLayout content = (FrameLayout) mall.findViewById(R.id.base_content);
		BookTopicCell cell = (BookTopicCell) LayoutInflater.from(mall).inflate(R.layout.book_topic_cell, null);
		cell.bind(null, "Roads", "Books for the way");
		cell.setContainer(content);
		cell.setLinkUrl("http://" + ContentStandIn.HOST + "/category/b-topic-roads.atom");
		cell.performClick();
		awaitText(first(content, BookTopicList.class), "North Road");
	}

	/** A book search lists the book; tapping it opens the book's details. */
	@Test
	public void searchedBookOpensItsDetails() throws Exception {
		openBookstore();
		bookTab(4);
		View pager = shownPage(books().getViewPager());
		((TextView) pager.findViewById(R.id.custom_search_content)).setText("lake");
		pager.findViewById(R.id.custom_search_go).performClick();
		cellOf(awaitText(pager, "The Quiet Lake"), BookItemCell.class).performClick();
		Intent details = shadowOf(mall).getNextStartedActivity();
		assertEquals(SubscribeDetailsActivity1.class.getName(), details.getComponent().getClassName());
	}

	/** The store's search finds the book; tapping it opens its details. */
	SubscribeDetailsActivity1 searchedDetails(String query, String title) throws Exception {
		bookTab(4);
		View pager = shownPage(books().getViewPager());
		((TextView) pager.findViewById(R.id.custom_search_content)).setText(query);
		pager.findViewById(R.id.custom_search_go).performClick();
		cellOf(awaitText(pager, title), BookItemCell.class).performClick();
		final SubscribeDetailsActivity1 details = StartChainTest.start(SubscribeDetailsActivity1.class,
				shadowOf(mall).getNextStartedActivity());
		// the page is built again once the book's details are in: read aboutView anew each time
		await(() -> find(details.aboutView, title) != null);
		return details;
	}

	/** A free book's details show its fields though it has no price. */
	@Test
	public void freeBookDetailsShowItsAuthor() throws Exception {
		openBookstore();
		SubscribeDetailsActivity1 details = searchedDetails("lake", "The Quiet Lake");
		assertNotNull(find(details.aboutView, "Fay Wood"));
	}

	/** The category row gives the book's category, not its author: a book without one hides the row. */
	@Test
	public void bookDetailsCategoryRowIsNotTheAuthor() throws Exception {
		openBookstore();
		SubscribeDetailsActivity1 details = searchedDetails("lake", "The Quiet Lake");
		assertTrue(details.aboutView.findViewById(R.id.info_author).isShown());
		assertTrue(!details.aboutView.findViewById(R.id.info_category).isShown());
	}

	/** A paid book's price row gives the amount. */
	@Test
	public void paidBookDetailsShowItsPrice() throws Exception {
		openBookstore();
		SubscribeDetailsActivity1 details = searchedDetails("north", "North Road");
		assertNotNull(find(details.aboutView, "Price: 3.0 yuan per thousand words"));
		// bound with the price: a paid book offers its buy
		assertTrue(details.aboutView.findViewById(R.id.info_btbuy).isShown());
	}

	/**
	 * The bookstore's search page, opened but never used, hears the reply when a source that the
	 * info centre's search found is subscribed (the two pages search one url), without a crash.
	 */
	@Test
	public void subscribingASearchedSourceLeavesTheUnusedSearchPageWhole() throws Exception {
		openBookstore();
		bookTab(4);
		mall.findViewById(R.id.button2).performClick();
		ShadowLooper.idleMainLooper();
		tab(3);
		View pager = info().getViewPager();
		((TextView) pager.findViewById(R.id.custom_search_content)).setText("bird");
		pager.findViewById(R.id.custom_search_go).performClick();
		awaitText(pager, "Bird Watch");
		tab(0);
		final View add = addButtonOf(awaitText(pager, "Bird Watch"));
		java.io.PrintStream err = System.err;
		java.io.ByteArrayOutputStream log = new java.io.ByteArrayOutputStream();
		System.setErr(new java.io.PrintStream(log, true));
		try {
			add.performClick();
			awaitSubscribed("s-birds");
			await(() -> add.getVisibility() == View.VISIBLE && !add.isClickable());
		} finally {
			System.setErr(err);
		}
		assertTrue(log.toString(), !log.toString().contains("SearchCallback"));
	}

	/** The button as drawn on screen. */
	static android.graphics.Bitmap drawn(View v) {
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(v.getWidth(), v.getHeight(),
				android.graphics.Bitmap.Config.ARGB_8888);
		v.draw(new android.graphics.Canvas(b));
		return b;
	}

	/** The info centre's switch to the bookstore shows on the blue bar with its word, darker while pressed. */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void bookstoreSwitchShowsOnTheTitleBar() throws Exception {
		openInfoCentre();
		View button = mall.findViewById(R.id.button2);
		android.graphics.Bitmap normal = drawn(button);
		int y = normal.getHeight() / 2;
		int fill = normal.getPixel(2, y);
		assertTrue(Integer.toHexString(fill), (fill >>> 24) == 0xFF && fill != 0xFF3478C8);
		boolean word = false;
		for (int x = 0; x < normal.getWidth(); x++) {
			word |= normal.getPixel(x, y) == 0xFFFFFFFF;
		}
		assertTrue(word);
		button.setPressed(true);
		assertTrue(drawn(button).getPixel(2, y) != fill);
	}

	/** Turned upright, the category list takes two columns; back at the top leaves Mall. */
	@Test
	public void rotationRecolumnsAndBackLeaves() throws Exception {
		openBookstore();
		bookTab(2);
		View pager = shownPage(books().getViewPager());
		awaitText(pager, "High Hill");
		final ListView list = first(pager, ListView.class);
		assertEquals(2, list.getAdapter().getCount());
		RuntimeEnvironment.setQualifiers("w800dp-h1280dp-port-mdpi");
		mallController.configurationChange();
		await(() -> list.getAdapter().getCount() == 3);
		back();
		assertTrue(mall.isFinishing());
	}
}
