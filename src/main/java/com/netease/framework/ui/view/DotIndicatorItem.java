/*
 * An ImageView that, once given an index, draws that index plus one as black text over its image,
 * with the text size derived from the measured width. setIndex stores the index and clearIndex
 * restores the -1 sentinel that suppresses the text. Neither calls invalidate, so a new number
 * appears only on the next redraw.
 */
package com.netease.framework.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DotIndicatorItem extends ImageView {
	/**
	 * -1 means no number is drawn; any other value is shown as value + 1.
	 */
	private int selectedIndex = -1;

	public DotIndicatorItem(final Context context) {
		super(context);
	}

	public DotIndicatorItem(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public DotIndicatorItem(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public void clearIndex() {
		selectedIndex = -1;
	}

	public void setIndex(final int index) {
		selectedIndex = index;
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		if (selectedIndex != -1) {
			final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			final int width = getMeasuredWidth();
			final int height = getMeasuredHeight();
			final String msg = String.valueOf(selectedIndex + 1);
			// Text size shrinks with the digit count. For example, width 13 and index 9 give "10",
			// so size is 5; x is (13 - 2) / 2 = 5 using integer division.
			final int size = (width - 3) / msg.length();

			paint.setTextSize(size);
			paint.setColor(Color.BLACK);
			// The baseline y is (height + size) / 2; for height 13 and size 5 it is 9.
			canvas.drawText(String.valueOf(selectedIndex + 1), (width - size / 2) / 2, (height + size) / 2, paint);
		}
	}
}
