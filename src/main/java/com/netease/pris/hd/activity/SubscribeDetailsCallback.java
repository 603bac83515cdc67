/*
 * Routes network results for the subscription details screen back to the views that requested
 * them. The activity keeps pendingViews, a map from task id to the SubscribeAboutView1 that
 * started a request. Most handlers act only if their task id is in that map, remove the entry and
 * bind the result to the stored view, so results without an entry are dropped. Article-list
 * results are matched by activity.taskId instead and, on success, build a bundle for the content
 * center. Full-book download events are matched by the book uid carried as user data.
 */
package com.netease.pris.hd.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.netease.activity.util.DateFormatter;
import com.netease.activity.util.ToastUtil;
import com.netease.framework.data.BatchResult;
import com.netease.pris.transaction.RequestManager;
import com.netease.pris.PrisCallback;
import com.netease.pris.SubscribeManager;
import com.netease.pris.atom.ApiAction;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.FeedType;
import com.netease.pris.hd.R;
import com.netease.pris.hd.view.SubscribeAboutView1;
import com.netease.pris.hd.view.TurnpageView;
import com.netease.pris.hd.widget.LoadingPopup;
import com.netease.pris.protocol.AtomResult;
import com.netease.pris.storage.BookStore;

final class SubscribeDetailsCallback extends PrisCallback
{
    final SubscribeDetailsActivity1 activity;

    SubscribeDetailsCallback(SubscribeDetailsActivity1 subscribeDetailsActivity1)
    {
        this.activity = subscribeDetailsActivity1;
    }

    /**
     * The user data must be the uid of the book; events for any other book, or with a non-String
     * payload, are ignored.
     */
    private void handleFullBookDownload(Object user)
    {
        Log.d("TAG", "onDownloadBookFullBook");
        if (user instanceof String)
        {
            String id = (String) user;
            if (activity.subscribe.getUid().equals(id))
            {
                // The codes given to updateButtons in this class are 2 after a full-book download,
                // 3 after a download error and 4 after a subscribe reply.
                activity.updateButtons(activity.aboutView, (byte) 2);
                // Any status other than 2 starts a download when the user is logged in. Status 2
                // also selects MODE_SUBSCRIBE in onArticleListLoaded.
                if (activity.subscribe.getStatus() != 2)
                {
                    activity.downloadIfLoggedIn(activity.aboutView, activity.subscribe);
                }
                // Free read of a book not on the shelf: its sample is in, the reader opens it.
                if (!activity.subscribe.isSubscribed())
                {
                    activity.openBook(activity.aboutView, activity.subscribe);
                }
            }
        }
    }
    
    private void handleFullBookDownloadError(String user)
    {
        Log.d("TAG", "onDownloadBookFullBook_Error");
        final String id = user;
        if (activity.subscribe.getUid().equals(id))
        {
            // The book is marked pending for the account returned by getUserAccountOrDefault
            // before the button shows state 3.
            BookStore.markBookPending(activity, RequestManager.getInstance().getUserAccountOrDefault(), id);                              
            activity.updateButtons(activity.aboutView, (byte) 3);
        }
    }
    
    @Override
    public void onBookDetailFailed(int taskId, int errorCode, String content)
    {
        Log.d("TAG", "onGetBookDetail_Error");
        // Only the map entry is removed; no toast is shown for a failed detail load.
        if (activity.pendingViews.containsKey(taskId))
        {
            activity.pendingViews.remove(taskId);
        }
    }
    
    @Override
    public void onEventF(int taskId, int errorCode, String userData)
    {
        // onEventF and onEventG both treat userData as a book uid and share this error path, just
        // as onGenericEventH and onGenericEventI share the success path.
        handleFullBookDownloadError(userData);
    }
    
    @Override
    public void onEventG(int taskId, int errorCode, String userData)
    {
        handleFullBookDownloadError(userData);
    }

    @Override
    public void onStringEvent(int taskId,int errorCode, String userData)
    {
        Log.d("TAG", "onSubscAdd_Error");
        // A subscribe failure shows the server's message when there is one, otherwise the default
        // text, then re-enables the add button so the user can try again.
        if (activity.pendingViews.containsKey(taskId))
        {
            activity.pendingViews.remove(taskId);
            if(userData != null)
            {
                ToastUtil.showToast(activity,userData);
            }
            else
            {
                ToastUtil.showToast(activity,activity.getResources().getString(R.string.subscribe_add_fail));
            }
            
            // The button is looked up on activity.aboutView, not on the view stored for this task.
            TextView textView = (TextView) activity.aboutView.findViewById(R.id.btn_add_subscribe);
            activity.setBookButtonEnabled(textView, true);
        }
    }
    
    @Override
    public void onStringFlagEvent(int taskId, int errorCode, String userData, boolean flag)
    {
        Log.d("TAG", "onSubsItem_Error");
        if (activity.pendingViews.containsKey(taskId))
        {
            activity.pendingViews.remove(taskId);
            if(userData != null)
            {
                ToastUtil.showToast(activity,userData);
            }
        }
    }
    
    @Override
    public void onProtocolEvent(int taskId, AtomResult result)
    {

        Log.d("TAG", "onSubscAdd");
        if (activity.pendingViews.containsKey(taskId))
        {
            // The entry is removed even when it maps to null. The buttons are updated below
            // whether or not the reply held an entry.
            SubscribeAboutView1 aboutView = (SubscribeAboutView1) activity.pendingViews.remove(taskId);
            if (aboutView != null)
            {
                // The comment button is shown only when the source has no account type or the
                // Normal feed type.
                aboutView.setCommentButtonVisible(
                        activity.subscribe.getAccountTypeValue() == null || activity.subscribe.getAccountTypeValue().equals(FeedType.Normal));
                aboutView.updateBookButtons();
            }
            
            // A reply with no entry leaves the source unsubscribed.
            if (result != null && result.entries != null && result.entries.size() > 0)
            {
                AtomEntry entry = result.entries.getFirst();
                activity.subscribe.setSubscribed(true);
                // The reply's first entry is passed to MainActivity.onSubscribeUpdated.
                MainActivity.getInstance().onSubscribeUpdated(entry);
            }
            activity.updateButtons(aboutView, (byte) 4);
        }
    }
    
    
    @Override
    public void onProtocolEventFlag(int taskId, AtomResult result, boolean flag)
    {
        Log.d("TAG", "onSubsItem");
        if (activity.pendingViews.containsKey(taskId))
        {
            SubscribeAboutView1 aboutView = (SubscribeAboutView1) activity.pendingViews.remove(taskId);
            if (aboutView != null)
            {
                // The first reply for this screen updates the subscription from its first entry,
                // rebinds the view and adds it to the screen. Clearing isFirstPage sends every
                // later reply to bindEnjoyBooks instead.
                if (activity.isFirstPage)
                {
                    activity.isFirstPage = false;
                    AtomEntry entry = result.entries.getFirst();
                    activity.subscribe.updateFrom(entry);
                    aboutView.setSubscribe(activity.subscribe);
                    aboutView.bindSubscribeInfo();
                    activity.addAboutView();
                }
                else
                {
                    aboutView.bindEnjoyBooks(taskId, result);
                }
            }
        }
    }

    @Override
    public void onCommentsFailed(int taskId, int errorCode, String userData, boolean flag)
    {
        Log.d("TAG", "onCommentGet_Error");
        if (activity.pendingViews.containsKey(taskId))
        {
            activity.pendingViews.remove(taskId);
            if(userData != null)
            {
                ToastUtil.showToast(activity,userData);
            }
            else
            {
                ToastUtil.showToast(activity,activity.getResources().getString(R.string.get_comment_fail));
            }
        }
    }

    @Override
    public void onCommentsLoaded(int taskId, AtomResult result, boolean flag)
    {
        Log.d("TAG", "onCommentGet");
        if (activity.pendingViews.containsKey(taskId))
        {
            SubscribeAboutView1 aboutView = (SubscribeAboutView1) activity.pendingViews.remove(taskId);
            if (aboutView != null)
            {
                // flag is passed on to bindRecommendList unchanged.
                aboutView.bindRecommendList(result, flag);
            }
        }
    }

    @Override
    public void onGenericEventE(int tag, Object user)
    {
        // A batch result for the pending batch download enables the buy button only when it flags
        // this subscription's uid. Otherwise, or when subscribe is null, the button is disabled.
        if (tag == activity.batchDownloadId && user != null && user instanceof BatchResult)
        {
            BatchResult batchResult = (BatchResult) user;
            TextView textView = (TextView) activity.aboutView.findViewById(R.id.info_btbuy);
            if ((activity.subscribe != null) && (batchResult.getFlag(activity.subscribe.getUid())))
            {
                activity.setBookButtonEnabled(textView, true);
            }
            else
            {
                activity.setBookButtonEnabled(textView, false);
            }
        }
    }
    
    @Override
    public void onArticleListFailed(int taskId, int errorCode, String userData, boolean flag)
    {
        Log.e("SubscribeDetailsActivity1", "onArticleList onError");
        // Article-list results are matched against the single activity.taskId, not pendingViews.
        // Resetting it to -1 first makes any repeated callback for the same id miss.
        if (taskId == activity.taskId)
        {
            activity.taskId = -1;
            LoadingPopup.getInstance().dismiss();
            if(userData != null)
            {
                ToastUtil.showToast(activity,userData);
            }
            else
            {
                ToastUtil.showToast(activity,R.string.get_subscribe_content_fail);
            }
        }
    }

    @Override
    public void onArticleListLoaded(int taskId, AtomResult result, boolean flag)
    {
        Log.d("TAG", "onArticleList");
        if (taskId == activity.taskId)
        {
            activity.taskId = -1;
            LoadingPopup.getInstance().dismiss();
            activity.pages = result.entries;
            // An empty list shows a toast and returns, so the screen stays where it is.
            if(activity.pages.size() == 0)
            {
                ToastUtil.showToast(activity, "内容获取失败，请稍候刷新！");
                LoadingPopup.getInstance().dismiss();
                return;
            }
            // The bundle keys are the same strings that ContentConstants defines.
            Bundle data = new Bundle();
            data.putParcelable("subscribe", activity.subscribe);
            data.putString("first_page_url", result.feed.getLinkValue(ApiAction.EPageFirst));
            data.putString("next_page_url", result.feed.getLinkValue(ApiAction.EPageNext));
            data.putString("prev_page_url", result.feed.getLinkValue(ApiAction.EPagePre));
            data.putString("refresh_time",
                    DateFormatter.formatDate(result.getUpdateDate(), activity.getString(R.string.content_catalog_fresh_last_time)));
            data.putString("slogan", result.feed.getSlogan());
            // When onBookDetailLoaded has stored a review URL, only that URL is added. Otherwise
            // the preview mode and a content mode are added: subscribe mode for status 2,
            // next-page mode for any other status.
            if(activity.bookReviewUrl != null)
            {
                data.putString("book_review_url", activity.bookReviewUrl);
            }
            else
            {
                data.putInt("preview_mode", result.feed.getPreviewMode());
                if(activity.subscribe.getStatus() == 2)
                {
                    data.putInt("content_mode", TurnpageView.MODE_SUBSCRIBE);
                }
                else
                {
                    data.putInt("content_mode", TurnpageView.MODE_NEXT_PAGE);
                }
            }
            // The content center is started only when the screen below is MainActivity or Mall;
            // from any other screen, the top screen is finished instead.
            Activity screenBelow = ActivityStack.getInstance().getSecondTop();
            if((screenBelow instanceof MainActivity) || (screenBelow instanceof Mall))
            {
                ActivityStack.getInstance().startActivityForResult(ContentCenterActivity1.class, 0, data);
            }
            else
            {
                ActivityStack.getInstance().finishTop();
            }
        }
    }

    @Override
    public void onGenericEventH(int tag, Object user)
    {
        handleFullBookDownload(user);
    }

    @Override
    public void onGenericEventI(int tag, Object user)
    {
        handleFullBookDownload(user);
    }

    /**
     * After a comment is added and the response's source matches this subscription, its comments
     * are requested again. The same view is registered under the new task id so that result reaches
     * it.
     */
    @Override
    public void onCommentAdded(int taskId, AtomResult result)
    {
        Log.d("TAG", "onCommentAdd");
        if (activity.pendingViews.containsKey(taskId))
        {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(null, 0);
            SubscribeAboutView1 aboutView = (SubscribeAboutView1) activity.pendingViews.remove(taskId);
            // If the source does not match or there is no comment URL, the view has already been
            // taken out of the map and receives no further result.
            if (activity.subscribe.getUid().equals(result.getSource()))
            {
                String reviewId = activity.subscribe.getCommentUrl();
                if (reviewId != null)
                {
                    int comid = SubscribeManager.getInstance().requestComments(reviewId, activity.subscribe.getUid());
                    activity.pendingViews.put(comid, aboutView);
                }
            }
        }
    }

    @Override
    public void onCommentAddFailed(int taskId, int errorCode, String userData)
    {
        Log.d("TAG", "onCommentAdd_Error");
        if (activity.pendingViews.containsKey(taskId))
        {
            activity.pendingViews.remove(taskId);
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(null, 0);
            if (userData != null)
            {
                ToastUtil.showToast(activity,userData);
            }
            else
            {
                ToastUtil.showToast(activity,activity.getResources().getString(R.string.comment_fail));
            }
        }
    }

    @Override
    public void onRatingPosted(int taskId, AtomResult result)
    {
        Log.d("TAG", "onRank");
    }

    @Override
    public void onBookDetailLoaded(int taskId, AtomResult result)
    {
        Log.d("TAG", "onGetBookDetail");
        if (activity.pendingViews.containsKey(taskId))
        {
            SubscribeAboutView1 aboutView = (SubscribeAboutView1) activity.pendingViews.remove(taskId);
            if (aboutView != null)
            {
                AtomEntry entry = result.entries.getFirst();
                // The review link is stored on the activity; onArticleListLoaded uses it later to
                // choose what the bundle contains.
                activity.bookReviewUrl = entry.getLinkHref(ApiAction.EBookReview);
                aboutView.bindReviews(entry.getBookReviews());
                // For a book with fee type 1 and a signed-in user, a one-book batch download is
                // started. Its id is kept so that onGenericEventE can match the result.
                if (entry.getBookFeeType() == 1 && !RequestManager.getInstance().isGuest())
                {
                    String[] bookIds = new String[1];
                    bookIds[0] = entry.getId();
                    activity.batchDownloadId = SubscribeManager.getInstance().downloadBooks(bookIds);
                }
            }
        }
    }

    @Override
    public void onRatingFailed(int taskId, int errorCode, String userData)
    {
        Log.d("TAG", "onRank_Error");
        // Rating failures are not matched to any task; every failure shows a toast.
        if(userData != null)
        {
            ToastUtil.showToast(activity,userData);
        }
        else
        {
            ToastUtil.showToast(activity,activity.getResources().getString(R.string.subscribe_comment_rank_fail));
        }
    }
}
