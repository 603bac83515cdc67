/*
 * Message handler for PRISActivityUpdate that turns integer codes and string resource ids into
 * calls on the activity. Small codes drive the download lifecycle: 5 and 1 prepare the progress
 * display, 2 updates it, 3 clears the notification, 4 resets, -1 resumes and 0 installs. String
 * ids pick alerts, toasts or dialog text, and the id itself is passed on as the text to show.
 */
package com.netease.pris.hd.activity;

import android.os.Handler;
import android.os.Message;

import com.netease.activity.util.ToastUtil;
import com.netease.pris.hd.R;
import com.netease.update.ProgressInfo;

final class UpdateHandler extends Handler {

    final PRISActivityUpdate activity;
    /**
     * Holds the last install message this handler sent to itself.
     */
    private Message          pendingMessage = null;

    UpdateHandler(PRISActivityUpdate activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                activity.showProcessView();
                break;

            case -1:
                activity.resumeDownload();
                break;

            case 4:
                activity.resetDownloadState();
                break;

            case R.string.network_time_out:
            case R.string.download_fail_retry_later:
            case R.string.net_not_available_download_fail:
                activity.showAlertView(msg.what);
                break;

            case R.string.new_package_download_md5_error:
                // the package on the card is bad, so the next try starts afresh
                activity.deleteDownloadedPackage();
                activity.showAlertView(msg.what);
                break;

            case R.string.sd_card_save_failed_install_cancel:
                // A positive arg1 means a nonzero start offset, so a partly saved package exists
                // to delete; with no break, this case falls through to show the alert.
                if (msg.arg1 > 0) {
                    activity.deleteDownloadedPackage();
                }

            case R.string.sd_card_save_failed_as_stream_exceed:
                activity.showAlertView(msg.what);
                break;

            case R.string.sd_card_save_ok_start_install:
            case R.string.package_already_exist_install_directly:
                ToastUtil.showToast(activity, msg.what);
                // continue with the install step
                pendingMessage = obtainMessage(0);
                // Sending 0 to itself runs installPackage on a later pass through the queue, after
                // this message returns.
                sendMessage(pendingMessage);
                break;

            case R.string.new_package_downloading:
                activity.setDialogMessage(msg.what);
                break;

            case 0:
                activity.installPackage();
                break;

            case 2:
                // arg1: bytes downloaded, arg2: total bytes
                if (PRISActivityUpdate.NOTIFY_PROGRESS) {
                    // Without a progress record, created by code 5, the notification update is
                    // skipped.
                    if (activity.progressInfo != null) {
                        activity.progressInfo.setProgress(msg.arg1);
                        activity.progressInfo.setTotal(msg.arg2);
                        activity.showProgressNotification(activity.progressInfo);
                    }
                } else {
                    activity.updateProgressView(msg.arg1);
                }
                break;

            case 5:
                if (null != activity.progressInfo) {
                    // The record is always replaced by one starting at the current time with zero
                    // progress and zero total.
                    activity.progressInfo = null;
                }
                activity.progressInfo = new ProgressInfo(System.currentTimeMillis(), activity.pkgName, 0, 0);
                break;

            case 3:
                if (PRISActivityUpdate.NOTIFY_PROGRESS) {
                    // Cancels the notification whose id is the record's start time cast to int.
                    activity.notificationManager.cancel((int)activity.progressInfo.getStartTime());
                }
                break;

            default:
                break;
        }
    }

}
