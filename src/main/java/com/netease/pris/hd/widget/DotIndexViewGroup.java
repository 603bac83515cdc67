/*
 * Shows a horizontal row of ImageView dots in which each dot's view id is its position at the time
 * it was added, so a click maps straight to an index. setSelectedIndex returns the old dot to the
 * normal drawable and marks the new one. onClick then passes that index to the listener.
 * setDotCount grows or shrinks the row from the end to reach a target count. selectedIndex starts
 * at -1, which matches no child, so no dot is marked until the first selection.
 */
package com.netease.pris.hd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.netease.pris.hd.R;

public class DotIndexViewGroup extends LinearLayout implements View.OnClickListener {

	int selectedIndex = -1;

	public DotIndexViewGroup(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		this.setOrientation(LinearLayout.HORIZONTAL);
	}

	public DotIndexViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public void addDot() {
		final ImageView dotView = new ImageView(this.getContext());
		dotView.setImageResource(R.drawable.dot_normal);
		final LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// The child count before adding becomes the new dot's id, so the third dot gets id 2. Only
		// dots after the first get a left margin, which keeps the first dot flush with the start.
		final int count = this.getChildCount();
		if (count != 0) {
			params.leftMargin = (int) getContext().getResources().getDimension(
					R.dimen.feeds_dot_margin);
		}
		dotView.setId(count);
		dotView.setOnClickListener(this);
		this.addView(dotView, params);
	}

	public void addDots(int count) {
		for (int i = 0; i < count; i++) {
			addDot();
		}
	}

	OnSelectListener listener;

	public void setOnIndexChangeListener(OnSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * Removing from the end keeps every remaining dot's id equal to its position. selectedIndex is
	 * left unchanged here.
	 */
	public void removeLastDot() {
		final int count = this.getChildCount();
		final int last = count - 1;
		if (last >= 0) {
			this.removeViewAt(last);
		}
	}

	/**
	 * With 5 dots, setDotCount(3) removes two from the end and setDotCount(7) appends two. An
	 * equal count does nothing.
	 */
	public void setDotCount(int count) {
		final int childCount = this.getChildCount();
		if (count > childCount) {
			addDots(count - childCount);
		} else if (count < childCount) {
			removeDots(childCount - count);
		}
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void removeDots(int count) {
		for (int i = 0; i < count; i++) {
			removeLastDot();
		}
	}

	public void setSelectedIndex(int index) {
		// getChildAt gives null for an index outside the children, so -1 or a removed index leaves
		// no dot to reset or mark.
		if (selectedIndex != index) {
			final ImageView oldSelected = (ImageView) this
					.getChildAt(selectedIndex);
			if (oldSelected != null) {
				oldSelected.setImageResource(R.drawable.dot_normal);
			}
			selectedIndex = index;
			final ImageView newSelected = (ImageView) this
					.getChildAt(selectedIndex);
			if (newSelected != null) {
				newSelected.setImageResource(R.drawable.dot_mark);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The id was set to the dot's position in addDot. The listener receives the index after
		// the marker has moved.
		final int id = v.getId();
		setSelectedIndex(id);
		if (listener != null) {
			listener.onSelected(selectedIndex);
		}
	}

}
