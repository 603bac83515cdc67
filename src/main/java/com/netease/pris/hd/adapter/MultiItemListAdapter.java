/*
 * Groups a flat item list into rows of columnCount cells, each row a horizontal LinearLayout
 * filled with BuckedEntryLayout cells from the two layout ids. getView reuses a row only when it
 * has columnCount children, then bindRow binds each cell through bindCell, which fetches or
 * creates the cell's EntryViewHolder and calls the subclass's bindItem before setting edges.
 * setScrolling records the scrolling flag and notifies; applyScrollingState pushes it to every
 * nested BuckedEntryLayout, and scheduleRefresh queues that through DelayedRefreshHandler after 50
 * ms. getCount dereferences items, so after release the adapter cannot serve rows.
 */
package com.netease.pris.hd.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.netease.framework.ui.adapter.BuckedEntryLayout;
import com.netease.framework.ui.adapter.EntryViewHolder;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

public abstract class MultiItemListAdapter extends BaseAdapter {
	protected int columnCount;

	protected Context context;

	/**
	 * Null until setHolderClassName finds a public no-argument constructor; then holders are built
	 * through it.
	 */
	private Constructor itemConstructor;

	private LayoutInflater inflater;

	private final int itemLayoutId;
	private final int subItemLayoutId;
	protected List items;
	private final String tag = "MultiItemListAdapter";
	/**
	 * When true, the first empty cell after the last item is bound with null content and shown.
	 */
	boolean padLastPage = true;

	protected boolean scrolling = false;

	public MultiItemListAdapter(Context context, int itemLayoutId,
			int subItemLayoutId, int columnCount, List items) {
		super();
		this.context = context;
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.itemLayoutId = itemLayoutId;
		this.subItemLayoutId = subItemLayoutId;
		this.columnCount = columnCount;
		this.items = items;
	}

	/**
	 * Example: with 3 columns, indices 0 and 1 give true and 2 gives false.
	 */
	private boolean isNotLastColumn(int i) {
		return i != columnCount - 1;
	}

	static final int REFRESH_MESSAGE = 100;

	private static final int DELAY_INTERVAL = 50;

	final private Handler handler = new DelayedRefreshHandler(this);

	private void scheduleRefresh(ViewGroup v) {
		// Dropping a pending message first means only the latest view is refreshed once the delay
		// ends.
		handler.removeMessages(REFRESH_MESSAGE);
		Message msg = handler.obtainMessage(REFRESH_MESSAGE, v);
		handler.sendMessageDelayed(msg, DELAY_INTERVAL);
	}

	/**
	 * Throws ClassCastException when the row layout is not a LinearLayout or a cell is not a
	 * BuckedEntryLayout. Width 0 with weight 1 gives every cell an equal share of the row.
	 */
	protected View createRowView(int position, ViewGroup parent) {
		View vRet = inflater.inflate(itemLayoutId, parent, false);
		if (!(vRet instanceof LinearLayout)) {
			throw new ClassCastException(
					"this view should be LinearLayout with horizonal orientation");
		}

		LinearLayout vRow = (LinearLayout) vRet;
		for (int i = 0; i < columnCount; i++) {
			ViewGroup entryLayout = (ViewGroup) inflater.inflate(
					this.subItemLayoutId, vRow, false);
			if (!(entryLayout instanceof BuckedEntryLayout)) {
				throw new ClassCastException(
						"this view should be derived from BucedEntryLayout");
			}
			// Cells stay GONE until bindRow decides what each one shows.
			entryLayout.setVisibility(View.GONE);
			entryLayout.setLayoutParams(new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
			vRow.addView(entryLayout);
		}
		return vRet;
	}

	protected EntryViewHolder getViewHolder(BuckedEntryLayout entryLayout) {
		// The holder is stored in the cell's tag, so it is created only the first time a cell is
		// bound.
		if (entryLayout.getTag() == null) {
			EntryViewHolder holder = null;
			try {
				if (itemConstructor != null) {
					holder = (EntryViewHolder) itemConstructor.newInstance();
					// Only reflectively built holders get bind(entryLayout); the plain
					// EntryViewHolder just receives entryLayout.
					holder.bind(entryLayout);
				} else {
					holder = new EntryViewHolder();
				}

				holder.entryLayout = entryLayout;
				holder.payload = null;

				entryLayout.setTag(holder);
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
		return (EntryViewHolder) entryLayout.getTag();
	}

	public void release() {
		this.context = null;
		this.inflater = null;
		if (null != items) {
			items.clear();
			items = null;
		}
	}

	/**
	 * Single-column lists get no edges; otherwise the first two flags are on, the third is on
	 * unless this is the last column, and the fourth follows hasNextRow.
	 */
	protected void bindCell(int row, int index, Object content,
			BuckedEntryLayout entryLayout, boolean hasNextRow) {
		final EntryViewHolder holder = getViewHolder(entryLayout);
		final boolean notLastCol = isNotLastColumn(index);
		bindItem(row, index, content, holder);
		entryLayout = holder.entryLayout;
		if (this.columnCount == 1) {
			entryLayout.setEdges(false, false, false, false);
		} else {
			entryLayout.setEdges(true, true, notLastCol, hasNextRow);
		}
	}

	protected abstract void bindItem(int row, int index, Object content,
			EntryViewHolder holder);

	/**
	 * Example: 3 columns and a last row with 1 item: cell 0 is bound and visible, cell 1 is bound
	 * with null and visible when padLastPage is true, and cell 2 is INVISIBLE so it still takes
	 * its space.
	 */
	protected void bindRow(int row, List itemRow, LinearLayout rowLayout,
			boolean hasNextRow) {

		final int rowElementcount = itemRow.size();

		for (int i = 0; i < columnCount; i++) {
			BuckedEntryLayout elementLayout = (BuckedEntryLayout) rowLayout
					.getChildAt(i);
			if (i < rowElementcount) {
				bindCell(row, i, itemRow.get(i), elementLayout, hasNextRow);
				elementLayout.setVisibility(View.VISIBLE);
			} else if (i == rowElementcount && padLastPage) {
				bindCell(row, i, null, elementLayout, hasNextRow);
				elementLayout.setVisibility(View.VISIBLE);
			} else {
				elementLayout.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Walks every descendant, so cells nested at any depth receive the flag.
	 */
	protected void applyScrollingState(ViewGroup v) {
		if (v instanceof BuckedEntryLayout) {
			((BuckedEntryLayout) v).setEntrySelected(scrolling);
		}

		final int childCount = v.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = v.getChildAt(i);
			if (child instanceof ViewGroup) {
				applyScrollingState((ViewGroup) child);
			}
		}
	}

	public void setScrolling(Boolean isScrolling, AbsListView view) {
		// Notifies only on a change, so repeated scroll events with the same state do not rebind
		// rows.
		if (scrolling != isScrolling) {
			scrolling = isScrolling;
			this.notifyDataSetChanged();
		}
	}

	/**
	 * A failed lookup is printed and leaves itemConstructor as it was.
	 */
	protected void setHolderClassName(String className) {
		try {
			itemConstructor = Class.forName(className)
					.asSubclass(EntryViewHolder.class).getConstructor();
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

	@Override
	public int getCount() {
		// Example: 7 items in 3 columns give ceil(2.33) = 3 rows.
		return (int) Math.ceil((double) items.size() / columnCount);
	}

	public void setPadLastPage(boolean pad) {
		padLastPage = pad;
	}

	@Override
	public List getItem(int location) {
		if (null == items) {
			return null;
		} else {
			// Example: row 2 with 3 columns and 7 items gives begin 6, end 9 clamped to 7, so the
			// sublist holds item 6 only.
			int begin = location * columnCount;
			int end = begin + columnCount;
			if (end >= items.size()) {
				end = items.size();
			}

			// begin exceeds end only for a row past the last item.
			if (begin > end) {
				throw new IndexOutOfBoundsException("begin:" + begin
						+ "----end:" + end);
			}
			// subList is a view of items, not a copy.
			return items.subList(begin, end);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vRet;
		// A recycled row is reused only when it has exactly columnCount cells; other rows are
		// built afresh.
		boolean reusable = convertView != null;
		if (reusable) {
			final LinearLayout vRow = (LinearLayout) convertView;
			reusable = vRow.getChildCount() == columnCount;
		}

		if (reusable) {
			vRet = convertView;
		} else {
			vRet = createRowView(position, parent);
		}

		if (columnCount == 1) {
			bindRow(position, getItem(position), (LinearLayout) vRet, false);
		} else {
			// Only the last row is bound with hasNextRow false.
			bindRow(position, getItem(position), (LinearLayout) vRet, position == getCount() - 1 ? false : true);
		}
		return vRet;
	}
}
