/*
 * Plays a video full screen from a URL. launch puts the URL in the intent's data, onCreate hands
 * that Uri and the movie_root view to a MovieActivityTask, which starts playback, and onPause
 * pauses the task's player.
 */
package com.netease.pris.hd.image.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.netease.pris.hd.R;

/**
 * Full-screen player for a video an article links to; it closes when the video ends.
 */
public class ActivityMovieView extends Activity {

    boolean finishOnCompletion = true;

    MovieTask task;

    public static void launch(Context context, String url) {
        Intent intent = new Intent(context, ActivityMovieView.class);
        intent.setData(Uri.parse(url));
        // A context that is not an activity has no task of its own, so the new-task flag is needed
        // to start one from it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movie_view);
        View root = findViewById(R.id.movie_root);
        task = new MovieActivityTask(this, root, this, getIntent().getData());
    }

    @Override
    protected void onPause() {
        task.player.pause();
        super.onPause();
    }
}
