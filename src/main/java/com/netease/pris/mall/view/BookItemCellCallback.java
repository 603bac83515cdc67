/*
 * Passes subscription results to the owning BookItemCell, calling updateSubscribeState with true
 * on a protocol event and false on an unsubscribe event.
 */
package com.netease.pris.mall.view;

import com.netease.pris.PrisCallback;
import com.netease.pris.protocol.AtomResult;

final class BookItemCellCallback extends
		PrisCallback {
	final BookItemCell cell;
	BookItemCellCallback(BookItemCell c) {cell = c;}
	
	@Override
	public void onProtocolEvent(final int resId, final AtomResult result) {
		cell.updateSubscribeState(result, true);
	}

	@Override
	public void onUnsubscribed(int resId,	final AtomResult result) {
		cell.updateSubscribeState(result, false);
	}

}
