/*
 * Background thread that calls BookStore.deleteBookFiles once for each element of the given
 * collection, cast to String.
 */
package com.netease.pris.storage;

import java.util.Collection;

final class CollectionDeleteThread extends Thread {
    final Collection urls;
    
    CollectionDeleteThread(final Collection urls) {
        this.urls = urls;
    }
    
    @Override
    public void run() {
        for (Object obj : urls) {
            BookStore.deleteBookFiles((String) obj);
        }
    }
}
