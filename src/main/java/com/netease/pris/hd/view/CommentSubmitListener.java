/*
 * Callback a WriteCommentView invokes with its entry once input passes validation.
 */
package com.netease.pris.hd.view;

import com.netease.pris.atom.AtomEntry;

public interface CommentSubmitListener {

    public void onCommentSubmit(AtomEntry entry, WriteCommentView view);
}
