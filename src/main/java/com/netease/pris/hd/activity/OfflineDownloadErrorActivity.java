package com.netease.pris.hd.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.netease.pris.hd.R;
import com.netease.pris.hd.view.CacheClearTask;

/**
 * 离线下载。
 *
 */
public class OfflineDownloadErrorActivity extends BaseActivity {

    private LinearLayout mainLayout;

    /**
     * Starts CacheClearTask with this activity. No dialog is built here.
     */
    private void showErrorDialog() {
        CacheClearTask.start(this, CacheClearTask.TYPE_OFFLINE_CACHE);
    }

    /**
     * 初始化错误显示界面。
     */
    private void initErrorView() {
        showErrorDialog();
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        setContentView(R.layout.offline_downloading_view);

        mainLayout = (LinearLayout) findViewById(R.id.offline_downloading_main_layout);
        // The downloading layout is hidden; this screen only hosts the task started by
        // initErrorView.
        mainLayout.setVisibility(View.GONE);

        initErrorView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
