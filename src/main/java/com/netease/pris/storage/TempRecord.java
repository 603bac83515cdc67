/*
 * Holds a name, password and nickname; clear resets all three to null.
 */
package com.netease.pris.storage;

class TempRecord {
    String name;
    
    String password;
    
    String nickname;
    
    protected void clear() {
        this.name = null;
        this.password = null;
        this.nickname = null;
    }
}
