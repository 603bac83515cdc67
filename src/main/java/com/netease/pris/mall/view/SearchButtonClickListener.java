/*
 * One listener serves both search buttons, told apart by identity. The go button searches the
 * trimmed input, and the delete button re-enables suggestions and clears the input.
 */
package com.netease.pris.mall.view;

import android.text.TextUtils;
import android.view.View;

final class SearchButtonClickListener implements View.OnClickListener {
	final InfoSearchView owner;
	SearchButtonClickListener(InfoSearchView infosearchview) {
		owner = infosearchview;
	}
	@Override
	public void onClick(View view) {
		if (view == owner.goButton) {
			//获取词语，若词语不为空调用搜索方法
			String searchInfo = owner.searchInput.getText().toString().trim();
			// Input made only of whitespace trims to empty and starts no search.
			if (!TextUtils.isEmpty(searchInfo))
				owner.search(searchInfo);
		} else if (view == owner.deleteButton) {
			//将查询建议enable，清空文本框。
			owner.suggestAdapter.setEnabled(true);
			owner.searchInput.setText("");
		}
	}
}
