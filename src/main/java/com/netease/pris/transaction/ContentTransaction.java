/*
 * Loads a content item through the note service, optionally resolving its address first. In
 * STATE_INIT, doWork queues a UrlResolveTransaction: by contentId for Normal feeds, or by
 * resultPath when it is not empty. handleResult takes a String result as the new resultPath and
 * then calls loadFromNoteService, which sets STATE_LOADING. Once loading, the next result or error
 * ends the transaction with success or failure and removes it from the manager.
 */
package com.netease.pris.transaction;

import android.text.TextUtils;

import com.netease.note.service.YdNoteService;
import com.netease.pris.atom.FeedType;

public class ContentTransaction extends CompositeTransaction {
	String name;
	String url;
	FeedType sourceType;
	String contentId;
	String resultPath;

	private static final byte STATE_INIT = 0;
	private static final byte STATE_LOADING = 1;

	byte state;

	protected ContentTransaction(String name, String url, String contentId, FeedType sourceType, String resultPath) {
		super(103);
		this.name = name;
		this.url = url;
		this.contentId = contentId;
		this.sourceType = sourceType;
		this.resultPath = resultPath;
	}

	public static ContentTransaction create(String name, String contentId, FeedType sourceType, String resultPath) {
		// This overload uses name as the url too.
		return new ContentTransaction(name, name, contentId, sourceType, resultPath);
	}

	public static ContentTransaction create(String name, String url, String contentId, FeedType sourceType, String resultPath) {
		return new ContentTransaction(name, url, contentId, sourceType, resultPath);
	}

	private void loadFromNoteService() {
		if (url != null) {
			state = STATE_LOADING;
			YdNoteService.getInstance().executeWithCredentials(RequestManager.getInstance().getUserAccountOrDefault(), name, url, null, resultPath, false, this);
		} else {
			// With no url the load is abandoned at once with failure code 0.
			notifyFailure(0, null);
			removeFromManager();
		}
	}

	@Override
	public void doWork() {
		// first resolve the content address, then load it
		if (state == STATE_INIT) {
			if (sourceType == FeedType.Normal) {
				addTask(UrlResolveTransaction.resolveNurl(contentId, false, false));
				return;
			} else if (!TextUtils.isEmpty(resultPath)) {
				addTask(UrlResolveTransaction.resolveOurl(resultPath, false, false));
				return;
			}
		}
		// Reached directly when no resolve step applies, or when doWork runs again after state has
		// left STATE_INIT.
		state = STATE_LOADING;
		loadFromNoteService();
	}

	@Override
	public void handleResult(int index, int requestIndex, int baseContext,
			Object data) {
		if (state == STATE_INIT) {
			if (data != null && data instanceof String) {
				resultPath = (String)data;
			}
			loadFromNoteService();
		} else {
			notifySuccess(0, null);
			removeFromManager();
		}
	}

	@Override
	public void handleError(int index, int requestIndex, int baseContext,
			Object data) {
		if (state == STATE_INIT) {
			// A failed resolve still attempts the load with the unchanged resultPath.
			loadFromNoteService();
		} else {
			notifyFailure(index, data);
			removeFromManager();
		}
	}
}
