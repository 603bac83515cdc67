/*
 * PrisCallback that applies request results to a MallRecommendAdapter's rows and pending-request
 * state.
 */
package com.netease.pris.mall.view.adapter;

import com.netease.pris.PrisCallback;
import com.netease.pris.protocol.AtomResult;

final class SuggestionResultListener extends PrisCallback
{
	final MallRecommendAdapter owner;

	SuggestionResultListener(MallRecommendAdapter adapter)
	{
		owner = adapter;
	}

	@Override
	public void onStringFlagEvent(int requestid, int reqCode,
			String objectTitle, boolean succ)
	{
		// remove returns true only for a pending id, so events for other or repeated ids are
		// ignored; a matched id leaves pendingRequests and pendingRequestId resets to -1.
		if (owner.pendingRequests.remove(Integer.valueOf(requestid)))
		{
			owner.pendingRequestId = -1;
			MallRecommendAdapter.recycleRowOf(owner, owner.viewsByRequest, requestid);
			if (owner.positionsByRequest != null)
			{
				// The row recorded for this request is dropped from rowAdapters, and then its
				// mapping is removed.
				int oldPosition = (Integer)owner.positionsByRequest.get(requestid);
				if (owner.rowAdapters != null)
				{
					owner.rowAdapters.remove(oldPosition);
				}
				owner.positionsByRequest.remove(requestid);
			}
		}
	}

	@Override
	public void onProtocolEvent(int requestid, AtomResult result)
	{
		// Unlike the two flag events, this one refreshes cursors for any request id.
		owner.refreshCursors(result);
	}

	@Override
	public void onProtocolEventFlag(int requestId, AtomResult result,
			boolean succ)
	{
		if (owner.pendingRequests.remove(Integer.valueOf(requestId)))
		{
			owner.pendingRequestId = -1;
			// Refreshes the row tied to this request.
			MallRecommendAdapter.refreshAtOf(owner, requestId);
		}
	}
}
