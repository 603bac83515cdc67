package com.netease.framework.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of {@link CustomRadioButton}s of which one is checked, with optional divider lines and
 * button backgrounds for the left, right and middle items (normal and pressed).
 */
public class CustomRadioGroup extends LinearLayout implements View.OnClickListener {

	CustomRadioButton[] items;
	int itemWidth = LayoutParams.WRAP_CONTENT;
	int itemHeight = LayoutParams.WRAP_CONTENT;
	int dividerColor;
	int dividerHeight;
	/** left normal, left checked, right normal, right checked, middle normal, middle checked */
	int[] buttonDrawables;
	int checkedIndex = -1;
	RadioGroupListener listener;
	RadioGroupListener tabListener;

	public CustomRadioGroup(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
	}

	public void setItemSize(int width, int height) {
		itemWidth = width;
		itemHeight = height;
	}

	public void setDividerLine(int color, int height) {
		dividerColor = color;
		dividerHeight = height;
	}

	public void setButtonDrawables(int leftNormal, int leftChecked, int rightNormal,
			int rightChecked, int midNormal, int midChecked) {
		buttonDrawables = new int[] { leftNormal, leftChecked, rightNormal, rightChecked,
				midNormal, midChecked };
	}

	/**
	 * Adds the items, a divider line between two items when one was set.
	 */
	public void setItems(CustomRadioButton[] buttons) {
		removeAllViews();
		items = buttons;
		for (int i = 0; i < buttons.length; i++) {
			if (i > 0 && dividerHeight > 0) {
				View line = new View(getContext());
				line.setBackgroundColor(dividerColor);
				addView(line, new LayoutParams(1, dividerHeight));
			}
			buttons[i].setTag(Integer.valueOf(i));
			buttons[i].setOnClickListener(this);
			addView(buttons[i], new LayoutParams(itemWidth, itemHeight));
		}
		updateItems();
	}

	/**
	 * Checks the item at index; a change of the checked item is told to the group listener.
	 */
	public void setCheckedIndex(int index) {
		boolean changed = index != checkedIndex;
		checkedIndex = index;
		updateItems();
		if (changed && listener != null) {
			listener.onCheckedChanged(index);
		}
	}

	public int getCheckedIndex() {
		return checkedIndex;
	}

	public void setRadioGroupListener(RadioGroupListener l) {
		listener = l;
	}

	public void setTabListener(RadioGroupListener l) {
		tabListener = l;
	}

	@Override
	public void onClick(View v) {
		int index = ((Integer) v.getTag()).intValue();
		checkedIndex = index;
		updateItems();
		if (tabListener != null) {
			tabListener.onCheckedChanged(index);
		}
		if (listener != null) {
			listener.onCheckedChanged(index);
		}
	}

	private void updateItems() {
		if (items == null) {
			return;
		}
		for (int i = 0; i < items.length; i++) {
			boolean checked = i == checkedIndex;
			items[i].setSelected(checked);
			if (buttonDrawables != null) {
				int kind = i == 0 ? 0 : (i == items.length - 1 ? 2 : 4);
				items[i].setBackgroundResource(buttonDrawables[kind + (checked ? 1 : 0)]);
			}
		}
	}
}
