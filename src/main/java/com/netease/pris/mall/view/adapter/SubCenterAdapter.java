/*
 * Shows one row per subscription-center category, and each row is backed by its own
 * BookListRowAdapter stored in pagerHolders under its list position. The first bindView of a row
 * that has a URL asks SubscribeManager for a request id. It records that id in pendingRequests,
 * viewsByRequest and positionByRequest, so a response can be traced back to its view and position.
 * hideProgress later clears that row's progress label and drops the map entry. onProtocolUpdate
 * requeries rows whose URL appears in an update, and release unregisters the listener and nulls
 * the request maps.
 */
package com.netease.pris.mall.view.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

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
 * 书城频道的内容。
 * 管理订阅中心各分类对应的行，每行按分类的URL请求数据。
 */
public class SubCenterAdapter extends ListItemAdapter {
    public static final String TAG = SubCenterAdapter.class.getSimpleName();
    public static final boolean DEBUG = false;

    /**
     * Passed as the column count to every BookListRowAdapter created in bindView.
     */
    private int rowCount = 2; // 缺省每行显示2个
    /**
     * Passed to new row adapters; setDisplayMode updates it together with the existing rows.
     */
    private int displayMode = 1;

    /**
     * Id of the most recent request issued by bindView; -1 until the first one.
     */
    int lastRequestId = -1;

    /**
     * List position to the RecommendRow holding that row's URL key and adapter.
     */
    SparseArray pagerHolders = null;
    /**
     * Request id to the row view waiting for it, and request id to its list position; bindView
     * always writes both under the same id.
     */
    SparseArray viewsByRequest = null;
    SparseArray positionByRequest = null;

    /**
     * Registered with SubscribeManager in the constructor and removed in release.
     */
    PrisCallback subscribeListener = new SubscribeRequestListener(this); 
    
    // 正在等待返回的请求
    LinkedList pendingRequests;

    private AsyncTask loadTask = null;

    private LayoutInflater inflater;
    
    private View.OnClickListener clickListener;

    public SubCenterAdapter(Context context, List<SubCenterCategory> data, int displayMode) {
        super(context, data);
        pagerHolders = new SparseArray();
        pagerHolders.clear();
        viewsByRequest = new SparseArray();
        viewsByRequest.clear();
        positionByRequest = new SparseArray();
        positionByRequest.clear();
        pendingRequests = new LinkedList();
        SubscribeManager.getInstance().addListener(subscribeListener);
        inflater = (LayoutInflater) 
                this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.displayMode = displayMode;
    }
    
    /**
     * Hides the "label_progress" view inside the first child of the view stored at index, then
     * removes that entry whether or not a view was found, so each entry's progress is cleared at
     * most once.
     */
    void hideProgress(SparseArray container, int index) {
        if (container != null) {
            MultiItemView smallTitleView = (MultiItemView)container.get(index);
            if (smallTitleView != null) {
                View smallTitleLayoutView = smallTitleView.getChildAt(0);
                View progressView = ResourceUtils.findViewByName(context, "label_progress", smallTitleLayoutView);
                
                if (smallTitleLayoutView != null &&  progressView != null) {
                    progressView.setVisibility(View.GONE);
                }
            }
            container.remove(index);
        }
    }
    
    /**
     * Reuses the label already at child 0 or inflates one and inserts it there, keeping the label
     * first, which is where hideProgress looks for the progress view.
     */
    private void bindLabel(MultiItemView view, SubCenterCategory item) {
        View smallTitleLayoutView = view.getChildAt(0);

        if (smallTitleLayoutView != null) {
            TextView viewText = (TextView) ResourceUtils.findViewByName(
                    context, "custom_separate_text", smallTitleLayoutView);
            // 设置Category Name
            viewText.setText(item.getName());
        } else {
            View  labelLayout = inflater.inflate(ResourceUtils.getLayoutId(context, "bookstore_recommend_list_label"), null);
            TextView viewText = (TextView) ResourceUtils.findViewByName(
                    context, "custom_separate_text", labelLayout);
            // 设置Category Name
            viewText.setText(item.getName());
            view.addView(labelLayout, 0);
        }
    }
    
    /**
     * Starts a new CursorRefreshTask2 for the page and keeps it in loadTask; synchronized so two
     * callers cannot interleave the assignment and the execute.
     */
    final synchronized void loadPage(int pagePosition) {   
        loadTask = new CursorRefreshTask2(this, pagePosition);      
        loadTask.execute(new Void[0]); 
    }

    @Override
    public View createView(Context context, int type, ViewGroup parent) {
        MultiItemView view = new MultiItemView(context);
        view.setOrientation(LinearLayout.VERTICAL);
        return view;
    }

    /**
     * Maps a grid cell of the row stored at key to a cursor index, columns * row + column; with 2
     * columns, row 1 column 1 reads index 3. Returns null when the row, its adapter or its cursor
     * is missing, or when reading the cursor throws.
     */
    public Object getSubscribe(int key, int row, int column) {
        if (pagerHolders == null) {
            return null;
        }
        RecommendRow holder = (RecommendRow)pagerHolders.get(key);
        if (holder == null || holder.adapter == null) {
            return null;
        }
        int index = holder.adapter.getColumns() * row + column;
        Cursor cursor = holder.adapter.getCursor();
        if (cursor == null) {
            return null;
        }
        Object tag = null;
        try {
            cursor.moveToPosition(index);
            tag = new Subscribe(cursor, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tag;
    }

    /**
     * Builds the row and requests its data on first bind. It re-requests when the row's cursor is
     * empty and no request for this position is still pending. It then attaches the label and the
     * row adapter to the view.
     */
    @Override
    public void bindView(View view, Context context, int position) {
        RecommendRow holder = (RecommendRow)pagerHolders.get(position);
        String urlKey = ((SubCenterCategory)getItem(position)).getUrl();
        
        if (holder == null) {
            // 若URL空，不加载
            if (TextUtils.isEmpty(urlKey)) {
                // No holder is stored, so every later bind of this position checks the URL again
                // and the view gets no label or adapter.
                return;
            }
            holder = new RecommendRow();
            holder.key = urlKey;
            holder.adapter = new BookListRowAdapter(this, this.context, rowCount, displayMode, null);
            holder.adapter.setClickListener(clickListener);
            pagerHolders.put(position, holder);
            // Example: the first bind of position 3 adds its request id to pendingRequests and
            // maps that id to this view and to 3.
            lastRequestId = SubscribeManager.getInstance().getSubscribeId(urlKey);
            pendingRequests.add(lastRequestId);
            viewsByRequest.put(lastRequestId, (MultiItemView) view);
            positionByRequest.put(lastRequestId, position);
        } else if (holder.adapter != null && holder.adapter.getCursor() != null && holder.adapter.getCursor().getCount() == 0) {
            // 若cursor是空，且未请求过   
            int requestIndex = positionByRequest.indexOfValue(position);
            // Re-requests only when no request was ever recorded for this position, or when the
            // recorded one has left pendingRequests, so a request still in flight is not
            // duplicated.
            if (requestIndex < 0 || !pendingRequests.contains(positionByRequest.keyAt(requestIndex))) {
                lastRequestId = SubscribeManager.getInstance().getSubscribeId(urlKey);
                pendingRequests.add(lastRequestId);                
                viewsByRequest.put(lastRequestId, (MultiItemView) view);
                positionByRequest.put(lastRequestId, position);
            }
        }
        holder.adapter.setCategoryIndex(position);
        bindLabel((MultiItemView)view, (SubCenterCategory)getItem(position));
        ((MultiItemView)view).setAdapter(holder.adapter);
    }

    /**
     * Requeries every row whose URL hash is in the result.
     */
    public void onProtocolUpdate(AtomResult result) {
        if (pagerHolders != null) {
            for (int i = 0; i < pagerHolders.size(); i++) {
                RecommendRow holder = (RecommendRow)pagerHolders.valueAt(i);
                // Only rows whose URL key SubscribeCache finds in the result are refreshed;
                // requery reloads the cursor in place, so the row adapter keeps the same cursor.
                if (holder != null && SubscribeCache.containsUrlHash(result, holder.key)) {
                    // requery
                    BookListRowAdapter adapter = holder.adapter;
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

    @Override
    public void release() {
        super.release();

        // Unregistered before the row adapters and request maps are torn down.
        if (subscribeListener != null) {
            SubscribeManager.getInstance().removeListener(subscribeListener);
            subscribeListener = null;
        }

        synchronized(pagerHolders) {
            if (pagerHolders != null) {
                for (int i = 0; i < pagerHolders.size(); i++) {
                    RecommendRow holder = (RecommendRow)pagerHolders.valueAt(i);
                    // Each row adapter is released and detached before the holder map is cleared.
                    if (holder != null && holder.adapter != null) {
                        holder.adapter.release();
                        holder.adapter = null;
                    }
                }
                pagerHolders.clear();
            }
        }
        // From here the request maps are null, so bindView must not be called after release.
        inflater = null;
        clickListener = null;
        if (pendingRequests != null) {
            pendingRequests.clear();
            pendingRequests = null;
        }
        if (viewsByRequest != null) {
            viewsByRequest.clear();
            viewsByRequest = null;
        }
        if (positionByRequest != null) {
            positionByRequest.clear();
            positionByRequest = null;
        }
    }

    /**
     * The mode is passed straight to setColumns of every existing row adapter and stored for rows
     * created later.
     */
    public void setDisplayMode(int mode) {
        if (pagerHolders != null) {
            for (int i = 0; i < pagerHolders.size(); i++) {
                RecommendRow holder = (RecommendRow)pagerHolders.valueAt(i);
                if (holder != null && holder.adapter != null) {
                    holder.adapter.setColumns(mode);
                }
            }
        }
        this.displayMode = mode;
    }
    
    /**
     * Only rows created after this call receive the listener, because bindView sets it when a row
     * holder is first built.
     */
    public void setOnItemClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }
}
