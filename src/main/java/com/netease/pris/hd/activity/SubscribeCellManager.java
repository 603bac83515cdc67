/*
 * Keeps an in-memory list of ItemState cells that mirrors the rows of a subscription cursor, and
 * reorders them by writing new sequence numbers to storage. refresh rebuilds the list from the
 * cursor; after that, addItem, removeItem and swapItems adjust cells in place so each cell's index
 * stays equal to its list position. Count changes are pushed to the grid and list adapters when
 * they are set. useCloud is passed to the cursor readers and selects the book or subscribe
 * sequence store.
 */
package com.netease.pris.hd.activity;

import android.content.Context;
import android.database.Cursor;

import com.netease.pris.transaction.RequestManager;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.hd.adapter.SubscribeCursorAdapter;
import com.netease.pris.hd.adapter.SubscribeMatrixCursorAdapter;
import com.netease.pris.hd.view.ItemState;
import com.netease.pris.storage.SubscribeDao;

import java.util.HashMap;
import java.util.Vector;

public class SubscribeCellManager {

    private static final String TAG = "CellManager";

    Context context;

    Cursor cursor;

    SubscribeMatrixCursorAdapter adapter;

    SubscribeCursorAdapter listAdapter;

    /**
     * Cells in display order. After refresh, a cell's index is both its position here and the
     * cursor row it was read from.
     */
    Vector items;

    boolean useCloud;

    public SubscribeCellManager(Context context, Cursor cursor, boolean useCloud) {
        this.context = context;
        this.cursor = cursor;
        this.useCloud = useCloud;
        items = new Vector();
    }

    /**
     * Linear search matching the book's uid against cell labels, returning -1 when nothing
     * matches; unlabeled cells never match.
     */
    public int indexOf(Subscribe book)
    {
        for (int i = 0; i < items.size(); i++) {
            ItemState state = (ItemState) items.get(i);
            if (state.label != null
                    && (book.getUid()).equals(state.label))
                return i;
        }
        return -1;
    }

    public ItemState getItem(int position) {
        return (ItemState) items.get(position);
    }

    public void refresh() {
        items.removeAllElements();

        if (cursor != null) {
            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                ItemState state = new ItemState();
                state.index = i;
                items.add(state);
                // The final row gets no label. With a 3-row cursor, cells 0 and 1 hold uids and
                // cell 2 stays null, so indexOf and markSelected skip it.
                if (i != count - 1)
                {
                    state.label = Subscribe.readUid(cursor, useCloud);
                }
            }
        }
        // Adapters recount after each rebuild so their page and row totals follow the new size.
        if (adapter != null)
            adapter.updatePageCount();
        if (listAdapter != null)
            listAdapter.updateCount();
    }

    public void moveItem(int fromIndex, int toIndex) {

        // Moving onto the last cell is ignored: with 5 cells, a target of 4 does nothing.
        if (toIndex != this.getCount() - 1)
            swapItems((ItemState) items.get(fromIndex), (ItemState) items.get(toIndex));

    }

    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public void setListAdapter(SubscribeCursorAdapter adapter) {
        this.listAdapter = adapter;
    }

    public void setAdapter(SubscribeMatrixCursorAdapter adapter) {
        this.adapter = adapter;
    }

    public void addItem(ItemState item) {
        // New cells go just before the last one. With 4 cells, the item is inserted at 3 and the
        // former last cell moves to index 4.
        int index = items.size() - 1;
        item.index = index;
        items.add(index, item);

        index = items.size() - 1;
        ((ItemState) items.lastElement()).index = index;
        if (adapter != null)
            adapter.updatePageCount();
        if (listAdapter != null)
            listAdapter.updateCount();
    }


    /**
     * Moves leftItem to rightItem's position and shifts the cells in between by one. Sequences are
     * read from the cursor row at each cell's current index, so indexes must still match cursor
     * rows, as refresh sets them.
     */
    public void swapItems(ItemState leftItem, ItemState rightItem) {
        HashMap seqMap = new HashMap();
        int index1 = leftItem.index;
        int index2 = rightItem.index;

        // Shift the items in between by one and hand each the sequence of its neighbour
        if (index1 < index2) {
            // Example moving index 1 to 3 with row sequences 10, 20, 30: cell 2 gets 10 and cell 3
            // gets 20, both shifted down, while the moved cell gets 30 at index 3.
            cursor.moveToPosition(leftItem.index);
            int preSeq = Subscribe.readSeq(cursor, useCloud);
            for (int i = index1 + 1; i <= index2; i++) {
                ItemState state = (ItemState) items.get(i);

                cursor.moveToPosition(state.index);
                state.index = i - 1;

                int curSeq = Subscribe.readSeq(cursor, useCloud);
                seqMap.put(state.label, new Integer(preSeq));
                preSeq = curSeq;
                items.set(i - 1, state);
            }
            leftItem.index = index2;
            seqMap.put(leftItem.label, new Integer(preSeq));
            items.set(index2, leftItem);
        }

        // Moving up mirrors this, walking from index1-1 down to index2. When both indexes are
        // equal, neither branch runs, yet an empty map is still saved and synced.
        if (index1 > index2) {
            cursor.moveToPosition(leftItem.index);
            int preSeq = Subscribe.readSeq(cursor, useCloud);
            for (int i = index1 - 1; i >= index2; i--) {
                ItemState state = (ItemState) items.get(i);

                cursor.moveToPosition(state.index);
                state.index = i + 1;
                int curSeq = Subscribe.readSeq(cursor, useCloud);
                seqMap.put(state.label, new Integer(preSeq));
                preSeq = curSeq;
                items.set(i + 1, state);
            }
            leftItem.index = index2;
            seqMap.put(leftItem.label, new Integer(preSeq));
            items.set(index2, leftItem);

        }

        // The new sequences are stored for the current user account or the default one.
        if (useCloud)
            SubscribeDao.updateBookSeqs(context, seqMap, RequestManager
                    .getInstance().getUserAccountOrDefault());
        else
            SubscribeDao.updateSubscribeSeqs(context, seqMap, RequestManager
                    .getInstance().getUserAccountOrDefault());

        // Requery so the cursor shows the saved sequences, then send an order sync request and let
        // the list adapter redraw.
        cursor.requery();

        RequestManager.getInstance().sendOrderSyncRequest(null);

        if (listAdapter != null)
            listAdapter.notifyDataSetChanged();

    }

    /**
     * Enables only the first cell whose label equals the given one; a null or unknown label
     * changes nothing.
     */
    public void markSelected(String label)
    {
        for (int i = 0; i < items.size(); i++) {
            ItemState state = (ItemState) items.get(i);
            if (state.label != null
                    && state.label.equals(label))
            {
                state.enabled = true;
                break;
            }
        }
    }

    public int getCount() {
        return items.size();
    }

    public void removeItem(ItemState item) {
        // The cell is found by its index field, not by identity. Later cells shift down one slot
        // and are renumbered, then the duplicated tail is dropped; removing index 1 of 4 moves
        // cells 2 and 3 to 1 and 2.
        for (int i = item.index; i < items.size() - 1; i++)
        {
            ItemState img = (ItemState) items.get(i + 1);
            img.index = i;
            items.set(i, img);
        }
        items.remove(items.size() - 1);
        if (adapter != null)
            adapter.updatePageCount();
        if (listAdapter != null)
            listAdapter.updateCount();
    }

    /**
     * Undoes markSelected on every cell.
     */
    public void clearSelection() {
        for (int i = 0; i < items.size(); i++) {
            ((ItemState) items.get(i)).enabled = false;
        }
    }

}
