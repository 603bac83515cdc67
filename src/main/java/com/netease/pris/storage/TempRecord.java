package com.netease.pris.storage;

/**
 * clear resets all three fields to null.
 */
class TempRecord {
    String first;
    
    String second;
    
    String third;
    
    protected void clear() {
        this.first = null;
        this.second = null;
        this.third = null;
    }
}
