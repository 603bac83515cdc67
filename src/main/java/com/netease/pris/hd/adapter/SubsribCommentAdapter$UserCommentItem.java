package com.netease.pris.hd.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.netease.pris.atom.AtomEntry;
import com.netease.pris.hd.R;

/**
 * Comment row with a rating bar, author name, time and detail text, inflated with the owner's
 * inflater. The setters fill the views; the comment entry is only stored.
 */
class SubsribCommentAdapter$UserCommentItem extends LinearLayout {
	public AtomEntry comment;
	public View contentView;
	public RatingBar ratingBar;
	public TextView nameText;
	public TextView timeText;
	public TextView detailText;
	
	final UserCommentAdapter owner;
	
	public SubsribCommentAdapter$UserCommentItem(UserCommentAdapter owner, Context mContext, AtomEntry comment) {
		super(mContext);
		this.owner = owner;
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
