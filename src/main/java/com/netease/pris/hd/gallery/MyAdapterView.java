package com.netease.pris.hd.gallery;

import android.content.Context;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * A ViewGroup whose children come from an Adapter, after the platform's AdapterView: it keeps the
 * first shown position, the selection and the pending selection, and reports clicks and selection
 * changes.
 */
public abstract class MyAdapterView extends ViewGroup {

	/** Adapter position of child 0. */
	int firstPosition;
	int selectedPosition = AdapterView.INVALID_POSITION;
	long selectedRowId = AdapterView.INVALID_ROW_ID;
	/** The position to select at the next layout. */
	int nextSelectedPosition = AdapterView.INVALID_POSITION;
	long nextSelectedRowId = AdapterView.INVALID_ROW_ID;
	int oldSelectedPosition = AdapterView.INVALID_POSITION;
	long oldSelectedRowId = AdapterView.INVALID_ROW_ID;
	int itemCount;
	int oldItemCount;
	boolean dataChanged;
	/** Set when the position in syncPosition is to be selected again after a data change. */
	boolean needSync;
	int syncPosition;
	boolean inLayout;

	OnItemClickListener itemClickListener;
	OnItemLongClickListener longClickListener;
	OnGallerySelectionListener selectionListener;
	private AdapterViewHandler selectionNotifier;

	public MyAdapterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public abstract Adapter getAdapter();

	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setOnItemSelectedListener(OnGallerySelectionListener listener) {
		selectionListener = listener;
	}

	public boolean performItemClick(View view, int position, long id) {
		if (itemClickListener != null) {
			playSoundEffect(SoundEffectConstants.CLICK);
			itemClickListener.onItemClick(this, view, position, id);
			return true;
		}
		return false;
	}

	public int getSelectedPosition() {
		return nextSelectedPosition;
	}

	public View getSelectedView() {
		if (itemCount > 0 && selectedPosition >= 0) {
			return getChildAt(selectedPosition - firstPosition);
		}
		return null;
	}

	public int getFirstPosition() {
		return firstPosition;
	}

	public int getTotalCount() {
		return itemCount;
	}

	/**
	 * Adapter position of view or of the child holding it, INVALID_POSITION if it is not shown
	 * here.
	 */
	public int getPositionForView(View view) {
		View child = view;
		while (child != null && child.getParent() != this) {
			if (!(child.getParent() instanceof View)) {
				return AdapterView.INVALID_POSITION;
			}
			child = (View) child.getParent();
		}
		if (child == null) {
			return AdapterView.INVALID_POSITION;
		}
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) == child) {
				return firstPosition + i;
			}
		}
		return AdapterView.INVALID_POSITION;
	}

	/**
	 * Adapter position of the shown child under the point, INVALID_POSITION if none.
	 */
	public int pointToPosition(int x, int y) {
		Rect frame = new Rect();
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.VISIBLE) {
				child.getHitRect(frame);
				if (frame.contains(x, y)) {
					return firstPosition + i;
				}
			}
		}
		return AdapterView.INVALID_POSITION;
	}

	public long getItemIdAtPosition(int position) {
		Adapter adapter = getAdapter();
		return (adapter == null || position < 0) ? AdapterView.INVALID_ROW_ID : adapter
				.getItemId(position);
	}

	/**
	 * Makes position the selected one now.
	 */
	void updateSelectionAt(int position) {
		selectedPosition = position;
		selectedRowId = getItemIdAtPosition(position);
	}

	void setNextSelectedPosition(int position) {
		nextSelectedPosition = position;
		nextSelectedRowId = getItemIdAtPosition(position);
	}

	/**
	 * Keeps the selection (or the first shown position) to select it again after the data change.
	 */
	void rememberSyncState() {
		if (getChildCount() > 0) {
			needSync = true;
			syncPosition = selectedPosition >= 0 ? selectedPosition : firstPosition;
		}
	}

	/**
	 * Takes the new item count: selects the synced or current position again, kept inside the
	 * new count.
	 */
	void handleDataChanged() {
		int count = itemCount;
		if (count > 0) {
			int position = needSync ? syncPosition : selectedPosition;
			needSync = false;
			if (position >= count) {
				position = count - 1;
			}
			if (position < 0) {
				position = 0;
			}
			updateSelectionAt(position);
			setNextSelectedPosition(position);
			checkSelectionChanged();
		} else {
			updateSelectionAt(AdapterView.INVALID_POSITION);
			setNextSelectedPosition(AdapterView.INVALID_POSITION);
			needSync = false;
			checkSelectionChanged();
		}
	}

	void checkFocus() {
		Adapter adapter = getAdapter();
		boolean empty = adapter == null || adapter.getCount() == 0;
		super.setFocusable(!empty);
		super.setFocusableInTouchMode(!empty);
	}

	void checkSelectionChanged() {
		if (selectedPosition != oldSelectedPosition || selectedRowId != oldSelectedRowId) {
			selectionChanged();
			oldSelectedPosition = selectedPosition;
			oldSelectedRowId = selectedRowId;
		}
	}

	/**
	 * Tells the selection listener; during a layout the call waits until the data are laid out.
	 */
	void selectionChanged() {
		if (selectionListener == null) {
			return;
		}
		if (inLayout) {
			if (selectionNotifier == null) {
				selectionNotifier = new AdapterViewHandler(this);
			}
			selectionNotifier.post(selectionNotifier);
		} else {
			fireOnSelected();
		}
	}

	void fireOnSelected() {
		if (selectionListener == null) {
			return;
		}
		int selection = getSelectedPosition();
		if (selection >= 0 && selection < itemCount) {
			selectionListener.onItemSelected(this, getSelectedView(), selection, getAdapter()
					.getItemId(selection));
		} else {
			selectionListener.onNothingSelected(this);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		SavedState state = new SavedState(super.onSaveInstanceState());
		state.position = selectedPosition;
		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}
		SavedState saved = (SavedState) state;
		super.onRestoreInstanceState(saved.getSuperState());
		if (saved.position >= 0) {
			dataChanged = true;
			needSync = true;
			syncPosition = saved.position;
			requestLayout();
		}
	}

	/**
	 * The selected position, kept across a restart of the screen.
	 */
	static class SavedState extends BaseSavedState {
		int position;

		SavedState(Parcelable superState) {
			super(superState);
		}

		SavedState(Parcel in) {
			super(in);
			position = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(position);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}
}
