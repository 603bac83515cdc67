/*
 * Drives a MessageCallback from its report methods to its screen-side handlers. onFailure ends in
 * handleResult with an ApiResult, and onSuccess ends in handlePayload with the payload itself.
 * Delivery is posted to the main looper, so each test idles that looper before reading what
 * arrived. A successful RequestInfo payload also reaches a listener registered in
 * ListenerRegistry.
 */
package com.netease.note.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Transaction reports reach the screen's callback on its thread, and every registered listener. */
@RunWith(RobolectricTestRunner.class)
public class MessageCallbackTest {
	/**
	 * Collects results and payloads alike, in the order the handlers run.
	 */
	private final List<Object> got = new ArrayList<Object>();

	private final MessageCallback screen = new MessageCallback() {
		@Override
		public void handleResult(int requestId, int type, ApiResult result) {
			got.add(result);
		}

		@Override
		public void handlePayload(int requestId, int type, Object payload) {
			got.add(payload);
		}
	};

	@Test
	public void anErrorWithoutDetailsStillGivesTheScreenAMessage() {
		screen.onFailure(-2, 4097, 7, null);
		// Delivery is queued on the main looper; without idling it, got would still be empty here.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		ApiResult result = (ApiResult) got.get(0);
		// The first argument, -2, becomes the HTTP status even though no details object was
		// passed, and a message is still filled in.
		assertEquals(-2, result.httpStatus);
		assertNotNull(result.errorMessage);
	}

	@Test
	public void aBoundAccountReachesRegisteredListeners() {
		final List<RequestInfo> updates = new ArrayList<RequestInfo>();
		ResponseListener settings = new ResponseListener() {
			public void onTransactionUpdate(int id, int type, RequestInfo info) {
				updates.add(info);
			}

			public void onItemUpdate(int id, int type, SyncItem item) {
			}

			public void onItemRemoved(int id, int type, SyncItem item) {
			}

			public void onRequestComplete(int id, int type, ApiResult result) {
			}

			public void onRequestFailed(int id, int type, ApiResult result) {
			}

			public void onRequestCancelled(int id, int type, ApiResult result) {
			}
		};
		// The registry is a process-wide singleton, so the listener is removed again before the
		// asserts, leaving later tests unaffected.
		ListenerRegistry.getInstance().addListener(settings);
		RequestInfo account = new RequestInfo(-1);
		account.setRetryCount(5);
		screen.onSuccess(0, 4096, 8, account);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		ListenerRegistry.getInstance().removeListener(settings);
		// assertSame: both the screen and the listener receive the very RequestInfo passed in, not
		// a copy.
		assertSame(account, got.get(0));
		assertSame(account, updates.get(0));
	}
}
