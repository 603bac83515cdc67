/*
 * Runs the source features of SubscribeManager against the test content server and checks both
 * what the tasks return and what the server stores. The two helpers are shared with other tests.
 * source builds a Subscribe from an entry holding only an id and a title, and ids reduces an
 * AtomResult to its entry ids in order. Subscribing logs in first; the tests of public lists,
 * paging and search run after the bootstrap alone.
 */
package com.netease.pris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.netease.pris.atom.ApiAction;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.FeedType;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.protocol.AtomResult;
import com.netease.pris.settings.PrisConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/** Sources: subscribe, the category tree, article lists and articles, paging, search. */
@RunWith(RobolectricTestRunner.class)
public class SourcesTest extends ServerTestSupport {

	static List<String> ids(Object result) {
		List<String> ids = new ArrayList<String>();
		for (AtomEntry e : ((AtomResult) result).entries) {
			ids.add(e.getId());
		}
		return ids;
	}

	static Subscribe source(String id, String title) {
		AtomEntry e = new AtomEntry();
		e.setId(id);
		e.setTitle(title);
		return new Subscribe(e);
	}

	@Test
	public void subscribeAndUnsubscribeASource() throws Exception {
		login();
		Subscribe garden = source("s-garden", "Garden Notes");
		result(manager.subscribe(garden));
		assertTrue(content.subscriptionsOf(USER).contains("s-garden"));
		// Removing the source from the shelf is what ends the subscription on the server side.
		result(manager.requestRemoveFromShelf(garden));
		assertFalse(content.subscriptionsOf(USER).contains("s-garden"));
	}

	@Test
	public void categoryTreeReachesTheCategoriesHook() throws Exception {
		bootstrap();
		// A one-slot holder, so the anonymous hook can hand the array back to the test.
		final SubCenterCategory[][] got = new SubCenterCategory[1][];
		PrisCallback tree = new PrisCallback() {
			@Override
			public void onCategoriesEvent(int code, SubCenterCategory[] categories, boolean books) {
				// The hook can be called for both category trees; the books flag keeps only the
				// non-book one.
				if (!books) {
					got[0] = categories;
				}
			}
		};
		manager.addCallback(tree);
		// The tree arrives only through onCategoriesEvent, so the test waits on the hook rather
		// than on a task result.
		manager.getInfoDefaultTab();
		await(() -> got[0] != null);
		manager.removeCallback(tree);
		assertEquals(5, got[0].length);
		assertEquals("News", got[0][0].getName());
		assertEquals(2, got[0][0].getChildren().length);
		assertEquals("Technology", got[0][0].getChildren()[0].getName());
	}

	@Test
	public void articleListAndOneArticle() throws Exception {
		bootstrap();
		Object list = result(manager.requestContent("http://reader.example/source/s-tech-daily.atom",
				source("s-tech-daily", "Tech Daily"), false));
		assertEquals(2, ids(list).size());
		assertEquals("a-101", ids(list).get(0));
		AtomEntry first = ((AtomResult) list).entries.getFirst();
		// The article is fetched from the entry's alternate link, keyed by the entry id.
		Object article = result(manager.loadFromUrl(first.getLinkHref(ApiAction.EAlernate), first.getId()));
		AtomEntry a = ((AtomResult) article).entries.getFirst();
		assertEquals("A faster chip", a.getTitle());
		assertTrue(a.getContent().contains("twice as fast"));
	}

	@Test
	public void pagingFollowsTheNextLinks() throws Exception {
		bootstrap();
		Object first = result(manager.requestCategory("http://reader.example/category/life.atom"));
		assertEquals(2, ids(first).size());
		String next = ((AtomResult) first).feed.getLinkValue(ApiAction.EPageNext);
		// The life category has no next-page link, and getLinkValue then gives null.
		assertNull(next);
		Object page1 = result(manager.requestContent("http://reader.example/source/s-tech-daily.atom",
				source("s-tech-daily", "Tech Daily"), false));
		next = ((AtomResult) page1).feed.getLinkValue(ApiAction.EPageNext);
		// The Tech Daily list, two entries starting at a-101, does link onward. Its second page
		// starts at a-103 and is the last.
		Object page2 = result(manager.requestNextPage(next, source("s-tech-daily", "Tech Daily")));
		assertEquals("a-103", ids(page2).get(0));
		assertNull(((AtomResult) page2).feed.getLinkValue(ApiAction.EPageNext));
	}

	@Test
	public void searchSourcesWithSuggestions() throws Exception {
		bootstrap();
		Object found = result(manager.searchSource(PrisConfig.getSearchEngine(), "garden", FeedType.Normal));
		assertEquals(1, ids(found).size());
		assertEquals("s-garden", ids(found).get(0));
		// {searchTerms} in the template takes the typed prefix. The returned list starts with that
		// prefix itself, followed by matching titles.
		LinkedList words = (LinkedList) result(manager.requestSuggestions(
				"http://reader.example/suggest.xml?q={searchTerms}", "Gar"));
		assertEquals("Gar", words.getFirst());
		assertTrue(words.contains("Garden Notes"));
	}
}
