package com.netease.pris.hd.gallery;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.widget.AdapterView;

class AdapterViewDataObserver extends DataSetObserver {

	final MyAdapterView adapterView;

	private Parcelable savedState = null;

	AdapterViewDataObserver(MyAdapterView adapterView) {
		this.adapterView = adapterView;
	}

	public void clearSavedState() {
		savedState = null;
	}

	public void onChanged() {
		adapterView.dataChanged = true;
		// oldItemCount must be taken before itemCount is overwritten.
		adapterView.oldItemCount = adapterView.itemCount;
		adapterView.itemCount = adapterView.getAdapter().getCount();

		// Detect the case where a cursor that was previously invalidated has
		// been repopulated with new data.
		if (adapterView.getAdapter().hasStableIds() && savedState != null
				&& adapterView.oldItemCount == 0 && adapterView.itemCount > 0) {
			adapterView.onRestoreInstanceState(savedState);
			// The saved state is used once.
			savedState = null;
		} else {
			// Otherwise the current position is kept for sync after relayout.
			adapterView.rememberSyncState();
		}

		adapterView.checkFocus();
		adapterView.requestLayout();
	}

	public void onInvalidated() {
		adapterView.dataChanged = true;

		// State is saved only with stable ids, since restoring depends on matching ids.
		if (adapterView.getAdapter().hasStableIds()) {
			// Remember the current state for the case where our hosting activity
			// is being stopped and later restarted
			savedState = adapterView.onSaveInstanceState();
		}

		// Data is invalid so we should reset our state
		adapterView.oldItemCount = adapterView.itemCount;
		adapterView.itemCount = 0;
		adapterView.selectedPosition = AdapterView.INVALID_POSITION;
		adapterView.selectedRowId = AdapterView.INVALID_ROW_ID;
		adapterView.nextSelectedPosition = AdapterView.INVALID_POSITION;
		adapterView.nextSelectedRowId = AdapterView.INVALID_ROW_ID;
		adapterView.needSync = false;

		adapterView.checkSelectionChanged();
		adapterView.checkFocus();
		adapterView.requestLayout();
	}

}
