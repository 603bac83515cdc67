/*
 * Shows framework PopupWindows for a context, either at a point or beside an anchor point, and
 * keeps the last one shown so dismissPopup can close it. Both show methods make a touchable,
 * focusable popup with an empty BitmapDrawable background, which lets the framework dismiss it on
 * outside touches. The installed dismiss listener routes every dismissal back through
 * dismissPopup, which clears the stored reference.
 */
package com.netease.pris.hd.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.netease.pris.hd.R;

public class PopupWindowHelper {
    Context context;
    private PopupWindow popupWindow;

    public PopupWindowHelper(Context context) {
        this.context = context;
    }

    public void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    public void showPopupAtLocation(View popupView, View anchorView, int x, int y) {
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);

        Rect rect = new Rect();
        anchorView.getWindowVisibleDisplayFrame(rect);
        // Clamps y to the visible frame's bottom. For example, y 1300 with bottom 1200 becomes
        // 1200.
        if (y >= rect.bottom) {
            y -= (y - rect.bottom);
        }

        popupWindow.showAtLocation(anchorView, 0, x, y);
        popupWindow.setOnDismissListener(new HelperDismissListener(this));
    }

    public void showPopupBelowAnchor(View popupView, View anchorView, int defaultX, int anchorY, int width) {
        popupWindow = new PopupWindow(popupView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);

        int anchorX;
        // Horizontal shift, read from a dimension resource, that lines the popup up with defaultX.
        int arrowX = (int) context.getResources().getDimension(R.dimen.arrow_off);

        Rect rect = new Rect();
        anchorView.getWindowVisibleDisplayFrame(rect);
        // If the popup would cross the visible frame's right edge, it is placed to the left with
        // the left-pointing background. Example: right 1280, defaultX 1100, width 300, arrowX 20
        // gives 1400 > 1280, so anchorX is 1100 - 300 + 20 = 820. Otherwise, with defaultX 500,
        // anchorX is 480.
        if ((defaultX + width) > rect.right) {
            anchorX = defaultX - width + arrowX;
            popupView.setBackgroundResource(R.drawable.pop_down_left);
        } else {
            anchorX = defaultX - arrowX;
            popupView.setBackgroundResource(R.drawable.pop_down_right);
        }

        // Gravity 0 (NO_GRAVITY) makes anchorX and anchorY plain window coordinates from the
        // top-left.
        popupWindow.showAtLocation(anchorView, 0, anchorX, anchorY);
        popupWindow.setOnDismissListener(new HelperDismissRelay(this));
    }
}
