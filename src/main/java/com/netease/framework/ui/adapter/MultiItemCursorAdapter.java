/*
 * Shows cursor rows as a grid inside a list: each list row is a horizontal LinearLayout of
 * `columns` BuckedEntryLayout cells, and cell i of row p shows cursor position p * columns + i.
 * getView creates or reuses a row, and bindRow moves the cursor and calls the subclass's bindItem
 * for each filled cell, hiding cells past the end. Each cell keeps an EntryViewHolder in its tag,
 * built from the class given to setViewClass or from the plain type. The adapter owns its cursor:
 * setCursor and close close the previous one. Scroll-idle state is pushed into the cells as their
 * selected flag.
 */
package com.netease.framework.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public abstract class MultiItemCursorAdapter extends BaseAdapter {
    final private String logTag = "MultiItemCursorAdapter";

    protected Context context = null;

    private LayoutInflater inflater = null;

    protected Cursor cursor = null;

    private final int itemLayoutRes;

    private final int cellLayoutRes;

    /**
     * Copied into each cell's selected flag on every bind; it starts false.
     */
    protected boolean idle = false;

    /**
     * Changing columns makes getView rebuild any recycled row whose child count no longer matches.
     */
    public int columns;

    private static final int MSG_REFRESH = 100;

    private Handler handler = new ShownViewHandler(this);

    private Constructor viewConstructor;

    public MultiItemCursorAdapter(Context context, int itemLayout,
            int cellLayout, int columns, Cursor cursor) {
        this.context = context;
        inflater = (LayoutInflater)this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemLayoutRes = itemLayout;
        cellLayoutRes = cellLayout;
        this.columns = columns;
        setCursor(cursor);
    }

    /**
     * The argument is a column index within the row; with 3 columns, only index 2 returns false.
     */
    private boolean isNotLastColumn(int position) {
        return position != (columns - 1);
    }

    /**
     * Any pending refresh message is replaced by one for this view, delivered after 50 ms, so a
     * burst of calls ends in a single message.
     */
    private void scheduleRefresh(ViewGroup view) {
        handler.removeMessages(MSG_REFRESH);
        Message msg = handler.obtainMessage(MSG_REFRESH, view);
        handler.sendMessageDelayed(msg, 50);
    }

    /**
     * The row layout must inflate to a LinearLayout and the cell layout to a BuckedEntryLayout;
     * otherwise a ClassCastException is thrown. Each cell gets width 0 and weight 1, so the cells
     * split the row equally: 3 cells in 300 px are 100 px each, before padding.
     */
    protected View createRow(int position, ViewGroup parent) {
        View rowView = inflater.inflate(itemLayoutRes, parent, false);
        if (!(rowView instanceof LinearLayout)) {
            throw new ClassCastException(
                    "this view should be LinearLayout with horizonal orientation");
        }
        LinearLayout row = (LinearLayout)rowView;
        for (int i = 0; i < columns; ++i) {
            ViewGroup cell = (ViewGroup)inflater.inflate(cellLayoutRes, row,
                    false);
            if (cell instanceof BuckedEntryLayout) {
                // Cells are invisible rather than gone, so empty cells in a short last row still
                // take their share of the width and the filled cells keep the column width.
                cell.setVisibility(View.INVISIBLE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)cell
                        .getLayoutParams();
                if (params != null) {
                    params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    params.width = 0;
                    params.weight = 1f;
                } else {
                    params = new LinearLayout.LayoutParams(0,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                }
                cell.setLayoutParams(params);
                row.addView(cell);
            } else {
                throw new ClassCastException(
                        "this view should be derived from BucedEntryLayout");
            }
        }

        return row;
    }

    /**
     * The holder is built once per cell and cached in the view tag, and later binds reuse it. With
     * a constructor from setViewClass, the holder's bind(view) runs before the fields are set. A
     * reflection failure is printed and leaves the tag unset, so null is returned.
     */
    protected EntryViewHolder getHolder(BuckedEntryLayout view) {
        if (view.getTag() == null) {
            EntryViewHolder holder = null;
            try {
                if (viewConstructor != null) {
                    holder = (EntryViewHolder)viewConstructor.newInstance();
                    holder.bind(view);
                } else {
                    holder = new EntryViewHolder();
                }
                holder.entryLayout = view;
                holder.payload = null;
                view.setTag(holder);

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return (EntryViewHolder)view.getTag();
    }

    /**
     * Example: with 7 items and 3 columns, row 2 covers indices 6, 7 and 8. Only index 6 exists,
     * so cells 1 and 2 are hidden but keep their earlier holder and content.
     */
    protected void bindRow(int position, LinearLayout container,
            boolean isLastRow) {
        for (int i = 0; i < columns; ++i) {

            BuckedEntryLayout view = (BuckedEntryLayout)container.getChildAt(i);
            view.setEntrySelected(idle);
            boolean last = false;
            if (isLastRow) {
                last = true;
            }

            int index = position * columns + i;
            if (cursor.moveToPosition(index)) {
                bindCell(cursor, position, i, view, last);
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }

        }

    }

    public void setCursor(Cursor cursor) {
        setCursor(cursor, true);
    }

    /**
     * With one column every edge is off. Otherwise each cell gets top and left, a right divider
     * except in the last column, and a bottom edge only in the last row.
     */
    protected void bindCell(Cursor cursor, int rowPos, int cellIndex,
            BuckedEntryLayout view, boolean isLastRow) {

        EntryViewHolder holder = getHolder(view);

        boolean notLastcolumn = isNotLastColumn(cellIndex);
        bindItem(cursor, rowPos, cellIndex, holder);
        BuckedEntryLayout cell = holder.entryLayout;
        if (columns == 1) {
            cell.setEdges(false, false, false, false);
        } else {
            cell.setEdges(true, true, notLastcolumn, isLastRow);
        }
    }

    protected abstract void bindItem(Cursor cursor, int rowPos, int columnPos,
            EntryViewHolder holder);

    /**
     * Passing the current cursor again does nothing, so it is never closed by this call. With
     * close false, closing the old cursor is left to the caller.
     */
    public void setCursor(Cursor cursor, boolean close) {

        if (cursor != this.cursor) {
            if (close) {
                if ((this.cursor != null) && (!this.cursor.isClosed())) {
                    this.cursor.close();
                }

            }
            this.cursor = cursor;
            notifyDataSetChanged();
        }

    }

    /**
     * Walks the view tree depth-first and sets the selected flag on every BuckedEntryLayout,
     * including nested ones.
     */
    protected void applyScrollState(ViewGroup container) {

        if (container instanceof BuckedEntryLayout) {
            BuckedEntryLayout entry = (BuckedEntryLayout)container;
            entry.setEntrySelected(idle);
        }

        View view = null;
        for (int i = 0, count = container.getChildCount(); i < count; ++i) {
            view = container.getChildAt(i);
            if (view instanceof ViewGroup) {
                applyScrollState((ViewGroup)view);
            }
        }
    }

    /**
     * Only leaving the idle state triggers a rebind. Entering idle just stores the flag, and bound
     * cells pick it up on their next bind.
     */
    public void onScrollStateChanged(Boolean idle, AbsListView view) {
        if (this.idle != idle) {
            this.idle = idle;
            if (!this.idle) {
                notifyDataSetChanged();
            }
        }

    }

    /**
     * The class must extend EntryViewHolder and have a public no-argument constructor. A lookup
     * failure is printed and leaves the previous constructor in place; while that is null,
     * getHolder builds plain EntryViewHolders.
     */
    protected void setViewClass(String clazName) {
        try {
            Class cls = Class.forName(clazName)
                    .asSubclass(EntryViewHolder.class);
            viewConstructor = cls.getConstructor();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    public Cursor getCursor() {
        return cursor;
    }

    /**
     * Context and inflater become null, so getView must not run after close. getCount returns 0
     * from then on, because the cursor is null.
     */
    public void close() {
        context = null;
        inflater = null;
        if (cursor != null && !cursor.isClosed())
            cursor.close();
        cursor = null;
    }

    @Override
    public int getCount() {
        if (cursor == null || cursor.isClosed())
            return 0;

        // Rounds up so a partial last row still counts: 7 items in 3 columns give 3 rows.
        return (int)Math.ceil((double)cursor.getCount() / (double)columns);
    }

    @Override
    public Object getItem(int index) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = null;
        // A recycled row is reused only if it has exactly `columns` children; otherwise a new row
        // is built.
        if (convertView == null
                || ((LinearLayout)convertView).getChildCount() != columns) {
            row = (LinearLayout)createRow(position, parent);
        } else
            row = (LinearLayout)convertView;

        // isLast marks the final row for its bottom edge. With one column it stays false, since
        // bindCell turns every edge off in that case anyway.
        boolean isLast = true;
        if (columns == 1)
            isLast = false;
        else
            isLast = (position != getCount() - 1) ? false : true;
        bindRow(position, row, isLast);

        return row;
    }
}
