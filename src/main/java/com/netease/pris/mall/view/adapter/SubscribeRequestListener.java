/*
 * PrisCallback for SubCenterAdapter that acts on flag events only for request ids still in its
 * pendingRequests list. Removing an id clears lastRequestId and then either ends the request or
 * loads the page for it. Plain protocol events always go to onProtocolUpdate.
 */
package com.netease.pris.mall.view.adapter;

import com.netease.pris.PrisCallback;
import com.netease.pris.protocol.AtomResult;

final class SubscribeRequestListener extends PrisCallback {

    final SubCenterAdapter adapter;

    SubscribeRequestListener(SubCenterAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onStringFlagEvent(int requestId, int type, String action, boolean add) {
        // remove returns false for ids the adapter is not waiting on, so their events change
        // nothing.
        if (adapter.pendingRequests.remove(Integer.valueOf(requestId))) {
            adapter.lastRequestId = -1;
            adapter.hideProgress(adapter.viewsByRequest, requestId);
            if (adapter.positionByRequest != null) {
                // The id needs a position entry here; the pager row at that position is removed
                // along with the mapping.
                int pos = (Integer)adapter.positionByRequest.get(requestId);
                if (adapter.pagerHolders != null) {
                    adapter.pagerHolders.remove(pos);
                }
                adapter.positionByRequest.remove(requestId);

            }
        }
    }

    @Override
    public void onProtocolEvent(int requestId, AtomResult result) {
        adapter.onProtocolUpdate(result);
    }

    @Override
    public void onProtocolEventFlag(int requestId, AtomResult result, boolean add) {
        if (adapter.pendingRequests.remove(Integer.valueOf(requestId))) {
            adapter.lastRequestId = -1;
            adapter.loadPage(requestId);
        }
    }

}
