/*
 * Lays out cursor records two per list row: getCount halves the cursor count rounding up, and
 * bindView reads records 2*row and 2*row+1 into the left and right halves of a CatalogPictureItem.
 * Photos are requested from the shared ImageLoader only while the adapter's scrollState is idle,
 * so the owning list has to report its scroll state through setScrollState. Each item reads
 * scrollState and the PageChangeListener from this adapter, and a tap on a photo sends that
 * record's cursor index to the listener set by setListener.
 */
package com.netease.pris.hd.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;

import com.netease.pris.atom.data.ArticleRecord;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.netease.imageloader.ImageCallback;
import com.netease.imageloader.ImageLoader;
import com.netease.pris.hd.R;

public class CatalogPictureCursorAdapter extends CursorAdapter {
	PageChangeListener listener;
	/**
	 * Starts at 0, the idle value, so rows bound before any scroll report can request photos.
	 */
	int scrollState = 0;

	public CatalogPictureCursorAdapter(Context context, Cursor c) {
		super(context, c);
	}

	public CatalogPictureCursorAdapter(Context context, Cursor c,
			boolean autoRequery) {
		super(context, c, autoRequery);
	}

	/**
	 * Null titles become "" so the TextView gets a plain empty string.
	 */
	private String formatTitle(ArticleRecord record) {
		String title = record.getTitle();
		if (title == null)
			title = "";
		return title;
	}

	/**
	 * The list's scroll state; photos load only while it is 0 (idle).
	 */
	public void setScrollState(int scrollState) {
		this.scrollState = scrollState;
	}

	public void setListener(PageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void bindView(View view, Context context, Cursor c) {
		// newView only ever creates CatalogPictureItem views; any other view is left untouched.
		if (view instanceof CatalogPictureItem) {
			CatalogPictureItem item = (CatalogPictureItem) view;
			// Each row shows two records side by side
			int count = c.getCount();
			int position = c.getPosition();
			// Example: row 2 reads records 4 and 5; with 5 records, right is 5, not below 5, so
			// the right half stays as reset left it.
			int left = position * 2;
			int right = left + 1;

			// Clears the recycled row first so a half with no record keeps no picture, title or
			// index from its last use.
			item.reset();
			if (left < count) {
				c.moveToPosition(left);
				ArticleRecord recLeft = new ArticleRecord(c);
				item.setLeftItem(recLeft);
				item.loadLeftImage();
				item.setLeftTitle(formatTitle(recLeft));
				item.setLeftIndex(left);
			}
			if (right < count) {
				c.moveToPosition(right);
				ArticleRecord recRight = new ArticleRecord(c);
				item.setRightItem(recRight);
				item.loadRightImage();
				item.setRightTitle(formatTitle(recRight));
				item.setRightIndex(right);
			}
		}
	}

	/**
	 * Example: 5 records give 5/2+1 = 3 rows, 4 records give 2 rows.
	 */
	@Override
	public int getCount() {
		int count = getCursor().getCount();
		if (count % 2 == 0) {
			count = count / 2;
		} else {
			count = (count / 2) + 1;
		}
		return count;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(position, convertView, parent);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Each item keeps this adapter so it can read scrollState and listener when loading or
		// clicking.
		return new CatalogPictureItem(this, context);
	}

	/**
	 * One list row holding a left and a right photo with titles, and the cursor index of each
	 * record.
	 */
	public static class CatalogPictureItem extends LinearLayout implements View.OnClickListener {

	    ArticleRecord leftItem;
	    ArticleRecord rightItem;

	    /**
	     * Set to -1 by reset when the half is empty; onClick sends nothing for -1.
	     */
	    int leftIndex;
	    int rightIndex;

	    boolean leftLoaded;
	    boolean rightLoaded;

	    ImageView leftPhoto;
	    TextView leftTitle;

	    ImageView rightPhoto;
	    TextView rightTitle;

	    /**
	     * Cleared before every request and handed to ImageLoader.loadImage along with
	     * imageCallback.
	     */
	    StringBuilder leftBuffer;
	    StringBuilder rightBuffer;

	    /**
	     * One callback instance serves both halves' requests.
	     */
	    ImageCallback imageCallback = new CatalogImageCallback(this);

	    final CatalogPictureCursorAdapter owner;

	    public CatalogPictureItem(
	            CatalogPictureCursorAdapter owner, Context context) {
	        super(context);

	        this.owner = owner;

	        initViews();

	    }

	    /**
	     * Inflates catalog_list_photo_item at full width and makes this item the click listener of
	     * both photos.
	     */
	    private void initViews() {
	        leftBuffer = new StringBuilder();
	        rightBuffer = new StringBuilder();

	        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
	                LayoutParams.WRAP_CONTENT);
	        LayoutInflater inflater = (LayoutInflater) getContext()
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        LinearLayout itemLayout = (LinearLayout) inflater.inflate(
	                R.layout.catalog_list_photo_item, null);
	        addView(itemLayout, lp);

	        leftPhoto = (ImageView) itemLayout
	                .findViewById(R.id.imageView_left_photo);
	        leftTitle = (TextView) itemLayout
	                .findViewById(R.id.textView_left_photo_title);

	        rightPhoto = (ImageView) itemLayout
	                .findViewById(R.id.imageView_right_photo);
	        rightTitle = (TextView) itemLayout
	                .findViewById(R.id.textView_right_photo_title);

	        leftPhoto.setOnClickListener(this);
	        rightPhoto.setOnClickListener(this);
	    }

	    /**
	     * Puts the placeholder picture back, empties titles, drops records and clears the loaded
	     * flags.
	     */
	    public void reset() {
	        leftIndex = -1;
	        rightIndex = -1;

	        leftPhoto.setImageResource(R.drawable.list_xiangce_nopic);
	        rightPhoto.setImageResource(R.drawable.list_xiangce_nopic);

	        leftTitle.setText("");
	        rightTitle.setText("");

	        leftItem = null;
	        rightItem = null;

	        leftLoaded = false;
	        rightLoaded = false;
	    }

	    public void setLeftIndex(int index) {
	        leftIndex = index;
	    }

	    public void setLeftItem(ArticleRecord articleRecord) {
	        leftItem = articleRecord;
	    }

	    public void setLeftTitle(String photoTitle) {
	        leftTitle.setText(photoTitle);
	    }

	    /**
	     * Loads only while the list is idle, an item is set and it has not loaded yet. A record with
	     * an empty URL makes no request.
	     */
	    public void loadLeftImage() {
	        // Requests only while the list is idle, a record is set and the loaded flag is false.
	        if (owner.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && leftItem != null && !leftLoaded) {
	            // The request URL is the record's getTitleFormatted value.
	            String leftImageUrl = leftItem.getTitleFormatted();
	            if (!TextUtils.isEmpty(leftImageUrl)) {
	                leftBuffer.delete(0, leftBuffer.length());
	                ImageLoader.getInstance().loadImage(leftBuffer, 0,
	                        leftImageUrl, imageCallback,
	                        256, 0);
	            }
	        }
	    }

	    public void setRightIndex(int index) {
	        rightIndex = index;
	    }

	    public void setRightItem(ArticleRecord articleRecord) {
	        rightItem = articleRecord;
	    }

	    public void setRightTitle(String photoTitle) {
	        rightTitle.setText(photoTitle);
	    }

	    /**
	     * Follows the same rules as loadLeftImage for the right half.
	     */
	    public void loadRightImage() {
	        if (owner.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && rightItem != null && !rightLoaded) {
	            String rightImageUrl = rightItem.getTitleFormatted();
	            if (!TextUtils.isEmpty(rightImageUrl)) {
	                rightBuffer.delete(0, rightBuffer.length());
	                ImageLoader.getInstance().loadImage(rightBuffer, 0,
	                        rightImageUrl, imageCallback,
	                        256, 0);
	            }
	        }
	    }

	    /**
	     * Sends the cursor index of the clicked half, and nothing when no listener is set or the
	     * half is empty.
	     */
	    @Override
	    public void onClick(View v) {
	        if (v == leftPhoto) {
	            if (owner.listener != null && leftIndex != -1) {
	                owner.listener.onPageChanged(leftIndex);
	            }
	        } else if (v == rightPhoto) {
	            if (owner.listener != null && rightIndex != -1) {
	                owner.listener.onPageChanged(rightIndex);
	            }
	        }
	    }
	}
}
