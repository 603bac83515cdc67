/*
 * Declares one callback, onSelected, taking no arguments and returning nothing.
 */
package com.netease.pris.hd.gallery;

public interface SelectionListener {

    void onSelected();
}
