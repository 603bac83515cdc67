/*
 * On payment cancel, reloads the book view's pages when payment was required, otherwise
 * re-positions the view at its current chapter.
 */
package com.netease.pris.hd.book.view;

import com.netease.framework.ui.pay.PaymentObserver;

final class PayResultHandler extends PaymentObserver {
	
	final BookPageView bookView;
	PayResultHandler(BookPageView view){
		super();
		bookView = view;
	}

	@Override
	public void onCancel() {
		if (bookView.payRequired) {
			bookView.reloadPages(false);
		} else {
			bookView.setBookPosition(bookView.currentChapterId, true);
		}
	}
}
