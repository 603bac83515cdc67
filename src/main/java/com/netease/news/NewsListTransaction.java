/*
 * Fetches news JSON for one of the task types 7 to 11 and turns the reply into AtomResult entries.
 * The factory methods fix the task type and, for headlines, the index range that doWork writes
 * into the request URL. Replies travel through NewsDataTransaction requests, which turn
 * failure-mode or code-400 string bodies into a JSONObject. onFailure parses that JSON and
 * dispatches it by task type, while onSuccess passes no data on. An article load reports
 * STATE_LOADED and then STATE_DONE; handleResult and handleError send STATE_RETRY for cached
 * images and STATE_DONE once hasNoTasks holds.
 */
package com.netease.news;

import com.netease.pris.transaction.ArticleResourceResult;
import com.netease.pris.transaction.CachedImage;
import com.netease.pris.transaction.CompositeTransaction;
import com.netease.framework.http.HttpRequest;
import com.netease.framework.task.RequestTask;
import com.netease.logging.Logger;
import com.netease.news.model.NewsArticle;
import com.netease.news.model.NewsImage;
import com.netease.news.model.NewsSummary;
import com.netease.news.model.NewsTag;
import com.netease.pris.atom.FeedDocument;
import com.netease.pris.protocol.AtomResult;
import com.netease.xml.XmlElement;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsListTransaction extends CompositeTransaction {

	private static final String TAG = "NewsTransaction";

	/**
	 * This range goes into the headline URL as start-end. Only the headline factories set it, so
	 * it stays 0 for every other task.
	 */
	int startIndex;
	int endIndex;
	/**
	 * Path segment of the URL and, for headlines and articles, the JSON field that holds the
	 * payload; it is null for the topic set.
	 */
	String newsKey;

	/**
	 * These are the codes passed as the first argument of notifySuccess.
	 */
	public static final int STATE_LOADED = 1;
	public static final int STATE_ERROR = 2;
	public static final int STATE_RETRY = 3;
	public static final int STATE_DONE = 4;

	protected NewsListTransaction(int taskId, String newsKey) {
		super(taskId);
		this.newsKey = newsKey;
	}

	// task 10: article head
	public static NewsListTransaction createHead(String newsKey) {
		return new NewsListTransaction(10, newsKey);
	}

	// task 11: article tail
	public static NewsListTransaction createTail(String newsKey) {
		return new NewsListTransaction(11, newsKey);
	}

	// task 8: headline list
	public static NewsListTransaction createHeadline(String newsKey,
			int startIndex, int endIndex) {
		NewsListTransaction transaction = new NewsListTransaction(
				8, newsKey);
		transaction.setStartIndex(startIndex);
		transaction.setEndIndex(endIndex);
		return transaction;
	}

	// task 9: next page of the headline list
	public static NewsListTransaction createHeadlineNext(String newsKey,
			int startIndex, int endIndex) {
		NewsListTransaction transaction = new NewsListTransaction(
				9, newsKey);
		transaction.setStartIndex(startIndex);
		transaction.setEndIndex(endIndex);
		return transaction;
	}

	// task 7: default topic set
	public static NewsListTransaction createTopicSet() {
		return new NewsListTransaction(7, null);
	}

	private void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	private void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}

	/**
	 * Each array element becomes a NewsSummary entry. If the array is missing, nothing is
	 * reported.
	 */
	private void parseHeadline(JSONObject obj) {
		JSONArray array = obj.optJSONArray(newsKey);
		if (array != null) {
			LinkedList list = new LinkedList();
			for (int i = 0; i < array.length(); i++) {
				NewsSummary item = new NewsSummary(array.optJSONObject(i));
				list.add(item.toEntry());
			}
			AtomResult result = new AtomResult(list);
			FeedDocument feed = new FeedDocument();
			XmlElement element = feed.addEmptyChild("link");
			element.addAttribute("rel", "next");
			// The next link is the sum of the two bounds, e.g. a range of 0-20 gives href "20".
			element.addAttribute("href", String.valueOf(startIndex + endIndex));
			result.feed = feed;
			notifySuccess(0, result);
		}
	}

	/**
	 * Image URLs go into extras keyed 1, 2, ..., the same numbers NewsArticle.toEntry writes as
	 * img ids into the body.
	 */
	private void parseArticle(JSONObject obj) {
		JSONObject object = obj.optJSONObject(newsKey);
		if (object != null) {
			LinkedList list = new LinkedList();
			NewsArticle article = new NewsArticle(object);
			list.add(article.toEntry());
			AtomResult result = new AtomResult(list);

			if (article.getImages() != null) {
				HashMap<Integer, String> extras = new HashMap<Integer, String>();
				int index = 1;
				for (NewsImage image : article.getImages()) {
					extras.put(index++, image.getImageUrl());
				}
				result.setExtras(extras);
			}
			// The loaded result comes first, then STATE_DONE with no data.
			notifySuccess(STATE_LOADED, result);
			notifySuccess(STATE_DONE, null);
		}
	}

	/**
	 * Reads the fixed default-topicset array into NewsTag entries and attaches an empty tag list.
	 */
	private void parseTopicSet(JSONObject obj) {
		JSONArray array = obj.optJSONArray("default-topicset");
		if (array != null) {
			LinkedList list = new LinkedList();
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				NewsTag tag = new NewsTag(item);
				list.add(tag.toEntry());
			}
			AtomResult result = new AtomResult(list);
			result.setTags(new LinkedList());
			notifySuccess(0, result);
		}
	}

	@Override
	public RequestTask newRequest(Object data, int type, int taskCode) {
		// Every request this composite issues is a NewsDataTransaction, so JSON error bodies reach
		// onFailure as a JSONObject.
		return new NewsDataTransaction(this, data, type, taskCode);
	}

	@Override
	public RequestTask newRequest(Vector queue, Object data, int type,
			int taskCode) {
		return new NewsDataTransaction(queue, data, type, taskCode);
	}

	@Override
	public void doWork() {
		HttpRequest request = null;
		Logger.d(TAG, "NewsTransaction onTransact start " + System.currentTimeMillis());
		switch (getTaskType()) {
		// Tasks 8 and 9 share one URL pattern; e.g. key K with bounds 0 and 20 requests
		// .../headline/K/0-20.html.
		case 8:
		case 9:
			request = new HttpRequest(String.format(
					"http://api.news.example/nc/article/headline/%1$s/%2$d-%3$d.html", newsKey,startIndex,endIndex));
			break;
		case 10:
			request = new HttpRequest(String.format(
					"http://api.news.example/nc/article/%1$s/head.html", newsKey));
			// Only the article head request is marked retryable and gzip.
			request.setRetryable(true);
			request.setGzip(true);
			break;
		case 11:
			request = new HttpRequest(String.format(
					"http://api.news.example/nc/article/%1$s/tail.html", newsKey));
			break;
		case 7:
			request = new HttpRequest(
					"http://api.news.example/nc/topicset/default.html");
			break;
		}
		// An unknown task type fails at once and removes itself from the manager without sending
		// anything.
		if (request == null) {
			notifyFailure(0, null);
			removeFromManager();
		} else {
			request.addHeader("Accept-Encoding", "gzip,deflate");
			request.addHeader("User-Agent", "NETS Android");
			request.addHeader("Connection", "close");
			// Every request both reads from and saves to the cache.
			request.setCacheEnabled(true);
			request.setSaveToCache(true);
			sendRequest(request);
		}
		Logger.d(TAG, "NewsTransaction onTransact end " + System.currentTimeMillis());
	}

	@Override
	protected void onFailure(int id, Object data) {
		// Anything other than a JSONObject, including null, takes the inherited failure path. JSON
		// bodies arrive here as failures and are parsed as results.
		if (data == null || !(data instanceof JSONObject)) {
			super.onFailure(id, data);
			return;
		}
		JSONObject obj = (JSONObject) data;
		// A task type with no case does nothing further.
		switch (getTaskType()) {
		case 8:
		case 9:
			parseHeadline(obj);
			break;
		case 10:
		case 11:
			parseArticle(obj);
			break;
		case 7:
			parseTopicSet(obj);
			break;
		}
	}

	@Override
	protected void onSuccess(int id, Object data) {
		// The payload is dropped here, because results are reported by the parse methods called
		// from onFailure and by handleResult.
		super.onSuccess(id, null);
	}

	@Override
	public void handleResult(int taskId, int from, int mode, Object data) {
		// Only results from source 1000 that carry a CachedImage with info send STATE_RETRY,
		// together with the cached file path and the hash code of the image URL.
		if (from == 1000) {
			if (data != null && data instanceof CachedImage) {
				CachedImage image = (CachedImage) data;
				if (image.info != null) {
					notifySuccess(STATE_RETRY, new ArticleResourceResult(
							image.info.getFile().toString(), image.url
									.hashCode()));
				}
			}
		}
		// Whatever the source, STATE_DONE is sent once hasNoTasks is true; handleError does the
		// same and reports nothing else.
		if (hasNoTasks()) {
			notifySuccess(STATE_DONE, null);
		}
	}

	@Override
	public void handleError(int id, int from, int mode, Object data) {
		if (hasNoTasks()) {
			notifySuccess(STATE_DONE, null);
		}
	}

}
