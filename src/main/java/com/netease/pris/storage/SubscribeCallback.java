/*
 * Atom listener that marks each received entry subscribed, stamps it with the category, timestamp,
 * pending flag and rank given at construction, and appends it to a list owned by the caller.
 */
package com.netease.pris.storage;

import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.AtomError;
import com.netease.pris.atom.SubscribeState;
import com.netease.pris.protocol.AtomListener;
import com.netease.pris.protocol.AtomResult;

import java.util.LinkedList;

final class SubscribeCallback implements AtomListener {
    final int category;
    
    final long timestamp;
    
    final boolean subscribed;
    
    final int rank;
    
    /**
     * Owned by the caller; onEntry appends every entry here in arrival order.
     */
    final LinkedList results;
    
    SubscribeCallback(final int category, final long timestamp, final boolean subscribed, final int rank,
            final LinkedList results) {
        this.category = category;
        this.timestamp = timestamp;
        this.subscribed = subscribed;
        this.rank = rank;
        this.results = results;
    }
    
    @Override
    public void onEntry(final AtomEntry entry) {
        entry.setSubscribeState(SubscribeState.ESubscribed);
        entry.setSortIndex(category);
        entry.setRefreshTime(timestamp);
        entry.setLoaded(false);
        // The constructor's subscribed value becomes the pending flag, and rank becomes the off
        // level.
        entry.setPending(subscribed);
        entry.setOffLevel(rank);
        
        results.add(entry);
    }

    @Override
    public void onError(AtomError error) {
    }

    @Override
    public void setTaskManager(AtomResult manager) {
    }

    @Override
    public void onResultUpdated(AtomResult result) {
    }
}
