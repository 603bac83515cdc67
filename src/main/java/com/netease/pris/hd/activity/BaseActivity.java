/*
 * Base activity that registers each screen on ActivityStack: restoreState pushes it, reload moves
 * it to the top when it is brought back by a reorder-to-front intent, and release removes it on
 * destroy. onCreate removes the title bar and pushes the activity only when WindowSizeManager
 * already knows a visible width, with a fixed set of startup screens exempt from that check.
 * Otherwise the activity finishes, and a cover or main screen starts the launch again. onResume
 * applies any stored brightness preference to the window.
 */
package com.netease.pris.hd.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SimpleAdapter;

import com.netease.pris.hd.app.ConfigPreferences;
import com.netease.pris.hd.app.PrisHDApp;

public class BaseActivity extends Activity implements ListDataSource {
	private static final String TAG = "BaseActivity";

	/**
	 * requestWindowFeature has to run before any setContentView, so subclasses must call
	 * super.onCreate before setting their content.
	 */
	private int windowFeature = Window.FEATURE_NO_TITLE;
	private int spareFlag = 1;
	
	Class<?> activityClass;
	private Rect visibleRect;
	
	static boolean showingCover;

	{
		// Runs for every instance, so activityClass always holds the runtime subclass.
		activityClass = getClass();
	}

	public BaseActivity() {
	}

	public BaseActivity(boolean flag) {
	}

	private static SimpleAdapter createSimpleAdapter(Context c, String[] from, int[] to) {
	    return null;
	}

	public static void launchActivity(Activity from, String[] publicationList,
			int[] publicationIds) {
	}

	public static void warmUp(Context context) {
	}

	@Override
	public void restoreState(Bundle extra) {
		ActivityStack.getInstance().push(this);
	}

	public void applyExtras(Class sender, Bundle data) {

	}

	/**
	 * Compares the event's x and y, cut to whole pixels, with the decor view's drawing rectangle;
	 * the Rect is created once and reused.
	 */
	protected boolean isTouchInside(MotionEvent event) {
		boolean inside = false;
		View decor = this.getWindow().getDecorView();
		if (decor != null) {
			if (visibleRect == null)
				visibleRect = new Rect();
			decor.getDrawingRect(visibleRect);
			inside = visibleRect.contains((int) event.getX(),
					(int) event.getY());
		}
		return inside;

	}

	@Override
	public void reload() {
		ActivityStack.getInstance().moveToTop(this);
	}

	@Override
	public void release() {
		ActivityStack.getInstance().remove(this);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		requestWindowFeature(windowFeature);
		// These three screens are pushed onto the stack even before a visible size is known.
		if (this instanceof WelcomeActivity) {

			restoreState(savedInstanceState);
		} else if (this instanceof OfflineDownloadingActivity) {
			restoreState(savedInstanceState);
		} else if (this instanceof MsgCenterActivity) {
			restoreState(savedInstanceState);
		} else {
			int visibleWidth = WindowSizeManager.getInstance()
					.getVisibleWidth();
			if (visibleWidth > 0) {
				restoreState(savedInstanceState);
			} else {
				// no visible size known yet
				finish();
				if (this instanceof CoverActivity) {
					showingCover = true;
					Handler h = new Handler();
					// Because showingCover is static, the cover state survives this finished
					// instance; CoverLaunchRunnable runs 500 ms later.
					h.postDelayed(new CoverLaunchRunnable(this), 500);
				}
				if (this instanceof MainActivity) {
					showingCover = false;
					// The main screen records the visible size first, so the new MainActivity it
					// starts passes the width check.
					WindowSizeManager.getInstance().updateVisibleSize(this);
					startActivity(new Intent(this, MainActivity.class));
				}

			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	protected void onDestroy() {
		release();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only reorder-to-front intents move this activity to the top of ActivityStack.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
			reload();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		int ratio = PrisHDApp.getInstance().getConfigCache().getInt(ConfigPreferences.LIGHT,-1);
     	// -1 means no brightness is stored, so the system brightness stays in effect.
     	if (ratio != -1)
     	{
     		WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
     		// Maps 0–100 onto 20–255 out of 255: 0 gives about 0.078, 50 gives (20+117.5)/255 ≈
     		// 0.539, and 100 gives 1.0.
     		localLayoutParams.screenBrightness = ((20 + 235.0F * (ratio / 100.0F)) / 255.0F);
     		getWindow().setAttributes(localLayoutParams);
     	}
	}

}
