/*
 * Shows user comments from a LinkedList, each row a UserCommentItem with a name, time, text and
 * rating bar. getView reuses a recycled row when it is given one and fills it from the comment at
 * that position. It also alternates the background color between even and odd rows. currentComment
 * is overwritten on every getView call, so it holds the comment of the row bound last.
 */
package com.netease.pris.hd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.AtomUpdated;
import com.netease.pris.hd.R;
import com.netease.pris.hd.util.CommonUtil;

import java.util.LinkedList;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

public class UserCommentAdapter extends BaseAdapter {
    public Context context;

    public int lastPosition;

    public LinkedList comments;

    public LayoutInflater inflater;

    public AtomEntry currentComment;

    public UserCommentAdapter(Context context, LinkedList comments) {
        super();
        this.context = context;
        this.comments = comments;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The list must not be null.
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions are not clamped; an index outside the list throws from LinkedList.get.
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserCommentItem item;
        currentComment = (AtomEntry) comments.get(position);
        if (convertView == null) {
            item = new UserCommentItem(this, context, currentComment);
        } else {
            // Recycled views are cast directly, since this adapter only ever returns
            // UserCommentItem rows.
            item = (UserCommentItem) convertView;
        }
        item.setName(currentComment.getAuthorName());
        AtomUpdated updated = currentComment.getUpdated();
        // A missing update time or content shows as empty text, so a reused row clears its old
        // values.
        if (updated != null) {
            item.setTime(CommonUtil.formatDateTime(updated.getDate(),
                    context));
        } else {
            item.setTime("");
        }
        String commentContent = currentComment.getContent();
        if (commentContent != null) {
            item.setDetail(commentContent);
        } else {
            item.setDetail("");
        }
        // The comment's rank sets the number of stars, and its rating value fills them.
        item.setStars(currentComment.getRank());
        item.setRating((float) currentComment.getRankingRating());
        // Even positions use the even background color and odd ones the odd color. Both branches
        // set a color, so a reused row never keeps the wrong one.
        if (position % 2 == 0) {
            item.setBackgroundColor(context.getResources().getColor(
                    R.color.feeds_list_item_even_background_color));
        } else {
            item.setBackgroundColor(context.getResources().getColor(
                    R.color.feeds_list_item_odd_background_color));
        }

        return item;
    }

    /**
     * Row view that inflates subscribe_comment_list_item through the adapter's inflater and keeps
     * its text views and rating bar for the setters.
     */
    public static class UserCommentItem extends LinearLayout {
    	public AtomEntry comment;
    	public View contentView;
    	public RatingBar ratingBar;
    	public TextView nameText;
    	public TextView timeText;
    	public TextView detailText;

    	final UserCommentAdapter owner;

    	public UserCommentItem(UserCommentAdapter owner, Context mContext, AtomEntry comment) {
    		super(mContext);
    		this.owner = owner;
    		// Stored once at construction.
    		this.comment = comment;
    		initViews();
    	}

    	private void initViews() {
    		View itemView = owner.inflater.inflate(R.layout.subscribe_comment_list_item, null);
    		nameText = (TextView) itemView.findViewById(R.id.textView_name);
    		timeText = (TextView) itemView.findViewById(R.id.textView_time);
    		detailText = (TextView) itemView.findViewById(R.id.textView_detail);
    		ratingBar=(RatingBar)itemView.findViewById(R.id.comment_rat);
    		addView(itemView);
    	}

    	public void setRating(float rating)
    	{
    		ratingBar.setRating(rating);
    	}

    	public void setStars(int stars)
    	{
    		ratingBar.setNumStars(stars);
    	}

    	public void setName(String author)
    	{
    		nameText.setText(author);
    	}

    	public void setTime(String time)
    	{
    		timeText.setText(time);
    	}

    	public void setDetail(String content)
    	{
    		detailText.setText(content);
    	}

    }
}
