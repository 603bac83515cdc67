/*
 * Drives the book navigation seek bar, whose progress is read as thousandths of the book. Starting
 * a drag opens a small popup above the bar showing the current percentage, dragging updates that
 * text and slides the popup along, and releasing jumps the page view to the chosen fraction,
 * refreshes the activity's navigation display and closes the popup. onStartTrackingTouch must run
 * first, because it creates tipText and the popup window that the other two callbacks use.
 */
package com.netease.pris.hd.book.activity;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.netease.pris.hd.R;

final class NavigationSeekListener implements SeekBar.OnSeekBarChangeListener {

    final ReadBookActivity activity;

    private int[] location;

    private TextView tipText;
    
    NavigationSeekListener(ReadBookActivity activity) {
        this.activity = activity;
        location = new int[2];
    }

    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        if (fromUser) {
            // For example, progress 375 gives 100 * 375 / 1000 = 37.5, shown as 37.50%, and the
            // popup x is the stored left edge plus 375/1000 of the bar width. The -1 arguments
            // keep the popup's current size.
            String text = String.format("%.2f%%", 100 * progress / 1000f);
            tipText.setText(text);
            activity.popupWindow.update(location[0]
                    + (int) (seekBar.getWidth() * progress / 1000f),
                    location[1], -1, -1);
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        float ratio = activity.pageView.getBookProgress();
        String text = String.format("%.2f%%", 100 * ratio);
        LinearLayout layout = (LinearLayout) activity.getLayoutInflater()
                .inflate(R.layout.book_navigation_tip, null);
        tipText = (TextView) layout
                .findViewById(R.id.navigation_tip);
        tipText.setText(text);
        int width = activity.getResources().getDimensionPixelSize(
                R.dimen.book_navigation_tip_width);
        int height = activity.getResources().getDimensionPixelSize(
                R.dimen.book_navigation_tip_height);
        activity.popupWindow = new PopupWindow(layout, width, height);
        activity.popupWindow.setBackgroundDrawable(new BitmapDrawable());
        activity.popupWindow.setFocusable(true);
        seekBar.getLocationInWindow(location);
        // Shifting left by half the popup width centers the tip over the thumb, and shifting up by
        // the bar height plus 10 dp lifts it above the bar, so later x positions only add the
        // progress fraction.
        location[0] -= width / 2;
        location[1] -= seekBar.getHeight()
                + com.netease.pris.hd.util.CommonUtil.dipToPx(activity, 10.0F);
        activity.popupWindow.showAtLocation(seekBar, Gravity.LEFT
                | Gravity.TOP, location[0] + (int) (ratio * seekBar.getWidth()),
                location[1]);
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        activity.pageView
                .goToPercentage(seekBar.getProgress() / 1000f, true);
        activity.updateNavigationLocation(
                activity.pageView.getBookProgress());
        activity.popupWindow.dismiss();
    }

}
