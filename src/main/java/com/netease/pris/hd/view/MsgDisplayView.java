/*
 * Shows one push message in a WebView, with a progress bar and a no-network image as loading
 * hints. onFinishInflate looks up the three child views, installs a web view client, turns on
 * JavaScript and registers a network listener with the SubscribeManager singleton, which
 * onDetachedFromWindow removes again. loadItem parses the JSON message, blanks the page, resets
 * the loaded and visible flags and requests the message detail. The message is marked read and its
 * statistic logged only when the page is loaded, the view is shown and an item is set, so onShow
 * has to come after loadItem.
 */
package com.netease.pris.hd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.netease.pris.PrisCallback;
import com.netease.pris.SubscribeManager;
import com.netease.pris.stat.StatTracker;
import com.netease.pris.hd.R;
import com.netease.pris.notify.MessageStore;
import com.netease.pris.notify.PushMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MsgDisplayView extends RelativeLayout {

	// TAG for logging.
	private static final String TAG = "MsgDisplayView";

	// webkit click params.
	private static final String WEB_SOURCE_SUBSCRIPTION_CLICK = "web:getsourcesubscriptionclick";
	private static final String WEB_BOOK_SUBSCRIPTION_CLICK = "web:getbooksubscriptionclick";
	private static final String WEB_HTML_CLICK = "web:gethtmlclick";
	private static final String WEB_IMAGE_CLICK = "web:getimageclick";
	private static final String SOURCE_ID_PARAM = "sourceid=";

	/**
	 * context.
	 */
	Context context;

	/**
	 * item view.
	 */
	WebView webView;

	/**
	 * progress hint.
	 */
	ProgressBar progressBar;

	/**
	 * no net hint icon.
	 */
	ImageView noNetImage;

	PushMessage currentItem;

	int pendingCount;
	/**
	 * whether the page is loaded.
	 */
	boolean pageLoaded = false;

	private boolean visible = false;

	HashMap pendingIds = new HashMap();

	private PrisCallback networkListener = new MsgDisplayListener(this);

	public MsgDisplayView(Context context) {
		super(context);
		this.context = context;
	}

	public MsgDisplayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Returns the text after "sourceid=" found at or after startPosition, or the rest of url from
	 * startPosition when it is absent. indexOf then gives -1, which is below any non-negative
	 * start. Example: "abc?sourceid=7" from 4 gives "7", and "abc?x" from 4 gives "x".
	 */
	final String findSourceId(String url, int startPosition) {
		int pSrcId = url.indexOf(SOURCE_ID_PARAM, startPosition);
		if (pSrcId < startPosition) {
			return url.substring(startPosition);

		} else {
			return url.substring(pSrcId + SOURCE_ID_PARAM.length());
		}
	}

	/**
	 * Finds an entry by its Integer value rather than its key. It removes only the first match and
	 * returns at once, so the iterator is never advanced after the map changes; it returns false
	 * when no value matches.
	 */
	boolean removePendingById(int id) {
		Iterator i = pendingIds.entrySet().iterator();
		while (i != null && i.hasNext()) {
			Map.Entry e = (Map.Entry) i.next();
			if (((Integer) e.getValue()).intValue() == id) {
				pendingIds.remove(e.getKey());
				return true;
			}
		}
		return false;
	}

	/**
	 * Called when the view is shown and, through pageLoaded, when loading ends, so whichever of
	 * the two comes last does the marking and logging.
	 */
	final void reportClickIfReady() {
		if (pageLoaded && visible && currentItem != null) {
			MessageStore.markRead(context, currentItem.pushId);
			StatTracker.logAction(4097,
					currentItem.pushId);
		}
	}

	public void onShow() {
		visible = true;
		reportClickIfReady();
	}

	/**
	 * onFinishInflate must have run first, since the three child views are used here. Loading
	 * about:blank clears the previous message, and resetting visible means the caller must call
	 * onShow again before the click is reported.
	 */
	public void loadItem(String jsonMsg) {
		currentItem = PushMessage.fromJson(jsonMsg);
		webView.loadUrl("about:blank");
		webView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		noNetImage.setVisibility(View.GONE);
		pageLoaded = false;
		visible = false;
		// Keeps the value returned by the detail request.
		pendingCount = SubscribeManager.getInstance().requestPushDetail(currentItem.pushId);
	}

	@Override
	protected void onDetachedFromWindow() {
		// The listener was added in onFinishInflate, which runs once per inflation.
		SubscribeManager.getInstance().removeListener(networkListener);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		webView = (WebView) findViewById(R.id.webView);
		webView.setWebViewClient(new MsgWebViewClient(this));

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.setBackgroundColor(getResources().getColor(
				R.color.about_layout_background));

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		noNetImage = (ImageView) findViewById(R.id.noNet);

		SubscribeManager.getInstance().addListener(networkListener);
	}
}
