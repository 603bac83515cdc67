/*
 * Listener that receives a single changed integer value.
 */
package com.netease.pris.hd.view;

public interface IntValueListener {
    void onValueChanged(int value);
}
