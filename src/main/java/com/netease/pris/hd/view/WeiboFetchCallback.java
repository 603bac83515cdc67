/*
 * Handles the category fetch for an InfoCustomItemView, acting only on the response whose id
 * equals view.categoryIndex. For custom-content categories it loads the feed, adds selfView with 2
 * dip side margins and turns on search mode. Otherwise it inflates one WeiboItem row per returned
 * entry, sets it up, appends it to contentLayout and stores it in weiboItems under an account type
 * code. String events are ignored.
 */
package com.netease.pris.hd.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;

import com.netease.pris.PrisCallback;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.hd.R;
import com.netease.pris.hd.util.WeiboItem;
import com.netease.pris.protocol.AtomResult;
import com.netease.pris.provider.WeiboAccount;
import com.netease.pris.util.StringUtils;

import java.util.LinkedList;

final class WeiboFetchCallback extends PrisCallback {
	
	final InfoCustomItemView view;

	WeiboFetchCallback(InfoCustomItemView view) {
		this.view = view;
	}

	@Override
	public void onStringFlagEvent(int requestId, int errorCode, String errorMsg, boolean fromCache) {

	}

	@Override
	public void onProtocolEventFlag(int requestId, AtomResult data, boolean fromCache) {
		if (requestId == view.categoryIndex) {
			// Setting the index to -1 means a later event carrying the same id no longer matches
			// and is ignored.
			view.categoryIndex = -1;
			if (view.category.isCustomContent()) {
				view.onFeedLoaded(data);
				LayoutParams layoutParams = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layoutParams.leftMargin = StringUtils.dipToPx(view.context, 2.0f);
				layoutParams.rightMargin = StringUtils.dipToPx(view.context, 2.0f);
				view.contentLayout.addView(view.selfView, layoutParams);
				view.searchMode = true;
			} else {
	            LinkedList<AtomEntry> categories = data.entries;
	            for (int index = 0; index < categories.size(); ++index) {
	            	AtomEntry category = categories.get(index);
		            WeiboItem weiboItem = (WeiboItem) view.inflater.inflate(R.layout.social_net, null);
		            weiboItem.setItem(category);
		            weiboItem.setListener(view);
		            weiboItem.loadCover(category);
		            weiboItem.bindAccountState();
		            weiboItem.setCategory(category);
		            weiboItem.updateAddButton();
		            weiboItem.setTag(category);
		            weiboItem.setOnClickListener(new AccountItemClickListener(this));
		            // The last row hides its divider line, so three entries show dividers under
		            // the first two only.
		            if (index == categories.size()-1) {
						ImageView lineDivider = (ImageView) weiboItem.findViewById(R.id.line_divider);
						lineDivider.setVisibility(View.GONE);
		            }
		            LayoutParams layoutParams = new LayoutParams(
		            		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					view.contentLayout.addView(weiboItem, layoutParams);
					// account id used as key for the item
					int userId = 0;
					switch (category.getCustomizationType()) {
					case SinaMblog:
						userId = 3;
						break;
					case NetEaseMblog:
						userId = 1;
						break;
					case GoogleReader:
						userId = WeiboAccount.GOOGLE_READER_TYPE_CODE;
						break;
					case YoudaoReader:
						userId = WeiboAccount.YOUDAO_READER_TYPE_CODE;
						break;
					default:
						break;
					}
					view.weiboItems.put(userId, weiboItem);
	            }
			}
		}
	}

}
