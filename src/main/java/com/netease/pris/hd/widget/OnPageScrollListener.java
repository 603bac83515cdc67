/*
 * Callbacks for a page position with its fractional scroll offset, and for a selected page.
 */
package com.netease.pris.hd.widget;

public interface OnPageScrollListener {
    void onPageScrolled(int position, float offset);

    void onPageSelected(int position);
}
