/*
 * On a click on the search input, when the popup is closed, it refreshes filtering, posts
 * delayedSearch to run 350 ms later and requests suggestions for the current text from hintUrl.
 */
package com.netease.pris.mall.view;

import android.view.View;
import android.view.ViewGroup;

final class SearchDropdownClickListener implements View.OnClickListener {
	final InfoSearchView owner;
	SearchDropdownClickListener(InfoSearchView infosearchview) {
		owner = infosearchview;
	}
	@Override
	public void onClick(View view) {
		//若弹出框没有弹出
		if (!owner.searchInput.isPopupShowing()) {
			//准备下拉框，并延迟显示
			owner.searchInput.refreshFiltering();
			owner.searchInput.postDelayed(owner.delayedSearch, 350L);
			//请求查询建议
			owner.suggestAdapter.search(owner.hintUrl, owner.searchInput.getText()
					.toString());
		}
		//如果下拉高度为0，则将下拉框设为包裹内容
		if (owner.searchInput.getDropDownHeight() == 0) {
			// A drop-down height of 0 is replaced with WRAP_CONTENT.
			owner.searchInput.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}
}
