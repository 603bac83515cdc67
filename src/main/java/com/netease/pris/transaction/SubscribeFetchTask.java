/*
 * Fetches one subscription's feed, from a stored gzip response or over the network, and stores the
 * articles it yields. doWork rejects an empty URL, loads a microblog token when the subscription's
 * account type needs one, and tries the cache before sending an async request. Parsed entries
 * arrive in onEntry, where each entry's detail is written to its own cache file and the entry is
 * buffered in pendingAtoms; the buffer is flushed to TmpArticleStore every six entries and again
 * in onResult. onFailure records the refresh time and queues downloads of each distinct template
 * the result references, and reportOnly turns off the article handling in onEntry, onResult and
 * onResultUpdated.
 */
package com.netease.pris.transaction;

import android.content.Context;
import android.text.TextUtils;

import com.netease.cache2.HttpResponse2;
import com.netease.note.core.RequestInfo;
import com.netease.framework.http.HttpRequest;
import com.netease.http.cache.CacheEntry;
import com.netease.http.cache.CacheManager;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.AtomError;
import com.netease.pris.atom.FeedType;
import com.netease.pris.atom.MblogRequest;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.protocol.AtomResult;
import com.netease.pris.protocol.RequestBuilder;
import com.netease.pris.storage.SubscribeDao;
import com.netease.pris.storage.TmpArticleStore;
import com.netease.pris.storage.UidStatusStore;
import com.netease.pris.storage.WeiboAccountStore;
import com.netease.xml.XmlElement;
import com.netease.xml.XmlStreamWriter;
import com.netease.xml.XmlWriter;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

public class SubscribeFetchTask extends BaseProtocolTask {

	/**
	 * Passed as the force argument of every template download submitted from onFailure.
	 */
	private static final boolean FORCE_FLAG = false;
	private static final int DEFAULT_LEVEL = 1;

	private String accountId;
	private String accountName;
	private String url;

	private Subscribe subscribe;
	/**
	 * When true, doWork tries a stored response before going to the network.
	 */
	private boolean useCache;
	/**
	 * Also passed to the cache lookup, to setOfflineCache and to the image and template tasks this
	 * one submits.
	 */
	private boolean reportOnly;
	/**
	 * Entries waiting to be written to TmpArticleStore; created lazily by queueAtom and emptied by
	 * flushPendingAtoms.
	 */
	private List pendingAtoms;
	
	private SubscribeFetchTask(int type, String accountId, String accountName, String url,
			Subscribe subscribe, boolean useCache, boolean reportOnly) {
		super(type);
		this.accountId = accountId;
		this.accountName = accountName;
		this.url = url;
		this.subscribe = subscribe;
		this.useCache = useCache;
		this.reportOnly = reportOnly;
	}

	/**
	 * The URL comes from the subscription itself, so subscribe must be non-null here; the other
	 * factories accept a null subscribe, which doWork replaces with a new one.
	 */
	public static SubscribeFetchTask create(String accountId, String accountName,
			Subscribe subscribe, boolean useCache, boolean reportOnly) {
		String url = subscribe.getLink();
		return new SubscribeFetchTask(901,
				accountId, accountName, url, subscribe, useCache, reportOnly);
	}

	/**
	 * Type 903 never uses the cache, and onResult, onResultUpdated and onFailure skip their
	 * type-901 handling for it.
	 */
	public static SubscribeFetchTask create(String accountId, String accountName,
			String url, Subscribe subscribe, boolean reportOnly) {
		return new SubscribeFetchTask(903, accountId,
				accountName, url, subscribe, false, reportOnly);
	}

	public static SubscribeFetchTask create(String accountId, String accountName,
			String url, Subscribe subscribe, boolean useCache, boolean reportOnly) {
		return new SubscribeFetchTask(901, accountId,
				accountName, url, subscribe, useCache, reportOnly);
	}

	/**
	 * Replays a stored response through a StreamResponseTask as if it had come from the network.
	 * The stream is unzipped when the cache entry records gzip content encoding, or always when
	 * there is no entry, in which case a fresh CacheEntry is made to carry the file. Returns true
	 * once the task is submitted, and false on a null response or any exception, after closing the
	 * stream.
	 */
	private boolean readGzipResponse(HttpResponse2 info, CacheEntry entry) {
		if (info != null) {
			InputStream is = null;
			try {
				is = info.getInputStream();
				if (entry != null) {
					if ("gzip".equals(entry.getContentEncoding())) {
						is = new GZIPInputStream(is);
					}
				} else {
					is = new GZIPInputStream(is);
				}
				StreamResponseTask task = (StreamResponseTask) newRequest(is, 0, 1);
				if (entry == null) {
					entry = new CacheEntry();
				}
				entry.setFile(info);
				task.setConnection(entry);
				this.getTaskManager().submit(task);
				// the stream stays open once the task is queued
				is = null;
				return true;
			} catch (Exception e) {
				//ignore I/O error
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						//ignore I/O error
					}
				}
			}
		}
		return false;
	}

	private static boolean isMicroblogType(FeedType accountType) {
		return accountType == FeedType.SinaMblog || accountType == FeedType.NetEaseMblog;
	}

	/**
	 * Looks up the stored account for accountId with code 3 or 1 depending on the feed type;
	 * returns null for other types or when nothing is stored, which doWork turns into failure 501.
	 */
	private MblogRequest loadMblogToken(FeedType accountType) {
		MblogRequest request = null;
		if (accountType == FeedType.SinaMblog) {
			RequestInfo info = WeiboAccountStore.loadAccountByType(
					RequestManager.getInstance().getContext(), 
					accountId, 3);
			if (info != null) {
				request = new MblogRequest(info);
			}
		} else if (accountType == FeedType.NetEaseMblog) {
			RequestInfo info = WeiboAccountStore.loadAccountByType(
					RequestManager.getInstance().getContext(), 
					accountId, 1);
			if (info != null) {
				request = new MblogRequest(info);
			}
		}
		return request;
	}

	/**
	 * Marks entries whose ids UidStatusStore already holds for the user, wraps the batch for this
	 * subscription, compacts each entry, inserts the batch and clears the buffer. Each matched id
	 * is removed from uids, so if two buffered entries share one stored id only the first is
	 * marked.
	 */
	private void flushPendingAtoms() {
		if (pendingAtoms != null && pendingAtoms.size() > 0) {
			List uids = UidStatusStore.queryUidsInList(
					RequestManager.getInstance().getContext(),
					RequestManager.getInstance().getUserAccountOrDefault(),
					pendingAtoms);
			if (uids != null && uids.size() > 0) {
				for (Object it : pendingAtoms) {
					AtomEntry rt = (AtomEntry) it;
					if (uids.remove(rt.getId())) {
						rt.setMarked(true);
					}
				}
			}
			LinkedList dest = TmpArticleStore.wrapArticles(pendingAtoms, subscribe);
			for (Object it : pendingAtoms) {
				((AtomEntry) it).compact();
			}
			TmpArticleStore.insertArticles(
					RequestManager.getInstance().getContext(), dest, false);
			pendingAtoms.clear();
		}
	}

	/**
	 * Writes an entry's detail as gzip-compressed XML into the cache file keyed by the entry id,
	 * but only when that file is absent or empty; after that, or when the file already holds data,
	 * the detail is dropped from the entry. Entries without detail or id are left as they are, and
	 * errors are printed and swallowed.
	 */
	protected static void cacheAtomFile(AtomEntry atom) {
		if (atom.getDetailEntry() != null
				&& !TextUtils.isEmpty(atom.getId())) {
			CacheEntry entry = CacheManager.openEntry(atom.getId());
			if (entry != null && entry.getFile() != null) {
				HttpResponse2 info = entry.getFile();
				try {
					info.create();
					if (!info.exists() || info.length() <= 0) {
						XmlElement element = new XmlElement(atom);
						element.addChild(atom.getDetail());
						GZIPOutputStream os = new GZIPOutputStream(info.openOutputStream());
						try {
							XmlWriter writer = new XmlStreamWriter(os);
							writer.setCurrent(element);
							writer.writeAll();
							os.close();
							// commit runs only after the compressed stream is closed, so the
							// stored file holds the full gzip output.
							info.commit();
						} finally {
							os.close();
						}
					}
					atom.clearDetail();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void saveSubscribe() {
		RequestManager.getInstance().sendStringSubscribeSecondaryRequest(getListener(),
				url, subscribe);
	}

	private void queueAtom(AtomEntry atom) {
		if (pendingAtoms == null) {
			pendingAtoms = new LinkedList();
		}
		pendingAtoms.add(atom);
		// Flushes in batches of six, so a feed of 14 entries is written as 6, 6 and then 2 when
		// onResult flushes the rest.
		if (pendingAtoms.size() == 6) {
			flushPendingAtoms();
		}
	}

	@Override
	public void doWork() {
		if (TextUtils.isEmpty(url)) {
			notifyFailure(0, null);
			removeFromManager();
			return;
		}

		if (subscribe == null) {
			// With no subscription given, one is created with uid "-2" so later calls can read its
			// account type and update time.
			subscribe = new Subscribe("-2");
		}
		final FeedType accountType = subscribe.getAccountTypeValue();
		MblogRequest mbr = null;
		if (isMicroblogType(accountType)) {
			mbr = loadMblogToken(accountType);
			if (mbr == null) {
				notifyFailure(501, null);
				removeFromManager();
				return;
			}
		}
		HttpRequest request = RequestBuilder.createMblogPostRequest(url, mbr, accountId, accountName);
		request.setCacheEnabled(true);
		
		// A usable stored response ends the task here; otherwise the request is sent with caching
		// on, saving the response, and marked for offline cache when reportOnly is set.
		if (useCache) {
			CacheEntry entry = CacheManager.getEntryWithOffline(
					request.getSignature(), reportOnly);
			if (entry != null && entry.getFile() != null
					&& readGzipResponse(entry.getFile(), entry)) {
				removeFromManager();
				return;
			}
		}

		request.setCacheEnabled(true);
		request.setSaveToCache(true);
		request.setOfflineCache(reportOnly);
		request.setAsync(true);
		sendRequest(request);
	}

	@Override
	public void onEntry(AtomEntry data) {
		if (!reportOnly && !isCancelled()) {
			cacheAtomFile(data);
			queueAtom(data);
		}
	}
	
	@Override
	public void onError(AtomError error) {
		// After the base handling, reasons 501 and 502 invalidate the stored account matching the
		// subscription's microblog type; other account types are left alone.
		super.onError(error);
		int reason = error.getReason();
		if ((reason == 501)
				|| (reason == 502)) {
			switch (subscribe.getAccountTypeValue()) {
			case SinaMblog:
				WeiboAccountStore.invalidateAccount(3);
				break;
			case NetEaseMblog:
				WeiboAccountStore.invalidateAccount(1);
				break;
			}
		}
	}

	@Override
	public void onResult(AtomResult result) {
		// For type 901, a logo src in the feed's template parameter JSON is fetched as an image,
		// and malformed JSON is printed and ignored; any entries still buffered are flushed
		// afterwards.
		switch (getTaskType()) {
		case 901: {
			if (result.feed != null) {
				String extra = result.feed.getTemplateParam();
				if (extra != null) {
					try {
						JSONObject header = new JSONObject(extra);
						JSONObject logo = header.optJSONObject("logo");
						if (logo != null) {
							String icon = logo.optString("src");
							if (!TextUtils.isEmpty(icon)) {
								getTaskManager().submit(ImageTask.fromUrlAt(
										icon, 0, reportOnly));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;
		}
		}
		if (!reportOnly && !isCancelled()) {
			if (pendingAtoms != null) {
				flushPendingAtoms();
			}
		}
	}

	@Override
	public void onResultUpdated(AtomResult result) {
		if (!reportOnly && !isCancelled()) {
			// An updated type-901 result first deletes the temporary articles already stored for
			// this subscription.
			if (getTaskType() == 901) {
				TmpArticleStore.deleteBySubId(RequestManager.getInstance().getContext(),
						subscribe.getUid());
			}
		}
	}

	@Override
	protected void onFailure(int flag, Object delta) {
		Context context = RequestManager.getInstance().getContext();
		if (getTaskType() == 901) {
			// Flag 1 restores the update time saved in SubscribeDao, any other flag stamps the
			// current time; the time is copied into the result before the base class sees it.
			if (flag != 1) {
				subscribe.setUpdateTime(System.currentTimeMillis());
			} else {
				Subscribe s2 = SubscribeDao.findSubscribe(context, accountId, subscribe);
				if (s2 != null) {
					subscribe.setUpdateTime(s2.getUpdateTime());
				}
			}
			if (delta instanceof AtomResult) {
				AtomResult result = (AtomResult) delta;
				result.setUpdateDate(subscribe.getUpdateTime());
			}
		}
		super.onFailure(flag, delta);
		if (getTaskType() == 901) {
			// After the base handling, flag 1 saves the subscription through a secondary request,
			// while other flags only store the refresh time.
			if (flag != 1) {
				SubscribeDao.updateRefreshTime(context, subscribe);
			} else {
				saveSubscribe();
			}
			if (delta != null && delta instanceof AtomResult) {
				AtomResult result = (AtomResult) delta;
				// The set drops duplicate template links, so ten entries sharing two templates
				// trigger two downloads.
				HashSet set = new HashSet();
				for (Object atom : result.entries) {
					AtomEntry entry = (AtomEntry) atom;
					String tpl = entry.getTemplateHref();
					if (!TextUtils.isEmpty(tpl) && !set.contains(tpl)) {
						set.add(tpl);
					}
				}
				for (Object pathv : set) {
					getTaskManager().submit(ImageTask.fromFileDownload(
							(String) pathv, FORCE_FLAG, reportOnly));
				}
			}
		}
	}

}
