/*
 * Downloads a list of subscriptions for offline reading, one subscription at a time, with the same
 * flow as OfflineDownloader. startNextSubscribe takes the next subscription, limits paging by its
 * own offline level and fetches its first page through SubscribeFetchTask. Page replies fill
 * pendingArticles, requestPage starts up to four article loads, and each finished load starts
 * another. When no load remains the next subscription begins, and after the last one, a fatal
 * failure or a cancel, finishDownload syncs the copied uids once.
 */
package com.netease.pris.offline;

import android.text.TextUtils;

import com.netease.framework.task.TaskListener;
import com.netease.http.cache.CacheManager;
import com.netease.pris.SubscribeManager;
import com.netease.pris.atom.ApiAction;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.ContentType;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.protocol.AtomResult;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.Utils;
import com.netease.pris.transaction.ArticleLoadTask;
import com.netease.pris.transaction.BaseProtocolTask;
import com.netease.pris.transaction.RequestManager;
import com.netease.pris.transaction.SubscribeFetchTask;
import com.netease.stats.StatsListener;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

public class SubscribeOfflineTask extends BaseProtocolTask implements StatsListener, TaskListener {
	/**
	 * Offline level of the current subscription; pages are fetched while pageIndex stays at or
	 * below it.
	 */
	int pageCount;
	/**
	 * Number of page replies received for the current subscription.
	 */
	int pageIndex;
	int pageRequestId;
	boolean highPriority;
	AtomicBoolean running = new AtomicBoolean(false);
	/**
	 * pendingArticles holds entries still to load; pendingRequestIds holds task ids of loads in
	 * flight and is the lock for every refill and emptiness check.
	 */
	LinkedList pendingArticles, pendingRequestIds;
	LinkedList subscribeIds;
	LinkedList subscribes;
	String accountId;
	String referer;
	/**
	 * One instance for the whole run; startedCount and itemCount span all subscriptions, while
	 * total and done are reset per subscription.
	 */
	ProcessResult result;
	ProcessListener processListener;
	/**
	 * The subscription being fetched; page requests and isAlbumLike use it.
	 */
	Subscribe currentSubscribe;

	/**
	 * Ids are copied for the final sync, because startNextSubscribe consumes the list with removeFirst,
	 * emptying the caller's list.
	 */
	public SubscribeOfflineTask(LinkedList subscribes, boolean highPriority, String accountId, String referer) {
		super(2100);
		result = new ProcessResult();
		subscribeIds = new LinkedList();
		if (subscribes != null) {
			Iterator it = subscribes.iterator();
			while (it.hasNext()) {
				Subscribe s = (Subscribe) it.next();
				subscribeIds.add(s.getUid());
			}
		}
		this.accountId = accountId;
		this.referer = referer;

		this.subscribes = subscribes;
		this.highPriority = highPriority;
	}

	/**
	 * 提交请求.
	 * 
	 * @return 任务被取消时,返回-1.
	 */
	private int submitRequest(BaseProtocolTask task) {
		int id = -1;

		if (isCancelled()) {
			return id;
		}

		// Every sub-task reports back to this object as both TaskListener and StatsListener, so
		// replies land in onSuccess/onFailure and byte counts in onBytesCounted.
		task.setPriority(0);
		task.setListener((TaskListener) this);
		task.setGroup(getGroup());
		if (highPriority) {
			task.setRequestId(7);
		} else {
			task.setRequestId(3);
		}

		task.setListener((StatsListener) this);

		this.getTaskManager().submit(task);

		id = task.getId();

		return id;
	}

	public static SubscribeOfflineTask create(LinkedList subscribes, String accountId, String referer) {
		return new SubscribeOfflineTask(subscribes, false, accountId, referer);
	}

	public static SubscribeOfflineTask createWithFlag(LinkedList subscribes, boolean highPriority, String accountId,
			String referer) {
		return new SubscribeOfflineTask(subscribes, highPriority, accountId, referer);
	}

	/**
	 * Posts through the shared OfflineNotifier first, then the optional listener, whose return
	 * value is discarded.
	 */
	private void notifyProgress(int status) {

		OfflineNotifier.getInstance().notifyStatus(status, result);

		if (processListener != null) {

			processListener.onStatusChanged(status, result);

		}

	}

	/**
	 * Fetches the next page, or starts one load plus up to three more, keeping at most four in
	 * flight. Returns false only when not even one load could start, so the caller moves to the
	 * next subscription; when cancelled it returns true and does nothing.
	 */
	private boolean requestPage(String link) {
		boolean cont = true;
		if (!isCancelled()) {
			// Example with offline level 0: the first reply makes pageIndex 1, which is above 0,
			// so loading starts after a single page.
			if ((pageIndex <= pageCount) && !TextUtils.isEmpty(link)) {
				pageRequestId = submitRequest(SubscribeFetchTask.create(accountId, referer, link, currentSubscribe, true));
			} else {
				// Holding the lock keeps replies from removing ids or testing emptiness during the
				// refill.
				synchronized (pendingRequestIds) {
					cont = requestNextArticle();
					if (cont) {
						for (int i = 0; i < 3; ++i) {
							if (!requestNextArticle()) {
								break;
							}
						}
					}
				}
			}
		}
		return cont;
	}

	/**
	 * Moves to the next subscription that has a link, counting those without one as started, or
	 * ends the run once the list is empty.
	 */
	private void startNextSubscribe() {
		if (!isCancelled()) {
			// Without external storage the run stops with an error; super.cancel() avoids the
			// status-2 sync in cancel(), so finishDownload(3) records the error.
			if (!Utils.isExternalStorageAvailable()) {
				notifyProgress(ProcessListener.STATUS_ERROR);
				super.cancel();
				removeFromManager();
				finishDownload(3);
			} else {
				while (true) {
					boolean cont = true;

					if (subscribes == null || subscribes.size() <= 0) {
						cont = false;
					}

					if (!cont) {
						//完成所有的抓取工作.
						running.set(false);
						if (!isCancelled()) {
							// Loads still in flight: return and let their replies call back here
							// once pendingRequestIds is empty.
							if (pendingRequestIds.size() > 0) {
								break;
							}
							finishDownload(1);

							notifyProgress(ProcessListener.STATUS_SUCCESS);

							// On success, starts a scan of the offline cache whose CacheTrimTask
							// may post a space-limit notice.
							CacheManager.getOffCache().startScan(new CacheTrimTask(), 432000000L,
									false);
						}
						// Reached on success and when already cancelled; in both cases the task
						// ends and leaves its manager.
						super.cancel();
						removeFromManager();
						break;
					} else {

						currentSubscribe = (Subscribe) subscribes.removeFirst();

						result.setCurrentTitle(currentSubscribe.getTitle());
						// Counts the subscription as started and zeroes total and done, so
						// progress text covers only this subscription.
						result.addStartedAndReset(1);
						notifyProgress(ProcessListener.STATUS_PROGRESS);
						String link = currentSubscribe.getLink();
						// A subscription without a link fetches nothing; the loop takes the next
						// one.
						if (TextUtils.isEmpty(link)) {
							continue;
						}

						// The page limit comes from the subscription object itself.
						pageCount = currentSubscribe.getOffLevel();
						pageIndex = 0;

						// The first page reply is handled in onSuccess case 901.
						pageRequestId = submitRequest(SubscribeFetchTask.create(accountId, referer, link, currentSubscribe,
								false, true));
						running.set(false);
						break;
					}
				}
			}
		}
	}

	/**
	 * True when the current subscription's content type or the entry's type is EAlbum, EPIC_News
	 * or EIStyle; the flag goes to createOfflineArticle.
	 */
	private boolean isAlbumLike(AtomEntry entry) {
		return currentSubscribe.getContentType() == ContentType.EAlbum
				|| currentSubscribe.getContentType() == ContentType.EPIC_News
				|| currentSubscribe.getContentType() == ContentType.EIStyle
				|| entry.getEntryType() == ContentType.EAlbum
				|| entry.getEntryType() == ContentType.EPIC_News || entry.getEntryType() == ContentType.EIStyle;
	}

	/**
	 * Pops the next non-null entry and submits its load. Returns false when the queue is empty or
	 * missing, when cancelled, or when storage is gone, which also ends the run with status 3.
	 */
	private boolean requestNextArticle() {
		boolean cont = false;
		if (!isCancelled()) {
			if (!Utils.isExternalStorageAvailable()) {
				notifyProgress(ProcessListener.STATUS_ERROR);
				super.cancel();
				removeFromManager();
				finishDownload(3);
			} else {
				AtomEntry entry;
				// Null entries are discarded without being counted.
				do {
					if (pendingArticles == null || pendingArticles.size() <= 0) {
						return false;
					}
					entry = (AtomEntry) pendingArticles.removeFirst();
				} while (entry == null);

				ArticleLoadTask task = ArticleLoadTask.createOfflineArticle(accountId, referer, entry,
						isAlbumLike(entry));
				// The id is listed before submission so the reply handlers, which count only ids
				// they can remove, always find it.
				pendingRequestIds.add(Integer.valueOf(task.getId()));
				submitRequest(task);
				cont = true;
			}
		}
		return cont;
	}

	/**
	 * Syncs the copied uids once; nulling subscribeIds makes later calls no-ops, so the first
	 * status wins. Status 1 marks success, 2 cancel, 3 storage errors and fatal failure codes, and
	 * the flag is true for network category 0.
	 */
	private void finishDownload(int status) {
		if (subscribeIds != null) {
			SubscribeManager.getInstance().sync(subscribeIds,
					PhoneUtil.getNetworkCategory(RequestManager.getInstance().getContext()) == 0, 0,
					status);
			subscribeIds = null;
		}
	}

	@Override
	public void doWork() {
		// Created here, so doWork must run before startNextSubscribe or any reply handler uses it.
		pendingRequestIds = new LinkedList();

		result.setNetworkCategory(PhoneUtil.getNetworkCategory(RequestManager.getInstance().getContext()));
		// Item count is the number of subscriptions at the start, before startNextSubscribe
		// empties the list.
		result.setItemCount(subscribes.size());
		notifyProgress(ProcessListener.STATUS_PROGRESS);
		startNextSubscribe();
	}

	/**
	 * 取消下载.
	 */
	@Override
	public void cancel() {
		// Marks the task cancelled before syncing, so replies still arriving return at their
		// isCancelled check.
		super.cancel();
		finishDownload(2);
	}

	@Override
	public void onRateUpdate(byte tag, int bps) {

	}

	@Override
	public void onTotalUpdate(byte tag, long total) {

	}

	public void setListener(ProcessListener l) {
		processListener = l;
	}

	/** True once the ids of the run have been synced, whether it succeeded, failed or was cancelled. */
	public boolean isFinished() {
		return subscribeIds == null;
	}

	/**
	 * Ignores replies with code 20003 or 20004. 901 replies replace pendingArticles, 903 replies
	 * append to it, and 900 replies act only with code 4.
	 */
	@Override
	public void onSuccess(int code, int requestId, int taskId, Object data) {
		if (isCancelled()) {
			return;
		}

		if (code == 20003 || code == 20004) {
			return;
		}

		switch (requestId) {
		case 901: {
			// A reply that is not an AtomResult abandons this subscription and starts the next.
			if (data != null && data instanceof AtomResult) {
				// Here result names the reply, so the progress counters are reached through
				// this.result.
				AtomResult result = (AtomResult) data;
				pendingArticles = result.entries;
				this.result.setTotal(pendingArticles.size());

				++pageIndex;
				String nextLink = result.feed.getLinkValue(ApiAction.EPageNext);
				// False means no further page and no load could start, so the next subscription
				// begins.
				boolean cont = requestPage(nextLink);
				if (cont)
					break;
			}

			startNextSubscribe();
			break;
		}

		case 903: {
			if (data != null && data instanceof AtomResult) {
				AtomResult result = (AtomResult) data;
				// The total grows with each page: pages of 20 and 15 entries give 35 after the
				// second reply.
				pendingArticles.addAll(result.entries);
				this.result.setTotal(pendingArticles.size());

				++pageIndex;
				String nextLink = result.feed.getLinkValue(ApiAction.EPageNext);
				boolean cont = requestPage(nextLink);

				if (cont)
					break;
			}

			startNextSubscribe();
			break;
		}

		case 900: {
			// 结果码为 4 时计为已处理并跳过
			if (code == 4) {
				boolean requestNext = false;
				boolean checkEmpty = false;
				synchronized (pendingRequestIds) {
					// remove succeeds only for an id this task listed, so unknown or repeated
					// replies are never counted.
					if (pendingRequestIds.remove(new Integer(taskId))) {
						result.addDone(1);

						result.addSkipped(1);

						requestNext = true;
						// Refills the freed slot; when nothing was left and no other load is in
						// flight, the subscription is finished.
						if (!requestNextArticle() && pendingRequestIds.size() == 0) {
							checkEmpty = true;
						}
					}
				}

				if (requestNext)
					notifyProgress(ProcessListener.STATUS_PROGRESS);

				if (checkEmpty) {
					startNextSubscribe();
				}
			}
			break;
		}
		}
	}

	@Override
	public void onBytesCounted(byte tag, int length) {
		// Adds each sub-task's byte count to the run total.
		result.addBytes(length);
	}

	/**
	 * Four groups of codes end the whole run; any other code fails just the one request and the
	 * run continues.
	 */
	@Override
	public void onFailure(int code, int requestId, int taskId, Object data) {
		if (isCancelled()) {
			return;
		}

		boolean cancelAll = true;
		int status = 0;

		// The loop body runs once; each break leaves only the switch.
		do {
			switch (code) {
			case 10002:
			case 10013:
				status = ProcessListener.STATUS_TIMEOUT;
				break;
			case 10011:
				status = ProcessListener.STATUS_CANCELLED;
				break;
			case 10014:
				status = ProcessListener.STATUS_PAUSED;
				break;
			case 20403:
				status = ProcessListener.STATUS_FAILED;
				break;
			default:
				cancelAll = false;
				status = 0;
			}
		} while (false);

		if (cancelAll) {

			// Reports the status, then super.cancel() ends the task without the status-2 sync, so
			// finishDownload(3) is the recorded outcome.
			notifyProgress(status);
			removeFromManager();
			super.cancel();
			notifyFailure(code, data);
			finishDownload(3);

			return;
		}

		boolean cont = true;
		switch (requestId) {

		case 900: {
			boolean stepOnNext = false;
			boolean requestNext = false;
			synchronized (pendingRequestIds) {
				// A failed load counts as done but, unlike a code 4 reply, not as skipped.
				if (pendingRequestIds.remove(new Integer(taskId))) {
					result.addDone(1);

					requestNext = true;
					if (!requestNextArticle() && pendingRequestIds.size() == 0) {
						stepOnNext = true;
					}
				}
			}
			if (requestNext)
				notifyProgress(ProcessListener.STATUS_PROGRESS);

			if (stepOnNext) {
				startNextSubscribe();
			}
			break;
		}

		case 901: {
			// A failed first page abandons this subscription.
			startNextSubscribe();
			break;
		}

		case 903: {
			// A failed later page keeps the entries already gathered: the null link makes
			// requestPage start loads from them, and only if none can start does the next
			// subscription begin.
			cont = requestPage(null);
			if (!cont) {
				startNextSubscribe();
			}
			break;
		}
		}
	}

}
