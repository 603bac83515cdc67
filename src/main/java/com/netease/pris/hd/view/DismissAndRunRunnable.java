/*
 * Dismisses the holder's dialog first, then asks the holder's owner to open the retweet for the
 * stored key.
 */
package com.netease.pris.hd.view;

final class DismissAndRunRunnable implements Runnable {
    DismissAndRunRunnable(WatermarkThread holder, String key) {
        this.holder = holder;
        this.key = key;
    }

    WatermarkThread holder;
    String key;

    @Override
    public void run() {
        holder.dialog.dismiss();
        holder.owner.openRetweet(key);
    }
}
