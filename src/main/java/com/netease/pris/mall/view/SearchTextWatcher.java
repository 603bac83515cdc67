/*
 * Keeps the search controls in step with the input text. beforeTextChanged records whether the
 * popup was open, unless an auto-completion is running. afterTextChanged shows the delete button
 * and enables the go button for non-empty text. It requests suggestions unless a completion is
 * running or the popup has just closed.
 */
package com.netease.pris.mall.view;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher {
	final InfoSearchView owner;
	/**
	 * Popup state seen just before the current edit, read by afterTextChanged.
	 */
	private boolean wasPopupShowing;

	SearchTextWatcher(InfoSearchView infosearchview) {
		owner = infosearchview;
		wasPopupShowing = false;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// 有单词存在时，删除键显示；否则隐藏
		if (1 <= s.length()) {
			owner.deleteButton.setVisibility(0);
		} else {
			owner.deleteButton.setVisibility(8);
		}

		// 若已经输入单词，则启用搜索按钮；正在自动完成或下拉框刚关闭时不再请求建议
		if (s.length() > 0) {
			owner.goButton.setClickable(true);
			owner.goButton.setEnabled(true);
			// && binds tighter than ||, so this returns while completing, or when the popup was
			// open before the edit and is closed now.
			if (owner.searchInput.isPerformingCompletion() || wasPopupShowing
					&& !owner.searchInput.isPopupShowing()) {
				return;
			}
		} else {
			//没有已输入词，设置搜索按钮为不可点击样式
			owner.goButton.setClickable(false);
			owner.goButton.setEnabled(false);
		}

		// 查询建议adapter
		owner.suggestAdapter.search(owner.hintUrl, owner.searchInput.getText()
				.toString());

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// 如果没有自动完成，记录弹出框显示
		if (!owner.searchInput.isPerformingCompletion()) {
			wasPopupShowing = owner.searchInput.isPopupShowing();
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
