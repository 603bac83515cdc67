package com.netease.pris.mall.view;

import android.text.TextUtils;

import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.mall.widget.OnTitleChangeListener;

final class SearchCategoryListener implements OnTitleChangeListener {
	final InfoSearchView owner;

	String lastTag;

	SearchCategoryListener(InfoSearchView infosearchview) {
		owner = infosearchview;
		lastTag = null;
	}

	@Override
	public synchronized void onSelectionChanged(String oldTag, String newTag) {
		// The first call only records the id. A reload happens only on a later change to a
		// different id.
		if (!TextUtils.equals(lastTag, newTag) && lastTag != null) {
			lastTag = newTag;
			// newTag must be a numeric index into the children array. Otherwise parseInt or
			// the array access throws.
			int index = Integer.parseInt(newTag);
			SubCenterCategory subcentercategory = owner.searchCategory.getChildren()[index];
			//更新查询地址和提示
			owner.categoryUrl = subcentercategory.getUrl();
			owner.hintUrl = subcentercategory.getHintUrl();
			// The next page URL is cleared so paging starts over for the new category.
			owner.nextPageUrl = null;
			
			if (TextUtils.isEmpty(owner.searchInput.getText())) {
				// With empty input, pending ids are dropped so late replies are ignored, and the
				// list and empty view are both hidden.
				owner.queryIds.clear();
				if (owner.resultAdapter != null) {
					owner.resultAdapter.setCursor(null, true, false);
				}
				owner.listView.setVisibility(8);
				owner.emptyView.setVisibility(8);
			} else {
				if (owner.resultAdapter != null) {
					owner.resultAdapter.setCursor(null, true, false);
				}
				owner.listView.setVisibility(8);
				owner.search(owner.searchInput.getText().toString());
			}
		} else {
			lastTag = newTag;
		}
	}
}
