/*
 * Handles the outcome of an article report sent from ArticleReportActivity, acting only when the
 * request id equals the activity's stored reportId. A result closes the report screen and toasts
 * either an already-reported or a success message. A failure only toasts, leaving the screen open.
 */
package com.netease.pris.hd.popu;

import com.netease.activity.util.ToastUtil;
import com.netease.pris.PrisCallback;
import com.netease.pris.hd.R;
import com.netease.pris.hd.activity.ActivityStack;
import com.netease.pris.protocol.AtomResult;

final class ReportCallback extends PrisCallback {

    final ArticleReportActivity activity;

    ReportCallback(final ArticleReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReportResult(int requestId, AtomResult result) {
        if (this.activity.reportId == requestId) {
            ActivityStack.getInstance().finishTop();
            // A non-null result that carries any error is shown as already reported. A null
            // result, or one with no errors, counts as success.
            if (result != null && result.errors.size() > 0) {
                ToastUtil.showToast(activity, this.activity.getString(R.string.report_already));
            } else {
                ToastUtil.showToast(activity, this.activity.getString(R.string.report_success));
            }
        }
    }

    @Override
    public void onReportFailed(int requestId, int type, String errorMsg) {
        if (this.activity.reportId == requestId) {
            ToastUtil.showToast(activity, this.activity.getString(R.string.report_fail));
        }
    }

}
