/*
 * Click handler for the custom search controls of an InfoCustomItemView. The search button opens a
 * full-size search panel for the typed text, and the delete button clears the field.
 */
package com.netease.pris.hd.view;

import android.view.View;
import android.widget.LinearLayout.LayoutParams;

import com.netease.pris.hd.R;

final class CustomSearchClickListener implements View.OnClickListener {
	
	final InfoCustomItemView view;

	CustomSearchClickListener(InfoCustomItemView view) {
		this.view = view;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_custom_search:
			// A search runs only while the edit box is visible and holds text; otherwise the click
			// does nothing.
			if (view.searchEdit.getVisibility() == View.VISIBLE) {
				String editText = view.searchEdit.getText().toString();
				if (editText == null || editText.equals("")) {
					break;
				}
				InfoCustomSelfSearchView searchView = 
						(InfoCustomSelfSearchView) view.inflater.inflate(R.layout.info_custom_self_search_layout, null);
				// Along with the query, the panel gets the pager, the search types and the current
				// tab index.
				searchView.show(view.pager, view.customView, view.searchTypes, view.currentIndex, editText);
				view.customView.addView(searchView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
			break;
		case R.id.custom_search_delete:
			view.searchEdit.setText("");
			break;
		default:
			break;
		}
	}

}
