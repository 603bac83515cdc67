package com.netease.pris.hd.widget;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * Shows the text that did not fit in a {@link ComposeTextView}, in at most a given number of
 * lines, the last one ending with an ellipsis.
 */
public class ComposeOtherTextView extends TextView {

	public ComposeOtherTextView(Context context) {
		super(context);
		setEllipsize(TextUtils.TruncateAt.END);
	}

	public void setDisplayLines(int lines) {
		setMaxLines(Math.max(lines, 0));
	}
}
