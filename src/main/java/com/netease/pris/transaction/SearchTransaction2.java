/*
 * Runs a search by filling a url template with the query and parsing the reply as a list. doWork
 * encodes the trimmed query into {searchTerms}, and ListParseTask parses the response. onFailure
 * puts the query at the front of the list and reports the list through notifySuccess.
 */
package com.netease.pris.transaction;

import com.netease.framework.http.PrisRequest;
import com.netease.framework.task.RequestTask;

import java.net.URLEncoder;
import java.util.LinkedList;

public class SearchTransaction2 extends BaseProtocolTask {
	String query;
	String url;

	protected SearchTransaction2(String url, String query) {
		super(1110);
		setPriority(4);
		this.url = url;
		this.query = query;
	}

	public static SearchTransaction2 create(String url, String query) {
		return new SearchTransaction2(url, query);
	}

	@Override
	public RequestTask newRequest(Object javaData, int startTime, int endTime) {
		return new ListParseTask(this, javaData, startTime, endTime);
	}

	@Override
	public void doWork() {
		// An empty query fails with code 0. A query of only spaces passes this check and is
		// trimmed to empty.
		if (url == null || query == null || query.length() <= 0) {
			notifyFailure(0, null);
			removeFromManager();
		} else {
			// The url field is overwritten with the filled-in value.
			url = url.replace("{searchTerms}", URLEncoder.encode(query.trim()));
			sendRequest(new PrisRequest(url));
		}
	}

	@Override
	protected void onSuccess(int code, Object data) {
	}

	@Override
	protected void onFailure(int code, Object data) {
		// the query itself is put in front of the result list
		LinkedList searchResult = (LinkedList) data;
		searchResult.addFirst(query);
		notifySuccess(0, searchResult);
	}
}
