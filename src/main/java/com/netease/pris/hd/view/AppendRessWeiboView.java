/*
 * Shows a list of entries and lets the user subscribe to one entry at a time, and starts account
 * binding for two feed types. setData builds the adapter and registers this view as its item
 * callback. A tapped item arrives through onWeiboItem in startAdding, which registers
 * requestListener with SubscribeManager and records the request id. endAdding reports the outcome
 * to the stored item, unregisters the listener and clears both flags. The empty view is hidden
 * when binding starts and shown again when binding finishes or is cancelled.
 */
package com.netease.pris.hd.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.netease.pris.PrisCallback;
import com.netease.pris.SubscribeManager;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.FeedType;
import com.netease.pris.hd.R;
import com.netease.pris.hd.adapter.WeiboItemCallback;
import com.netease.pris.hd.adapter.WeiboListAdapter;
import com.netease.pris.hd.util.WeiboItem;
import com.netease.pris.storage.WeiboAccountStore;

import java.util.LinkedList;

public class AppendRessWeiboView extends AccountBindBase implements
        WeiboItemCallback {

    private static final String TAG = "AppendRessWeiboView";

    private LayoutInflater inflater;

    WeiboListAdapter adapter;

    private LinearLayout layout;

    private ListView listView;

    Context context4;

    private AdapterView.OnItemClickListener itemClickListener = new SubscribeItemClickListener(
            this);

    private View emptyView;// 空界面

    private boolean adding = false;

    private WeiboItem weiboItem = null;

    /**
     * -1 means no subscribe request is in flight; startAdding sets the id and endAdding resets it.
     */
    int pendingRequestId = -1;

    PrisCallback requestListener = new SubscribeCallback(this);

    public AppendRessWeiboView(Context context, View emptyView) {
        super(context);
        this.context4 = context;
        this.emptyView = emptyView;
        inflater = (LayoutInflater) this.context4
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; setData returns the inner layout so the caller can attach it.
        View view = inflater.inflate(R.layout.append_feeds_self_weibo, null);
        initViews(view);
        layout = (LinearLayout) view
                .findViewById(R.id.append_self_weibo_layout);
        listView = (ListView) view.findViewById(R.id.append_self_weibo_listview);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Builds a new adapter over the given list on each call. Because this view is set as its
     * listener, taps come back through onWeiboItem.
     */
    public View setData(LinkedList list) {
        adapter = new WeiboListAdapter(context4, list);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.setListener(this);
        return layout;
    }

    @Override
    protected void onBindFinished() {
        super.onBindFinished();
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onWeiboItem(AtomEntry entry, WeiboItem item) {
        startAdding(entry, item);
    }

    /**
     * Shares the lock with startAdding, so the stored item, the listener registration and the
     * flags change together. It reports to the item that startAdding stored.
     */
    synchronized void endAdding(AtomEntry entry, boolean success) {

        Log.v("AppendRessWeiboView", "endAdding");

        weiboItem.updateSubscribe(entry, success);
        SubscribeManager.getInstance().removeListener(requestListener);
        pendingRequestId = -1;
        adding = false;
    }

    private synchronized void startAdding(AtomEntry entry, WeiboItem item) {

        Log.v("AppendRessWeiboView", "startAdding");

        // A null item is not stored and subscribes nothing. Results arrive on this (the main)
        // thread, so an item tapped while another subscribe is in flight is refused, not waited for.
        if (item != null) {
            if (adding) {
                item.updateSubscribe(entry, false);
                return;
            }
            weiboItem = item;
            // The listener is registered before the request is issued, so any callback for that
            // request finds it in place.
            SubscribeManager.getInstance().addListener(requestListener);
            adding = true;
            pendingRequestId = SubscribeManager.getInstance().subscribe(entry);
        }
    }

    /**
     * For each of the two handled FeedType values, logs when no stored account of type 1 or 3
     * exists, hides the empty view and starts binding for that type. Any other value only hides
     * the empty view. Always returns false.
     */
    public boolean checkAccountBinding(Context context, FeedType st) {
        if (st == FeedType.NetEaseMblog) {
            if (WeiboAccountStore.loadAccountByType(context, null, 1) == null) {
                // Concatenation logs the string resource id as a number, not its text.
                Log.v(TAG,"bind: "+R.string.wbsetting_netease);
            }
        } else if (st == FeedType.SinaMblog) {
            if (WeiboAccountStore.loadAccountByType(context, null, 3) == null) {
                Log.v(TAG,"bind: "+R.string.wbsetting_sina);
            }
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        if (st == FeedType.SinaMblog) {
            startBindType(3);
        } else if (st == FeedType.NetEaseMblog) {
            startBindType(1);
        }

        return false;
    }

    @Override
    protected void onBindCancelled() {
        super.onBindCancelled();
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
