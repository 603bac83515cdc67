/*
 * Dialog button handler that finishes whichever activity is on top of the activity stack, without
 * dismissing the dialog itself first.
 */
package com.netease.pris.hd.popu;

import android.content.DialogInterface;

import com.netease.pris.hd.activity.ActivityStack;

final class ReportDismissListener implements DialogInterface.OnClickListener {

    final ArticleReportActivity activity;

    ReportDismissListener(final ArticleReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityStack.getInstance().finishTop();
    }

}
