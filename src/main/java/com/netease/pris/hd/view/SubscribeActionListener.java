/*
 * Callbacks for the actions that can be taken on a subscription in a SubscribeAboutView1, each
 * receiving the subscription and the view it came from. Item selection receives an AtomEntry
 * instead.
 */
package com.netease.pris.hd.view;

import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.data.Subscribe;

public interface SubscribeActionListener
{
    public void onItemSelected(AtomEntry entry, SubscribeAboutView1 view);

    public void onSubscribe(Subscribe subscribe, SubscribeAboutView1 view);

    /**
     * Like onSubscribe, but it also passes the WriteCommentView2 used as a dialog during the
     * subscribe step.
     */
    public void onSubscribeWithDialog(Subscribe subscribe, SubscribeAboutView1 view,
            WriteCommentView2 dialogView);

    public void onUnsubscribe(Subscribe subscribe, SubscribeAboutView1 view);

    public void onShare(Subscribe subscribe, SubscribeAboutView1 view);

    public void onEdit(Subscribe subscribe, SubscribeAboutView1 view);

    public void onDelete(Subscribe subscribe, SubscribeAboutView1 view);

    public void onRefresh(Subscribe subscribe, SubscribeAboutView1 view);

    public void onDetails(Subscribe subscribe, SubscribeAboutView1 view);
}
