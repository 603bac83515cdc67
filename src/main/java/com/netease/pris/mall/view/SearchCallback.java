/*
 * Receives search, subscribe and popular-word results for InfoSearchView. Search and subscribe
 * requests share the owner's queryIds set. A search reply is handled only if its id can be removed
 * from that set, and handling it clears searchStarted. A loaded search stores the next page URL
 * and then loads the category cursor asynchronously, shows the empty state, or shows the result
 * count and updates the adapter. Subscribe replies restyle the matching button, update its tags
 * and requery the result cursor when the result belongs to the current category.
 */
package com.netease.pris.mall.view;

import android.database.Cursor;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;

import com.netease.activity.util.ErrorDialogs;
import com.netease.activity.util.ToastUtil;
import com.netease.framework.ThemeHelper;
import com.netease.framework.ui.adapter.CursorLoadTask;
import com.netease.pris.PrisCallback;
import com.netease.pris.atom.ApiAction;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.FeedType;
import com.netease.pris.mall.view.adapter.AdapterItemInfo;
import com.netease.pris.mall.view.adapter.BookListAdapter;
import com.netease.pris.mall.view.adapter.InfoCategorysAdapterHd;
import com.netease.pris.protocol.AtomResult;
import com.netease.pris.storage.SubscribeCache;
import com.netease.pris.util.ResourceUtils;

final class SearchCallback extends PrisCallback {
	final InfoSearchView owner;
	SearchCallback(InfoSearchView infosearchview) {
		owner = infosearchview;
	}
	@Override
	public void onSearchFailed(int i, int j, FeedType feedtype, String s, boolean flag) {
		if (owner.queryIds.remove(Integer.valueOf(i))) {
			// 搜索结束
			owner.searchStarted = false;
			// resultAdapter不为空，则查询分为书籍或资料，根据情况返回不同的信息，
			// 并显示指示页脚
			if (owner.resultAdapter != null) {
				// The adapter's type follows the category flag. A BookListAdapter is detached from
				// the list, while an InfoCategorysAdapterHd gets a footer whose click goes to the
				// owner.
				if (owner.searchCategory.hasFlag())
					((BookListAdapter) owner.resultAdapter).detachList(owner.listView);
				else
					((InfoCategorysAdapterHd) owner.resultAdapter).setOnFooterClick(owner.listView, owner);
			}
			// 将错误信息显示
			ErrorDialogs.showErrorDialog(owner.context, j);
		}
	}

	@Override
	public void onStringEvent(int i, int j, String s) {
		// 移除i，并显示toast：失败
		if (owner.queryIds.remove(Integer.valueOf(i))) {
			ToastUtil.showToast(owner.context.getApplicationContext(),
					ResourceUtils.getStringId(owner.context, "mall_add_fail"));
		}
	}

	@Override
	public void onSearchLoaded(int i, FeedType feedtype, AtomResult atomresult, boolean flag) {
		if (owner.queryIds.remove(Integer.valueOf(i))) {
			// 更新请求信息
			owner.nextPageUrl = atomresult.feed.getLinkValue(ApiAction.EPageNext);
			// flag为真时异步加载游标，否则按不同的返回信息显示指示文字
			if (flag) {
				Cursor cursor = null;
				// With flag set, the cursor for categoryUrl is loaded through CursorLoadTask and
				// passed to CursorChangeListener.
				CursorLoadTask.load(null, owner.categoryUrl, new CursorChangeListener(this));
			} else if (atomresult.entries.size() == 0) {
				// With no entries, the adapter loses its cursor and the empty view is shown in
				// place of the list and the count line.
				owner.resultAdapter.setCursor(null, true, false);
				owner.listView.setVisibility(8);
				owner.emptyView.setVisibility(0);
				owner.resultInfoView.setVisibility(8);
			} else {
				owner.emptyView.setVisibility(8);
				owner.listView.setVisibility(0);
				// The result-count line is shown only for categories without the flag.
				if (!owner.searchCategory.hasFlag()) {
					String s1 = owner.getContext().getString(ResourceUtils.getStringId(owner.context,
							"search_result"), Long.valueOf(atomresult.feed.getPagingTotalResults()));
					SpannableStringBuilder spannablestringbuilder = new SpannableStringBuilder(s1);
					// The span runs from index 4 to four characters before the end. For example, a
					// 20-character string is colored at indices 4 to 15.
					spannablestringbuilder.setSpan(new ForegroundColorSpan(-65536), 4,
							s1.length() - 4, 33);
					owner.resultInfoView.setText(spannablestringbuilder);
					owner.resultInfoView.setVisibility(0);
				}
				Cursor cursor1 = SubscribeCache.queryByUrlHash(owner.categoryUrl);
				owner.updateAdapter(cursor1);
			}
			// searchStarted is cleared on every handled reply, on the asynchronous path before its
			// cursor load finishes.
			owner.searchStarted = false;
		}
	}

	@Override
	public void onProtocolEvent(int i, AtomResult atomresult) {
		// 如果返回信息的entries长度大于0
		if (atomresult.entries.size() > 0) {
			AtomEntry atomentry = atomresult.entries.getFirst();
			// 如果id对应的请求符合，则显示已订阅toast
			if (owner.queryIds.contains(i)) {
				ToastUtil.showToast(owner.context,
						atomentry.isBookType() ? ResourceUtils.getStringId(owner.context, "mall_add_ok_book")
								: ResourceUtils.getStringId(owner.context, "mall_add_ok"));
			}
			// 获得实体的对应ID
			String s = atomentry.getId();
			AdapterItemInfo adapteriteminfo = new AdapterItemInfo();
			adapteriteminfo.key = s;
			owner.addedIds.remove(s);

			// 获取该ID对应订阅按钮并置为已订阅样式
			Button button = (Button) owner.listView.findViewWithTag(adapteriteminfo);
			if (button != null) {
				button.setBackgroundResource(ThemeHelper.getInstance(owner.context).resolveColor(ResourceUtils
						.getDrawableId(owner.context, "but_icon_subscribed")));
				button.setClickable(false);
				adapteriteminfo.position = ((AdapterItemInfo) button.getTag()).position;
			}
			// 按钮更新状态
			owner.setWaitVisible(s, false);
			owner.setTagVisible(s, true);
			// The id is removed only after the updates, so the contains check above still finds
			// it.
			owner.queryIds.remove(Integer.valueOf(i));
			// 如果返回结果对应缓存中的url，则游标重查询
			// A search page that has not searched yet has no adapter (the info centre's and the
			// bookstore's pages may share one search url).
			if (SubscribeCache.containsUrlHash(atomresult, owner.categoryUrl) && owner.resultAdapter != null) {
				Cursor cursor = owner.resultAdapter.getCursor();
				if (cursor != null)
					cursor.requery();
			}
		}
	}

	@Override
	public void onPopularWordsLoaded(int i, String s) {
		// Only the reply to the latest popular-words request is loaded. The HTML is loaded with no
		// base URL.
		if (owner.searchRequestId == i) {
			// 加载HTML
			owner.webView.loadDataWithBaseURL(null, s, "text/html", "utf-8", null);
		}
	}

	@Override
	public void onSubscribeItemFailed(int i, int j, String s) {
		// A failure is applied only for categories without the flag, a pending id and a non-null
		// item id. The id stays in queryIds.
		if (!owner.searchCategory.hasFlag() && owner.queryIds.contains(i) && s != null) {
			owner.addedIds.remove(s);
			owner.setWaitVisible(s, false);
			owner.setTagVisible(s, true);
		}
	}
}
