/*
 * Mutable item state with a label, an enabled flag that defaults to true and an index that
 * defaults to -1.
 */
package com.netease.pris.hd.view;

public class ItemState {
    public String label = null;

    public boolean enabled = true;

    public int index = -1;

    /**
     * Copies only the index; label and enabled keep their current values.
     */
    public void copyFrom(ItemState state) {
        this.index = state.index;
    }
}
