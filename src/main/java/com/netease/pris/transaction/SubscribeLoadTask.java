/*
 * Refreshes subscriptions and articles as a composite task that starts child tasks and reports as
 * they finish. Types 313 and 317 take a list of entries or, with none given, the user's active
 * subscriptions and linked book lists, start children for up to four of them, then start one more
 * each time a child reports back. Type 314 handles a single entry or subscription: it either
 * starts a download or, when a cached response exists, only records a refresh, and it also fetches
 * the cover image. Type 317 reports each step with code -1 until hasNoTasks() is true.
 */
package com.netease.pris.transaction;

import android.content.Context;
import android.text.TextUtils;

import com.netease.note.core.RequestInfo;
import com.netease.framework.http.HttpRequest;
import com.netease.http.cache.CacheEntry;
import com.netease.http.cache.CacheManager;
import com.netease.pris.atom.ApiAction;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.FeedType;
import com.netease.pris.atom.MblogRequest;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.protocol.RequestBuilder;
import com.netease.pris.storage.SubscribeDao;
import com.netease.pris.storage.SubscribeManager;
import com.netease.pris.storage.WeiboAccountStore;

import java.util.LinkedList;
import java.util.List;

public class SubscribeLoadTask extends CompositeTransaction {

	/**
	 * Number of children doWork starts at once; each later result or error starts one more through
	 * scheduleNext.
	 */
	private static final int BATCH_SIZE = 4;

	AtomEntry atomData;
	Subscribe subscribe;
	
	/**
	 * Subscriptions still to be scheduled when no entry list was given; built only in doWork.
	 */
	LinkedList subscribeQueue;
	/**
	 * Copy of the caller's entry list; when non-null it takes priority over subscribeQueue.
	 */
	LinkedList pendingQueue;

	/**
	 * Set by any child error of a type-314 task so its final report is a failure even if other
	 * children succeed.
	 */
	boolean suspended;
	
	int fetchMode;
	int pageSize;

	protected SubscribeLoadTask(int type, int fetchMode, int pageSize) {
		super(type);
		this.fetchMode = fetchMode;
		this.pageSize = pageSize;
	}

	protected SubscribeLoadTask(AtomEntry atomData, int fetchMode, int pageSize) {
		super(314);
		this.atomData = atomData;
		this.fetchMode = fetchMode;
		this.pageSize = pageSize;
	}

	protected SubscribeLoadTask(Subscribe subscribe, int fetchMode, int pageSize) {
		super(314);
		this.subscribe = subscribe;
		this.fetchMode = fetchMode;
		this.pageSize = pageSize;
	}

	protected SubscribeLoadTask(LinkedList pendingQueue,
			int fetchMode, int pageSize, int taskType) {
		super(taskType);
		// The list is copied so removing entries while scheduling leaves the caller's list
		// unchanged; a null list gives an empty queue.
		this.pendingQueue = new LinkedList();
		if (pendingQueue != null) {
			this.pendingQueue.addAll(pendingQueue);
		}
		this.fetchMode = fetchMode;
		this.pageSize = pageSize;
	}

	public static SubscribeLoadTask ofLoadAll(int fetchMode, int pageSize) {
		return new SubscribeLoadTask(313, fetchMode, pageSize);
	}

	public static SubscribeLoadTask ofLoadAllPaged(int fetchMode, int pageSize,
			int pageIndex, int pageCount) {
		SubscribeLoadTask task = new SubscribeLoadTask(317, fetchMode, pageSize);
		// The page index and page count are carried as the task's priority and group.
		task.setPriority(pageIndex);
		task.setGroup(pageCount);
		return task;
	}
	
	protected static SubscribeLoadTask ofAtom(AtomEntry atom, int fetchMode,
			int pageSize) {
		return new SubscribeLoadTask(atom, fetchMode, pageSize);
	}

	protected static SubscribeLoadTask ofSubscribe(Subscribe source,
			int fetchMode, int pageSize) {
		return new SubscribeLoadTask(source, fetchMode, pageSize);
	}

	public static SubscribeLoadTask ofList(LinkedList src, int fetchMode,
			int pageSize) {
		return new SubscribeLoadTask(src, fetchMode, pageSize, 313);
	}

	public static SubscribeLoadTask ofListPaged(LinkedList src, int fetchMode,
			int pageSize, int pageIndex, int pageCount) {
		SubscribeLoadTask task = new SubscribeLoadTask(src, fetchMode, pageSize, 317);
		task.setPriority(pageIndex);
		task.setGroup(pageCount);
		return task;
	}

	private static boolean isMicroblog(FeedType type) {
		return type == FeedType.SinaMblog || type == FeedType.NetEaseMblog;
	}

	/**
	 * The account comes from the current user account or its default; returns null for other types
	 * or when nothing is stored.
	 */
	private MblogRequest loadMicroblogToken(FeedType type) {
		MblogRequest request = null;
		if (type == FeedType.SinaMblog) {
			RequestInfo info = WeiboAccountStore.loadAccountByType(
					RequestManager.getInstance().getContext(), 
					RequestManager.getInstance().getUserAccountOrDefault(), 3);
			if (info != null) {
				request = new MblogRequest(info);
			}
		} else if (type == FeedType.NetEaseMblog) {
			RequestInfo info = WeiboAccountStore.loadAccountByType(
					RequestManager.getInstance().getContext(), 
					RequestManager.getInstance().getUserAccountOrDefault(), 1);
			if (info != null) {
				request = new MblogRequest(info);
			}
		}
		return request;
	}

	/**
	 * Starts at most one more child, from pendingQueue when an entry list was given and from
	 * subscribeQueue otherwise; does nothing once that queue is empty.
	 */
	private void scheduleNext() {
		if (pendingQueue != null) {
			if (pendingQueue.size() > 0) {
				addTask(ofAtom((AtomEntry) pendingQueue.removeFirst(),
						fetchMode, pageSize));
			}
		} else {
			if (subscribeQueue.size() > 0) {
				addTask(ofSubscribe((Subscribe) subscribeQueue.removeFirst(),
						fetchMode, pageSize));
			}
		}
	}

	/**
	 * Returns the entry this task was built for, or a new entry carrying only the subscription's
	 * uid, or null for list tasks.
	 */
	private AtomEntry buildAtomData() {
		AtomEntry data = atomData;
		if (data == null && subscribe != null) {
			data = new AtomEntry();
			data.setId(subscribe.getUid());
		}
		return data;
	}

	@Override
	public void doWork() {
		switch (getTaskType()) {
		case 314: {
			if (atomData != null) {
				String link = atomData.getLinkHref(ApiAction.EAlernate);
				if (!TextUtils.isEmpty(link)) {
					HttpRequest probe = null;
					// look for a cached response before downloading again
					if (!atomData.isLoaded()) {
						FeedType accountType = this.atomData.getCustomizationType();
						MblogRequest mbr = null;
						if (isMicroblog(accountType)) {
							mbr = loadMicroblogToken(accountType);
							if (mbr == null) {
								// Without a stored microblog account the break skips both the
								// download and the cover image, so no child is added and doWork
								// reports success at once.
								break;
							}
						}
						probe = RequestBuilder.createMblogPostRequest(link, mbr,
								RequestManager.getInstance().getUserAccountOrDefault(),
								RequestManager.getInstance().getUserTokenOrDefault());
						probe.setSaveToCache(true);
						probe.setCacheEnabled(true);
					}
					CacheEntry entry = null;
					// A loaded entry builds no probe, so entry stays null and the article is
					// downloaded again.
					if (probe != null) {
						entry = CacheManager.getEntry(probe.getSignature());
					}
					if (entry == null) {
						addTask(ImageTask.fromArticle(link, atomData));
					} else {
						// A cache hit only touches the refresh state instead of starting a
						// download.
						SubscribeManager.touchRefresh(
								RequestManager.getInstance().getContext(), atomData);
					}
				}
				String img = atomData.getCoverImageUrl();
				if (!TextUtils.isEmpty(img)) {
					addTask(ImageTask.scaledImage(img, true, false, 0, fetchMode, pageSize));
				}
				break;
			}
			if (subscribe != null) {
				String link = subscribe.getLink();
				if (!TextUtils.isEmpty(link)) {
					HttpRequest probe = null;
					// look for a cached response before downloading again
					if (!subscribe.isSubscribed()) {
						FeedType accountType = this.subscribe.getAccountTypeValue();
						MblogRequest mbr = null;
						if (isMicroblog(accountType)) {
							mbr = loadMicroblogToken(accountType);
							if (mbr == null) {
								break;
							}
						}
						probe = RequestBuilder.createMblogPostRequest(link, mbr,
								RequestManager.getInstance().getUserAccountOrDefault(),
								RequestManager.getInstance().getUserTokenOrDefault());
						probe.setSaveToCache(true);
						probe.setCacheEnabled(true);
					}
					CacheEntry entry = null;
					if (probe != null) {
						entry = CacheManager.getEntry(probe.getSignature());
					}
					if (entry == null) {
						addTask(ImageTask.fromSubscribe(link, subscribe));
					} else {
						// A cached subscription feed counts as refreshed now, and that time is
						// saved.
						subscribe.setUpdateTime(System.currentTimeMillis());
						SubscribeDao.updateRefreshTime(RequestManager.getInstance().getContext(),
								subscribe);
					}
				}
				String img = subscribe.getDisplayImage();
				if (!TextUtils.isEmpty(img)) {
					addTask(ImageTask.scaledImage(img, true, false, 0, fetchMode, pageSize));
				}
			}
			break;
		}
		case 313:
		case 317: {
			if (pendingQueue != null) {
				if (pendingQueue.size() > 0) {
			    	LinkedList list = new LinkedList();
			    	// Moves up to BATCH_SIZE entries off the queue first; e.g. 10 entries start 4
			    	// children and leave 6 for scheduleNext.
			    	for (int i = BATCH_SIZE; pendingQueue.size() > 0 && i > 0; --i) {
			    		list.add(pendingQueue.removeFirst());
			    	}
			    	for (Object it : list) {
			    		addTask(ofAtom((AtomEntry) it, fetchMode, pageSize));
			    	}
				}
				break;
			}

			// subscribeQueue exists only after this point, so scheduleNext depends on doWork
			// having run for list tasks built without entries.
			LinkedList queue = new LinkedList();
			subscribeQueue = queue;
			String userId = RequestManager.getInstance().getUserAccountOrDefault();
			Context context = RequestManager.getInstance().getContext();
			List subscribes = SubscribeDao.queryActiveSubscribes(context, userId);
			if (subscribes != null) {
				subscribeQueue.addAll(subscribes);
			}
			subscribes = SubscribeDao.queryBookListLinked(context, userId);
			if (subscribes != null) {
				subscribeQueue.addAll(subscribes);
			}
			if (subscribeQueue.size() > 0) {
		    	// take up to BATCH_SIZE entries from the queue
				if (subscribeQueue.size() > 0) {
			    	LinkedList list = new LinkedList();
			    	for (int i = BATCH_SIZE; subscribeQueue.size() > 0 && i > 0; --i) {
			    		list.add(subscribeQueue.removeFirst());
			    	}
			    	for (Object it : list) {
			    		addTask(ofSubscribe((Subscribe) it, fetchMode, pageSize));
			    	}
				}
			}
			break;
		}
		}

		// A task that started no children finishes immediately with its entry data.
		if (!hasAddedTasks()) {
			notifySuccess(0, buildAtomData());
		}

		// remove this task from manager
		removeFromManager();
	}

	@Override
	public void handleResult(int msgId, int param1, int param2, Object mix) {
		switch (getTaskType()) {
		case 313: {
			scheduleNext();
			if (hasNoTasks()) {
				notifySuccess(0, null);
			}
			break;
		}
		case 317: {
			scheduleNext();
			if (hasNoTasks()) {
				notifySuccess(0, mix);
			} else {
				notifySuccess(-1, mix);
			}
			break;
		}
		case 314: {
			if (hasNoTasks()) {
				if (suspended) {
					notifyFailure(0, buildAtomData());
				} else {
					notifySuccess(0, buildAtomData());
				}
			}
			break;
		}
		}
	}

	@Override
	public void handleError(int msgId, int param1, int param2, Object mix) {
		switch (getTaskType()) {
		case 313: {
			scheduleNext();
			if (hasNoTasks()) {
				notifySuccess(0, null);
			}
			break;
		}
		case 317: {
			scheduleNext();
			if (hasNoTasks()) {
				notifyFailure(0, mix);
			} else {
				notifyFailure(-1, mix);
			}
			break;
		}
		case 314: {
			suspended = true;
			if (hasNoTasks()) {
				notifyFailure(0, buildAtomData());
			}
			break;
		}
		}
	}

}
