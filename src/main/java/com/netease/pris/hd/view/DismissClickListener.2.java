package com.netease.pris.hd.view;

import android.content.DialogInterface;

/**
 * Only closes the dialog; the view is not touched.
 */
final class DismissClickListener implements DialogInterface.OnClickListener {
    final TurnpageView view;

    DismissClickListener(TurnpageView view) {
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
