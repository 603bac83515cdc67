package com.netease.pris.hd.widget;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * Text of a compose cell shown in at most a given number of lines. The text that does not fit
 * goes on in the overflow view if one is set; otherwise the last line ends with an ellipsis.
 */
public class ComposeTextView extends TextView {

	int displayLines = Integer.MAX_VALUE;
	ComposeOtherTextView overflowView;

	public ComposeTextView(Context context) {
		super(context);
		setEllipsize(TextUtils.TruncateAt.END);
	}

	public void setDisplayLines(int lines) {
		displayLines = lines;
		setMaxLines(Math.max(lines, 0));
	}

	/**
	 * The view that shows the text beyond this view's lines.
	 */
	public void setOverflowView(ComposeOtherTextView view) {
		overflowView = view;
		setEllipsize(null);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		passOverflow();
	}

	/**
	 * Hands the text after the last shown line to the overflow view.
	 */
	void passOverflow() {
		Layout layout = getLayout();
		if (overflowView == null || layout == null) {
			return;
		}
		CharSequence text = getText();
		int end = text.length();
		if (displayLines <= 0) {
			end = 0;
		} else if (layout.getLineCount() > displayLines) {
			end = layout.getLineEnd(displayLines - 1);
		}
		CharSequence rest = text.subSequence(end, text.length());
		if (!TextUtils.equals(rest, overflowView.getText())) {
			overflowView.setText(rest);
		}
	}
}
