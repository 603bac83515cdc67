/*
 * Scroll listener that CustomPopupWindow registers on its anchor's view tree. On each scroll it
 * re-runs positionRelativeTo with the stored offsets and records the side. It then pushes the new
 * position with a forced update, passing -1 so the size stays unchanged.
 */
package com.netease.pris.hd.widget;

import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

final class PopupScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    final CustomPopupWindow popup;

    PopupScrollListener(CustomPopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void onScrollChanged() {
        View anchor = (View) popup.anchorRef.get();
        if (anchor != null && popup.popupView != null) {
            WindowManager.LayoutParams p = (WindowManager.LayoutParams) popup.popupView.getLayoutParams();
            popup.aboveAnchor = popup.positionRelativeTo(anchor, p, popup.anchorXOffset, popup.anchorYOffset);
            popup.updatePositionAndSize(p.x, p.y, -1, -1, true);
        }
    }
}
