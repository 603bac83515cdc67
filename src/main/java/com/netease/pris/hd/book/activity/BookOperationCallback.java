/*
 * Reacts to subscription events for the book open in ReadBookActivity. String and protocol events
 * are matched against the activity's addedBookId, and onEventG and onGenericEventI are matched
 * against the open book's id. onGenericEventI and onEventG mark the activity's subscription as
 * subscribed, switch BookModel to the first list and dismiss the loading popup that
 * AddToCartClickListener showed. The error paths also dismiss that popup and show an error dialog
 * or a toast.
 */
package com.netease.pris.hd.book.activity;

import android.view.View;

import com.netease.activity.util.ErrorDialogs;
import com.netease.activity.util.ToastUtil;
import com.netease.pris.PrisCallback;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.reader.page.BookModel;
import com.netease.pris.storage.SubscribeDao;
import com.netease.pris.hd.R;
import com.netease.pris.hd.widget.LoadingPopup;
import com.netease.pris.protocol.AtomResult;

final class BookOperationCallback extends PrisCallback {

    final ReadBookActivity activity;

    BookOperationCallback(ReadBookActivity activity) {
        this.activity = activity;
    }

    /**
     * Matches the book by case-insensitive book id and ignores other books. On a match, the book
     * is still marked subscribed before the error code is shown.
     */
    @Override
    public void onEventG(int code, int errCode, String arg) {
        if (BookModel.getInstance().getBookId() != null
                && BookModel.getInstance().getBookId()
                        .equalsIgnoreCase(arg)) {
            activity.subscribe.setSubscribed(true);
            BookModel.getInstance().setUseFirstList(true);
            LoadingPopup.getInstance().dismiss();
            ErrorDialogs.showErrorDialog(activity,
                    errCode);
        }
    }

    @Override
    public void onStringEvent(int code, int errCode, String arg) {
        // Only the request whose returned value was stored by AddToCartClickListener is handled;
        // events with other codes are ignored.
        if (activity.addedBookId == code) {
            LoadingPopup.getInstance().dismiss();
            ErrorDialogs.showErrorDialog(activity,
                    errCode);
        }
    }

    @Override
    public void onProtocolEvent(int code, AtomResult taskResult) {
        // A non-empty entry list is handled without looking at the code, and the add button is
        // hidden only if the first entry's id equals the open book's id. The loading popup is not
        // dismissed on this branch.
        if (taskResult.entries.size() > 0) {
            AtomEntry entry = taskResult.entries.getFirst();
            if (entry.getId().equals(
                    BookModel.getInstance().getBookId())) {
                activity.toolBar.findViewById(R.id.book_add_btn)
                        .setVisibility(View.GONE);
            }
        } else if (activity.addedBookId == code) {
            // With no entries, a toast with the first error's description is shown only for this
            // activity's add request and only when such an error exists; otherwise nothing changes
            // and the popup stays visible.
            if (taskResult.errors.size() > 0 && taskResult.errors.getFirst() != null) {
                LoadingPopup.getInstance().dismiss();
                ToastUtil.showToast(activity,
                        taskResult.errors.getFirst()
                                .getDesc());
            }
        }
    }

    @Override
    public void onGenericEventI(int code, Object arg) {
        // arg is cast to String, so this event must carry a book id or the cast throws.
        if (BookModel.getInstance().getBookId() != null
                && BookModel.getInstance().getBookId()
                        .equalsIgnoreCase((String) arg)) {
            // Automatic page turning is switched off, and the last-open time is saved for the
            // subscription that is now marked subscribed.
            activity.pageView.setAutoTurn(false);
            activity.subscribe.setSubscribed(true);
            BookModel.getInstance().setUseFirstList(true);
            SubscribeDao.updateLastOpenTime(activity,
                    activity.subscribe);
            LoadingPopup.getInstance().dismiss();
        }
    }

}
