/*
 * Fills the about screen's row of recommended apps from a notification-apps feed and clears the
 * activity's pending-task marker. The activity stores the id of its outstanding request in state.
 * A loaded result is drawn only when its task id matches that value. A failure for that id resets
 * state to -1, so stale results no longer match.
 */
package com.netease.pris.hd.activity;

import android.view.View;
import android.widget.LinearLayout;

import com.netease.pris.PrisCallback;
import com.netease.pris.atom.EntryWrapper;
import com.netease.pris.protocol.AtomResult;

import java.util.List;

final class AboutDataCallback extends PrisCallback
{
    final AboutActivity activity;

    AboutDataCallback(AboutActivity aboutActivity)
    {
        super();
        this.activity = aboutActivity;
    }

    @Override
    public void onNotificationLoaded(int taskId, AtomResult result)
    {
        // Only the pending task's result is drawn, and only when it carries a feed. The subscribed
        // check further down runs for every result that reaches it.
        if (activity.state == taskId && result.feed != null)
        {
            List<EntryWrapper> entries = result.feed.getNotificationApps();
            // A feed with no app list returns here, leaving the current row as it is and skipping
            // the state reset below.
            if (entries == null)
            {
                return;
            }
            // Existing items are removed first, so a repeated load replaces the row instead of
            // appending to it.
            activity.recommendLayout.removeAllViews();
            final int size = entries.size();
            for (int i = 0; i < size; i++)
            {
                EntryWrapper entry = entries.get(i);
                final View child = activity.createAppItemView(entry);
                child.setOnClickListener(activity);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(activity.aboutAppWidth, activity.aboutAppHeight);
                // Every item but the last gets a right margin, so the gaps fall only between
                // items. With three entries, items 0 and 1 get the margin and item 2 does not.
                if (i != size - 1)
                {
                    params.rightMargin = activity.aboutAppLeftMargin;
                }
                activity.recommendLayout.addView(child, params);
            }
        }
        // A subscribed result, or an error for the pending task, ends the pending task.
        if (result != null && result.isSubscribed())
        {
            activity.state = -1;
        }
    }

    @Override
    public void onNotificationFailed(int taskId, int errorCode, String content)
    {
        if (activity.state == taskId)
        {
            activity.state = -1;
        }
    }
}
