package com.netease.pris.hd.activity;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.netease.pris.hd.R;
import com.netease.pris.hd.view.MsgDisplayView;
import com.netease.pris.notify.MessageStore;

/**
 * Adapt between Msg and UI.
 */
class MsgCursorAdapter extends CursorAdapter {

    /**
     * Instantiates a new msg cursor adapter.
     * 
     * @param activity the activity
     * @param context the context
     * @param c the cursor
     */
    public MsgCursorAdapter(MsgCenterActivity activity, Context context,
            Cursor c) {
        super(context, c);
        this.activity = activity;
    }

    /**
     * Updates UI for one item.
     * 
     * @param view the view
     * @param context the context
     * @param cursor the cursor
     * @see android.widget.CursorAdapter#bindView(android.view.View,
     *      android.content.Context, android.database.Cursor)
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final MsgDisplayView displayView = (MsgDisplayView) view;
        // Only the push column is read for each row.
        displayView.loadItem(cursor.getString(MessageStore.pushColumn));
    }

    /**
     * Do not notify data set change through super.
     * 
     * @see android.widget.CursorAdapter#onContentChanged()
     */
    @Override
    protected void onContentChanged() {
    }

    /**
     * Gets the view.
     * 
     * @param position the position
     * @param convertView the convert view
     * @param parent the parent
     * @return the view
     * @see android.widget.BaseAdapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, final View convertView,
            final ViewGroup parent) {
        // Positions the activity's cursor, not the adapter's own, so both must hold the same rows.
        // An out-of-range position throws.
        if (!activity.cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position "
                    + position);
        }

        View v;
        // Only a MsgDisplayView is reused, because bindView casts to it. The msg_item root must
        // therefore be a MsgDisplayView.
        if (convertView == null || !(convertView instanceof MsgDisplayView)) {
            // A null parent means the layout_* attributes on the msg_item root are not applied.
            v = newView(activity, activity.cursor, null);
        } else {
            v = convertView;
        }
        bindView(v, activity, activity.cursor);
        return v;
    }

    /**
     * Create new view.
     * 
     * @param context the context
     * @param cursor the cursor
     * @param parent the parent
     * @return the view
     * @see android.widget.CursorAdapter#newView(android.content.Context,
     *      android.database.Cursor, android.view.ViewGroup)
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View view = activity.layoutInflater.inflate(R.layout.msg_item,
                parent, false);
        return view;
    }

    /** The activity. */
    final MsgCenterActivity activity;
}
