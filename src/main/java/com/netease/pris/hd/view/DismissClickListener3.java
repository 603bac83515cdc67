/*
 * Dialog button listener for a WriteCommentView whose click just dismisses the dialog it came
 * from.
 */
package com.netease.pris.hd.view;

import android.content.DialogInterface;

final class DismissClickListener3 implements DialogInterface.OnClickListener {
	
	final WriteCommentView host;

	DismissClickListener3(WriteCommentView host) {
		this.host = host;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
