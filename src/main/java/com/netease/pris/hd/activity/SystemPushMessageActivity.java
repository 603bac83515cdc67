/*
 * Shows one system push message. createIntent or start puts the message under EXTRA_MESSAGE,
 * onCreate inflates the layout and bindMessage fills it in. Plain text goes to a TextView, other
 * content is rendered as HTML in a WebView, and the detail button handled by
 * PushDetailClickListener is shown only when the message has an href.
 */
package com.netease.pris.hd.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.netease.activity.util.DateFormatter;
import com.netease.pris.atom.PRISNotification;
import com.netease.pris.hd.R;

import java.util.Date;

public class SystemPushMessageActivity extends Activity{
	
public static final String EXTRA_MESSAGE = "extra_message";
	
	/**
	 * Read by PushDetailClickListener for the href and cleared in onDestroy.
	 */
	PRISNotification.PrisMessage message = null;
	
	private TextView timeView = null;
	private TextView contentView = null;
	private WebView webView = null;
	private Button detailButton = null;
	
	private String timeFormat = null;
	
	private View.OnClickListener detailClickListener = new PushDetailClickListener(this);
	
	/**
	 * 创建SystemPushMessageActivity所需的Intent
	 * @param context
	 * @param message 消息实体
	 */
	public static Intent createIntent(Context context, Parcelable message) {
		Intent intent = new Intent(context, SystemPushMessageActivity.class);
		intent.putExtra(EXTRA_MESSAGE, message);
		return intent;
	}
	
	/**
	 * Must run after setContentView because it looks up views in that layout. The intent must
	 * carry a message, since it is used without a null check.
	 */
	private void bindMessage() {
		Intent intent = getIntent();
		message = intent.getParcelableExtra(EXTRA_MESSAGE);
		timeFormat = getString(R.string.push_msg_time);
		timeView = (TextView) findViewById(R.id.text_time);
		contentView = (TextView) findViewById(R.id.text_content);
		webView = (WebView) findViewById(R.id.webview_content);
		detailButton = (Button) findViewById(R.id.btn_detail);
		detailButton.setOnClickListener(detailClickListener);

		setTitle(message.getTitle());
		
		// A message without a date hides the time line.
		Date updatedDate = message.getUpdatedDate();
		if (updatedDate != null) {
			timeView.setText(DateFormatter.formatDate(updatedDate, timeFormat));
		} else {
			timeView.setVisibility(View.GONE);
		}
		
		if (message.isTextType()) {
			contentView.setVisibility(View.VISIBLE);
			contentView.setText(message.getContent());
		} else {
			webView.setVisibility(View.VISIBLE);
			// HTML content is loaded with a null base URL and UTF-8 encoding.
			webView.loadDataWithBaseURL(null, message.getContent(), 
					"text/html", "UTF-8", null);
		}
		
		if (!TextUtils.isEmpty(message.getHref())) {
			detailButton.setVisibility(View.VISIBLE);
		}
	}
	
	public static void start(Context context, Parcelable message) {

		context.startActivity(createIntent(context, message));
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.ui_push_message);
		bindMessage();

	}
	
	@Override
	protected void onDestroy() {

		super.onDestroy();
		
		message = null;
		timeView = null;
		contentView = null;
		// The WebView is destroyed after the activity's own teardown so its resources are
		// released.
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		detailButton = null;
		timeFormat = null;
	}
}
