/*
 * Reacts to comment-delete results for a CommentListAdapter. On success it removes the comment at
 * deletePosition, refreshes the list and resets deletePosition to -1. It then takes the top
 * activity from ActivityStack as an ArticleContentActivity. Through that activity's current
 * ArticleContentView it hides the comment panel once no comments remain and updates the count. On
 * failure it only updates the count and shows a failure toast.
 */
package com.netease.pris.hd.adapter;

import com.netease.activity.util.ToastUtil;
import com.netease.pris.PrisCallback;
import com.netease.pris.hd.R;
import com.netease.pris.hd.activity.ActivityStack;
import com.netease.pris.hd.activity.ArticleContentActivity;
import com.netease.pris.hd.view.ArticleContentView;
import com.netease.pris.protocol.AtomResult;

final class CommentCallback extends PrisCallback {
    
    /**
     * Source of editRequestId, deletePosition and the comment list that these callbacks read and
     * change.
     */
    final CommentListAdapter adapter;
    
    CommentCallback(CommentListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onCommentDeleted(int id, AtomResult result) {
        // Handles only the response whose id matches the last request id stored in editRequestId;
        // other responses are ignored.
        if (adapter.editRequestId == id) {
            // -1 means no row is pending removal. Resetting it after a removal keeps a repeated
            // callback with the same id from deleting a second row.
            if (adapter.deletePosition >= 0) {
                adapter.comments.remove(adapter.deletePosition);
                adapter.notifyDataSetChanged();
                
                adapter.deletePosition = -1;
            }
            
            // The top activity must be an ArticleContentActivity whose current view is an
            // ArticleContentView, or these casts throw.
            ArticleContentActivity activity = (ArticleContentActivity)ActivityStack.getInstance().top();

            ArticleContentView view = ((ArticleContentView)(activity.getCurrentView()));
            
            // The panel is hidden only when the last comment has gone, e.g. the list size went
            // from 1 to 0.
            if(adapter.comments.size() == 0){
                view.hideCommentPanel();
            }
            
            view.updateCommentCount();
        }
    }
    
    
    @Override
    public void onCommentDeleteFailed(int id, int code, String message) {
        if (adapter.editRequestId == id) {
            // The same cast requirements as in the success path apply.
            ArticleContentActivity activity = (ArticleContentActivity)ActivityStack.getInstance().top();

            ArticleContentView view = ((ArticleContentView)(activity.getCurrentView()));
            view.updateCommentCount();
            ToastUtil.showToast(adapter.context, adapter.context.getResources().getString(R.string.comment_del_fail));
        }
    }
    
}
