/*
 * Callback interface receiving one String through onStringReceived.
 */
package com.netease.pris.hd.widget;

public interface StringListener {
    void onStringReceived(String text);
}
