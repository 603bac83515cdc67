/*
 * Routes a click by the main activity's current tab. On the book tab it shows alert 4; otherwise
 * it calls onAddClicked with a null argument.
 */
package com.netease.pris.hd.activity;

import android.view.View;

final class ActionClickListener implements android.view.View.OnClickListener {
	final MainActivity activity;

	@Override
	public void onClick(View view) {
		if (activity.isBookTab()) {
			activity.showAlert(4);
			return;
		} else {
			activity.onAddClicked(null);
			return;
		}
	}

	ActionClickListener(MainActivity mainactivity) {
        super();
		activity = mainactivity;
	}
}
