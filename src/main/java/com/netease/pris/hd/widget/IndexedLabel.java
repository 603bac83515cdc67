/*
 * Pairs a label string with its index for a QuickActionMenu. toString returns only the text, so
 * anything that renders by toString shows the label.
 */
package com.netease.pris.hd.widget;

class IndexedLabel {
    String text;
    int index;
    final QuickActionMenu owner;

    public IndexedLabel(QuickActionMenu owner, int index, String text) {
        this.owner = owner;
        this.index = index;
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
