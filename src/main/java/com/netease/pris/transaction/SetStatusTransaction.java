/*
 * Sends a status change in a given mode and type for one article or a list of them. Both factories
 * use task type 1300. After the service url sync, doWork calls buildStatusRequest. It builds a
 * list request when items is set and a single sync request by the article's uid otherwise.
 */
package com.netease.pris.transaction;

import com.netease.framework.http.HttpRequest;
import com.netease.framework.http.PrisRequest;
import com.netease.pris.atom.data.ArticleRecord;
import com.netease.pris.protocol.RequestBuilder;
import com.netease.pris.settings.PrisConfig;

import java.util.LinkedList;

public class SetStatusTransaction extends BaseProtocolTask {
	static final String TAG = "PRISTranscationSetStatus";
	HttpRequest request;
	ArticleRecord item;
	String token;
	String account;
	String type;
	LinkedList items;
	String mode;

	protected SetStatusTransaction(String account, String token,
			LinkedList items, String mode, String type, int taskType) {
		super(taskType);
		this.account = account;
		this.token = token;
		this.items = items;
		this.type = type;
		this.mode = mode;
	}

	public static SetStatusTransaction create(String account, String token,
			ArticleRecord item, String mode, String type) {
		SetStatusTransaction t = new SetStatusTransaction(account, token, null,
				mode, type, 1300);
		t.item = item;
		return t;
	}

	public static SetStatusTransaction create(String account, String token,
			LinkedList items, String mode, String type) {
		return new SetStatusTransaction(account, token, items, mode, type,
				1300);
	}

	@Override
	public void doWork() {
		if (!PrisConfig.isServiceUrlSynced()) {
			RequestManager.getInstance().executeRequest(this);
			return;
		}
		HttpRequest request = null;
		switch (getTaskType()) {
		case 1300:
			request = buildStatusRequest();
			break;
		}
		if (request == null) {
			removeFromManager();
		} else {
			this.request = request;
			sendRequest(this.request);
		}
	}

	HttpRequest buildStatusRequest() {
		PrisRequest request = null;
		// items takes precedence over item, and the single-item factory leaves items null. With
		// neither set, the request is null and doWork removes the task without notifying anyone.
		if (items != null) {
			request = RequestBuilder
					.createLinkedListRequest(
							items, mode, type, account, token);
		} else if (item != null) {
			request = RequestBuilder
					.createSyncRequest(item.getUid(), mode, type,
							account, token);
		}
		return request;
	}
}
