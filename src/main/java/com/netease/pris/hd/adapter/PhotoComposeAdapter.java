/*
 * List adapter whose rows are free-position layouts built from Group objects. It holds one Vector
 * of groups for landscape and one for portrait, and the orientation given to setMode picks which
 * one count and views use. getView builds a new CustomAbsoluteLayout for every call. Each of the
 * group's items becomes a PhotoComposeView that shares the adapter's cursor and click listener.
 * Each view is placed at the size and coordinates of the matching ArrangeCell in the group's
 * layer.
 */
package com.netease.pris.hd.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.pris.hd.R;
import com.netease.pris.hd.compose.ArrangeCell;
import com.netease.pris.hd.compose.Group;
import com.netease.pris.hd.compose.ItemInfo;
import com.netease.pris.hd.view.CustomAbsoluteLayout;
import com.netease.pris.hd.view.ComposeClickListener;
import com.netease.pris.hd.view.PhotoComposeView;
import com.netease.pris.hd.view.PositionLayoutParams;

import java.util.Vector;

public class PhotoComposeAdapter extends BaseAdapter {

    Context        context;

    Cursor         cursor;

    /**
     * Starts at 0, which is not ORIENTATION_LANDSCAPE, so the portrait rows are used until setMode
     * says otherwise.
     */
    int            orientation;

    /**
     * Each element is a Group used as one landscape row.
     */
    Vector         landscapeRows;

    /**
     * Each element is a Group used as one portrait row.
     */
    Vector         portraitRows;

    ComposeClickListener listener;
    
    
    /**
     * A pixel value, applied as each row's x offset.
     */
    int gap;

    public PhotoComposeAdapter(Context context, Cursor cursor, ComposeClickListener listener) {
        this.context = context;
        this.cursor = cursor;
        this.listener = listener;
        // getDimension returns a float in pixels and the cast truncates it, e.g. 7.5 becomes 7.
        this.gap = (int) this.context.getResources().getDimension(R.dimen.content_compose_gap);
    }

    /**
     * Builds one row by placing each item at the cell with the same index in the group's layer.
     * layer.points must have at least as many entries as items.
     */
    private CustomAbsoluteLayout createRow(Group group, Context context) {
        CustomAbsoluteLayout layout = new CustomAbsoluteLayout(context);
        // Every row is shifted horizontally by the same gap.
        layout.setXOffset(gap);
        for (int i = 0; i < group.items.size(); i++) {
            ItemInfo item = (ItemInfo) group.items.get(i);
            ArrangeCell current = (ArrangeCell) group.layer.points.get(i);
            PhotoComposeView pcv = new PhotoComposeView(this.context, cursor, item, current, false);
            pcv.setClickListener(listener);
            // The cell supplies width, height, x and y, so the items overlap or tile exactly as
            // the layer defines.
            PositionLayoutParams plp = new PositionLayoutParams(current.width, current.height, current.x, current.y);
            layout.addView(pcv, plp);
        }
        return layout;
    }

    public Vector getLandscapeRows() {
        return landscapeRows;
    }

    /**
     * Only the value is stored; the new orientation takes effect the next time the list asks for
     * its count or views.
     */
    public void setMode(int orientation) {
        this.orientation = orientation;
    }

    public void setLandscapeRows(Vector landscapeRows) {
        this.landscapeRows = landscapeRows;
    }

    public Vector getPortraitRows() {
        return portraitRows;
    }

    public void setPortraitRows(Vector portraitRows) {
        this.portraitRows = portraitRows;
    }

    // landscape shows the landscape rows, any other orientation the portrait rows
    @Override
    public int getCount() {
        // The list for the current orientation must be set before the list asks for its count, since a
        // null Vector throws here.
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? landscapeRows.size() : portraitRows.size();
    }

    @Override
    public Object getItem(int position) {
        // No item objects or stable ids are exposed.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new row is built each time. The index is taken from the
        // same orientation's Vector that getCount measured.
        return  orientation == Configuration.ORIENTATION_LANDSCAPE ? createRow((Group) landscapeRows.get(position), context)
                : createRow((Group) portraitRows.get(position), context);
    }

}
