/*
 * Contract for a text filter: matches tests a sequence, and filter returns its filtered form.
 */
package com.netease.pris.hd.view;

public interface TextFilter {

    boolean matches(CharSequence source);

    CharSequence filter(CharSequence source);

}
