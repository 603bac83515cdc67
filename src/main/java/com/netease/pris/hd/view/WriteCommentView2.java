/*
 * Popup dialog for writing a rated comment on a subscription. The constructor inflates the layout,
 * wires both buttons and a back-key listener, and sizes a focusable PopupWindow; show displays it
 * centred over a view. Submit requires a star rating and non-blank text, then hands the
 * subscription and this object to the registered listener. Cancel asks for confirmation when typed
 * text would be lost. dismissPopup drops the window, so show must not be called after it.
 */
package com.netease.pris.hd.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.netease.activity.util.ToastUtil;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.hd.R;
import com.netease.pris.hd.activity.ActivityStack;
import com.netease.pris.hd.activity.WindowSizeManager;

public class WriteCommentView2 implements View.OnClickListener {

	private static final String TAG = "WriteCommentView";
	public EditText commentEdit;
	public RatingBar ratingBar;
	Context context;
	Subscribe subscribe;
	PopupWindow popupWindow;
	LinearLayout writeLayout;
	TextView submitButton;
	TextView cancelButton;
	OnSubscribeSelectedListener commentListener;

	LayoutInflater inflater;
	View contentView;

	public WriteCommentView2(Context context, Subscribe subscribe) {
		// The context argument is not used; the top activity on ActivityStack supplies context for
		// inflation, resources and dialogs.
		this.context = ActivityStack.getInstance().top();
		this.subscribe = subscribe;

		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.commend_write, null);
		// keyListener is already set here because field initializers run before the constructor
		// body.
		contentView.setOnKeyListener(keyListener);
		contentView.setFocusableInTouchMode(true);
		writeLayout = (LinearLayout) contentView
				.findViewById(R.id.comment_write);

		cancelButton = (TextView) contentView.findViewById(R.id.comment_cancle);
		cancelButton.setOnClickListener(this);
		submitButton = (TextView) contentView
				.findViewById(R.id.comment_submission);
		submitButton.setOnClickListener(this);
		commentEdit = (EditText) contentView.findViewById(R.id.txt_comment_add);
		commentEdit.setOnKeyListener(keyListener);
		ratingBar = (RatingBar) contentView.findViewById(R.id.subscri_graed);
		ratingBar.setNumStars(5);
		int width = WindowSizeManager.getInstance().getVisibleWidth();
		int height = WindowSizeManager.getInstance().getVisibleHeight();

		// The popup height is the smaller visible dimension minus 120, e.g. 1280 x 800 gives 680
		// in either orientation, and the width comes from the sub_detail_width dimension. The
		// variable named width is passed as the height argument.
		if (width > height) {
			width = height - 120;
		} else {
			width -= 120;
		}
		popupWindow = new PopupWindow(contentView, (int) this.context
				.getResources().getDimension(R.dimen.sub_detail_width), width,
				true);
	}

	View.OnKeyListener keyListener = new BackKeyListener(this);

	final void confirmDiscard(){
		// Only non-blank text triggers the discard dialog, whose buttons use DismissClickListener2
		// and ConfirmDismissListener; empty or whitespace-only text closes the popup at once.
		if(commentEdit.getText().toString().trim().length()>0){
			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			builder.setTitle(context.getResources()
					.getString(R.string.no_net_notes));
			builder.setMessage(context.getResources()
					.getString(R.string.comment_un_submitted));
			builder.setNegativeButton(
					context.getResources().getString(R.string.cancle),
					new DismissClickListener2(this));

			builder.setPositiveButton(
					context.getResources().getString(R.string.sure),
					new ConfirmDismissListener(this));
			builder.show();		
		}else{
			dismissPopup();
		}
	}
	
	/**
	 * Nulls the window after dismissing it, so repeat calls do nothing and a later show would
	 * throw a NullPointerException.
	 */
	public void dismissPopup() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	public void show(View view) {
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		popupWindow.update();
	}

	public void setCommentListener(OnSubscribeSelectedListener listener) {
		this.commentListener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_submission:
			// The rating is checked first, so with both fields missing only the star toast
			// appears. A successful submit does not close the popup here.
			if (ratingBar.getRating() == 0) {
				ToastUtil.showToast(context, context.getResources().getString(
						R.string.comment_star_null));
			} else if (commentEdit.getText().toString().trim().length() == 0) {
				ToastUtil.showToast(context, context.getResources().getString(
						R.string.comment_content_null));
			} else {
				if (commentListener != null) {
					commentListener.onSubscribeSelected(subscribe, this);
				}
			}
			break;
		case R.id.comment_cancle:
			confirmDiscard();			
			break;
		default:
			break;
		}
	}
}
