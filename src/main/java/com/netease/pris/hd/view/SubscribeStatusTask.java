/*
 * Background task that marks a search result as subscribed in an InfoCustomSelfSearchView's result
 * list. The first task parameter must be an AtomEntry. Every list element equal to it gets the
 * subscribed state, and the task returns null.
 */
package com.netease.pris.hd.view;

import android.os.AsyncTask;

import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.SubscribeState;

import java.util.LinkedList;

class SubscribeStatusTask extends AsyncTask {
    final InfoCustomSelfSearchView owner;

    SubscribeStatusTask(InfoCustomSelfSearchView owner) {
        this.owner = owner;
    }

    protected synchronized Object markSubscribed(AtomEntry... params) {
        AtomEntry entry = params[0];

        // The owner's searchResults must actually be a LinkedList, since the loop casts it to one;
        // several equal items are all updated.
        for (AtomEntry item : (LinkedList<AtomEntry>) owner.searchResults) {
            if (item.equals(entry)) {
                item.setSubscribeState(SubscribeState.ESubscribed);
            }
        }

        return null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return markSubscribed((AtomEntry) params[0]);
    }
}
