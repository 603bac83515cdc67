/*
 * Maps a click inside one page's grid to an entry in the adapter's full list. The index is the
 * page position times pageSize plus the clicked index. For example, page 2 with pageSize 6 and
 * itemId 3 gives entry 15.
 */
package com.netease.pris.hd.adapter;

import android.view.View;
import android.widget.AdapterView;

import com.netease.pris.atom.AtomEntry;

final class GridItemClickListener implements AdapterView.OnItemClickListener {
	final PageGridAdapter adapter;
	final int position;

	GridItemClickListener(PageGridAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	public void onItemClick(AdapterView<?> adapterView, View view, int itemId,
			long l) {
		// With no listener set, the click is ignored.
		if (adapter.itemListener != null) {
			adapter.itemListener
					.onItemSelected((AtomEntry) adapter.items.get(position
							* adapter.pageSize + itemId));
		}
	}

}
