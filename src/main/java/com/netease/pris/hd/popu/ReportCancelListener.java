/*
 * Dialog button handler that only cancels the dialog it is attached to, leaving the report screen
 * open.
 */
package com.netease.pris.hd.popu;

import android.content.DialogInterface;

final class ReportCancelListener implements DialogInterface.OnClickListener {

    final ArticleReportActivity activity;

    ReportCancelListener(final ArticleReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
