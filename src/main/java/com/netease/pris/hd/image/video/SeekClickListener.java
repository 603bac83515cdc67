/*
 * Dialog click listener that resumes a movie from a stored position.
 */
package com.netease.pris.hd.image.video;

import android.content.DialogInterface;

final class SeekClickListener implements DialogInterface.OnClickListener {
    final MovieTask owner;
    final Integer position;
    
    SeekClickListener(final MovieTask owner, Integer position) {
        this.owner = owner;
        this.position = position;
    }

    /**
     * Works the same for any button it is attached to, because clickId is ignored. The seek
     * happens before start, so playback begins at the saved position.
     */
    @Override
    public void onClick(final DialogInterface dialog, final int clickId) {
        // Resume playback from the saved position.
        owner.player.seekTo(position);
        owner.player.start();
    }
}
