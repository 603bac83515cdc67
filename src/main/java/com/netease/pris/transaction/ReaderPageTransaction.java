/*
 * Builds a reader page from two fetches. The first doWork fetches templateUrl, and onFailure
 * stores that String reply in initialData and resubmits the task. The second doWork then fetches
 * pageUrl. The page body gets initialData placed into its empty data script element, plus a night
 * mode flag when that setting is on, and is delivered through notifySuccess. onSuccess hands every
 * reply to notifyFailure.
 */
package com.netease.pris.transaction;

import com.netease.activity.settings.SettingsKeys;
import com.netease.framework.http.HttpRequest;
import com.netease.framework.http.PrisRequest;
import com.netease.framework.task.PendingTask;
import com.netease.framework.task.RequestTask;

public class ReaderPageTransaction extends PendingTask {
	
	String pageUrl;
	String templateUrl;
	
	/**
	 * Null until the first reply arrives. Whether it is set decides which url doWork fetches.
	 */
	String initialData;
	
	protected ReaderPageTransaction(String pageUrl, String templateUrl) {
		super(326);
		this.pageUrl = pageUrl;
		this.templateUrl = templateUrl;
	}

	public static ReaderPageTransaction create(String pageUrl, String templateUrl) {
		return new ReaderPageTransaction(pageUrl, templateUrl);
	}

	@Override
	public RequestTask newRequest(Object javaData, int startTime, int endTime) {
		return super.newRequest(javaData, startTime, endTime);
	}

	@Override
	public void doWork() {
		if (pageUrl == null || templateUrl == null) {
			notifyFailure(0, null);
			removeFromManager();
		} else {
			// the template url is fetched first, the page itself afterwards
			HttpRequest request;
			if (initialData == null) {
				request = new PrisRequest(templateUrl);
			} else {
				request = new PrisRequest(pageUrl);
				// The page request is cache-enabled and saved to the cache. The template request is neither.
				request.setCacheEnabled(true);
				request.setSaveToCache(true);
			}
			sendRequest(request);
		}
	}

	@Override
	protected void onSuccess(int code, Object data) {
		notifyFailure(code, data);
	}

	@Override
	protected void onFailure(int code, Object data) {
		if (initialData == null) {
			if (data != null && data instanceof String) {
				this.initialData = (String)data;
				getTaskManager().submit(this);
			} else {
				notifyFailure(0, null);
			}
		} else {
			if (data != null && data instanceof String) {
				SettingsKeys p = RequestManager.getInstance().getListener();
				if (p != null && p.getBoolean("system_setting_night_mode", false)) {
					// For example, {a:1} becomes {a:1}; MODE = "night", so the inserted script
					// sets both INITIAL_DATA and MODE.
					initialData += "; MODE = \"night\"";
				}
				// Only the exact empty data script tag is replaced. A page without that tag is
				// delivered unchanged.
				notifySuccess(0, ((String)data).replace("<script id=\"data\"></script>", "<script id=\"data\">INITIAL_DATA = " + initialData + ";</script>"));
			} else {
				notifyFailure(0, null);
			}
		}
	}
}
