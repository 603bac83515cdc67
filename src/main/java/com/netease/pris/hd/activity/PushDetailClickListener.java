/*
 * Click handler for the push-message screen; a tap on the view with id btn_detail opens the
 * activity's message href through an ACTION_VIEW intent, and other views are ignored.
 */
package com.netease.pris.hd.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.netease.pris.hd.R;

final class PushDetailClickListener implements View.OnClickListener {

	final SystemPushMessageActivity activity;
	
	PushDetailClickListener(SystemPushMessageActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btn_detail:
			// An exception from parsing the href or starting the viewer, such as no app to handle
			// it, is caught and printed.
			try {
				Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.message.getHref()));
				activity.startActivity(it);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}

	}

}
