/*
 * Keeps the cartoon thumbnail strip in step with the page view. A selection moves the strip to
 * that page's thumbnail. A release also rebuilds the page table first and sets the screen
 * orientation from the page view's mode. Both refresh the bookmark icon and the page counter, and
 * both ignore a null page id.
 */
package com.netease.pris.hd.book.activity;

import android.content.pm.ActivityInfo;

import com.netease.pris.hd.book.view.CartoonHdPageView;
import com.netease.pris.hd.book.view.PageChangeListener;

final class CartoonPreviewSelectionListener implements
        PageChangeListener {

    CartoonPreviewSelectionListener(ReadCartoonActivity selectedId) {
        this.activity = selectedId;
    }

    /**
     * 页选中事件
     * 
     * @param id 选中页的ID
     */
    @Override
    public void onPageSelected(String id) {
        if (id != null) {
            // indexOfPage already halves the index in dual-page mode, so this is a gallery
            // position; it is -1 when the page is not in the table.
            int position = this.activity.galleryAdapter.indexOfPage(id);

            // 页面跳转
            this.activity.gallery.setSelection(position);
            this.activity.gallery.refresh(true);

            this.activity.updateMarkIcon(this.activity.pageView.hasBookmark());

            // 更新页面计数
            this.activity.pageCountView.setText((this.activity.gallery
                    .getSelectedPosition() + 1) + "/" + this.activity.gallery.getTotalCount());
        }
    }

    /**
     * 翻页事件
     * 
     * @param name 翻到的页的名字
     */
    @Override
    public void onPageReleased(String name) {
        int localPosition;

        if (name != null) {
            // 页号改变了
            this.activity.galleryAdapter.notifyDataSetChanged();

            // 页面滚动
            localPosition = this.activity.galleryAdapter.indexOfPage(name);

            // localPosition comes from the table rebuilt just above, so pages that became local or
            // were paid for since the last build are counted.
            this.activity.gallery.setSelection(localPosition);
            this.activity.gallery.refresh(true);

            // 更新页面计数
            this.activity.pageCountView.setText((this.activity.gallery
                    .getSelectedPosition() + 1) + "/" + this.activity.gallery.getTotalCount());

            // 改变横竖屏显示
            this.activity.orientation = this.activity.pageView.getOrientation();
            // MODE_SINGLE forces portrait and MODE_DOUBLE forces landscape; any other mode leaves
            // the orientation as it is.
            if (this.activity.orientation == CartoonHdPageView.MODE_SINGLE) {
                this.activity.setOrientationMode(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                if (this.activity.orientation == CartoonHdPageView.MODE_DOUBLE) {
                    this.activity.setOrientationMode(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }

            this.activity.updateMarkIcon(this.activity.pageView.hasBookmark());
        }
    }

    final ReadCartoonActivity activity;
}
