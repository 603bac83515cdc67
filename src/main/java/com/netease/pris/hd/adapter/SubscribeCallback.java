/*
 * Declares one method that hands a Subscribe item to a listener.
 */
package com.netease.pris.hd.adapter;

import com.netease.pris.atom.data.Subscribe;

public interface SubscribeCallback {
    public void onSubscribe(Subscribe item);
}
