/*
 * Pushes the current item count of the host edit view's adapter into that view, and does nothing
 * while no adapter is set.
 */
package com.netease.pris.hd.view;

import android.widget.ListAdapter;

final class AdapterCountRunnable implements Runnable {
    final ListViewHost owner;

    AdapterCountRunnable(ListViewHost o) {
        owner = o;
    }

    @Override
    public void run() {
        ListAdapter adapter = owner.editView.adapter;
        if (adapter != null) {
            owner.editView.updateItemCount(adapter.getCount());
        }
    }
}
