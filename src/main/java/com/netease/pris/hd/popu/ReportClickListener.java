/*
 * Routes taps on the report screen: cancel shows the exit dialog, and report submits the article
 * items, chosen reason and free text through SubscribeManager.
 */
package com.netease.pris.hd.popu;

import android.view.View;

import com.netease.pris.SubscribeManager;
import com.netease.pris.hd.R;

final class ReportClickListener implements View.OnClickListener {

    final ArticleReportActivity activity;

    ReportClickListener(ArticleReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                this.activity.createExitDialog().show();
                break;
            case R.id.report:
                // The returned request id goes into reportId, which ReportCallback compares to
                // match the later result to this submission.
                this.activity.reportId = SubscribeManager.getInstance().reportArticle(this.activity.getArticleItems(),
                        this.activity.getReportReason(),
                        this.activity.reportContent.getText().toString());
                break;
            default:
                break;
        }
    }
};
