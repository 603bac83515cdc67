/*
 * Declares one callback, onScrollFinished, taking no arguments and returning nothing.
 */
package com.netease.pris.hd.gallery;

public interface ScrollListener {

    void onScrollFinished();

}
