/*
 * Renders one subscription row inflated from feed_list_item and fills it from a Subscribe cursor
 * through bindItem, loading the cover with ImageLoader. Editing is a small state machine in
 * stateValue: normal; minus icon shown, with the icon and title pushed right, the drag handle
 * shown and the about button pushed left; and delete button shown. Each transition edits layout
 * margins by pixel amounts measured from drawables. The animated variants then start a
 * TranslateAnimation from the old offset to 0, so views appear to slide. Expand and collapse calls
 * must pair up, because each adds or removes the same fixed amounts. Minus and about clicks go to
 * SubscribeItemListener2.
 */
package com.netease.pris.hd.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.imageloader.ImageCallback;
import com.netease.imageloader.ImageLoader;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.hd.R;

public class SubscribeListItem extends LinearLayout implements View.OnClickListener
{
	public static final String TAG = "SubscribeListItem";
	ImageView icon;
	ImageView shadowImage;
	TextView titleView;
	RatingBar ratingBar;
	TextView lookCountView;
	TextView updateCountView;
	//作者
	TextView authorView;
	TextView descView;
	/**
	 * Cleared and reused by each bindItem as the request buffer given to ImageLoader.
	 */
	StringBuilder textBuffer;
	ImageCallback imageCallback = new SubscribeItemImageCallback(this);
	boolean inEditMode;
	ImageView newImage;
	View coverView;
	View downloadBar;
	Button aboutButton;
	
	ImageView minusImage;
	ImageView dragImage;
	Button deleteButton;
	
	/**
	 * The difference between these widths is how far the about button moves when the delete button
	 * is shown or hidden.
	 */
	int settingWidth;
	int deleteWidth;
	
	ItemState callback;
	
	RelativeLayout iconTitleLayout;

	/**
	 * Every shift is built from moveLength plus an icon width: minusWidth on the left side, and
	 * settingWidth or deleteWidth on the right.
	 */
	int moveLength;
	int minusWidth;

	/**
	 * Starts as STATE_NORMAL. collapse, resetState and the guarded expand and collapse methods
	 * read it to choose how much margin to undo.
	 */
	int stateValue;
	public static final int STATE_NORMAL = 1000;
	public static final int STATE_SHOW_MINUS = 1001;
	public static final int STATE_SHOW_DELETE = 1002;
	
	SubscribeItemListener2 listener;
	
	Context context;
	
	public SubscribeListItem(Context context)
	{
		super(context);
        this.context = context;
		stateValue = STATE_NORMAL;
		initViews();
	}

	public void initViews()
	{
		moveLength = (int) getContext().getResources().getDimension(R.dimen.feeds_list_item_move_length);
		// These bitmaps are decoded only to read their pixel widths for the margin arithmetic.
		minusWidth = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_delet1).getWidth();
		settingWidth = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.but_setting_normal).getWidth();
		deleteWidth = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.but_delete).getWidth();
		
		textBuffer = new StringBuilder();
		// "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
		LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService("layout_inflater");
		LinearLayout.LayoutParams lpRoot = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// The row is inflated without a parent, so it is sized by lpRoot: full width and content
		// height.
		RelativeLayout contentLayout = (RelativeLayout)layoutInflater.inflate(R.layout.feed_list_item, null);
		addView(contentLayout, lpRoot);
		
        icon = (ImageView) contentLayout.findViewById(R.id.imageView_icon);
        shadowImage=(ImageView) contentLayout.findViewById(R.id.book_image_shadown);
        titleView = (TextView) contentLayout.findViewById(R.id.textView_title);
        ratingBar = (RatingBar)contentLayout.findViewById(R.id.ratingBar_star);
        authorView = (TextView)contentLayout.findViewById(R.id.textView_author);
        lookCountView = (TextView)contentLayout.findViewById(R.id.textView_lookCount);
        updateCountView = (TextView)contentLayout.findViewById(R.id.textView_updateCount);
		descView = (TextView)contentLayout.findViewById(R.id.desc_info);
		newImage = (ImageView)contentLayout.findViewById(R.id.item_new);
		coverView = contentLayout.findViewById(R.id.xiazai_cover);
		downloadBar = contentLayout.findViewById(R.id.download_process_bar);
		aboutButton = (Button)contentLayout.findViewById(R.id.btn_about);
		aboutButton.setOnClickListener(this);
		
		minusImage = (ImageView)contentLayout.findViewById(R.id.imageView_minus);
		minusImage.setOnClickListener(this);
		
		iconTitleLayout = (RelativeLayout)contentLayout.findViewById(R.id.relativeLayout_icon_title);
		
		dragImage = (ImageView)contentLayout.findViewById(R.id.imageView_drag);
		deleteButton = (Button)contentLayout.findViewById(R.id.button_delete);
		deleteButton.setOnClickListener(this);
	}

	public void setLookCount(int lookCount)
	{
		// Builds the number followed by the string: 12 plus the people_look text.
		lookCountView.setText(lookCount+getContext().getString(R.string.people_look));
	}
	
	public void setRating(int max, double rating)
	{
		ratingBar.setNumStars(max);
		ratingBar.setRating((float)rating);
	}

	public void setCallback(ItemState callback)
	{
		this.callback = callback;
	}
	
	public void setListener(SubscribeItemListener2 listener)
	{
		this.listener = listener;
	}
	
	public void setTitle(String title)
	{
		titleView.setText(title);
	}
	
	public void setAboutVisible(boolean isVisible)
	{
		if (isVisible)
		{
			aboutButton.setVisibility(View.VISIBLE);
		}
		else
		{
			// INVISIBLE keeps the button's space. The edit transitions still change its margin,
			// but they animate or enable it only while it is VISIBLE.
			aboutButton.setVisibility(View.INVISIBLE);
		}
	}
	
	public void bindItem(boolean editMode, Cursor c)
	{
		inEditMode = editMode;

		// The icon is reset to the no-picture image before any load, so that image shows when
		// imageUrl is empty and until the loader delivers.
		icon.setImageResource(R.drawable.listicon_nopic80);
		if (editMode)
		{
			// All status indicators are hidden first, so at most one of them shows: a status text,
			// the new badge, or the download cover and bar. A status outside the listed cases
			// shows none of them.
			descView.setVisibility(View.GONE);
			newImage.setVisibility(View.GONE);
			coverView.setVisibility(View.GONE);
			downloadBar.setVisibility(View.GONE);
			int status = Subscribe.readStatus(c);
			switch (status)
			{
				case 2:
					newImage.setVisibility(View.VISIBLE);
					break;
				case 4:
					descView.setVisibility(View.VISIBLE);
					descView.setText(R.string.main_book_download_fail);
					break;
				case 8:
					descView.setVisibility(View.VISIBLE);
					descView.setText(R.string.main_book_need_update);
					break;
				case 16:
					descView.setVisibility(View.VISIBLE);
					descView.setText(R.string.main_book_not_support);
					break;
				case 32:
					descView.setVisibility(View.VISIBLE);
					descView.setText(R.string.main_book_new_version_support);
					break;
				case 64:
					coverView.setVisibility(View.VISIBLE);
					downloadBar.setVisibility(View.VISIBLE);
					break;
			}
			// The shadow is made visible only in edit mode. The non-edit branch sizes the icon
			// instead and leaves the shadow's visibility as it was.
			shadowImage.setVisibility(View.VISIBLE);
		}
		else
		{
			applyDefaultIconSize();
		}
		textBuffer.delete(0, textBuffer.length());
		String imageUrl = Subscribe.readImage(c, editMode);
		if (!TextUtils.isEmpty(imageUrl))
        {
		    // Outside edit mode the loader gets flags 0 and MATCH_PARENT for both sizes. Edit mode
		    // sets flag 0x2 and asks for 203 by 254.
		    int flags = 0, weight = LayoutParams.MATCH_PARENT, height = LayoutParams.MATCH_PARENT;
			if (editMode)
			{
			    flags |= 0x2;
				weight = 203;
				height = 254;
			}
            ImageLoader.getInstance().loadImageWithFlags(textBuffer,
                    flags, imageUrl, imageCallback, weight, height, 1, 0);
        }
	}

	/** Rows of the full list show the rating and the description line. */
	public void setFullStyle()
	{
		ratingBar.setVisibility(View.VISIBLE);
		descView.setVisibility(View.VISIBLE);
	}

	/** Rows of the compact list show the icon, title and author only. */
	public void setCompactStyle()
	{
		ratingBar.setVisibility(View.GONE);
		descView.setVisibility(View.GONE);
	}

	/** The list's footer button row is measured on an item that shows its about button. */
	public void setButtonStyle()
	{
		aboutButton.setVisibility(View.VISIBLE);
	}

	public void applyDefaultIconSize()
	{
		// Changes the icon's existing RelativeLayout params to the dimension resources, then
		// reassigns them so a new layout pass is requested.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)icon.getLayoutParams();
		layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.feeds_list_item_icon_width);
		layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.feeds_list_item_icon_height);
		icon.setLayoutParams(layoutParams);
	}

    public void setAuthor(String authorName)
    {
        // A null or empty author hides the author line. In either case the look count and update
        // count views are hidden.
        if (null == authorName || authorName.length() == 0)
        {
            authorView.setVisibility(View.GONE);
        }
        else
        {
            authorView.setText(authorName + " "
                    + getContext().getString(R.string.write));
            authorView.setVisibility(View.VISIBLE);
        }
        lookCountView.setVisibility(View.GONE);
        updateCountView.setVisibility(View.GONE);
    }
	
	public void showDeleteButton()
	{
		stateValue = STATE_SHOW_DELETE;
		minusImage.setImageResource(R.drawable.icon_delet2);
		
		// The minus icon turns from 90 to 0 degrees about its center over 200 ms.
		RotateAnimation mRotate = new RotateAnimation(90, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,RotateAnimation.RELATIVE_TO_SELF,0.5f);
		mRotate.setDuration(200);
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)aboutButton.getLayoutParams();
		// Example: with deleteWidth 80 and settingWidth 60, the right margin grows by 20, moving
		// the about button 20 px left. The slide below starts 20 px right of the new position,
		// which is the old one.
		lp.rightMargin += deleteWidth - settingWidth;
		aboutButton.setLayoutParams(lp);
		// The about button stops taking clicks while the delete button shows.
		aboutButton.setClickable(false);
		
		TranslateAnimation aboutSlide = new TranslateAnimation(deleteWidth - settingWidth,0,0,0);
		aboutSlide.setDuration(200);
		
		deleteButton.setVisibility(View.VISIBLE);
		dragImage.setVisibility(View.GONE);
		
		minusImage.startAnimation(mRotate);
		// The margin changes above apply even when the about button is hidden. Only a visible
		// button is animated.
		if (aboutButton.getVisibility() == View.VISIBLE)
		{
			aboutButton.startAnimation(aboutSlide);
		}
	}
	
	public void setUpdateCount(String count)
	{
		updateCountView.setText(count);
	}
	
	public void hideDeleteButton()
	{
		stateValue = STATE_SHOW_MINUS;
		minusImage.setImageResource(R.drawable.icon_delet1);
		RotateAnimation mRotate = new RotateAnimation(-90, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,RotateAnimation.RELATIVE_TO_SELF,0.5f);
		mRotate.setDuration(200);
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)aboutButton.getLayoutParams();
		// Removes the amount that showDeleteButton added. The slide starts at the negative offset,
		// which is the old position, and the minus icon rotates in from -90 degrees.
		lp.rightMargin -= deleteWidth - settingWidth;
		aboutButton.setLayoutParams(lp);
		aboutButton.setClickable(true);
		
		TranslateAnimation aboutSlide = new TranslateAnimation(-(deleteWidth - settingWidth),0,0,0);
		aboutSlide.setDuration(200);
		
		deleteButton.setVisibility(View.GONE);
		dragImage.setVisibility(View.VISIBLE);
		
		minusImage.startAnimation(mRotate);
		if (aboutButton.getVisibility() == View.VISIBLE)
		{
			aboutButton.startAnimation(aboutSlide);
		}
	}
	
	public void showDragHandle()
	{
		stateValue = STATE_SHOW_MINUS;
		minusImage.setImageResource(R.drawable.icon_delet1);
		
		// Gives the same margin and visibility result as hideDeleteButton, with no animations.
		// collapseImmediately uses it to leave the delete state first.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)aboutButton.getLayoutParams();
		lp.rightMargin -= deleteWidth - settingWidth;
		aboutButton.setLayoutParams(lp);
		aboutButton.setClickable(true);
		
		deleteButton.setVisibility(View.GONE);
		dragImage.setVisibility(View.VISIBLE);
	}
	
	public void expandMinus()
	{
		stateValue = STATE_SHOW_MINUS;
		minusImage.setImageResource(R.drawable.icon_delet1);
		
		minusImage.setVisibility(View.VISIBLE);
		
		RelativeLayout.LayoutParams iconTitleParams = (RelativeLayout.LayoutParams)iconTitleLayout.getLayoutParams();
		// The icon and title block moves right by moveLength + minusWidth, making room for the
		// minus icon.
		iconTitleParams.leftMargin += moveLength + minusWidth;
		iconTitleLayout.setLayoutParams(iconTitleParams);
		
		dragImage.setVisibility(View.VISIBLE);
		
		RelativeLayout.LayoutParams aboutParams = (RelativeLayout.LayoutParams)aboutButton.getLayoutParams();
		// The about button moves left by moveLength + settingWidth, making room for the drag
		// handle.
		aboutParams.rightMargin += moveLength + settingWidth;
		aboutButton.setLayoutParams(aboutParams);
		
		// Each slide starts at the old offset and ends at 0. The same leftSlide instance drives
		// both the minus icon and the icon and title block, so they move together.
		TranslateAnimation leftSlide = new TranslateAnimation(-moveLength - minusWidth,0,0,0);
		leftSlide.setDuration(200);
		
		TranslateAnimation rightSlide = new TranslateAnimation(moveLength + settingWidth,0,0,0);
		rightSlide.setDuration(200);
		
		minusImage.startAnimation(leftSlide);
		iconTitleLayout.startAnimation(leftSlide);
		dragImage.startAnimation(rightSlide);
		
		if (aboutButton.getVisibility() == View.VISIBLE)
		{
			// Disabled, so it takes no clicks while the row is in the edit layout.
			aboutButton.setEnabled(false);
			aboutButton.startAnimation(rightSlide);
		}
	}

	public void collapse()
	{
		minusImage.setVisibility(View.GONE);
		
		RelativeLayout.LayoutParams iconTitleParams = (RelativeLayout.LayoutParams)iconTitleLayout.getLayoutParams();
		iconTitleParams.leftMargin -= moveLength + minusWidth;
		iconTitleLayout.setLayoutParams(iconTitleParams);
		
		// This slide runs from 0 toward the left, the reverse of the one in expandMinus.
		TranslateAnimation minusSlide = new TranslateAnimation(0,-moveLength-minusWidth,0,0);
		minusSlide.setDuration(200);
		
		TranslateAnimation iconTitleSlide = new TranslateAnimation(moveLength + minusWidth,0,0,0);
		iconTitleSlide.setDuration(200);
		
		// Animation for the drag handle
		TranslateAnimation dragSlide = null;
		// Animation for the about button
		TranslateAnimation aboutSlide;
		
		// In STATE_SHOW_MINUS the about margin holds base + moveLength + settingWidth, so that
		// amount is removed here.
		if (stateValue == STATE_SHOW_MINUS)
		{
			dragImage.setVisibility(View.GONE);
			
			dragSlide = new TranslateAnimation(0,moveLength + settingWidth,0,0);
			dragSlide.setDuration(200);
			
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)aboutButton.getLayoutParams();
			lp.rightMargin -= moveLength + settingWidth;
			aboutButton.setLayoutParams(lp);
			
			aboutSlide = new TranslateAnimation(-moveLength - settingWidth,0,0,0);
			aboutSlide.setDuration(200);
		}
		else if (stateValue == STATE_SHOW_DELETE)
		{
			deleteButton.setVisibility(View.GONE);
			
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)aboutButton.getLayoutParams();
			// In STATE_SHOW_DELETE the margin holds base + moveLength + settingWidth +
			// (deleteWidth - settingWidth), which equals base + moveLength + deleteWidth, so
			// subtracting that returns it to base. The drag handle was already hidden by
			// showDeleteButton.
			lp.rightMargin -= moveLength + deleteWidth;
			aboutButton.setLayoutParams(lp);
			
			aboutSlide = new TranslateAnimation(-moveLength - deleteWidth,0,0,0);
			aboutSlide.setDuration(200);
		}
		else
		{
			aboutSlide = null;
		}
		
		minusImage.startAnimation(minusSlide);
		iconTitleLayout.startAnimation(iconTitleSlide);
		
		if (dragSlide != null)
		{
			dragImage.startAnimation(dragSlide);
		}
		
		if (aboutButton.getVisibility() == View.VISIBLE)
		{
			aboutButton.setEnabled(true);
			aboutButton.startAnimation(aboutSlide);
		}
		
		// The state returns to normal only after the margins have been undone.
		stateValue = STATE_NORMAL;
	}
	
	public void resetState()
	{
		minusImage.setVisibility(View.GONE);
		
		RelativeLayout.LayoutParams iconTitleParams = (RelativeLayout.LayoutParams)iconTitleLayout.getLayoutParams();
		iconTitleParams.leftMargin -= moveLength + minusWidth;
		iconTitleLayout.setLayoutParams(iconTitleParams);
		
		// Undoes the layout the same way as collapse, but with no animations and no drag-handle
		// slide.
		if (stateValue == STATE_SHOW_MINUS)
		{
			dragImage.setVisibility(View.GONE);
			
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)aboutButton.getLayoutParams();
			lp.rightMargin -= moveLength + settingWidth;
			aboutButton.setLayoutParams(lp);
		}
		else if (stateValue == STATE_SHOW_DELETE)
		{
			deleteButton.setVisibility(View.GONE);
			
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)aboutButton.getLayoutParams();
			lp.rightMargin -= moveLength + deleteWidth;
			aboutButton.setLayoutParams(lp);
		}
		
		if (aboutButton.getVisibility() == View.VISIBLE)
		{
			aboutButton.setEnabled(true);
		}
		
		stateValue = STATE_NORMAL;
	}
	
	public void expandMinusImmediately()
	{
		// Applies the same margins and visibility as expandMinus without animations. Unlike
		// expandMinusIfCollapsed, it does not check the current state.
		stateValue = STATE_SHOW_MINUS;
		minusImage.setImageResource(R.drawable.icon_delet1);
		
		minusImage.setVisibility(View.VISIBLE);
		
		RelativeLayout.LayoutParams iconTitleParams = (RelativeLayout.LayoutParams)iconTitleLayout.getLayoutParams();
		iconTitleParams.leftMargin += moveLength + minusWidth;
		iconTitleLayout.setLayoutParams(iconTitleParams);
		
		dragImage.setVisibility(View.VISIBLE);
		
		RelativeLayout.LayoutParams aboutParams = (RelativeLayout.LayoutParams)aboutButton.getLayoutParams();
		aboutParams.rightMargin += moveLength + settingWidth;
		aboutButton.setLayoutParams(aboutParams);
		
		if (aboutButton.getVisibility() == View.VISIBLE)
		{
			aboutButton.setEnabled(false);
		}
	}
	
	/**
	 * Returns early when already normal. A shown delete button is first hidden as in showDragHandle.
	 * Then it removes moveLength + settingWidth from the about button, which is the amount an
	 * expand adds.
	 */
	public void collapseImmediately()
	{
		if (stateValue == STATE_NORMAL)
		{
			return;
		}
		if (stateValue == STATE_SHOW_DELETE)
		{
			showDragHandle();
		}
		stateValue = STATE_NORMAL;
		minusImage.setVisibility(View.GONE);
		
		RelativeLayout.LayoutParams iconTitleParams = (RelativeLayout.LayoutParams)iconTitleLayout.getLayoutParams();
		iconTitleParams.leftMargin -= moveLength + minusWidth;
		iconTitleLayout.setLayoutParams(iconTitleParams);
		// showDragHandle leaves the handle visible, so it is hidden here as part of the normal
		// layout.
		dragImage.setVisibility(View.GONE);
		
		RelativeLayout.LayoutParams aboutParams = (RelativeLayout.LayoutParams)aboutButton.getLayoutParams();
		aboutParams.rightMargin -= moveLength + settingWidth;
		aboutButton.setLayoutParams(aboutParams);
		
		if (aboutButton.getVisibility() == View.VISIBLE)
		{
			aboutButton.setEnabled(true);
		}
	}
	
	public void expandMinusIfCollapsed()
	{
		// Acts only from STATE_NORMAL, so repeated calls never add the shifts twice.
		if (stateValue != STATE_NORMAL)
		{
			return;
		}
		stateValue = STATE_SHOW_MINUS;
		minusImage.setImageResource(R.drawable.icon_delet1);
		
		minusImage.setVisibility(View.VISIBLE);
		
		RelativeLayout.LayoutParams iconTitleParams = (RelativeLayout.LayoutParams)iconTitleLayout.getLayoutParams();
		iconTitleParams.leftMargin += moveLength + minusWidth;
		iconTitleLayout.setLayoutParams(iconTitleParams);
		
		dragImage.setVisibility(View.VISIBLE);
		
		RelativeLayout.LayoutParams aboutParams = (RelativeLayout.LayoutParams)aboutButton.getLayoutParams();
		aboutParams.rightMargin += moveLength + settingWidth;
		aboutButton.setLayoutParams(aboutParams);
		
		if (aboutButton.getVisibility() == View.VISIBLE)
		{
			aboutButton.setEnabled(false);
		}
	}

	public ItemState getCallback()
	{
		return callback;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// A minus click is reported to the listener first, and then the row switches to the
			// delete state whether or not a listener is set.
			case R.id.imageView_minus:
				if (listener != null)
				{
					listener.onMinusClicked(this);
				}
				showDeleteButton();
				break;
			// The about click passes the inEditMode value from the last bindItem.
			case R.id.btn_about:
				if (listener != null)
				{
					listener.onAboutClicked(this, inEditMode);
				}
				break;
		}
	}
}
