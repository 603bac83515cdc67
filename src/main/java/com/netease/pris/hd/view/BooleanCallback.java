/*
 * Callback that answers a single yes-or-no check when asked.
 */
package com.netease.pris.hd.view;

public interface BooleanCallback {
    boolean check();
}
