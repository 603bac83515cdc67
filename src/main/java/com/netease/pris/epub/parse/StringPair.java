/*
 * Holds two immutable string references, first and second, set once by the constructor.
 */
package com.netease.pris.epub.parse;

class StringPair {
    public final String first;

    public final String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
