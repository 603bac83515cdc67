/*
 * Applies face-detection results to the crop activity: it records whether there are several faces,
 * refreshes the controller, redraws the crop view, auto-selects a lone face and shows a help toast
 * when there are several.
 */
package com.netease.pris.hd.image.video;

import com.netease.activity.util.ToastUtil;

final class MultiFaceRunnable implements Runnable {

    final MultiFaceController owner;

    MultiFaceRunnable(final MultiFaceController controller) {
        owner = controller;
    }

    @Override
    public void run() {
        owner.activity.multiFace = owner.faceCount > 1;
        owner.refresh();
        owner.activity.cropImageView.invalidate();
        // Checked after refresh, so the count reflects the faces the refreshed view now holds.
        if (owner.activity.cropImageView.faces.size() == 1) {
            // Immediately select the only face
            owner.activity.selectedFace = owner.activity.cropImageView.faces.get(0);
            owner.activity.selectedFace.setSelected(true);
        }
        // Uses faceCount, not the view's face list, so the toast follows the detected count.
        if (owner.faceCount > 1) {
            ToastUtil.showToast(owner.activity, "multiface_crop_help");
        }
    }
}
