/*
 * Requests a help resource, either by name or unnamed, under task type 4 or 5. After the service
 * url sync, doWork builds the request with createHelpRequest. onSuccess reports named requests
 * through notifyFailure with the name as data. onFailure marks an AtomResult as subscribed unless
 * code is -1, tags it with the name, and then runs the base handling.
 */
package com.netease.pris.transaction;

import com.netease.framework.http.HttpRequest;
import com.netease.pris.protocol.AtomResult;
import com.netease.pris.protocol.RequestBuilder;
import com.netease.pris.settings.PrisConfig;

public class NamedResourceTransaction extends BaseProtocolTask {
	private String name;
	protected NamedResourceTransaction(int type) {
		super(type);
	}
	
	/**
	 * Type 5 with a name. createUnnamed gives type 5 without a name, and createAlternate gives type 4
	 * without one.
	 */
	public static BaseProtocolTask create(String name) {
		NamedResourceTransaction t = new NamedResourceTransaction(5);
		t.name = name;
		return t;
	}

	public static BaseProtocolTask createUnnamed() {
		return new NamedResourceTransaction(5);
	}
	
	public static BaseProtocolTask createAlternate() {
		return new NamedResourceTransaction(4);
	}

	@Override
	public void doWork() {
		if (!PrisConfig.isServiceUrlSynced()) {
			RequestManager.getInstance().executeRequest(this);
			return;
		}
		// A null name is passed through as is. A null request fails at once with the name as data.
		HttpRequest task = RequestBuilder.createHelpRequest(name);
		if (task == null) {
			notifyFailure(0, name);
			removeFromManager();
		} else {
			// Only named requests retry and use gzip. Every request is cache-enabled and saved to the cache.
			if (name != null) {
				task.setRetryable(true);
				task.setGzip(true);
			}
			task.setCacheEnabled(true);
			task.setSaveToCache(true);
			sendRequest(task);
		}
	}
	
	@Override
	protected void onSuccess(int code, Object data) {
		if (name != null) {
			notifyFailure(code, name);
		} else {
			super.onSuccess(code, data);
		}
	}
	
	@Override
	protected void onFailure(int code, Object data) {
		if (data != null && data instanceof AtomResult) {
			AtomResult r = (AtomResult)data;
			if (code != -1) {
				// A code of -1 leaves the subscribed flag untouched.
				r.setSubscribed(true);
			}
			// The source is set even when name is null.
			r.setSource(name);
			if (getTaskType() == 5 && name == null) {
			}
		}
		super.onFailure(code, data);
	}
}
