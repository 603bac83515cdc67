/*
 * Receives the results of subscription-add requests and of page queries for an
 * InfoCategorysViewHd. Add requests are tracked by transaction id in the owner's pendingIds, and
 * most handlers act only when their id is there. The item's id in addedIds marks a button that is
 * still waiting for a result. A page query is tracked by the single queryId, which is reset to -1
 * once its reply arrives. A successful query either reloads or posts a load and then stores the
 * next page URL. A failed query shows an error dialog and, when more pages remain, a retry footer.
 */
package com.netease.pris.mall.view;

import android.widget.Button;
import android.widget.Toast;

import com.netease.activity.util.ErrorDialogs;
import com.netease.activity.util.ToastUtil;
import com.netease.framework.ThemeHelper;
import com.netease.pris.PrisCallback;
import com.netease.pris.atom.ApiAction;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.mall.view.adapter.AdapterItemInfo;
import com.netease.pris.protocol.AtomResult;
import com.netease.pris.storage.SubscribeCache;
import com.netease.pris.util.ResourceUtils;

 final class AddSubscribeListener extends PrisCallback {
	final InfoCategorysViewHd owner;
	/**Constructor
	 * @param infocategoryhd
	 */
	AddSubscribeListener(InfoCategorysViewHd infocategoryhd) {
		owner = infocategoryhd;
	}

	
	@Override
    public void onStringEvent(int transId, int callerId, String itemId) {
        // 移除请求标识，成功则弹出添加失败提示
        if (owner.pendingIds.remove(Integer.valueOf(transId))) // 弹出提示
            ToastUtil.showToast(owner.context, ResourceUtils.getStringId(owner.context, "mall_add_fail"),
                    Toast.LENGTH_SHORT);
    }

    @Override
    public void onStringFlagEvent(int operationID, int errorCode, String itemID, boolean hasNext) {
        // Only the reply to the current query is handled. Replies to older queries no longer match
        // queryId and are ignored.
        if (owner.queryId == operationID) {
            // 错误弹窗
            ErrorDialogs.showErrorDialog(owner.getContext(), errorCode);
            // 将请求标识移除
            owner.queryId = -1;
            // hasNext means another page exists, so the list footer becomes a retry button wired
            // to RetryClickListener.
            if (hasNext) {
                // ListView尾添加点击重试
                owner.adapter.setOnFooterClick(owner.listView, new RetryClickListener(this));
            }
            // 隐藏progressBar
            owner.hideProgress();
        }

    }

    @Override
    public void onProtocolEvent(int transId, AtomResult result) {
        // 判断result协议是否为空
        if (result == null) {
            // 在请求标识set中移除
            owner.pendingIds.remove(Integer.valueOf(transId));
            return;
        }
        // A non-empty entries list counts as success for its first entry. Otherwise the first
        // error, if there is one, is reported.
        if (result.entries.size() > 0) {
            // 弹出toast提示“添加成功”
            AtomEntry entry = result.entries.getFirst();
            // The toast shows only while the request is still pending, but the button and tag
            // updates below run in every case.
            if (owner.pendingIds.contains(transId)) {
                ToastUtil.showToast(owner.context,
                        entry.isBookType() ? ResourceUtils.getStringId(owner.context, "mall_add_ok_book")
                                : ResourceUtils.getStringId(owner.context, "mall_add_ok"), Toast.LENGTH_SHORT);
            }
            // 获得entry中的ID
            String id = entry.getId();
            // findViewWithTag compares tags with equals, so this new object finds a button only if
            // AdapterItemInfo's equals matches on the key set here.
            AdapterItemInfo info = new AdapterItemInfo();
            info.key = id;
            // 找到id对应的已点击按钮，设置背景和可点击属性
            owner.addedIds.remove(id);
            Button b = (Button) owner.listView.findViewWithTag(info);
            if (b != null) {
                b.setBackgroundResource(ThemeHelper.getInstance(owner.context).resolveColor(
                        ResourceUtils.getDrawableId(owner.context, "but_icon_subscribed")));
                b.setClickable(false);
                info.position = ((AdapterItemInfo) b.getTag()).position;
            }
            // 更新描述和已订阅状态
            owner.setWaitVisible(id, false);
            owner.setTagVisible(id, true);
            // 从transId中移除
            owner.pendingIds.remove(Integer.valueOf(transId));
            // SubscribeCache.containsUrlHash
            if (SubscribeCache.containsUrlHash(result, owner.categoryKey)) {
                if (owner.cursor != null)
                    owner.cursor.requery();
            }
        } else if (result.errors.size() > 0) {
            // 从owner.pendingIds移除，弹出toast提示
            if (owner.pendingIds.remove(Integer.valueOf(transId)))
                ToastUtil.showToast(owner.context, result.errors.getFirst().getDesc(), Toast.LENGTH_SHORT);
            // 添加失败更改状态
            String errorId = result.errors.getFirst().getId();
            // The failed item's wait indicator is cleared, its tag is shown again and it leaves
            // addedIds, whether or not the request was still pending.
            owner.setWaitVisible(errorId, false);
            owner.setTagVisible(errorId, true);
            owner.addedIds.remove(errorId);
        }
    }

    @Override
    public void onProtocolEventFlag(int operationID, AtomResult result, boolean hasNext) {
        if (owner.queryId == operationID) {
            owner.queryId = -1;
            // With no next page the data is reloaded, otherwise postLoad runs. In both cases
            // nextPageUrl is then replaced by the feed's next-page link.
            if (!hasNext) {
                // 添加加载指示
                owner.reloadData();
            } else {
                owner.postLoad();
            }
            // 更新关键字
            owner.nextPageUrl = result.feed.getLinkValue(ApiAction.EPageNext);
        }
    }

    @Override
    public void onSubscribeItemFailed(int transId, int callerId, String itemId) {
        // Failures for requests that are not pending, or that carry no item id, are ignored. The
        // transaction id stays in pendingIds on this path.
        if (owner.pendingIds.contains(transId) && null != itemId) {
            owner.addedIds.remove(itemId);
            owner.setWaitVisible(itemId, false);
            owner.setTagVisible(itemId, true);
        }
    }


}
