/*
 * Adds every entry passed to onEntry to the caller's list, setting its excluded flag from persist;
 * the other listener callbacks do nothing.
 */
package com.netease.pris.storage;

import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.AtomError;
import com.netease.pris.protocol.AtomListener;
import com.netease.pris.protocol.AtomResult;

import java.util.LinkedList;

final class ResultCollector implements AtomListener {
    final LinkedList collected;
    final boolean persist;

    ResultCollector(boolean persist, LinkedList results) {
        this.persist = persist;
        this.collected = results;
    }

    @Override
    public void onResultUpdated(AtomResult an) {
    }

    @Override
    public void setTaskManager(AtomResult an) {

    }

    @Override
    public void onError(AtomError an) {
    }

    @Override
    public void onEntry(AtomEntry entry) {
        entry.setExcluded(this.persist);
        // The list given to the constructor is changed in place and is not copied.
        this.collected.add(entry);
    }
}
