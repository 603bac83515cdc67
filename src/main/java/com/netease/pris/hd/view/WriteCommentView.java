/*
 * Popup comment editor for one AtomEntry: a text box, a rating bar, and submit and cancel buttons.
 * The constructor inflates the layout from the top activity on ActivityStack and sizes the popup
 * from the visible window. show then centres it on a view. Cancel asks for confirmation only when
 * text has been typed. Submit checks the rating and the text, then hands the entry and this view
 * to the CommentSubmitListener.
 */
package com.netease.pris.hd.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.netease.activity.util.ToastUtil;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.hd.R;
import com.netease.pris.hd.activity.ActivityStack;
import com.netease.pris.hd.activity.WindowSizeManager;

public class WriteCommentView implements View.OnClickListener {

    private static final String TAG = "WriteCommentView";

    Button submitButton;

    Button cancelButton;

    public EditText commentInput;

    public RatingBar ratingBar;

    LinearLayout writeLayout;
    View contentView;
    LayoutInflater inflater;

    AtomEntry item;

    Context context;

    CommentSubmitListener submitListener;

    PopupWindow popup;

    /**
     * One key listener instance is attached to both the root view and the text input.
     */
    View.OnKeyListener keyListener = new BackKeyListener2(this);

    public WriteCommentView(Context context, AtomEntry item) {
        // The context argument is not used; the top activity on the stack supplies the context for
        // inflating, the dialog and the toasts.
        this.context = ActivityStack.getInstance().top();
        this.item = item;

        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        contentView = inflater.inflate(R.layout.commend_write, null);

        contentView.setOnKeyListener(keyListener);
        // Making the root focusable in touch mode lets it receive key events through the shared
        // key listener.
        contentView.setFocusableInTouchMode(true);

        writeLayout = (LinearLayout) contentView
                .findViewById(R.id.comment_write);

        cancelButton = (Button) contentView.findViewById(R.id.comment_cancle);
        cancelButton.setOnClickListener(this);

        submitButton = (Button) contentView
                .findViewById(R.id.comment_submission);
        submitButton.setOnClickListener(this);

        commentInput = (EditText) contentView
                .findViewById(R.id.txt_comment_add);
        commentInput.setOnKeyListener(keyListener);

        ratingBar = (RatingBar) contentView.findViewById(R.id.subscri_graed);
        // The rating bar gets as many stars as the entry's rank value.
        ratingBar.setNumStars(this.item.getRank());

        int w = WindowSizeManager.getInstance().getVisibleWidth();
        int h = WindowSizeManager.getInstance().getVisibleHeight();
        // Popup height is 120 less than the smaller visible dimension: a visible area of 1280x800
        // gives 680, and 800x1280 also gives 680.
        if (w > h) {
            h = h - 120;
        } else {
            h = w - 120;
        }

        // The final true makes the popup focusable, so the text input can take keyboard focus.
        popup = new PopupWindow(
                contentView,
                (int) this.context.getResources().getDimension(
                        R.dimen.sub_detail_width),
                h,
                true);
    }

    final void confirmClose() {
        // Text is trimmed, so whitespace-only input counts as empty and closes without asking.
        String conten = commentInput.getText().toString().trim();

        if (conten.length() > 0) {
            // show confirm dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getResources().getString(
                    R.string.no_net_notes));
            builder.setMessage(context.getResources().getString(
                    R.string.comment_un_submitted));
            // The dialog's negative and positive buttons go to DismissClickListener3 and
            // ConfirmDialogClickListener, both built around this view.
            builder.setNegativeButton(context.getResources().getString(
                    R.string.cancle), new DismissClickListener3(this));
            builder.setPositiveButton(context.getResources().getString(
                    R.string.sure), new ConfirmDialogClickListener(this));
            builder.show();
        } else {
            dismiss();
        }
    }

    public void dismiss() {
        // popup is cleared after dismissing, so repeated calls do nothing, and show cannot be used
        // again afterwards.
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }

    public void show(View v) {
        popup.showAtLocation(v, Gravity.CENTER, 0, 0);
        popup.update();
    }

    public void setSubmitListener(CommentSubmitListener listener) {
        submitListener = listener;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.comment_cancle: {

                confirmClose();
                break;
            }

            case R.id.comment_submission: {
                String conten = commentInput.getText().toString().trim();

                // The rating is checked before the text, so with both missing only the star toast
                // appears.
                if (ratingBar.getRating() == 0) {
                    ToastUtil.showToast(context, context.getResources()
                            .getString(R.string.comment_star_null));
                } else if (conten.length() == 0) {
                    ToastUtil.showToast(context, context.getResources()
                            .getString(R.string.comment_content_null));
                } else {
                    // A valid submission only notifies the listener; this method does not dismiss
                    // the popup.
                    if (submitListener != null) {
                        submitListener.onCommentSubmit(item, this);
                    }
                }
                break;
            }

            default:
                break;
        }
    }
}
