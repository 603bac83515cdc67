package com.netease.pris.hd.image.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.netease.pris.hd.R;

/**
 * Plays one video in the view's VideoView, with the standard controls; complete() runs when the
 * video ends or cannot be played.
 */
abstract class MovieTask implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    final VideoView player;

    MovieTask(View view, Context context, Uri uri) {
        player = (VideoView) view.findViewById(R.id.movie_surface);
        player.setMediaController(new MediaController(context));
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setVideoURI(uri);
        player.start();
    }

    public abstract void complete();

    public void onCompletion(MediaPlayer mp) {
        complete();
    }

    public boolean onError(MediaPlayer mp, int what, int extra) {
        complete();
        return true;
    }
}
