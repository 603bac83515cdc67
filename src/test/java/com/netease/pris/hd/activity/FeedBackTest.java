/*
 * Checks the feedback screen against an HttpStandIn that ContentStandIn answers on. The app is
 * first taken through the start chain to its cover. Each test builds FeedBackActivity, fills its
 * fields and clicks commit, then reads the latest toast. The server's request log and
 * ContentStandIn's feedback and uploads lists show what reached the server. After each test, every
 * activity in ActivityStack is finished and the server is closed.
 */
package com.netease.pris.hd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.netease.logging.Logger;
import com.netease.pris.hd.R;
import com.netease.pris.transaction.RequestManager;

import com.netease.standin.ContentStandIn;
import com.netease.standin.HttpStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Feedback: empty text is refused on the screen; text goes to the feedback server and the result shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class FeedBackTest {

	/**
	 * Made fresh for each test and closed after it, so its request log only holds the current
	 * test's requests.
	 */
	HttpStandIn server;
	ContentStandIn content;

	@Before
	public void startServer() throws Exception {
		server = new HttpStandIn();
		content = new ContentStandIn();
		// The handlers are installed and the proxy set before the start chain runs, so the app's
		// first requests already reach this server.
		content.install(server);
		server.useAsProxy();
		StartChainTest.coverToNext(StartChainTest.welcomeToCover());
	}

	@After
	public void stop() throws Exception {
		// Finishes every activity so that none is carried into the next test.
		ActivityStack.getInstance().finishAll();
		server.close();
	}

	@Test
	public void emptyTextIsRefusedWithoutRequest() {
		FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		a.findViewById(R.id.btn_fp_commit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Please write your feedback first", ShadowToast.getTextOfLatestToast());
		// An empty log shows the empty text was refused before any request was made.
		assertTrue(server.getLog().isEmpty());
	}

	@Test
	public void textIsSentAndSuccessShows() throws Exception {
		// Gives the log some content, so that there is a zip to build and upload.
		Logger.log("reader", "a line for the log upload");
		FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		((EditText) a.findViewById(R.id.fp_context)).setText("Pages turn slowly");
		((EditText) a.findViewById(R.id.fp_email_et)).setText("ann@mail.example");
		a.findViewById(R.id.btn_fp_commit).performClick();
		String ok = a.getString(R.string.feedback_sent_successfully_text);
		// Polls for up to 200 rounds of 50 ms, about ten seconds. Each idle delivers what the
		// request posted back to the main thread, and the loop stops as soon as the success toast
		// shows.
		for (int i = 0; i < 200 && !ok.equals(ShadowToast.getTextOfLatestToast()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals(ok, ShadowToast.getTextOfLatestToast());
		assertEquals(1, content.feedback.size());
		// The sent text is the feedback, two spaces, "Contact: " with the email, then a "|".
		assertTrue(content.feedback.get(0).contains("Pages turn slowly  Contact: ann@mail.example|"));
		assertEquals(1, content.uploads.size());
		// The feedback ends with "|" and the first upload's text up to its first colon. For
		// example, an upload "k1:..." makes the feedback end in "|k1".
		assertTrue(content.feedback.get(0).endsWith("|" + content.uploads.get(0).split(":")[0]));
		assertTrue(Logger.getLogFile("pris_log.zip").length() > 0);
	}

	@Test
	public void textIsSentWhenTheLogUploadIsRefused() throws Exception {
		new java.io.File(Logger.getLogDirectory()).mkdirs();
		// Writes a log file directly, so there is a log to upload without going through
		// Logger.log.
		java.nio.file.Files.write(Logger.getLogFile("reader.log").toPath(), "a line".getBytes());
		// the request engine outlives a test in this process, with the proxy it was made with
		RequestManager.getInstance().releaseInstance();
		// On the FEEDBACK host, only the log upload path gets a success-false reply; every other
		// request goes to content.handle as usual.
		server.route(ContentStandIn.FEEDBACK, req -> req.path.equals("/ft/file.fb")
				? HttpStandIn.Response.json("{\"success\":false}") : content.handle(req));
		FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		((EditText) a.findViewById(R.id.fp_context)).setText("Pages turn slowly");
		a.findViewById(R.id.btn_fp_commit).performClick();
		String ok = a.getString(R.string.feedback_sent_successfully_text);
		// The loop waits for the feedback to be recorded as well as for the toast, so the text
		// must still follow the refused upload.
		for (int i = 0; i < 200 && (content.feedback.isEmpty() || !ok.equals(ShadowToast.getTextOfLatestToast())); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals(ok, ShadowToast.getTextOfLatestToast());
		assertEquals(1, content.feedback.size());
	}
}
