/*
 * Wraps a LoadingView in a centred LinearLayout built on the application context, inside one
 * lazily created PopupWindow that every show reuses. show places the popup in the middle of the
 * anchor's window and starts the animation; dismiss hides it and stops the animation.
 */
package com.netease.pris.hd.widget;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.netease.pris.hd.R;
import com.netease.pris.hd.app.PrisHDApp;

public class LoadingPopup {
	
	LoadingView loadingView;
	
	PopupWindow popupWindow;
	
	public LoadingPopup(){
		init();
	}
	
	public static LoadingPopup instance;

	public static LoadingPopup getInstance() {
		// The first call builds the views, and LoadingView creates a Handler as it is constructed,
		// so that call needs a thread with a Looper. The check is not synchronized.
		if (instance == null) {
			instance = new LoadingPopup();
		}
		return instance;
	}
	
	
	private void init(){
		PrisHDApp app = PrisHDApp.getInstance();
		LinearLayout layout = new LinearLayout(app);
		
		layout.setBackgroundResource(R.drawable.popup_loading_background);
		loadingView = new LoadingView(app);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.setGravity(Gravity.CENTER);
		layout.addView(loadingView, params);
		// The popup is sized to its content and is focusable.
		popupWindow = new PopupWindow(layout,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(false);
	}

	
	public void show(View pAnchor){
		popupWindow.showAtLocation(pAnchor, Gravity.CENTER, 0, 0);
		loadingView.startAnimation();
	}
	
	public void dismiss(){
		// Stopping after dismissal leaves the drawable idle until the next show starts it again.
		popupWindow.dismiss();
		loadingView.stopAnimation();
	}

	public boolean isShowing() {
		return popupWindow.isShowing();
	}
}
