/*
 * Callback pair notified when something is shown and when it is hidden.
 */
package com.netease.pris.hd.view;

public interface VisibilityListener {
    public void onShow();
    
    public void onHide();
}
