package com.netease.note.core;

/**
 * The result a publish or share transaction delivers once the post is done; type is the account
 * type it went to.
 */
public class SyncItem {
    private int type;

    public SyncItem(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
