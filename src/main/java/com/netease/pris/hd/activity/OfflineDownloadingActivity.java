package com.netease.pris.hd.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.activity.labels.ActivityLabels;
import com.netease.activity.util.NotifyUtils;
import com.netease.logging.Logger;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.hd.R;
import com.netease.pris.hd.adapter.OfflineItemAdapter;
import com.netease.pris.hd.app.OfflineEventDispatcher;
import com.netease.pris.hd.app.PrisHDApp;
import com.netease.pris.offline.ProcessListener;
import com.netease.pris.offline.ProcessResult;
import com.netease.pris.util.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class OfflineDownloadingActivity extends BaseActivity implements View.OnClickListener, ProcessListener {

    Button cancelButton;
    Button hideButton;
    ListView listView;
    ProgressBar progressBar;
    TextView titleView;
    TextView nameView;
    TextView totalView;
    TextView finishedView;

    TextView netTypeView;

    private LinearLayout mainLayout;

    private Handler handler;

    private OfflineEventDispatcher offlineManager;

    List dataList;
    LinkedList entries;

    String logTag = "OfflineDownloadingActivity";

    public static final String EXTRA_STATUS = "offline_intent_buddle_status";
    public static final String EXTRA_RESULT = "offline_intent_buddle_result";


    {
        // Created in the instance initializer so the handler exists before restoreState or any
        // status callback can post to it.
        handler = new OfflineHandler(this);
    }

    /**
     * Stops the offline service and cancels notification 1022. It does not open any page.
     */
    public static void showDownloadingPage() {
        PrisHDApp.getInstance().stopOfflineService();
        NotifyUtils.cancelNotification(PrisHDApp.getInstance(), 1022);
    }

    private void showSuccessDialog(int status, ProcessResult result) {
        mainLayout.setVisibility(View.GONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.offline_download_successfully_notification_title));

        builder.setMessage(getString(R.string.offline_download_success_content_format_text,result.getSkipCount(), FileUtils.formatSize(this,result.getBytes())));
        builder.setPositiveButton(getString(R.string.bt_ok),
                new ExitAppListener(this, status));
        builder.create().show();
    }


    @SuppressWarnings("unchecked")
    private void updateProgress(int progress, String percent) {

        if (listView != null) {
            OfflineItemAdapter adapter = (OfflineItemAdapter) listView.getAdapter();
            if (adapter == null) {
                // If the adapter is missing but dataList already exists, the same maps are updated
                // and wrapped in a new adapter.
                if (dataList == null) {
                    int count = entries.size();
                    dataList = new ArrayList();
                    for (int i = 0; i < count; i++) {

                        Map map = new HashMap();

                        Subscribe entry = (Subscribe) entries.get(i);
                        if (entry == null) {
                            continue;
                        }
                        map.put("title", entry.getTitle());
                        map.put("cur", progress);
                        map.put("percent", percent);
                        dataList.add(map);
                    }
                } else {

                    int count = dataList.size();
                    for (int i = 0; i < count; i++) {

                        Map map = (Map) dataList.get(i);
                        map.put("cur", progress);
                        map.put("percent", percent);
                    }
                }
                OfflineItemAdapter newAdapter = new OfflineItemAdapter(this, dataList);

                listView.setAdapter(newAdapter);

            } else {

                if (adapter.items != null && adapter.items.size() > 0) {

                    int count = adapter.items.size();
                    for (int i = 0; i < count; i++) {
                        Map map = (Map) adapter.items.get(i);
                        map.put("cur", progress);
                        map.put("percent", percent);
                    }

                    adapter.notifyDataSetChanged();
                }
            }
        }
        listView.setSelection(progress);
    }

    /**
     * Null payloads are dropped, so every message reaching dispatchMessage carries a non-null obj
     * unless it came from the intent or the cached message.
     */
    private void postMessage(int msgType, Object msgObject) {

        if (msgObject != null) {
            Message msg = Message.obtain(handler);
            msg.what = msgType;
            msg.obj = msgObject;
            handler.sendMessage(msg);
        }
    }

    // msg.what carries the offline status code
    final void dispatchMessage(Message msg) {
        if (msg != null) {
            // Status 0 means network error, 1 means progress, 2 to 5 mean failure, and 7 means
            // success. Any other value, including 6, is ignored.
            switch (msg.what) {
                case 0: {
                    showNetError(msg);
                    break;
                }
                case 1: {
                    updateDownloadState(msg);
                    break;
                }
                case 2:
                case 3:
                case 4:
                case 5: {
                	showFailureDialog(msg.what, msg);
                    break;
                }
                case 7: {
                    handleResult(msg);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Clears pending messages so no dialog is shown after destroy. onDestroy removes the
     * dispatcher listener first, because a later postMessage would hit the null handler.
     */
    private void releaseHandler() {
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    @Override
    public int onStatusChanged(int status, Object data) {

        if (data != null) {
            postMessage(status, data);
        }

        return 0;
    }

    protected void showFailureDialog(int status, Message msg) {
        Logger.log("Prisactivityoffline", "status: " + msg.what);
        if (msg.obj == null) {
            return;
        }
        mainLayout.setVisibility(View.GONE);
        ProcessResult result = (ProcessResult) msg.obj;
        CharSequence notifyMsg = getString(R.string.offline_download_fail_content_net_error);
        // Status 3 uses the cache error text and 5 the auth error text. Statuses 2 and 4 keep the
        // network error text.
        switch (status) {
        case 3:
            notifyMsg = getString(R.string.offline_download_fail_content_cache_error);
            break;
        case 5:
            notifyMsg = getString(R.string.offline_download_fail_content_auth_error);
            break;
        default:
            break;
        }
        AlertDialog dia = null;


        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.offline_download_failture_text));

        String message = getString(R.string.offline_download_fail_content_format_text, notifyMsg, result.getSkipCount(), FileUtils.formatSize(this,result.getBytes()));

        builder.setMessage(message);

        builder.setPositiveButton(getString(R.string.common_positive_btn_text),
                new ClearCacheListener(this));

        dia = builder.create();
        dia.show();
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        setContentView(R.layout.offline_downloading_view);

        cancelButton = (Button) findViewById(R.id.odv_btn_cancel);
        hideButton = (Button) findViewById(R.id.odv_btn_hide);
        cancelButton.setOnClickListener(this);
        hideButton.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.odv_down_listview);
        progressBar = (ProgressBar) findViewById(R.id.odv_progressbar);
        titleView = (TextView) findViewById(R.id.odv_down_title);
        nameView = (TextView) findViewById(R.id.odv_down_name);
        totalView = (TextView) findViewById(R.id.odv_downlist_total);
        finishedView = (TextView) findViewById(R.id.odv_downlist_finished);
        netTypeView = (TextView) findViewById(R.id.odv_downlist_net_type);

        mainLayout = (LinearLayout) findViewById(R.id.offline_downloading_main_layout);

        entries = PrisHDApp.getInstance().getShowingEntries();

        // A trailing null entry is removed. Only the last position is checked.
        int size = entries.size();

        if (size > 0 && entries.get(size - 1) == null) {

            Log.v(logTag, "mEntrys.remove");
            entries.remove(size - 1);
        }

        // This must run before the total text below, because it is what creates dataList.
        updateProgress(0, null);

        totalView.setText(getString(R.string.odv_state_finish_total, dataList.size()));

        Intent bundIntent = getIntent();
        if (bundIntent != null) {
            Message msg = new Message();
            // The status defaults to 7. When the intent has no parcelable result, the message
            // cached by MainActivity is replayed instead.
            msg.what = bundIntent.getIntExtra("extra_status", 7);
            msg.obj = bundIntent.getParcelableExtra("extra_result");

            if (msg.obj == null) {
                msg = MainActivity.getInstance().copyCachedMessage();
                if (msg != null) {
                    dispatchMessage(msg);
                }
            } else {
                dispatchMessage(msg);
            }

        } else {
            Message msg = MainActivity.getInstance().copyCachedMessage();
            if (msg != null) {
                dispatchMessage(msg);
            }
        }

        // The listener is registered last, after the initial message has been dispatched from the
        // intent or the cache.
        offlineManager = OfflineEventDispatcher.getInstance((Context) this);
        offlineManager.addListener(this);
    }

    protected void updateDownloadState(Message msg) {

        ProcessResult result = (ProcessResult) msg.obj;
        if (result == null) {
            return;
        }

        if (!TextUtils.isEmpty(result.getCurrentTitle())) {
            titleView.setText(getString(R.string.odv_state_title_down));
            nameView.setText(result.getCurrentTitle());
        }

        progressBar.setMax(result.getTotal());
        progressBar.setProgress(result.getDone());

        // The list selection is the started count minus one, clamped at 0. Example: 3 started
        // select row 2, and 0 started select row 0.
        int index = result.getStartedCount();
        if (index > 0) {
            index -= 1;
        } else {
            index = 0;
        }
        String type = PrisHDApp.getInstance().getString(
                R.string.offline_download_being_downloading_format_text,
                ActivityLabels.getNetworkName(result.getNetworkCategory()));
        netTypeView.setText(type);
        finishedView.setText(" " + result.getStartedCount());
        totalView.setText(getString(R.string.odv_state_finish_total, result
                .getItemCount()));
        updateProgress(index, result.getProgressText());
    }

    @Override
    protected void onDestroy() {
        if (offlineManager != null) {
            offlineManager.removeListener(this);
        }

        releaseHandler();

        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Finishes through ActivityStack only when this activity is on top; otherwise the click does
     * nothing further.
     */
    protected void closeIfCurrent() {

        if (ActivityStack.getInstance().top() == this) {
            ActivityStack.getInstance().finishTop();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.odv_btn_cancel:{
                showDownloadingPage();
                closeIfCurrent();
                break;
            }
            case R.id.odv_btn_hide:{
                closeIfCurrent();
                break;
            }
            default:
                break;
        }
    }

    protected void handleResult(Message msg) {

        if (msg.obj == null) {
            return;
        }
        ProcessResult result = (ProcessResult) msg.obj;

        showSuccessDialog(msg.what, result);
    }

    protected void showNetError(Message msg) {

        if (msg.obj == null) {
            return;
        }
        mainLayout.setVisibility(View.GONE);
        ProcessResult result = (ProcessResult) msg.obj;
        AlertDialog dia = null;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.offline_download_failture_text));
        String message = getString(R.string.offline_download_fail_content_format_text,getString(R.string.offline_download_fail_content_net_error), result.getSkipCount(), FileUtils.formatSize(this,result.getBytes()));

        builder.setMessage(message);

        builder.setPositiveButton(getString(R.string.common_positive_btn_text),
                new ClearCacheAndExitListener(this));

        dia = builder.create();
        dia.show();
    }


}
