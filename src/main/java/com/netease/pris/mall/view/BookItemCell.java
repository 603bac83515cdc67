/*
 * A list cell that shows one book: cover, title, author, type, an optional rank badge and tag, and
 * a subscribed marker. bindSubscribe and bindSubscribeTags copy a Subscribe, which the cursor
 * binders build from a row, into the views. The cover loads asynchronously through ImageLoader,
 * and currentUrl skips reloading when a recycled cell is bound to the same cover. While attached,
 * the cell listens to SubscribeManager so that subscribe results can toggle its marker, and a
 * click opens the book's details.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.activity.util.Navigation;
import com.netease.framework.ThemeHelper;
import com.netease.framework.task.TaskManager;
import com.netease.framework.ui.adapter.BuckedEntryLayout;
import com.netease.imageloader.ImageCallback;
import com.netease.imageloader.ImageLoader;
import com.netease.pris.PrisCallback;
import com.netease.pris.SubscribeManager;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.protocol.AtomResult;
import com.netease.pris.util.ResourceUtils;

public class BookItemCell extends BuckedEntryLayout implements View.OnClickListener {
	
	private String currentUrl;
	ImageView coverView;
	private TextView nameView;
	private TextView authorView;
	private TextView typeView;
	private TextView rankTagView;
	private ImageView arrowView;
	private ImageView rankIcon;
	private TextView rankText;
	private ImageView subscribedIcon;
	private Subscribe subscribe;
	/**
	 * Reused request buffer, emptied before each image load.
	 */
	StringBuilder loadBuffer = new StringBuilder();
	/**
	 * A per-cell serial from TaskManager.nextSerial(), passed as the last argument of every image
	 * load this cell makes.
	 */
	private int imageQuality = TaskManager.nextSerial();
	/**
	 * Reset to false whenever the cover url changes; while it is false, deselecting the cell
	 * triggers another load.
	 */
	boolean coverLoaded = false;
	/**
	 * Shared by all cells and read from dimension resources by the first cell to inflate; -1 means
	 * not read yet.
	 */
	private static int imageWidth = -1;
	private static int imageHeight = -1;
	private ImageCallback imageCallback = new BookItemCellImageCallback(this);
	private PrisCallback subscribeListener = new BookItemCellCallback(this);

	/**
	 * Acts only when the result's first entry has the same id as this cell's uid, so results for
	 * other books leave the marker alone.
	 */
	void updateSubscribeState(AtomResult result, boolean state) {
		if (result != null && result.entries != null && subscribe != null && result.entries.size() > 0) {
				if (result.entries.getFirst().getId() != null) {
					if(result.entries.getFirst().getId().equals(subscribe.getUid()))
					{
						if (state) {
							subscribedIcon.setVisibility(View.VISIBLE);
						} else {
							subscribedIcon.setVisibility(View.GONE);
						}
					}
				}
		}
	}
	  
	 private void bindInfo(String title, String author, String type,String rankTag, String cover)
	 {
	     
	        arrowView.setVisibility(View.VISIBLE);
	        // The placeholder and a new load happen only when the cover url differs; rebinding the
	        // same book keeps the cover already shown. Unlike resetCover, this path loads at once
	        // even if the cell is selected.
	        if(currentUrl == null || !currentUrl.equals(cover))
	        {
	            coverView.setImageDrawable(ThemeHelper.getInstance(getContext()).getDrawable(
	                    ResourceUtils.getDrawableId(getContext(), "source_icon_nopic")));
				loadBuffer.delete(0, loadBuffer.length());
				ImageLoader.getInstance().loadImageWithFlags(loadBuffer, 0, cover, imageCallback, imageWidth,
						imageHeight, 1, imageQuality);
	            currentUrl = cover;
	        }

	        nameView.setText(title);
	        authorView.setText(author);
	        typeView.setText(type);

	        // An empty rank tag hides the view, so a recycled cell does not keep the previous
	        // book's tag.
	        if (!TextUtils.isEmpty(rankTag)) {
	        	rankTagView.setVisibility(View.VISIBLE);
	        	rankTagView.setText(rankTag);
			}
	        else
	        {
	        	rankTagView.setVisibility(View.GONE);
	        }
	    }
	 private void bindBasicInfo(String title, String author, String type,boolean isSubed,  String cover)
	 {
		   
	        // Visibility is set on both branches, so a recycled cell does not keep the previous
	        // book's marker.
	        if(isSubed)
	        {
	            subscribedIcon.setVisibility(View.VISIBLE);
	        }
	        else
	        {
	            subscribedIcon.setVisibility(View.GONE);
	        }
	        if(currentUrl == null || !currentUrl.equals(cover))
	        {
	            currentUrl = cover;
				coverLoaded = false;
				// resetCover reads currentUrl, so currentUrl is updated before the call.
				resetCover();
	        }

	        nameView.setText(title);
	        authorView.setText(author);
	        typeView.setText(type);
	    }
	      
    private void resetCover() {
		coverView.setImageDrawable(ThemeHelper.getInstance(getContext()).getDrawable(
				ResourceUtils.getDrawableId(getContext(), "source_icon_nopic")));
        // No load while selected. setEntrySelected tries again on deselect if coverLoaded is still
        // false.
        if(!selected)
        {
			loadBuffer.delete(0, loadBuffer.length());
			ImageLoader.getInstance().loadImageWithFlags(loadBuffer, 2, currentUrl, imageCallback, imageWidth,
					imageHeight, 1, imageQuality);
        }
    } 
    
    public Subscribe getSubscribe()
    {
        return subscribe;
    }
    
	/**
	 * Ranks are zero-based. 0 to 2 use the first badge and 3 to 5 the second, shown as rank + 1,
	 * so rank 4 shows "5"; any other value hides both views. Nothing happens if the layout lacks
	 * either view.
	 */
	public void setRank(int rank) {
		if (rankIcon != null && rankText != null) {
			if(rank >= 0 && rank <= 2)
			{
				rankIcon.setVisibility(View.VISIBLE);
				rankIcon.setImageDrawable(ResourceUtils.getDrawable(getContext(), "paiming_1to3"));
				rankText.setVisibility(View.VISIBLE);
				rankText.setText(String.valueOf(rank + 1));
			}
			else if(rank>=3&&rank<=5)
			{
				rankIcon.setVisibility(View.VISIBLE);
				rankIcon.setImageDrawable(ResourceUtils.getDrawable(getContext(), "paiming_4to6"));
				rankText.setVisibility(View.VISIBLE);
				rankText.setText(String.valueOf(rank + 1));
			}
			else
			{
				rankIcon.setVisibility(View.GONE);
				rankText.setVisibility(View.GONE);
			}
		}
	}
    /**
     * Both cursor binders wrap the row in a Subscribe and delegate; bindCursorState uses the
     * tag-based layout instead of the subscribed marker.
     */
    public void bindCursor(Cursor c)
    {
        Subscribe sub = new Subscribe(c,1);
        bindSubscribe(sub);
    }
    public void bindCursorState(Cursor c,boolean showThreeRank)
    {
        Subscribe sub = new Subscribe(c,1);        
        bindSubscribeTags(sub,showThreeRank);
    }

    public void bindSubscribe(Subscribe sub) {
    	this.subscribe = sub;
        if (null != subscribe) {
	            bindBasicInfo(subscribe.getTitle(), subscribe.getBookAuthor(), subscribe.getBookCategory(),subscribe.isSubscribed(),subscribe.getDisplayImage());
        }
    }

    public void bindSubscribeTags(Subscribe sub, boolean showThreeRank) {
		this.subscribe = sub;
		if (null != subscribe) {
			// Tags fill author, type and rank tag in order. None leaves all three empty, one fills
			// author, two add type, and a third appears as the rank tag only when showThreeRank is
			// true; tags past the third are ignored.
			String[] arrayTags = subscribe.getDInfoArray();
			if (arrayTags == null || arrayTags.length == 0)
				bindInfo(subscribe.getTitle(), "", "", "", subscribe.getDisplayImage());
			else if (arrayTags.length == 1)
				bindInfo(subscribe.getTitle(), arrayTags[0], "", "", subscribe.getDisplayImage());
			else if (arrayTags.length == 2)
				bindInfo(subscribe.getTitle(), arrayTags[0], arrayTags[1], "", subscribe.getDisplayImage());
			else {
				if (showThreeRank)
					bindInfo(subscribe.getTitle(), arrayTags[0], arrayTags[1], arrayTags[2], subscribe.getDisplayImage());
				else
					bindInfo(subscribe.getTitle(), arrayTags[0], arrayTags[1], "", subscribe.getDisplayImage());
			}
		}

	}
    
    @Override
    public void setEntrySelected(boolean selected)
    {
		super.setEntrySelected(selected);
        // Retries a cover that resetCover skipped while the cell was selected, or one whose
        // coverLoaded flag is still false.
        if(!selected&&!coverLoaded)
        {
			resetCover();
        }        
    }
    
    public BookItemCell(Context context) {
		super(context);
	}
	public BookItemCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public BookItemCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onAttachedToWindow(){
		super.onAttachedToWindow();
		// Registered here and removed on detach, so a detached cell gets no subscribe updates.
		SubscribeManager.getInstance().addCallback(subscribeListener);
	}
	
	@Override
	public void onClick(View v) {
		    
		    Navigation.openSubscribeDetails(getContext(), this.subscribe, false);
	}	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		SubscribeManager.getInstance().removeCallback(subscribeListener);
	}

	/* (non-Javadoc)
	 * @see android.view.View#onFinishInflate()
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		coverView = (ImageView)ResourceUtils.findViewByName(getContext(), "image", this);
		nameView = (TextView)ResourceUtils.findViewByName(getContext(), "BookName", this);
		authorView = (TextView)ResourceUtils.findViewByName(getContext(), "Author", this);
		typeView = (TextView)ResourceUtils.findViewByName(getContext(), "Type", this);
		rankTagView = (TextView)ResourceUtils.findViewByName(getContext(), "rankthird", this);

		rankIcon = (ImageView)ResourceUtils.findViewByName(getContext(), "imageView_rank", this);
		rankText = (TextView)ResourceUtils.findViewByName(getContext(), "textView_rank", this);		
		subscribedIcon = (ImageView)ResourceUtils.findViewByName(getContext(), "isSub", this);
        arrowView = (ImageView)ResourceUtils.findViewByName(getContext(), "arrow", this);
		// Only the first cell reads the dimensions; later cells reuse the static values.
		if (imageWidth <= 0 || imageHeight <= 0) {
			imageWidth = getResources().getDimensionPixelOffset(
					ResourceUtils.getDimenId(getContext(), "book_item_image_width_size"));
			imageHeight = getResources().getDimensionPixelOffset(
					ResourceUtils.getDimenId(getContext(), "book_item_image_height_size"));
		}
		
		// The cell handles its own clicks by opening details for whatever subscribe is currently
		// bound.
		setOnClickListener(this);
        
    }

}
