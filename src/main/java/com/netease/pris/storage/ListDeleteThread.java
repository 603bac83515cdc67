package com.netease.pris.storage;

import java.util.LinkedList;

/**
 * Deletes the book files for each URL in list order on its own thread; every element must be a
 * String.
 */
final class ListDeleteThread extends Thread {
    final LinkedList urls;
    
    ListDeleteThread(final LinkedList urls) {
        this.urls = urls;
    }
    
    @Override
    public void run() {
        for (int addr = 0; addr < urls.size(); addr++ ) {
            BookStore.deleteBookFiles((String) urls.get(addr));
        }
    }
}
