/*
 * Shows a title-less bind screen whose AccountRetweetBindView displays a fixed message, registers
 * its callback, and reports to an AccountBindListener.
 */
package com.netease.pris.hd.activity;

import android.os.Bundle;
import android.view.Window;

import com.netease.pris.hd.R;
import com.netease.pris.hd.view.AccountRetweetBindView;

public class AccountBindActivity extends BaseActivity {
	
	AccountRetweetBindView retweetBindView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, otherwise it
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.account_yd_bind);
		retweetBindView = (AccountRetweetBindView)findViewById(R.id.account_blog_bind);
		retweetBindView.showError("绑定有道云笔记");
		retweetBindView.registerCallback();
		retweetBindView.setListener(new AccountBindListener(this));
	}

}
