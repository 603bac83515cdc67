/*
 * Callback interface told which Subscribe was selected and in which WriteCommentView2.
 */
package com.netease.pris.hd.view;

import com.netease.pris.atom.data.Subscribe;

public interface OnSubscribeSelectedListener {
    public abstract void onSubscribeSelected(Subscribe sub,
            WriteCommentView2 view);
}
