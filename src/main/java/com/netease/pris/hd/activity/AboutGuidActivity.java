/*
 * Runs a swipeable guide: a GuidGallery of pages and a DotIndexViewGroup kept in sync in both
 * directions. start() launches it with the update flag. In update mode, restoreState first loads
 * the saved accounts into items, then builds the layout and sizes the dots from the adapter count.
 * Leaving the guide, by back press or onSelected(), starts MainActivity on first login or in
 * update mode, and then finishes the top activity.
 */
package com.netease.pris.hd.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.RelativeLayout;

import com.netease.pris.hd.R;
import com.netease.pris.hd.gallery.GuidGallery;
import com.netease.pris.hd.gallery.SelectionListener;
import com.netease.pris.hd.widget.DotIndexViewGroup;
import com.netease.pris.hd.widget.OnSelectListener;
import com.netease.pris.settings.PrisConfig;
import com.netease.pris.storage.WeiboAccountStore;

import java.util.ArrayList;

public class AboutGuidActivity extends BaseActivity implements
		OnItemSelectedListener, SelectionListener, OnSelectListener {

	private static final String EXTRA_UPDATE = "update";
	private static final String TAG = "AboutGuidActivity";

	private GuidGallery gallery;
	DotIndexViewGroup dotIndex;
	GuideAdapter adapter;
	LayoutInflater inflater;
	/**
	 * Raw list of AboutGuidItem values, filled only in update mode.
	 */
	ArrayList items = new ArrayList();

	Runnable delayedTask = new AboutGuidRefreshRunnable(this);

	boolean updateMode;

	public static void start(Context context, boolean update) {
		Intent intent = new Intent(context, AboutGuidActivity.class);
		intent.putExtra(EXTRA_UPDATE, update);
		context.startActivity(intent);
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position,
			long id) {
		// Only selections coming from the guide gallery move the dot indicator.
		if (gallery == parent) {
			dotIndex.setSelectedIndex(position);
		}
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}

	@Override
	public void onSelected() {
		// Both exit paths share this method: MainActivity is started only on first login or after
		// an update, and otherwise the guide simply closes.
		if (PrisConfig.isFirstLogin() || this.updateMode) {
			ActivityStack.getInstance().startActivityWithFlags(
					MainActivity.class, new IntentParams(true));
		}
		ActivityStack.getInstance().finishTop();
	}

	@Override
	public void onSelected(int index) {
		// A dot pick moves the gallery, which in turn reports back through onItemSelected.
		gallery.setSelection(index);
	}

	@Override
	public void restoreState(Bundle savedInstanceState) {
		super.restoreState(savedInstanceState);
		inflater = getLayoutInflater();
		updateMode = getIntent().getBooleanExtra(EXTRA_UPDATE, false);
		
		if (updateMode) {
			Cursor cursor = null;
			try {
				cursor = WeiboAccountStore.queryAllAccounts(this);
				// Clearing first keeps a repeated restore from duplicating entries.
				items.clear();
				if (cursor != null && cursor.moveToFirst()) {
					do {
						// Each account row gives column 2 as a string and column 4 as an int.
						items.add(new AboutGuidItem(this, cursor.getString(2),
								cursor.getInt(4)));
					} while (cursor.moveToNext());
				}
			} finally {
				// The cursor is closed in finally, so it is released even if reading a row throws.
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		setContentView(R.layout.about_guide);
		adapter = new GuideAdapter(this, this);
		dotIndex = (DotIndexViewGroup) findViewById(R.id.guide_dot);
		// The dot count comes from the adapter, so the dots and the pages match in number.
		dotIndex.setDotCount(adapter.getCount());
		dotIndex.setSelectedIndex(0);
		dotIndex.setOnIndexChangeListener(this);
		gallery = (GuidGallery) findViewById(R.id.guide_gallery);
		gallery.setSelectionListener(this);
		gallery.setOnItemSelectedListener(this);
		gallery.setAdapter(adapter);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean dispachTouchEvent = super.dispatchTouchEvent(ev);
		if (!dispachTouchEvent) {
			// Events no view consumed are handed to the gallery, so swipes still reach it.
			dispachTouchEvent = gallery.dispatchTouchEvent(ev);
		}
		return dispachTouchEvent;
	}

	@Override
	public void onBackPressed() {
		onSelected();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Refreshing the adapter lets the pages rebind after a rotation or other configuration
		// change.
		adapter.notifyDataSetChanged();
	}

	public static class MyRelativeLayout extends RelativeLayout {

		public MyRelativeLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public MyRelativeLayout(Context context) {
			super(context);
		}

		// Ignores pressed state so the layout never shows as pressed.
		@Override
		public void setPressed(boolean pressed) {
		}

	}

}
