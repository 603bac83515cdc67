/*
 * Lists categories, each item made of a label and a MultiItemView grid fed by a
 * CategoryRowAdapter. The first bind of a position creates the row adapter with no cursor,
 * requests the category by its URL from SubscribeManager, and records the request id in
 * pendingRequests, viewsByRequest and positionsByRequest. refreshAt runs a CursorRefreshTask for
 * one request, and refreshCursors requeries the rows whose URL key appears in a result. release
 * unregisters the listener, closes the row adapters and drops all the maps, so it must be the last
 * call.
 */
package com.netease.pris.mall.view.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.framework.ThemeHelper;
import com.netease.framework.ui.adapter.ListItemAdapter;
import com.netease.framework.ui.widget.MultiItemView;
import com.netease.pris.PrisCallback;
import com.netease.pris.SubscribeManager;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.protocol.AtomResult;
import com.netease.pris.storage.SubscribeCache;
import com.netease.pris.util.ResourceUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * Adapter listing categories, each with a row of books.
 */
public class MallRecommendAdapter extends ListItemAdapter {

    public static final boolean DEBUG = false;

    public static final String TAG = MallRecommendAdapter.class.getSimpleName();

    /**
     * Row limit handed to each CategoryRowAdapter.
     */
    private int maxRows = 4;

    /**
     * Set only in the constructor, so a later rotation does not change it.
     */
    private int columnCount = 1;

    View.OnClickListener itemClickListener;

    /**
     * Id of the most recent category request; -1 before any.
     */
    int pendingRequestId = -1;

    /**
     * Maps a list position to its CategoryRow; a row is made once per position and reused on later
     * binds.
     */
    SparseArray rowAdapters = null;

    /**
     * Maps a request id to the item view whose progress label recycleRow hides.
     */
    SparseArray viewsByRequest = null;

    /**
     * Maps a request id to the list position that asked for it.
     */
    SparseArray positionsByRequest = null;

    LinkedList pendingRequests;

    PrisCallback statusListener = new SuggestionResultListener(this);

    private AsyncTask refreshTask = null;

    private LayoutInflater inflater = null;

    public MallRecommendAdapter(Context context, List list) {
        super(context, list);
        // init varable
        rowAdapters = new SparseArray();
        rowAdapters.clear();
        viewsByRequest = new SparseArray();
        viewsByRequest.clear();
        positionsByRequest = new SparseArray();
        positionsByRequest.clear();
        pendingRequests = new LinkedList();
        // The adapter stays registered with the singleton until release runs.
        SubscribeManager.getInstance().addListener(statusListener);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        columnCount = computeColumns();

    }

    /**
     * refresh the cursor by position
     * 
     * @param position
     */
    private synchronized void refreshAt(int position) {
        // Each call starts a new task; the field keeps only the newest one.
        refreshTask = new CursorRefreshTask(this, position);
        refreshTask.execute(new Void[0]);
    }

    /**
     * Hides the progress label of the row waiting for the request and forgets the row.
     *
     * @param views
     * @param requestId
     */
    private void recycleRow(SparseArray views, int requestId) {
        if (views != null) {
            MultiItemView v = (MultiItemView)views.get(requestId);
            if (null != v) {
                // Child 0 is the label that bindSeparator inserts.
                View vc = v.getChildAt(0);
                View progress = ResourceUtils.findViewByName(context, "label_progress", vc);
                if (vc != null && progress != null) {
                    progress.setVisibility(View.GONE);
                }
            }
            // The entry is removed even when no view was stored for it.
            views.remove(requestId);
        }
    }

    /**
     * set title of the category
     * 
     * @param mViewLayout
     * @param e
     */
    private void bindSeparator(MultiItemView mViewLayout, SubCenterCategory e) {
        View vc = mViewLayout.getChildAt(0);
        // A present first child means a reused view whose label only needs new text; otherwise the
        // label is inflated, given a themed shadow (radius 0.5, offset 0,1) and added at index 0
        // above the grid.
        if (null != vc) {
            TextView text = (TextView)ResourceUtils.findViewByName(context, "custom_separate_text", vc);
            text.setText(e.getName());
        } else {
            View convertView = inflater.inflate(
                    ResourceUtils.getLayoutId(context, "bookstore_recommend_list_label"), null, false);
            TextView customSeparateText = (TextView)ResourceUtils.findViewByName(context,
                    "custom_separate_text", convertView);
            ThemeHelper themeHelper = ThemeHelper.getInstance(context);
            customSeparateText.setShadowLayer(0.5f, 0, 1, themeHelper
                    .getColor(ResourceUtils.getColorId(context, "subsource_info_title_shadow_color")));
            customSeparateText.setText(e.getName());
            mViewLayout.addView(convertView, 0);
        }
    }

    /**
     * Static forwarders let other classes in the package reach the private recycleRow and
     * refreshAt.
     */
    static void recycleRowOf(MallRecommendAdapter adapter, SparseArray views, int requestId) {
        adapter.recycleRow(views, requestId);
    }

    private int computeColumns() {
        Configuration configuration = context.getResources().getConfiguration();
        // Small or normal screens get 1 column and larger ones get 2, or 3 in landscape; a large
        // screen held in landscape therefore gives 3.
        int columns = ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) <= Configuration.SCREENLAYOUT_SIZE_NORMAL ? 1
                : 2);
        if (columns != 1 && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            columns = 3;
        }
        return columns;
    }

    static void refreshAtOf(MallRecommendAdapter adapter, int position) {
        adapter.refreshAt(position);
    }

    @Override
    public View createView(Context context, int position, ViewGroup parent) {
        MultiItemView itemView;
        itemView = (MultiItemView)(inflater.inflate(ResourceUtils.getLayoutId(this.context, "bookstore_multi_item"),
                null));
        // Vertical so the label at index 0 stacks above the book grid.
        itemView.setOrientation(LinearLayout.VERTICAL);
        return itemView;
    }

    /**
     * 
     * @param tag
     * @param row : row
     * @param column : column
     * @return
     */
    public Object getSubscribe(int tag, int row, int column) {
        Subscribe e = null;
        if (rowAdapters != null) {
        	//rowAdapter=CategoryRowAdapter
            CategoryRow entry = (CategoryRow)rowAdapters.get(tag);
            if (entry != null && entry.rowAdapter != null) {
                // Row-major index: with 2 columns, row 1 and column 1 map to position 3.
                int pos = entry.rowAdapter.getColumnCount() * row + column;
                Cursor c = entry.rowAdapter.getCursor();
                if (c == null) {
                    e = null;
                } else {
                    try {
                        // Moves the row adapter's own cursor; an exception while reading the row
                        // is printed, and the method returns null.
                        c.moveToPosition(pos);
                        e = new Subscribe(c, 1);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return e;
    }

    @Override
    public void release() {
        // After release the maps are null, so no bind or lookup may follow.
        super.release();
        if (statusListener != null) {
            SubscribeManager.getInstance().removeListener(statusListener);
            statusListener = null;
        }
        synchronized (rowAdapters) {
            if (rowAdapters != null) {
                for (int i = 0; i < rowAdapters.size(); ++i) {
                    CategoryRow entry = (CategoryRow)rowAdapters.valueAt(i);
                    if (entry != null && entry.rowAdapter != null) {
                        entry.rowAdapter.close();
                        entry.rowAdapter = null;
                    }
                }
                rowAdapters.clear();
            }
        }
        inflater = null;
        itemClickListener = null;
        if (pendingRequests != null) {
            pendingRequests.clear();
            pendingRequests = null;
        }
        if (viewsByRequest != null) {
            viewsByRequest.clear();
            viewsByRequest = null;
        }
        if (positionsByRequest != null) {
            positionsByRequest.clear();
            positionsByRequest = null;
        }
    }

    public void setItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * create/bind view
     */
    @Override
    public void bindView(View convertView, Context context, int position) {
        CategoryRow categoryRow = (CategoryRow)(rowAdapters.get(position));
        String categoryName = ((SubCenterCategory)getItem(position)).getUrl();// hashkey
        if (categoryRow == null) {
            // A category without a URL gets no row, label or adapter.
            if (TextUtils.isEmpty(categoryName)) {
                return;
            }
            categoryRow = new CategoryRow();
            categoryRow.categoryName = categoryName;
            // Created with no cursor, so getSubscribe returns null for this row until one is set.
            categoryRow.rowAdapter = new CategoryRowAdapter(MallRecommendAdapter.this, this.context,ResourceUtils
                    .getLayoutId(context, "mall_list_item_bg_layout"), ResourceUtils.getLayoutId(context,
                    "bookstore_recommend_list_item"), maxRows,columnCount, null);

            rowAdapters.put(position, categoryRow);
            // 拿到category 里面的图书集合
            pendingRequestId = SubscribeManager.getInstance().requestCategory(categoryName);
            // The request id ties the reply back to this view and position through the three maps.
            pendingRequests.add(Integer.valueOf(pendingRequestId));
            viewsByRequest.put(pendingRequestId, (MultiItemView)convertView);
            positionsByRequest.put(pendingRequestId, position);
        }
        // Repeated on every bind so a reused view gets this position's index, label and adapter.
        categoryRow.rowAdapter.setRowIndex(position);
        bindSeparator((MultiItemView)convertView, (SubCenterCategory)getItem(position));
        ((MultiItemView)convertView).setAdapter(categoryRow.rowAdapter);

    }

    public void refreshCursors(AtomResult result) {
        if (rowAdapters != null) {
            for (int i = 0; i < rowAdapters.size(); ++i) {
                CategoryRow entry = (CategoryRow)rowAdapters.valueAt(i);
                // Only rows whose URL key appears in the result are requeried; rows still without
                // a cursor are skipped.
                if (entry != null && SubscribeCache.containsUrlHash(result, entry.categoryName)) {
                    CategoryRowAdapter adapter = entry.rowAdapter;
                    if (adapter != null) {
                        Cursor c = adapter.getCursor();
                        if (c != null) {
                            c.requery();
                        }
                    }
                }
            }
        }
    }
}
