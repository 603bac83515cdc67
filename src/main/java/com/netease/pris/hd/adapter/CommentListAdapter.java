/*
 * Backs a list of comment entries held in a LinkedList that callers can grow at either end.
 * getView reuses rows through an ItemHolder tag and writes the author, relative time and text. It
 * requests the avatar from ImageLoader with a new StringBuilder tag for each call. Tapping a row
 * goes to ItemActionClickListener. showCommentMenu opens a popup with a detail button and, for the
 * signed-in author of an editable comment, a delete button that first records deletePosition.
 * registerObserver and unregisterObserver add and remove commentObserver with SubscribeManager and
 * are meant to be called in pairs.
 */
package com.netease.pris.hd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.pris.transaction.RequestManager;
import com.netease.activity.util.DateFormatter;
import com.netease.imageloader.ImageLoader;
import com.netease.pris.PrisCallback;
import com.netease.pris.SubscribeManager;
import com.netease.pris.atom.ApiAction;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.hd.R;
import com.netease.pris.hd.util.CommonUtil;
import com.netease.pris.hd.widget.PopupWindowHelper;

import java.util.LinkedList;
import java.util.List;

public class CommentListAdapter extends BaseAdapter {
    
    Context context;
    
    LayoutInflater inflater;
    
    int editRequestId;

    /**
     * -1 means no delete is pending. The delete button in showCommentMenu sets it to the row being
     * deleted.
     */
    int deletePosition = -1;

    LinkedList comments;

    /**
     * 我的评论删除
     */
    PopupWindowHelper popupWindow;

    /**
     * 评论内容显示图片大小
     */
    private int avatarSize;

    public CommentListAdapter(Context context, LinkedList comments) {
        super();
        this.context = context;
        this.comments = comments;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 36 dp converted to pixels, used as both the width and the height requested for avatars.
        avatarSize = CommonUtil.dipToPx(this.context, 36.0F);

    }

    // Shows the detail / delete menu next to the clicked comment; anonymous comments get none
    void showCommentMenu(View anchor, AtomEntry comment, int position) {
        // Anonymous comments get no menu at all.
        if ("anonymous".equals(comment.getAuthorEmail())) {
            return;
        }
        View menuView = inflater.inflate(R.layout.comment_popu_item, null);
        ((Button) menuView.findViewById(R.id.check_detail)).setOnClickListener(new UserInfoClickListener(this, comment));
        // only the author of an editable comment may delete it
        if (comment.getLinkHref(ApiAction.EEdit) != null
                && RequestManager.getInstance().getUserId().equals(comment.getAuthorEmail())) {
            // Only set when the delete button is clicked, so it marks the comment the delete
            // action refers to.
            final int menuPosition = position;
            final View.OnClickListener deleteAction = new EditClickListener(this, comment);
            Button deleteButton = (Button) menuView.findViewById(R.id.delete);
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deletePosition = menuPosition;
                    deleteAction.onClick(v);
                }
            });
        }
        // A new helper is created on every call and replaces the previous one in the field.
        popupWindow = new PopupWindowHelper(context);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // The popup opens at the anchor's right edge, level with its top. An anchor at screen x
        // 100 that is 48 px wide puts it at x 148.
        popupWindow.showPopupAtLocation(menuView, anchor, location[0] + anchor.getMeasuredWidth(), location[1]);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        if (comments != null) {
            return comments.size();
        }
        return 0;
    }
    
    @Override
    public AtomEntry getItem(int position) {
        if (comments != null) {
            // Positions past the end map to the last comment; for example, position 7 with 5
            // comments returns index 4.
            if (position >= comments.size()) {
                position = comments.size() - 1;
            }
            return (AtomEntry) comments.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.comment_list_item, null);
            holder = new ItemHolder(this);
            holder.icon = (ImageView)convertView.findViewById(R.id.user_icon);
            holder.title = (TextView) convertView.findViewById(R.id.user_name);
            holder.time = (TextView) convertView.findViewById(R.id.comment_time);
            holder.content = (TextView) convertView.findViewById(R.id.comment_content);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        
        // Each bind gets a new tag object on the icon, and the same object is passed to both the
        // loader and the callback.
        StringBuilder tag = new StringBuilder();
        holder.icon.setTag(tag);
        
        AtomEntry comment = getItem(position);
        
        if (comment != null) {
            bindCommentViews(holder, comment, position);
        }
        
        AvatarImageCallback loadCallback = new AvatarImageCallback(this,
                tag, holder);
                
        // Without a thumbnail link the default avatar is shown at once. Otherwise the loader is
        // asked for a square image of avatarSize.
        String replyIcon = comment.getLinkHref(ApiAction.EConverThumbnail);
        if (replyIcon == null) {
            holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.touxiang64x64));
        } else {
            ImageLoader.getInstance().loadImageWithFlags(tag, 1,
                    replyIcon, loadCallback, avatarSize, avatarSize,
                    1, 0);
        }
        
        // A new click listener is set on every bind so it carries this row's comment and position.
        convertView.setOnClickListener(new ItemActionClickListener(this, holder.icon, comment, position));
        
        return convertView;
    }
    
    public void clearComments() {
        // Needs a non-null list, unlike getCount, which tolerates null.
        comments.clear();
        notifyDataSetChanged();
    }

    void bindCommentViews(ItemHolder holder, AtomEntry comment, int position) {
        holder.title.setText(comment.getAuthorName());
        
        //内容
        holder.content.setText(comment.getContent());
        
        //发表时间
        holder.time.setText(DateFormatter.formatRelativeTime(context, comment));
    }
    
    PrisCallback commentObserver = new CommentCallback(this);

    public void prependComments(List collection) {
        // Null or empty input returns without notifying the list.
        if (collection == null || collection.size() == 0) {
            return;
        }
        // Both append and prepend lock the list itself while changing it and notifying.
        synchronized (comments) {
            // Walking backwards with addFirst keeps the input order: [C] plus [A, B] becomes [B,
            // C], then [A, B, C].
            for(int i = collection.size() - 1; i >= 0; i--) {
                comments.addFirst(collection.get(i));
            }
            notifyDataSetChanged();
        }
    }
    
    public void registerObserver() {
        SubscribeManager.getInstance().addCallback(commentObserver);
    }
    
    public void appendComments(List collection) {
        if (collection == null || collection.size() == 0) {
            return;
        }
        synchronized (comments) {
            comments.addAll(collection);
            notifyDataSetChanged();
        }
    }
    
    public void unregisterObserver() {
        SubscribeManager.getInstance().removeCallback(commentObserver);
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }
}
