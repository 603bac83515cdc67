package com.netease.pris.hd.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.pris.hd.R;

/**
 * A popup window with an arrow pointing at its anchor view.
 */
public class ArrowPopup {
	/*
	 * Half the width of the arrow image, used to center the arrow on the
	 * anchor view.
	 */
	static int arrowOffset =0;
	private static final String TAG = "ArrowsPopupWindow";
	PopupWindow popupWindow;
	/* Popupwindow view containing the arrow */
	ImageView arrowView;
	/* custom view added to the content frame. */
	View customView;

	TextView titleView;
	FrameLayout contentContainer;
	Context context;
	LayoutInflater inflater;

	/*
	 * arrowAtTop - true if the arrow has to be shown at the top false if the
	 * arrow should be shown at the bottom.
	 */
	public ArrowPopup(Context context, boolean arrowAtTop, int width,
			int height) {
		this.context = context;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout layout = (RelativeLayout) inflater.inflate(
				R.layout.arrows_popup_window, null);
		// layout holding the popup background.
		LinearLayout backGroundLinearLayout = (LinearLayout) layout
				.findViewById(R.id.linearLayout_background);
		contentContainer = (FrameLayout) layout
				.findViewById(R.id.linearLayout_content);
		titleView = (TextView) layout.findViewById(R.id.textView_title);
		Bitmap upArrow = BitmapFactory.decodeResource(this.context
				.getResources(), R.drawable.float_bg_triangle);
		ImageView topArrows = (ImageView) layout.findViewById(R.id.imageView_top_arrows);
		ImageView bottomArrows = (ImageView) layout
				.findViewById(R.id.imageView_bottom_arrows);
		if (arrowAtTop) {
		    backGroundLinearLayout.setBackgroundResource(R.drawable.float_bg);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backGroundLinearLayout
					.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.topMargin = 9;
			topArrows.setImageBitmap(upArrow);
			bottomArrows.setVisibility(View.GONE);
			arrowView = topArrows;
		} else {
		    backGroundLinearLayout.setBackgroundResource(R.drawable.float_rotate_bg);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backGroundLinearLayout
					.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.bottomMargin = 6;
			// The bottom arrow is the same triangle bitmap turned 180 degrees, so both arrows
			// match in size.
			bottomArrows.setImageBitmap(rotateBitmap180(upArrow));
			topArrows.setVisibility(View.GONE);
			arrowView = bottomArrows;
		}
		popupWindow = new PopupWindow(layout, width, height);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		// Static and shared by all instances; zero means not yet computed. Half the arrow image
		// width, e.g. a 30 px triangle gives 15.
		if (arrowOffset == 0) {
			arrowOffset = BitmapFactory
					.decodeResource(this.context.getResources(),
							R.drawable.float_bg_triangle).getWidth() / 2;
		}
	}

	private Bitmap rotateBitmap180(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(180);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	private void setArrowLeftMargin(int margin) {
		RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) arrowView
				.getLayoutParams();
		param.leftMargin = margin;
		arrowView.setLayoutParams(param);
	}

	/*
	 * Set the visibility of the header on the popup window. input visibility
	 * type can be one of the following : 1. VISIBLE 2. GONE 3. INVISIBLE
	 */
	public void setTitleVisibility(int visibility) {
		titleView.setVisibility(visibility);
	}

	public void setCustomView(View customView) {
		this.customView = customView;
		// Views are added, never replaced; calling this twice leaves both views in the container,
		// and customView points at the last one.
		contentContainer.addView(this.customView);
	}

	public void showAtAnchor(View anchor, int xoff, int yoff) {
		// Centers the arrow on the anchor. Example: anchor 100 wide, xoff 20, arrowOffset 15 gives
		// margin 15; the arrow center lands at 30 in the popup, which is the anchor's center. The
		// margin must be set before showing.
		int margin = -xoff + anchor.getWidth() / 2 - arrowOffset;
		setArrowLeftMargin(margin);
		popupWindow.showAsDropDown(anchor, xoff, yoff);
	}

	public void setOnDismissListener(
			android.widget.PopupWindow.OnDismissListener onDismissListener) {
		popupWindow.setOnDismissListener(onDismissListener);
	}

	/*
	 * Set the title of the popup window.
	 */
	public void setTitle(String strTitle) {
		titleView.setText(strTitle);
	}

	public boolean isShowing() {
		return popupWindow.isShowing();
	}

	public void dismiss() {
		// Dismissing is skipped when the popup is not on screen, so repeated calls are harmless.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	// see setCustomView(View customView)
	public void setCustomViewResource(int id) {

		setCustomView(inflater.inflate(id, null));

	}

	public int getPopupWidth() {
		return popupWindow.getWidth();

	}

	/*
	 * Finds the view identified by the id which is a part of the custom view
	 */
	public View findCustomViewById(int id) {
		// Returns null when no custom view has been set.
		View result = null;
		if (customView != null) {
			result = customView.findViewById(id);
		}
		return result;
	}

	public int getPopupHeight() {
		return popupWindow.getHeight();

	}

}
