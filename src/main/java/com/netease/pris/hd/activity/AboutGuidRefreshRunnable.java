/*
 * Tells the adapter held by the given AboutGuidActivity that its data changed, so views bound to
 * it redraw from current data.
 */
package com.netease.pris.hd.activity;

final class AboutGuidRefreshRunnable implements Runnable {

    final AboutGuidActivity activity;

    AboutGuidRefreshRunnable(AboutGuidActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.adapter.notifyDataSetChanged();
    }

}
