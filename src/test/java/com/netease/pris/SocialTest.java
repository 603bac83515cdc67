/*
 * Exercises a logged-in reader's social calls through SubscribeManager against the test content
 * server. Each call returns a task id, result or failure waits for its report, and then the
 * server's own stores (comments, favorites, user info, feedback, uploads) are checked for what
 * really arrived. User info is read through the onUserInfoLoaded hook instead of the task
 * recorder.
 */
package com.netease.pris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.data.ArticleRecord;
import com.netease.pris.atom.userinfo.UserInfo;
import com.netease.pris.protocol.AtomResult;
import com.netease.pris.protocol.PRISFbResultInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Comments, favorites, user info and feedback of a logged-in reader. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest extends ServerTestSupport {
	static final String COMMENTS = "http://reader.example/comments/a-101.atom";

	@Test
	public void commentIsPostedAndReadBack() throws Exception {
		login();
		result(manager.postComment(COMMENTS, "a-101", "Nice chip"));
		AtomResult back = (AtomResult) result(manager.requestComments(COMMENTS, "a-101"));
		// The server is rebuilt before each test, so the posted comment is the only one.
		assertEquals(1, back.entries.size());
		AtomEntry c = back.entries.getFirst();
		assertEquals("Nice chip", c.getContent());
		assertEquals(USER, c.getAuthorName());
	}

	@Test
	public void emptyCommentIsRefused() throws Exception {
		login();
		// A comment of only whitespace fails with code 103, and none is stored for the article.
		assertEquals(103, failure(manager.postComment(COMMENTS, "a-101", " ")));
		assertEquals(0, content.commentsOf("a-101").size());
	}

	@Test
	public void favoriteIsAddedAndRemoved() throws Exception {
		login();
		AtomEntry source = new AtomEntry();
		source.setId("s-code-weekly");
		AtomResult list0 = (AtomResult) result(manager.requestContent("http://reader.example/source/s-code-weekly.atom",
				new com.netease.pris.atom.data.Subscribe(source), false));
		// The second entry of the Code Weekly list is article a-202, which the asserts below
		// check.
		ArticleRecord article = new ArticleRecord(list0.entries.get(1));
		result(manager.addFavorite(article));
		assertTrue(content.favoritesOf(USER).contains("a-202"));
		AtomResult list = (AtomResult) result(manager.requestFavorites());
		assertEquals("a-202", list.entries.getFirst().getId());
		result(manager.removeFavorite(article));
		assertFalse(content.favoritesOf(USER).contains("a-202"));
	}

	@Test
	public void userInfoIsReadAndChanged() throws Exception {
		login();
		final UserInfo[] got = new UserInfo[1];
		// fetchUserInfo reports through onUserInfoLoaded, not through the result recorder, so a
		// separate hook catches it. The one-slot array lets the anonymous class write back.
		PrisCallback hook = new PrisCallback() {
			@Override
			public void onUserInfoLoaded(int code, UserInfo info) {
				got[0] = info;
			}
		};
		manager.addCallback(hook);
		manager.fetchUserInfo(USER);
		await(() -> got[0] != null);
		manager.removeCallback(hook);
		assertEquals("Reader", got[0].getNickname());
		UserInfo changed = new UserInfo();
		changed.setNickname("Night Reader");
		changed.setIntroduction("Reads at night");
		result(manager.saveUserInfo(changed, null, null));
		assertEquals("Night Reader", content.userInfoOf(USER).get("name"));
		assertEquals("Reads at night", content.userInfoOf(USER).get("introduction"));
	}

	@Test
	public void feedbackIsSentWithTheLog() throws Exception {
		// Feedback needs only the bootstrap, no login.
		bootstrap();
		PRISFbResultInfo info = (PRISFbResultInfo) result(manager.sendFeedback("Slow start", "It takes long", USER, true));
		assertEquals(1, content.feedback.size());
		// The server keeps each feedback as fields joined by '|': sender, subject and body first,
		// then the rest.
		assertTrue(content.feedback.get(0).startsWith(USER + "|Slow start|It takes long|f"));
		// With the last argument true, one upload also reaches the server beside the feedback
		// record.
		assertEquals(1, content.uploads.size());
	}
}
