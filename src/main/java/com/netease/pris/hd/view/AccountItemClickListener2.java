/*
 * Handles a click on an account row by reading the AtomEntry stored as the clicked view's tag.
 * When that entry's customization type is bound, a GoogleReader or YoudaoReader entry opens a
 * search panel over the custom view, labelled with the stored account's name. Any other bound type
 * shows a "not preview" toast. An unbound type goes to InfoCustomItemView.onNoBindWeibo.
 */
package com.netease.pris.hd.view;

import android.view.View;
import android.widget.LinearLayout.LayoutParams;

import com.netease.activity.util.ToastUtil;
import com.netease.pris.provider.WeiboAccount;
import com.netease.pris.transaction.RequestManager;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.FeedType;
import com.netease.pris.hd.R;
import com.netease.pris.storage.WeiboAccountStore;

final class AccountItemClickListener2 implements View.OnClickListener {
	
	final InfoCustomItemView view;

	AccountItemClickListener2(InfoCustomItemView view) {
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		// The tag must already hold an AtomEntry; the cast and the getCustomizationType calls
		// below depend on it.
		AtomEntry category = (AtomEntry) v.getTag();
		if (view.isBound(category.getCustomizationType())) {
			if (category.getCustomizationType() == FeedType.GoogleReader || category.getCustomizationType() == FeedType.YoudaoReader) {
				InfoCustomSelfSearchView searchView = (InfoCustomSelfSearchView) view.inflater.inflate(R.layout.info_custom_self_search_layout, null);
				// The label prefix and the account type code are picked per reader type, and the
				// code then selects which stored account's name is appended.
				String accountName = "账户  ";
				int userId = 0;
				if (category.getCustomizationType() == FeedType.GoogleReader) {
					accountName = "GoogleReader账户  ";
					userId = WeiboAccount.GOOGLE_READER_TYPE_CODE;
				} else if (category.getCustomizationType() == FeedType.YoudaoReader) {
					accountName = "有道阅读账户  ";
					userId = WeiboAccount.YOUDAO_READER_TYPE_CODE;
				}
				// The account is looked up by type code under the current user account, or the
				// default one when none is set.
				accountName += WeiboAccountStore.loadAccountByType(
						view.context, RequestManager.getInstance().getUserAccountOrDefault(), userId).getName();
				searchView.showWithSource(view.pager, view.customView, category, accountName);
				// MATCH_PARENT on both axes makes the search panel cover the whole custom view.
				view.customView.addView(searchView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			} else {
				ToastUtil.showToast(view.context, view.context.getResources().getString(R.string.not_preview));
			}
		} else {
			view.onNoBindWeibo(category.getCustomizationType());
		}
	}

}
