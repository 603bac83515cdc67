/*
 * Background thread that walks the given linked list by index and calls BookStore.deleteBookFiles
 * on each element as a String.
 */
package com.netease.pris.storage;

import java.util.LinkedList;

final class ListDeleteThread extends Thread {
    final LinkedList urls;
    
    ListDeleteThread(final LinkedList urls) {
        this.urls = urls;
    }
    
    @Override
    public void run() {
        for (int i = 0; i < urls.size(); i++ ) {
            BookStore.deleteBookFiles((String) urls.get(i));
        }
    }
}
