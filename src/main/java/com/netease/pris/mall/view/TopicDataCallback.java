/*
 * Protocol callback for a topic view that turns server events into cursor updates. When the
 * load-more request finishes, it stores the next-page URL and reloads the category's cursor
 * asynchronously. More-page results go to TopicCursorListener and first-page results go to
 * TopicCursorRefresher. A failed load-more resets the request id, and for more-page loads it swaps
 * the in-progress row back to the get-more text. Other result events only requery the adapter's
 * open cursor when they touch the category URL.
 */
package com.netease.pris.mall.view;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.logging.Logger;
import com.netease.pris.PrisCallback;
import com.netease.pris.atom.ApiAction;
import com.netease.pris.protocol.AtomResult;
import com.netease.pris.storage.SubscribeCache;
import com.netease.pris.util.ResourceUtils;
import com.netease.framework.ui.adapter.CursorLoadTask;

final class TopicDataCallback extends PrisCallback {
    final BookTopicViewBase topicView;
    
    TopicDataCallback(BookTopicViewBase topicView) {
        this.topicView = topicView;
    }
    
    /**
     * Requeries only an open adapter cursor, and only when the result touches categoryUrl's data.
     */
    private void requeryCursor(AtomResult result) {
        if (topicView.adapter != null) {
            Cursor cursor = topicView.adapter.getCursor();
            if (cursor != null && !cursor.isClosed()) {
                if (SubscribeCache.containsUrlHash(result, topicView.categoryUrl)) {
                    cursor.requery();
                }
            }
        }
    }
    
    @Override
    public void onStringFlagEvent(int reqId, int event, String message, boolean isMore) {
        // Only the tracked load-more request is handled here; setting loadMoreTaskId to -1 marks
        // that no such request is pending.
        if (reqId == topicView.loadMoreTaskId) {
            Logger.error("BookTopicView", "error:" + message);
            topicView.loadMoreTaskId = -1;

            if (isMore){
                Log.d("TAG","get more error");
                Toast.makeText(topicView.context, "加载更多失败", Toast.LENGTH_SHORT).show();
                // If findMoreView returns null, only the toast appears.
                View view = topicView.findMoreView();
                if(view != null){
                    Log.d("TAG","step 401");
                    LinearLayout ll_more_Now = (LinearLayout)view.findViewById(ResourceUtils.getViewId(topicView.context,"linearLayout_get_more_now"));
                    TextView textView = (TextView)view.findViewById(ResourceUtils.getViewId(topicView.context,"textView_get_more"));
                    ll_more_Now.setVisibility(View.GONE);
                    textView.setVisibility(View.VISIBLE);
                }
            }
            
        }
        // Progress is hidden for every error event, including events for other requests.
        topicView.hideProgress();
    }
    
    @Override
    public void onProtocolEvent(int reqId, AtomResult result) {
        requeryCursor(result);
    }
    
    @Override
    public void onProtocolEventFlag(int reqId, AtomResult result, boolean isMore) {
        if (reqId == topicView.loadMoreTaskId) {
            topicView.loadMoreTaskId = -1;
            // The next-page URL is stored before loading so the cursor callback can tell whether
            // more pages remain.
            topicView.nextPageUrl = result.feed.getLinkValue(ApiAction.EPageNext);
            if (isMore) {
                CursorLoadTask.load(null, topicView.categoryUrl, new TopicCursorListener(this));
                topicView.hideProgress();
                return;
            }
            CursorLoadTask.load(null, topicView.categoryUrl, new TopicCursorRefresher(this));
        }
    }
    
    @Override
    public void onUnsubscribed(int reqId, AtomResult result) {
        requeryCursor(result);
    }
}
