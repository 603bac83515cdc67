/*
 * Checks whether the package already at the activity's package path matches the md5 from the
 * activity's extras, and tells the activity's handler which way to go.
 */
package com.netease.pris.hd.activity;

import com.netease.logging.Logger;
import com.netease.pris.hd.R;

final class Md5CheckRunnable implements Runnable {

    final PRISActivityUpdate activity;

    Md5CheckRunnable(PRISActivityUpdate activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String md5 = activity.extras.getString("md5");
        // A match sends the already-exists string id, skipping the download; otherwise -1 is sent,
        // which UpdateHandler answers by calling resumeDownload.
        if (activity.verifyMd5(activity.packagePath, md5)) {
            if (PRISActivityUpdate.DEBUG)
                Logger.debug(PRISActivityUpdate.LOG_TAG, "new package already exists and has correct md5 value, no need to download again.");
            activity.handler.sendEmptyMessage(R.string.package_already_exist_install_directly);

        } else {
            activity.handler.sendEmptyMessage(-1);
        }
    }

}
