/*
 * MovieTask for a movie shown in an activity. When playback completes, it finishes that activity
 * only if the view asked to finish on completion.
 */
package com.netease.pris.hd.image.video;

import android.content.Context;
import android.net.Uri;
import android.view.View;

final class MovieActivityTask extends MovieTask {
    final ActivityMovieView movieView;

    MovieActivityTask(final ActivityMovieView movieView, View view, Context context, Uri uri) {
        super(view, context, uri);
        this.movieView = movieView;
    }

    @Override
    public void complete() {
        // When finishOnCompletion is false, complete does nothing and the activity stays open.
        if (movieView.finishOnCompletion) {
            movieView.finish();
        }
    }

}
