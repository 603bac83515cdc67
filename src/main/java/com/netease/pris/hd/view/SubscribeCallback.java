/*
 * Handles the reply to the owner's subscribe request. Events whose action differs from
 * owner.pendingRequestId are ignored. A string event always ends adding as a failure, and a
 * protocol event succeeds only when it carries at least one entry.
 */
package com.netease.pris.hd.view;

import com.netease.activity.util.ToastUtil;
import com.netease.pris.PrisCallback;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.hd.R;
import com.netease.pris.protocol.AtomResult;

final class SubscribeCallback extends PrisCallback {
    final AppendRessWeiboView owner;

    SubscribeCallback(AppendRessWeiboView ressview) {
        owner = ressview;
    }

    @Override
    public void onStringEvent(int action, int resultId, String resultData) {
        if (owner.pendingRequestId == action) {
            owner.endAdding(null, false);
            // With no message text, the default add-failed string is shown; otherwise the server's
            // text is shown as given.
            if (resultData == null) {
                ToastUtil.showToast(owner.context4, owner.context4.getResources().getString(R.string.subscribe_add_fail));
            } else {
                ToastUtil.showToast(owner.context4, resultData);
            }
        }
    }

    @Override
    public void onProtocolEvent(int action, AtomResult entry) {
        if (owner.pendingRequestId == action) {
            java.util.LinkedList entries = entry.entries;
            AtomEntry atomEntry = null;
            // Only the first entry is used. The subscribe listener is always notified, but the
            // turn-page listener only while TurnpageView.sNeedRefresh is set.
            if (entries.size() > 0) {
                atomEntry = (AtomEntry) entries.getFirst();
                if (owner.subscribeItemListener != null) {
                    owner.subscribeItemListener.onItemAdded(atomEntry);
                }
                if (TurnpageView.sNeedRefresh && owner.turnpageItemListener != null) {
                    owner.turnpageItemListener.onItemAdded(atomEntry);
                }
                owner.endAdding(atomEntry, true);
            } else {
                // An empty result counts as a failure, with the same toast as a string event
                // without text.
                owner.endAdding(null, false);
                ToastUtil.showToast(owner.context4, owner.context4.getResources().getString(R.string.subscribe_add_fail));
            }
        }
    }

}
