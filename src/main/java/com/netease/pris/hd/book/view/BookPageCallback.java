/*
 * Handles request results for a book page view and acts only on the request whose id matches the
 * view's catalogRequestId, ignoring all others. It reads and clears the view's shared progress
 * dialog field and, once the catalog request completes, re-positions the book at the current
 * chapter.
 */
package com.netease.pris.hd.book.view;

import com.netease.pris.PrisCallback;
import com.netease.activity.util.ToastUtil;
import com.netease.pris.hd.R;

final class BookPageCallback extends PrisCallback {
	final BookPageView bookView;
	BookPageCallback(BookPageView view){
		super();
		this.bookView = view;
	}
	@Override
	public void onEventF(int requestId, int rspCode, String rspDesc) {
		if (bookView.catalogRequestId == requestId) {
			if (bookView.progressDialog != null && bookView.progressDialog.isShowing()) {
				bookView.progressDialog.dismiss();
				// Nulling the field after dismissing keeps the other handler from dismissing the
				// same dialog again.
				bookView.progressDialog = null;
			}
			ToastUtil.showToast(bookView.context, R.string.book_toc_update_catalog_fail);
		}
	}

	@Override
	public void onGenericEventE(int requestId, Object response) {
		if (bookView.catalogRequestId == requestId) {
			ToastUtil.showToast(bookView.context, R.string.book_add_to_cart_success);
		}
	}

	@Override
	public void onGenericEventH(int requestId, Object response) {
		if (bookView.catalogRequestId == requestId) {
			if (bookView.progressDialog != null && bookView.progressDialog.isShowing()) {
				bookView.progressDialog.dismiss();
				bookView.progressDialog = null;
			}
			bookView.setBookPosition(bookView.currentChapterId, true);
		}
	}

}
