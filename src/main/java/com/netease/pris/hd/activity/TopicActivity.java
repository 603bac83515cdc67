/*
 * An activity on BaseActivity whose static openTopic has an empty body, so calling it opens
 * nothing.
 */
package com.netease.pris.hd.activity;

import android.content.Context;

import com.netease.pris.atom.data.Subscribe;

public class TopicActivity extends BaseActivity {

    public static void openTopic(Context context, Subscribe subscribe) {
    }

}
