/*
 * Receives the results of the main activity's network tasks and applies them to its views and
 * stores. Handlers for tracked requests act only when the callback's task id equals the matching
 * id field on MainActivity, and they reset that field to -1. Stale or foreign results are
 * therefore ignored, and a field that is not -1 shows a request is outstanding. A refresh runs as
 * a chain: the subscription list result may start a recommendation request, either may start a
 * resource request, and the resource completion hides the loading spinner. Download events find a
 * book's item view by its id tag and reset its progress overlay.
 */
package com.netease.pris.hd.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.activity.util.DateFormatter;
import com.netease.activity.util.ToastUtil;
import com.netease.pris.transaction.RequestManager;
import com.netease.pris.PrisCallback;
import com.netease.pris.SubscribeManager;
import com.netease.pris.atom.ApiAction;
import com.netease.pris.atom.AtomOkResponse;
import com.netease.pris.atom.PrisError;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.PRISNotification;
import com.netease.pris.settings.PrisConfig;
import com.netease.pris.hd.R;
import com.netease.pris.hd.view.UnitView;
import com.netease.pris.hd.widget.LoadingPopup;
import com.netease.pris.protocol.AtomResult;
import com.netease.pris.notify.PushManager;
import com.netease.pris.reader.page.ReadingProgress;
import com.netease.pris.storage.AccountStore;
import com.netease.pris.storage.BookStore;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

final class SubscriptionCallback extends PrisCallback {
    /**
     * All state lives on this MainActivity. The callback keeps none of its own, so every handler
     * reads and writes the activity's task ids and views directly.
     */
    final MainActivity activity;

	/**
	 * Hides the download progress of the item with the given id.
	 */
	@Override
	public void onEventC(int taskId, int check, String bookId) {
        if (bookId != null && bookId instanceof String) {
            // Item views are tagged with the book id; if no item with that tag exists, nothing is
            // changed.
            View view = activity.findViewByTag(bookId);
            if (view != null) {
                // The bar is also reset to 0 so a later download starts from an empty bar.
                view.findViewById(R.id.xiazai_cover).setVisibility(View.GONE);
                ProgressBar progressbar = (ProgressBar) view.findViewById(R.id.download_process_bar);
                progressbar.setVisibility(View.GONE);
                progressbar.setProgress(0);
            }
        }
	}

	/**
	 * Shows the download failure of the book with the given id.
	 */
	@Override
	public void onEventG(int taskId, int check, String bookId) {
		// downloadTaskId is cleared only for the tracked download, but any failed book still gets
		// its item updated.
		if (taskId == activity.downloadTaskId) {
			activity.downloadTaskId = -1;
		}
		// The store is updated for the current or default account before the view lookup, so this
		// happens even when the book has no item on screen.
		BookStore.markBookPending(activity, RequestManager.getInstance().getUserAccountOrDefault(), bookId);
		View view = activity.findViewByTag(bookId);
		if (view != null) {
			view.findViewById(R.id.xiazai_cover).setVisibility(View.GONE);
			ProgressBar progressbar = (ProgressBar) view.findViewById(R.id.download_process_bar);
			progressbar.setVisibility(View.GONE);
			progressbar.setProgress(0);
			View descInfo = view.findViewById(R.id.desc_info);
			// The failure text is shown only if desc_info is a TextView.
			if (descInfo != null && (descInfo instanceof TextView)) {
				descInfo.setVisibility(View.VISIBLE);
				((TextView) descInfo).setText(R.string.main_book_download_fail);
			}
		}
	}

    /**
     * 登录失败
     */
    @Override
    public void onAuthFailed() {
        Log.d("MainActivity", "onAuthFailed:");
        // Only one login error dialog is created. While activity.dialog is non-null, later auth
        // failures show no further dialog.
        if (activity.dialog == null) {
            activity.dialog = activity.createLoginErrorDialog();
            activity.dialog.show();
        }
        // Clearing syncTaskId here, and contentTaskId below, makes any late result for those
        // requests fail the id checks and be ignored.
        if (activity.syncTaskId != -1) {
            activity.syncTaskId = -1;
        }
        // The spinner is swapped for the refresh button so a new refresh can be started.
        if (activity.loadingView.getVisibility() == View.VISIBLE) {
            activity.loadingView.stopAnimation();
            activity.refreshButton.setVisibility(View.VISIBLE);
            activity.loadingView.setVisibility(View.GONE);
        }
        if (activity.contentTaskId != -1) {
            activity.contentTaskId = -1;
        }
        if (LoadingPopup.getInstance().isShowing()) {
            LoadingPopup.getInstance().dismiss();
        }
        // Reading progress is cached for the current or default account; a null map skips both the
        // reset and the gallery redraw.
        Map map = BookStore.loadBookCache(activity, RequestManager.getInstance().getUserAccountOrDefault());
        if (map != null) {
            ReadingProgress result;
            float percent;
            // books that were still downloading are reset
            for (Iterator iterator = map.values().iterator(); iterator.hasNext(); ) {
                result = (ReadingProgress) iterator.next();
                percent = result.percent;
                // Example: a percent of 45 becomes -1, while 0, 100 and an earlier -1 are left
                // alone. onProtocolEvent sets 1 when a download starts, so such a book is reset
                // here.
                if (percent > 0.0F && percent < 100F) {
                    result.percent = -1F;
                }
            }
            // The gallery is redrawn from bookData through bookAdapter only once it has been
            // created.
            if (activity.bookGallery != null) {
                activity.refreshGallery(activity.bookGallery, activity.bookData, activity.bookAdapter);
            }
        }
    }

    @Override
    public void onFeedUpdateFlag(int taskId, AtomEntry atomentry, boolean isUpdate) {
        // resourcesTaskId is not cleared here; onSubscribeResourcesDone clears it when the resource request ends.
        if (taskId == activity.resourcesTaskId) {
            String id = atomentry.getId();
            // subscribeData is marked even on the book tab or during editing; only the unit view
            // update below is skipped in those states.
            activity.subscribeData.markSelected(id);
            if (!activity.isBookTab() && !activity.isCurrentEditing()) {
                UnitView unitview = activity.findUnitByTag(id);
                if (unitview != null) {
                    unitview.loadCover();
                    unitview.hideLoading();
                }
            }
        }
    }

    @Override
    public void onProtocolEvent(int taskId, AtomResult atomresult) {
        // Only the first entry of the result is used, and an empty result does nothing.
        if (atomresult.entries.size() > 0) {
            AtomEntry atomentry = atomresult.entries.getFirst();
            activity.onSubscribeUpdated(atomentry);
            if (atomentry.isBookType()) {
                ReadingProgress readingprogress = BookStore.getBookRecord(activity, RequestManager.getInstance().getUserAccountOrDefault(), atomentry.getId());
                // A book without a stored record still downloads; only the percent marker is
                // skipped.
                if (readingprogress != null) {
                    // 1 lies inside the 0–100 range that onAuthFailed resets to -1 if login
                    // fails mid-download.
                    readingprogress.percent = 1.0F;
                }
                // The new task id replaces downloadTaskId, which onEventG or onGenericEventI clear
                // when the download ends.
                activity.downloadTaskId = SubscribeManager.getInstance().downloadBook(atomentry);
            }
        }
    }

    @Override
    public void onGenericEvent(int i, Object obj) {
        // The payload is treated as a book id, and any other type is ignored. Unlike onEventC,
        // this also hides the item's item_new view.
        if (obj != null && obj instanceof String) {
            View view = activity.findViewByTag((String) obj);
            if (view != null) {
                view.findViewById(R.id.item_new).setVisibility(View.GONE);
                view.findViewById(R.id.xiazai_cover).setVisibility(View.GONE);
                ProgressBar progressbar = (ProgressBar) view.findViewById(R.id.download_process_bar);
                progressbar.setVisibility(View.GONE);
                progressbar.setProgress(0);
            }
        }
    }

    @Override
    public void onSubscribeResourcesDone(int i) {
        Log.d("MainActivity", "onSubscResources");
        // Cleared without comparing ids, so any resource completion ends the tracked resource
        // request.
        activity.resourcesTaskId = -1;
        // The first completion after launch posts refreshRunnable on the activity handler 1.5 s
        // later. Clearing launching makes this happen only once.
        if (activity.launching) {
            activity.launching = false;
            activity.handler.postDelayed(activity.refreshRunnable, 1500L);
        }
        if (activity.loadingView.getVisibility() == View.VISIBLE) {
            activity.loadingView.stopAnimation();
            activity.refreshButton.setVisibility(View.VISIBLE);
            activity.loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * 获取收藏夹成功的回调
     * atomresult解析result获取收藏夹中的杂志数据
     */
    @Override
    public void onFavoritesLoaded(int taskId, AtomResult atomresult, boolean ischaoyuejia) {
        if (taskId == activity.favoritesTaskId) {
            activity.favoritesTaskId = -1;
            // Listeners are notified for every matching result, whether or not it has entries.
            SubscribeManager.getInstance().notifyListLoaded();
            // A missing or empty list shows a toast and closes the loading popup; the non-empty
            // path leaves the popup open.
            if (atomresult.entries == null || atomresult.entries.size() == 0) {
                ToastUtil.showToast(activity, R.string.my_favorite_none);
                LoadingPopup.getInstance().dismiss();
            } else {
                Bundle bundle = new Bundle();
                // pendingContentMode is read when the result arrives, so it must be set before the
                // favourites request completes.
                bundle.putInt("content_mode", activity.pendingContentMode);
                // The favourites banner is a fixed JSON string pointing at a bundled asset, while
                // onArticleListLoaded takes the slogan from the feed.
                bundle.putString("slogan", "{\"logo\":{\"height\":72,\"width\":491,\"src\":\"file:///android_asset/shoucang_banshi.png\"},\"slogan\":\"\u7CBE\u9009\",\"backgroundColor\":\"\",\"color\":\"#004a80\",\"align\":\"left\",\"name\":\"\u77E5\u4E4E\u6BCF\u65E5\u7CBE\u9009\"}");
                // Without a feed, the page links and refresh time are left out of the bundle.
                if (atomresult.feed != null) {
                    bundle.putString("first_page_url", atomresult.feed.getLinkValue(ApiAction.EPageFirst));
                    bundle.putString("next_page_url", atomresult.feed.getLinkValue(ApiAction.EPageNext));
                    bundle.putString("prev_page_url", atomresult.feed.getLinkValue(ApiAction.EPagePre));
                    bundle.putString("refresh_time", DateFormatter.formatDate(atomresult.getUpdateDate(), activity.getString(R.string.content_catalog_fresh_last_time)));
                }
                IntentParams params = new IntentParams(false, -1, bundle);
                ActivityStack.getInstance().startActivityWithFlags(ContentCenterActivity1.class, params);
            }
        }
    }

    @Override
    public void onServerRecommendFailed(int taskId, int check, String msgCode) {
        Log.d("TAG", "onSubscServerRecommed_ERROR");
        // This is the failure of the recommendation request that onSubscribeListLoaded starts; only the
        // spinner is stopped.
        if (taskId == activity.recommendTaskId) {
            activity.recommendTaskId = -1;
            activity.loadingView.stopAnimation();
            activity.refreshButton.setVisibility(View.VISIBLE);
            activity.loadingView.setVisibility(View.GONE);
            return;
        }
    }

    /**
     * 获取收藏夹失败
     */
    @Override
    public void onFavoritesFailed(int taskId, int i, String msgCode, boolean isSubscribed) {
        // A server message, when present, replaces the generic failure text; the popup is closed
        // either way.
        if (taskId == activity.favoritesTaskId) {
            activity.favoritesTaskId = -1;
            if (msgCode != null) {
                ToastUtil.showToast(activity, msgCode);
            } else {
                ToastUtil.showToast(activity, R.string.get_favorite_content_fail);
            }
            LoadingPopup.getInstance().dismiss();
        }
    }

    /**
     * 请求获取杂志列表 失败的回调
     */
    @Override
    public void onSubscribeListFailed(int taskId, int check, String msgCode) {
        Log.d("TAG", "onSubscMyList_Error:" + taskId);
        // syncTaskId is always cleared on a match, but the spinner is stopped only if it is
        // visible.
        if (taskId == activity.syncTaskId) {
            activity.syncTaskId = -1;
            if (activity.loadingView.getVisibility() == View.VISIBLE) {
                activity.loadingView.stopAnimation();
                activity.refreshButton.setVisibility(View.VISIBLE);
                activity.loadingView.setVisibility(View.GONE);
                return;
            }
        }
    }

    @Override
    public void onServerRecommendLoaded(int taskId, AtomResult atomresult) {
        // This is the recommendation result requested in onSubscribeListLoaded under recommendTaskId.
        if (taskId == activity.recommendTaskId) {
            activity.recommendTaskId = -1;
            // The refresh time is saved on both tabs, but only the visible tab's data is reloaded:
            // bookData on the book tab, subscribeData otherwise.
            if (activity.isBookTab()) {
                AccountStore.setRefreshTime(activity, RequestManager.getInstance().getUserAccountOrDefault(), System.currentTimeMillis());
                activity.refreshData();
                activity.bookData.refresh();
                activity.refreshCurrentGallery();
                // A count of exactly 1 ends loading at once. Any other count, including 0, starts
                // a resource request, and onSubscribeResourcesDone stops the spinner when it ends.
                if (activity.bookData.getCount() == 1) {
                    activity.loadingView.stopAnimation();
                    activity.refreshButton.setVisibility(View.VISIBLE);
                    activity.loadingView.setVisibility(View.GONE);
                } else {
                    // The resource request takes the cell size and the fixed arguments 0 and 1.
                    // Its id goes to resourcesTaskId, which onFeedUpdateFlag matches for each
                    // updated entry.
                    activity.resourcesTaskId = SubscribeManager.getInstance().requestResources(activity.cellWidth, activity.cellHeight, 0, 1);
                }
            } else {
                AccountStore.setRefreshTime(activity, RequestManager.getInstance().getUserAccountOrDefault(), System.currentTimeMillis());
                activity.refreshData();
                activity.subscribeData.refresh();
                activity.refreshSubscribeCurrent();
                if (activity.subscribeData.getCount() == 1) {
                    activity.loadingView.stopAnimation();
                    activity.refreshButton.setVisibility(View.VISIBLE);
                    activity.loadingView.setVisibility(View.GONE);
                } else {
                    activity.resourcesTaskId = SubscribeManager.getInstance().requestResources(activity.cellWidth, activity.cellHeight, 0, 1);
                }
            }
        }
    }

    @Override
    public void onUnsubscribeFailed(int taskId, int check, String msgCode) {
        // A message that is empty after trimming falls back to the generic delete failure text.
        if (taskId == activity.removeTaskId) {
            activity.removeTaskId = -1;
            if (msgCode != null && msgCode.trim().length() != 0) {
                Toast.makeText(activity, msgCode, Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(activity, R.string.delete_fail_try_later, Toast.LENGTH_SHORT).show();
            LoadingPopup.getInstance().dismiss();
        }
    }

    @Override
    public void onArticleListFailed(int taskId, int check, String msgCode, boolean isSubscribed) {
        if (taskId == activity.contentTaskId) {
            activity.contentTaskId = -1;
            // Like onFavoritesFailed, a non-null message is shown without a blank check.
            if (msgCode != null) {
                ToastUtil.showToast(activity, msgCode);
            } else {
                ToastUtil.showToast(activity, R.string.get_subscribe_content_fail);
            }
            LoadingPopup.getInstance().dismiss();
        }
    }

    @Override
    public void onSubscribeListLoaded(int taskId, AtomResult atomresult) {
        Log.d("TAG", "onSubscMyList:" + taskId);
        // syncTaskId stays set when isSubscribed() is false, so a later callback with the same id
        // is still handled; only a true result clears it.
        if (taskId == activity.syncTaskId) {
            // refreshData runs on every matching result, including those that leave syncTaskId
            // set.
            activity.refreshData();
            // an anonymous user without subscriptions gets the server's recommendations
            if (atomresult.isSubscribed() && activity.subscribeCursor.getCount() == 1) {
            	// The recommendation request replaces the list flow; its result arrives in
            	// onServerRecommendLoaded under recommendTaskId.
            	if(RequestManager.getInstance().isGuest() && PrisConfig.getAnonymousSubscribeCount() == 0) {
            		// syncTaskId is cleared before the request is sent, so a repeated list result
            		// with the same id is ignored while the recommendation is pending.
            		activity.syncTaskId = -1;
            		activity.recommendTaskId = SubscribeManager.getInstance().requestServerRecommend();
            		return;
            	}
            }
            // Both tabs take the same steps with their own data. A false isSubscribed only
            // redraws. A true one clears syncTaskId and then, if isFeedLoaded, stops loading at
            // once. Otherwise it saves the refresh time, refreshes the data, and ends or continues
            // with a resource request by the same count-of-1 rule as onServerRecommendLoaded.
            if (activity.isBookTab()) {
            	if(!atomresult.isSubscribed()) {
            		activity.refreshCurrentGallery();
            	} else {
                    activity.syncTaskId = -1;
            		activity.refreshCurrentGallery();
            		if (atomresult.isFeedLoaded()) {
                        activity.loadingView.stopAnimation();
                        activity.refreshButton.setVisibility(View.VISIBLE);
                        activity.loadingView.setVisibility(View.GONE);
            		} else {
                        AccountStore.setRefreshTime(activity, RequestManager.getInstance().getUserAccountOrDefault(), System.currentTimeMillis());
                        activity.bookData.refresh();
                        activity.refreshCurrentGallery();
                        if (activity.bookData.getCount() == 1) {
                            activity.loadingView.stopAnimation();
                            activity.refreshButton.setVisibility(View.VISIBLE);
                            activity.loadingView.setVisibility(View.GONE);
                        } else {
                            activity.resourcesTaskId = SubscribeManager.getInstance().requestResources(activity.cellWidth, activity.cellHeight, 0, 1);
                        }
            		}
            	}
            } else {
            	if(!atomresult.isSubscribed()) {
            		activity.refreshSubscribeCurrent();
            	} else {
                    activity.syncTaskId = -1;
                    if (atomresult.isFeedLoaded()) {
                    	activity.refreshSubscribeCurrent();
                        activity.loadingView.stopAnimation();
                        activity.refreshButton.setVisibility(View.VISIBLE);
                        activity.loadingView.setVisibility(View.GONE);
            		} else {
                        AccountStore.setRefreshTime(activity, RequestManager.getInstance().getUserAccountOrDefault(), System.currentTimeMillis());
                        activity.subscribeData.refresh();
                        activity.refreshSubscribeCurrent();
                        if (activity.subscribeData.getCount() == 1) {
                            activity.loadingView.stopAnimation();
                            activity.refreshButton.setVisibility(View.VISIBLE);
                            activity.loadingView.setVisibility(View.GONE);
                        } else {
                            activity.resourcesTaskId = SubscribeManager.getInstance().requestResources(activity.cellWidth, activity.cellHeight, 0, 1);
                        }
            		}
            	}
            }
            // Listeners are notified only on the result that clears syncTaskId.
            if (atomresult.isSubscribed()) {
            	SubscribeManager.getInstance().notifyListLoaded();
            }
            return;
        }
    }

    /**
     * 获取杂志成功
     */
    @Override
    public void onArticleListLoaded(int taskId, AtomResult atomresult, boolean ischaoyuejia) {
        if (taskId == activity.contentTaskId) {
            // The popup is dismissed before the entries are checked, so both branches leave it
            // closed.
            activity.contentTaskId = -1;
            LoadingPopup.getInstance().dismiss();
            // An empty or missing entry list shows a fixed toast instead of opening the content
            // screen.
            if (atomresult.entries == null || atomresult.entries.size() == 0) {
                ToastUtil.showToast(activity, "\u5185\u5BB9\u83B7\u53D6\u5931\u8D25\uFF0C\u8BF7\u7A0D\u5019\u5237\u65B0\uFF01");
                LoadingPopup.getInstance().dismiss();
            } else {
                Bundle bundle = new Bundle();
                // selectedSubscribe and pendingContentMode are read when the result arrives, so
                // they must describe the request that contentTaskId tracked.
                bundle.putParcelable("subscribe", activity.selectedSubscribe);
                // This path reads atomresult.feed with no null check, so it requires a feed
                // whenever entries are present.
                bundle.putInt("preview_mode", atomresult.feed.getPreviewMode());
                bundle.putInt("content_mode", activity.pendingContentMode);
                bundle.putString("first_page_url", atomresult.feed.getLinkValue(ApiAction.EPageFirst));
                bundle.putString("next_page_url", atomresult.feed.getLinkValue(ApiAction.EPageNext));
                bundle.putString("prev_page_url", atomresult.feed.getLinkValue(ApiAction.EPagePre));
                bundle.putString("refresh_time", DateFormatter.formatDate(atomresult.getUpdateDate(), activity.getString(R.string.content_catalog_fresh_last_time)));
                bundle.putString("slogan", atomresult.feed.getSlogan());
                IntentParams params = new IntentParams(false, -1, bundle);
                ActivityStack.getInstance().startActivityWithFlags(ContentCenterActivity1.class, params);
            }
        }
    }

    @Override
    public void onGenericEventF(int i, Object obj) {
        // Only a Boolean true payload shows the book-updated toast; false, null or any other type
        // does nothing.
        if (obj != null && obj instanceof Boolean) {
            boolean flag = ((Boolean) obj).booleanValue();
            if (flag)
                ToastUtil.showToast(activity, R.string.str_book_hava_updated);
        }
    }

    @Override
    public void onUnsubscribed(int taskId, AtomResult atomresult) {
        if (taskId == activity.removeTaskId) {
            activity.removeTaskId = -1;
            // A result that carries errors counts as a failure. The first error's description is
            // shown, or the generic delete failure text when that description is blank.
            if (atomresult != null && atomresult.errors != null && atomresult.errors.size() > 0) {
                PrisError prisError = atomresult.errors.get(0);
                String errorDesc = prisError.getDesc();
                if (errorDesc != null && errorDesc.trim().length() != 0) {
                    Toast.makeText(activity, errorDesc, Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(activity, R.string.delete_fail_try_later, Toast.LENGTH_SHORT).show();
            } else {
                // On success, the subscription and book cursors are both requeried before any view
                // is changed.
                activity.subscribeCursor.requery();
                activity.bookCursor.requery();
                // In edit mode, the edit unit's callback is removed from the current list view,
                // and the help list is emptied and hidden. Otherwise the view tagged with the
                // first success id is removed from the current desk layer.
                if (activity.isCurrentEditing()) {
                    activity.getCurrentListView().removeItem(activity.currentEditUnit.getCallback());
                    activity.getCurrentListAdapter().notifyDataSetChanged();
                    activity.helpListView.removeAllViews();
                    activity.helpListView.setVisibility(View.GONE);
                } else if (atomresult != null && atomresult.successes.size() > 0) {
                    AtomOkResponse atomokBooks = atomresult.successes.getFirst();
                    String key = atomokBooks.getId();
                    View v = activity.findViewByTag(key);
                    activity.getCurrentDeskLayer().removeUnitView(v);
                }
            }
            // The loading popup is closed on every matching result, whether it succeeded or
            // failed.
            LoadingPopup.getInstance().dismiss();
        }
    }

    @Override
    public void onSubscribesRefreshFailed(int taskId, int check, String msgCode) {
        // Only the id is cleared; the failure is not shown to the user.
        if (taskId == activity.changeNameTaskId) {
            activity.changeNameTaskId = -1;
            return;
        }
    }

    @Override
    public void onSubscribesRefreshed(int taskId, AtomResult atomresult) {
        if (taskId == activity.changeNameTaskId) {
            activity.changeNameTaskId = -1;
            LinkedList linkedlist = atomresult.entries;
            // Each returned entry's unit view gets a reloaded cover and content, but only on the
            // subscription tab outside edit mode. Entries with no unit view on screen are skipped.
            for (int i = 0; i < linkedlist.size(); i++) {
                AtomEntry atomentry = (AtomEntry) linkedlist.get(i);
                if (!activity.isBookTab() && !activity.isCurrentEditing()) {
                    UnitView unitview = activity.findUnitByTag(atomentry.getId());
                    if (unitview != null) {
                        unitview.loadCover();
                        unitview.updateContent();
                    }
                }
            }

            return;
        }
    }

    @Override
    public void onGenericEventI(int taskId, Object bookId) {
        // This marks the end of a book download. downloadTaskId is cleared when it matches, and
        // the item view is reset either way.
        if (taskId == activity.downloadTaskId) {
            activity.downloadTaskId = -1;
        }
        if (bookId instanceof String) {
            // the book's row now holds its download state
            activity.refreshData();
            View vnew = activity.findViewByTag((String) bookId);
            if (vnew != null) {
                // Unlike onEventG, desc_info is hidden here instead of showing the failure text.
                vnew.findViewById(R.id.desc_info).setVisibility(View.GONE);
                vnew.findViewById(R.id.item_new).setVisibility(View.GONE);
                vnew.findViewById(R.id.xiazai_cover).setVisibility(View.GONE);
                ProgressBar progressbar = (ProgressBar) vnew.findViewById(R.id.download_process_bar);
                progressbar.setVisibility(View.GONE);
                progressbar.setProgress(0);
            }
        }
    }

    @Override
    public void onNotificationLoaded(int taskId, AtomResult atomresult) {
        Log.d("MainActivity", "onGetNotification");
        // A result without a feed leaves notificationTaskId set, because both conditions must hold
        // before it is cleared.
        if (activity.notificationTaskId == taskId && atomresult.feed != null) {
            this.activity.notificationTaskId = -1;
            PRISNotification notification = atomresult.feed.getNotification();
            // Messages are handed to PushManager only when the feed carries a notification.
            if (notification != null)
                PushManager.getInstance().handleMessages(notification.getMessages());
        }
    }

    @Override
    public void onNotificationFailed(int taskId, int check, String msgCode) {
        Log.d("MainActivity", "onGetNotification_Error");
        // Cleared only for the notification request, like the success path.
        if (activity.notificationTaskId == taskId) {
            activity.notificationTaskId = -1;
        }
    }

    SubscriptionCallback(MainActivity mainactivity) {
        super();
        activity = mainactivity;
    }
}
