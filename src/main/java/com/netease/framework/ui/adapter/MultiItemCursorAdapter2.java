/*
 * Lays cursor rows out as a grid inside a ListView. Each list row is a horizontal LinearLayout
 * holding `columns` entry layouts, so list position p shows cursor rows p*columns through
 * p*columns+columns-1. When hasMore is set, one extra footer entry follows the last cursor row.
 * getView reuses or builds a row, and bindRow moves the shared cursor to each entry's row and
 * hands it, with a per-entry holder, to the subclass's bindItem. Scroll state changes reach every
 * entry through a delayed handler message, and repeated changes collapse into a single refresh.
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
import android.widget.ListView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public abstract class MultiItemCursorAdapter2 extends BaseAdapter {
	private final String logTag = "MultiItemCursorAdapter";
	
	/**
	 * Message code that CursorAdapterHandler matches in order to refresh entries after a scroll
	 * state change.
	 */
	private final static int REFRESH_WHAT=100;  // delay drawing
	
	protected Context context;
	private LayoutInflater inflater;
	private final int rowLayoutId; // row layout to be inflated (must be a LinearLayout)
	private final int entryLayoutId;  // entry layout to be inflated and iterated to each row
	/**
	 * Entries per row. getCount divides by it, so it must not be zero.
	 */
	public int columns;
	protected Cursor cursor;
	
	
	// indicates if there's more data to come (shows a footer entry)
	boolean hasMore;
	
	/**
	 * Set by setHolderClass; while it is null, plain EntryViewHolder instances are used.
	 */
	private Constructor viewHolderConstructor;
	/**
	 * Last scroll state; it is pushed into each entry through setEntrySelected.
	 */
	private boolean scrolling=false;
	private Handler handler=new CursorAdapterHandler(this);
	
	public MultiItemCursorAdapter2(Context context, int rowLayoutId, int entryLayoutId, int columns,
			Cursor cursor, boolean hasMore) {
		super();
		this.context = context;
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.rowLayoutId = rowLayoutId;
		this.entryLayoutId = entryLayoutId;
		this.columns = columns;
		swapCursor(cursor, hasMore);
	}

	private void bindRow(int position, LinearLayout row, boolean spaceBottom) {
		for(int i=0; i<columns; i++) {
			BuckedEntryLayout e = (BuckedEntryLayout)row.getChildAt(i);
			e.setEntrySelected(scrolling);
			// Example with columns=3, 7 cursor rows and hasMore: row 2 covers indices 6, 7 and 8.
			// Index 6 is bound from the cursor, 7 equals the count and becomes the footer, and 8
			// is made invisible, so it keeps its share of the weighted row.
			int cursorIndex = position * columns + i;
			if(cursorIndex<cursor.getCount()) {
				cursor.moveToPosition(cursorIndex);
				bindEntry(cursor, position, i, e, false, spaceBottom);
				e.setVisibility(View.VISIBLE);
			} else if(cursorIndex==cursor.getCount() && hasMore) { // footer
				bindEntry(cursor, position, i, e, true, spaceBottom);
				e.setVisibility(View.VISIBLE);
			} else {
				e.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Gets or creates the entry's holder and lets the subclass fill it, then sets edge flags. A
	 * single column gets all flags off; otherwise the third flag is on for every column but the
	 * last, and the fourth follows spaceBottom.
	 */
	private void bindEntry(Cursor c, int rowIndex, int columnIndex, BuckedEntryLayout e, boolean isFooter, boolean spaceBottom) {
		EntryViewHolder entryHolder=getHolder(e);
		boolean middle=isNotLastColumn(columnIndex);
		bindItem(c, rowIndex, columnIndex, entryHolder, isFooter);
		
		// after data populated, update drawing
		BuckedEntryLayout et=entryHolder.entryLayout;
		if(columns==1)
			et.setEdges(false, false, false, false);
		else
			et.setEdges(true, true, middle, spaceBottom);
	}

	private boolean isNotLastColumn(int columnIndex) {
		return columnIndex!=columns-1;
	}
	
	private void scheduleRedraw(ViewGroup group) {
		// Dropping any pending message first means a burst of scroll changes yields one refresh,
		// 50 ms after the last change.
		handler.removeMessages(REFRESH_WHAT);
		Message msg=handler.obtainMessage(REFRESH_WHAT, group);
		handler.sendMessageDelayed(msg, 50);
	}
	
	protected abstract void bindItem(Cursor c, int rowIndex, int columnIndex, EntryViewHolder entryHolder, boolean isFooter);
	
	/**
	 * Appends `columns` entries, each hidden until bound and given width 0 and weight 1 so the row
	 * splits its width evenly. An inflated view of the wrong type throws ClassCastException.
	 */
	protected View createRow(int position, ViewGroup parent) {
		View grid=inflater.inflate(rowLayoutId, parent, false);
		if(!(grid instanceof LinearLayout))
			throw new ClassCastException("this view should be LinearLayout with horizonal orientation");
		LinearLayout row=(LinearLayout)grid;
		for(int i=0; i<columns; i++) {
			ViewGroup entry = (ViewGroup)inflater.inflate(entryLayoutId, row, false);
			if(!(entry instanceof BuckedEntryLayout))
				throw new ClassCastException("this view should be derived from BucedEntryLayout");
			entry.setVisibility(View.GONE);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) entry.getLayoutParams();
			if(params==null) {
				params=new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			} else {
				params.width=0;
				params.height=LinearLayout.LayoutParams.WRAP_CONTENT;
				params.weight=1;
			}
			entry.setLayoutParams(params);
			row.addView(entry);
		}
		return row;
	}
	
	/**
	 * The holder lives in the entry's tag and is created once per entry view. If reflective
	 * construction throws one of the caught exceptions, the stack trace is printed, the tag stays
	 * unset and null is returned.
	 */
	protected EntryViewHolder getHolder(BuckedEntryLayout v) {
		if(v.getTag()==null) {
			try {
				EntryViewHolder holder;
				if(viewHolderConstructor!=null) {
					holder=(EntryViewHolder) viewHolderConstructor.newInstance();
					// A custom holder's bind runs before entryLayout is assigned, so bind has to
					// use its argument rather than that field.
					holder.bind(v);
				} else {
					holder=new EntryViewHolder();
				}
				holder.entryLayout=v;
				holder.payload=null;
				v.setTag(holder);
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
		return (EntryViewHolder) v.getTag();
	}
	
	/**
	 * Afterwards getCount is 0 because the cursor is null.
	 */
	public void release() {
		context = null;
		inflater = null;

		if (cursor != null && !cursor.isClosed())
			cursor.close();
		cursor = null;
	}

	public void swapCursor(Cursor cursor) {
		swapCursor(cursor, false);
	}
	
	public void swapCursor(Cursor cursor, boolean hasMore) {
		setCursor(cursor, true, hasMore);
	}
	
	/**
	 * Passing the same cursor only updates hasMore and notifies. A different cursor closes the old
	 * one only when replace is true, which swapCursor always passes; with false, the old cursor is
	 * left open.
	 */
	public void setCursor(Cursor cursor, boolean replace, boolean hasMore) {
		this.hasMore=hasMore;
		if(cursor==this.cursor)
			notifyDataSetChanged();
		else {
			if(replace)
				if(this.cursor != null && !this.cursor.isClosed())
					this.cursor.close();
			this.cursor=cursor;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Walks the view tree below parent depth first and pushes the current scrolling flag into each
	 * BuckedEntryLayout it meets.
	 */
	protected void refreshChildren(ViewGroup parent) {
		if(parent instanceof BuckedEntryLayout)
			((BuckedEntryLayout)parent).setEntrySelected(scrolling);
		final int N=parent.getChildCount();
		for(int i=0; i<N; i++) {
			View child=parent.getChildAt(i);
			if(child instanceof ViewGroup)
				refreshChildren((ViewGroup) child);
		}
	}
	
	public void attachList(ListView list) {
		
	}
	
	public View createFooterView(final ListView list) {
		return null;
	}
	
	public void setOnFooterClick(final ListView list, View.OnClickListener listener) {
		
	}

	public Cursor getCursor() {
		return cursor;
	}

	public void detachList(ListView list) {
		
	}
	
	public void setScrolling(Boolean val, final AbsListView list) {
		// Only an actual change schedules a refresh. The list is carried in the message so the
		// handler can skip the refresh when the list is no longer shown.
		if(scrolling!=val) {
			scrolling=val;
			scheduleRedraw(list);
		}
	}
	
	/**
	 * Keeps the public no-argument constructor of the named class. A class that is not an
	 * EntryViewHolder subclass makes asSubclass throw ClassCastException, which is not caught
	 * here. A missing class or constructor is only printed, and the previous constructor is kept.
	 */
	protected void setHolderClass(String fullname) {
		try {
			Class holderClass=Class.forName(fullname);
			Class<? extends EntryViewHolder> cls=holderClass.asSubclass(EntryViewHolder.class);
			viewHolderConstructor=cls.getConstructor();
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
	/**
	 * @return the columns
	 */
	public int getColumns() {
		return columns;
	}

	/**
	 * @param columns the columns to set
	 */
	public void setColumns(int columns) {
		// A changed count makes getView rebuild recycled rows whose child count no longer matches.
		this.columns = columns;
	}

	/**
	 * @return the hasMore
	 */
	public boolean isHasMore() {
		return hasMore;
	}
	
	@Override
	public int getCount() {
		// Rows needed for all cursor rows plus the optional footer: 7 rows with hasMore over 3
		// columns gives ceil(8/3) = 3. A null or closed cursor gives 0.
		int count=0;
		if(cursor!=null && !cursor.isClosed()) {
			double total=(double)cursor.getCount();
			if(hasMore) total+=1;
			count=(int) Math.ceil(total/columns);
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if(convertView != null && ((LinearLayout)convertView).getChildCount()==columns)
			view=convertView;
		else
			view=createRow(position, parent);
		// spaceBottom is false for the last row and for single-column grids, and true otherwise.
		bindRow(position, (LinearLayout) view, (columns==1) ? false : (position==getCount()-1 ? false : true));
		return view;
	}
}
