/*
 * Runnable that, when run, refreshes the DeskLayer with the state the owner holds at run time, not
 * at construction.
 */
package com.netease.pris.hd.view;

final class DeskLayerRefresher implements Runnable {
    final DeskLayer owner;

    DeskLayerRefresher(DeskLayer owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.refresh(owner.state);
    }
}
