/*
 * Confirms and downloads an application update package whose details arrive as intent extras.
 * restoreState picks one of two modes from the "action" extra. In confirm mode it shows the
 * release notes with yes and no buttons, and "yes" leads to a check posted through the handler. In
 * download mode it builds the target path under external storage and starts or resumes a
 * PackageDownloadThread from the size of any partial file. Worker-thread progress comes back as
 * MSG_PROGRESS messages on the main-thread handler. Failures are shown through showDialog, using
 * the string resource id as the dialog id.
 */
package com.netease.pris.hd.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.netease.activity.util.ToastUtil;
import com.netease.logging.Logger;
import com.netease.pris.hd.R;
import com.netease.pris.util.StringUtils;
import com.netease.update.ProgressInfo;
import com.netease.update.UpdateHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class PRISActivityUpdate extends BaseActivity implements View.OnClickListener {
    private static final int STATE_NONE = 0;

    private static final int PROGRESS_UNKNOWN = -1;
    static String LOG_TAG = "UpdateConfirm";
    /**
     * Values of the "action" int extra tested in restoreState; any other value, including a
     * missing extra read as 0, sets up neither mode.
     */
    public static int ACTION_CONFIRM = 1;
    public static int ACTION_DOWNLOAD = 2;
    static boolean DEBUG = false; // 日志开关
    static boolean sLogEnabled = false;
    /**
     * Dialog id for the download progress dialog; error dialogs are requested with string resource
     * ids instead and handled in the same onCreateDialog switch.
     */
    private static final int DIALOG_DOWNLOAD = 1;
    /**
     * Message code for both progress paths: arg1 carries the progress or count, arg2 the total, or
     * -1 from updateDownloadCount.
     */
    private static final int MSG_PROGRESS = 2;
    /**
     * Stops startUpdate from starting a second check or download, and makes the back key interrupt
     * the worker; cleared only by resetDownloadState.
     */
    boolean isDownloading = false; // 是否已开始下载更新包，更新包可能未下载完毕
    String pkgName = null; // 需要下载的安装包名字...从更新消息中解析出来..
    /**
     * Built as external storage + "/prisHD/download/" + pkgName, with ".apk" appended when the
     * name lacks it; read by resumeDownload, installPackage and deleteDownloadedPackage.
     */
    String packagePath; // 安装包路径、/sdcard...安装包名字
    ProgressDialog progressDialog;
    private static final int STATE_CHECK = 3;
    private Thread downloadThread;
    ProgressInfo progressInfo = null;
    private static final int KEYCODE_BACK = 4;
    private Button yesButton;
    private Button noButton;
    private static final int STATE_ERROR = 5;
    private View processView;
    private View alertView; // 有时要用文本信息、弹出窗告知用户，就是借用这个view
    private TextView percentText;
    private TextView alertMessage;
    private ProgressBar progressBar;
    private Context context = null;
    NotificationManager notificationManager = null;

    Bundle extras;

    /**
     * Created during construction on the main thread, so messages sent from the download thread
     * are handled on the UI thread.
     */
    Handler handler = new UpdateHandler(this);

    /** Progress also goes to the status bar. */
    static final boolean NOTIFY_PROGRESS = true;

    /**
     * Packs both values into the int args of one MSG_PROGRESS message so the worker never touches
     * views directly.
     */
    void sendProgressMessage(int progress, int total) {
        Message message = handler.obtainMessage(MSG_PROGRESS, progress, total);
        handler.sendMessage(message);
    }

    /**
     * Uses context and notificationManager, which only the confirm branch of restoreState assigns.
     * The bar is indeterminate when the total is -1. The notification id is the start time cast to
     * int, so repeated calls for one download replace a single ongoing entry instead of stacking.
     */
    void showProgressNotification(ProgressInfo progress) {
        Notification notification = new Notification();
        notification.icon = android.R.drawable.stat_sys_download;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.tickerText = this.getString(R.string.update_being_loading_text,
                context.getText(R.string.app_name));
        RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.status_bar_ongoing_event_progress_bar);
        remoteView.setTextViewText(R.id.title, context.getText(R.string.app_name));
        remoteView.setProgressBar(R.id.progress_bar, progress.getTotal(), progress.getProgress(),
                progress.getTotal() == -1);
        remoteView.setTextViewText(R.id.progress_text, progress.getPercent());
        remoteView.setImageViewResource(R.id.appIcon, R.drawable.ic_stat_tishi);
        notification.contentView = remoteView;
        Intent intent = new Intent();
        intent.setClass(context, PRISActivityUpdate.class);

        notification.contentIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        notificationManager.notify((int)progress.getStartTime(), notification);
    }

    private void startDownload(String url, String localPackage, String md5, long currentSize, long totalSize) {
        downloadThread = new PackageDownloadThread(this, url, localPackage, md5, currentSize, totalSize);
        downloadThread.start();
    }

    /**
     * Keeps 8 blocks in reserve and requires strictly more room than asked. Example: 4096-byte
     * blocks with 100 available give (100 - 8) * 4096 = 376832 bytes, so 376832 fails and 376831
     * passes. With fewer than 8 blocks free, the product is negative and any non-negative size
     * fails.
     */
    private boolean hasEnoughSpace(long expectedSize) {
        File file = new File(Environment.getExternalStorageDirectory().getPath());
        StatFs statFs = new StatFs(file.getPath());
        long blockSize = statFs.getBlockSize();
        long availableBlocks = statFs.getAvailableBlocks();

        // 剩下的空间还要大于8个block
        return ((availableBlocks - 8) * blockSize) > expectedSize;
    }

    /**
     * Returns false for an empty path, a null expected value or a missing file. Otherwise it
     * hashes the file with UpdateHelper.computeMd5 and passes the result through
     * UpdateHelper.stripLeadingZeros before an exact, case-sensitive equals. The expected value
     * must therefore be in that same normalized form.
     */
    boolean verifyMd5(String packagePath, String expectedMd5) {
        if (TextUtils.isEmpty(packagePath) || null == expectedMd5) {
            return false;
        }
        File file = new File(packagePath);
        FileInputStream fis;
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            Logger.log(LOG_TAG, "file not exist at " + packagePath);
            return false;
        }
        String localMd5 = UpdateHelper.computeMd5(fis);
        localMd5 = UpdateHelper.stripLeadingZeros(localMd5);
        if (DEBUG) {
            Logger.log(LOG_TAG, "computed-md5==" + localMd5);
        }
        // The comparison is made before closing so a close failure, which is only logged, cannot
        // change the result.
        boolean isMatch = localMd5.equals(expectedMd5);
        try {
            fis.close();
        } catch (IOException e) {
            Logger.logError(LOG_TAG, "failed to close file input stream of file " + packagePath);
            e.printStackTrace();
        }
        return isMatch;
    }

    /**
     * Does nothing until onCreateDialog or onPrepareDialog has stored a progress dialog.
     */
    final void setDialogMessage(int resid) {
        if (null != progressDialog) {
            progressDialog.setMessage(getResources().getText(resid));
        }
    }

    /**
     * Replaces the whole content view with the detached alert layout, discarding whatever screen
     * was shown.
     */
    final void showAlertView(int resid) {
        alertMessage.setText(resid);
        this.setContentView(alertView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Single-button dialog whose only action is an UpdateFinishListener bound to this activity.
     */
    private Dialog createErrorDialog(int resid) {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setMessage(this.getResources().getText(resid)).setPositiveButton(this.getResources().getText(android.R.string.yes),
                new UpdateFinishListener(this));
        return b.create();
    }

    /**
     * Interrupts the worker, then clears the flag so "yes" can start again and re-enables the "no"
     * button. It relies on noButton from initViews, which only the confirm mode creates.
     */
    final void resetDownloadState() {
        interruptDownload();
        isDownloading = false;
        noButton.setEnabled(true);
    }

    final void updateDownloadCount(int count) {
        // when called from within downloading thread, we have to send a
        // message to main thread
        Message message = handler.obtainMessage(MSG_PROGRESS, count, -1);
        handler.sendMessage(message);
        if (DEBUG) {
            Logger.log(LOG_TAG, "send message to handler to update download dialog, count == " + count);
        }
    }

    // 中断下载
    private void interruptDownload() {
        if (null != downloadThread) {
            // Interrupt only sets the thread's flag; the download stops only where
            // PackageDownloadThread checks it or blocks interruptibly.
            downloadThread.interrupt();
        }
    }

    final void showProcessView() {
        setContentView(processView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Toasts and finishes when there is no path or no file. Otherwise it opens the file with the
     * APK MIME type in the system package installer, addressed by explicit component, and finishes
     * this activity in every case.
     */
    final void installPackage() {
        if (null == packagePath) {
            ToastUtil.showToast(this, R.string.no_new_package_in_sd_card_install_cancel);
            PRISActivityUpdate.this.finish();
            return;
        }
        File file = new File(packagePath);
        if (!file.exists()) {
            ToastUtil.showToast(this, R.string.no_new_package_in_sd_card_install_cancel);
            PRISActivityUpdate.this.finish();
            return;
        }
        Uri uri = Uri.parse("file://" + packagePath);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
        this.startActivity(intent);
        PRISActivityUpdate.this.finish();
    }

    /**
     * Drops any directory part, so "dl/pris_hd.apk" gives "pris_hd.apk"; null stays null.
     */
    private static String fileNameOf(String name) {
        return null == name ? null : new File(name).getName();
    }

    /**
     * Used by download mode; it requires the location, size, name and md5 extras and toasts and
     * finishes when one is absent.
     */
    private void loadPackageInfo() {
        extras = getIntent().getExtras();
        if (null == extras || !extras.containsKey("location") || !extras.containsKey("size") || !extras.containsKey("name")
                || !extras.containsKey("md5")) {
            ToastUtil.showToast(PRISActivityUpdate.this, R.string.unable_to_fetch_package);
            finish();
        }
        pkgName = fileNameOf(extras.getString("name"));
        if (DEBUG) {
            Logger.log(LOG_TAG, "getData: pkgName == " + pkgName);
        }
        File there = new File(Environment.getExternalStorageDirectory(), "prisHD");
        if (null == there) {
            this.showDialog(R.string.no_sd_card_update_failed);
        } else {
            packagePath = there.getPath() + "/download/" + pkgName;
            if (DEBUG) {
                Logger.log(LOG_TAG, "packagePath==" + packagePath);
            }
            // matches() must cover the whole path, so only a name ending in ".apk" is left alone.
            // Example: name "files/pris_v2" gives ".../prisHD/download/pris_v2.apk".
            if (!packagePath.matches(".*\\.apk")) {
                packagePath += ".apk";
            }
        }
    }

    /**
     * Same derivation as loadPackageInfo, but for confirm mode it also requires "version" and
     * shows a different toast.
     */
    private void loadNewPackageInfo() {
        extras = getIntent().getExtras();
        if (null == extras || !extras.containsKey("location") || !extras.containsKey("size") || !extras.containsKey("name")
                || !extras.containsKey("md5") || !extras.containsKey("version")) {
            ToastUtil.showToast(PRISActivityUpdate.this, R.string.unable_to_fetch_new_package);
            finish();
        }
        pkgName = fileNameOf(extras.getString("name"));
        if (DEBUG) {
            Logger.log(LOG_TAG, "getData: pkgName == " + pkgName);
        }
        File there = new File(Environment.getExternalStorageDirectory(), "prisHD");

        if (null == there) {
            this.showDialog(R.string.no_sd_card_update_failed);
        } else {
            packagePath = there.getPath() + "/download/" + pkgName;
            if (DEBUG) {
                Logger.log(LOG_TAG, "packagePath==" + packagePath);
            }
            if (!packagePath.matches(".*\\.apk")) {
                packagePath += ".apk";
            }
        }
    }

    /**
     * Builds the confirm text in a fixed order: title, version, formatted size, then function,
     * bugfix and others. Each of the last three appears only when its list is present and
     * non-empty, with one entry per line.
     */
    private void showUpdateInfo() {
        if (null != extras) {
            StringBuilder sb = new StringBuilder();
            sb.append("\n");
            sb.append(this.getText(R.string.update_confirm_info_title));
            sb.append("\n\n");

            sb.append(this.getText(R.string.version_number));
            sb.append("\n");
            // The cast selects the CharSequence overload, so a null version appends the text
            // "null".
            sb.append((CharSequence)extras.getString("version"));
            sb.append("\n\n");

            sb.append(this.getText(R.string.size));
            sb.append("  ");
            // The size extra is a string parsed with Long.valueOf; non-numeric text throws
            // NumberFormatException.
            sb.append(StringUtils.formatSize(Long.valueOf(extras.getString("size")).longValue()));

            if (extras.containsKey("function")) {
                ArrayList<String> function = extras.getStringArrayList("function");
                if (function != null && function.size() > 0) {
                    sb.append("\n\n");
                    sb.append(this.getText(R.string.function));
                    for (String str : function) {
                        sb.append("\n");
                        sb.append(str);
                    }
                }
            }

            if (extras.containsKey("bugfix")) {
                ArrayList<String> bugfix = extras.getStringArrayList("bugfix");
                if (bugfix != null && bugfix.size() > 0) {
                    sb.append("\n\n");
                    sb.append(this.getText(R.string.bug_fix));
                    for (String str : bugfix) {
                        sb.append("\n");
                        sb.append(str);
                    }
                }
            }

            if (extras.containsKey("others")) {
                ArrayList<String> others = extras.getStringArrayList("others");
                if (others != null && others.size() > 0) {
                    sb.append("\n\n");
                    sb.append(this.getText(R.string.others));
                    for (String str : others) {
                        sb.append("\n");
                        sb.append(str);
                    }
                }
            }

            TextView info = (TextView)this.findViewById(R.id.update_confirm_info);
            info.setText(sb.toString());
        }
    }

    /**
     * The buttons are looked up in the current content, so update_confirm_dialog must already be
     * set. The process and alert views are inflated detached and only shown later through
     * setContentView.
     */
    private void initViews() {
        noButton = (Button)this.findViewById(R.id.update_confirm_no);
        noButton.setOnClickListener(this);

        yesButton = (Button)this.findViewById(R.id.update_confirm_yes);
        yesButton.setOnClickListener(this);

        processView = LayoutInflater.from(this).inflate(R.layout.ui_update_process, null, false);
        percentText = (TextView)processView.findViewById(R.id.update_percent);
        progressBar = (ProgressBar)processView.findViewById(R.id.update_processbar);

        alertView = LayoutInflater.from(this).inflate(R.layout.ui_update_alert, null, false);
        alertMessage = (TextView)alertView.findViewById(R.id.alert_msg);
    }

    /**
     * Checks run in order: storage mounted, then network, then start. A failure shows its error
     * dialog and leaves isDownloading false so the user can retry.
     */
    private void startUpdate() {
        if (!isDownloading) {
            String state = Environment.getExternalStorageState();
            if (!state.equals(Environment.MEDIA_MOUNTED)) {
                this.showDialog(R.string.no_sd_card_update_failed);
            } else if (!UpdateHelper.isNetworkAvailable(this)) {
                this.showDialog(R.string.net_disconnected_retry_later);
            } else {
                if (null != noButton) {
                    noButton.setEnabled(false);
                }
                isDownloading = true;
                // The flag is set before the check is posted, so a second tap cannot queue another
                // check.
                checkPackageExists();
            }
        }
    }

    /**
     * Continues a partial file when possible. Example: size "1000" with 400 bytes on disk checks
     * space for 600 and resumes at 400. A file of 1000 bytes or more is deleted and restarted from
     * 0 with no space check. A missing file has length 0 and starts fresh.
     */
    final void resumeDownload() {

        String url = extras.getString("location");
        String size = extras.getString("size");
        long prevSize = 0;
        if (TextUtils.isEmpty(packagePath)) {
            // An empty path would make File point at no usable target, so this fails fast instead
            // of starting a thread.
            throw new RuntimeException("packagePath is null or empty when calling onUpdate()!");
        }
        File oldPackage = new File(packagePath);
        long oldSize = oldPackage.length();
        if (oldSize >= Long.valueOf(size)) {
            oldPackage.delete(); // 如果已下载大小大于或等于要下载的安装包大小，将已下载的删除
            prevSize = 0;
        } else {
            if (!hasEnoughSpace(Long.valueOf(size) - oldSize)) {
                showDialog(R.string.sd_card_not_enough_space);
                return; // 存储空间不足，无法完成下载，因此这里要给予返回
            } else {
                prevSize = oldSize;
            }
        }
        if (DEBUG) {
            Logger.log(LOG_TAG, "be about to update. Size of package to download is: " + size
                    + ", old packet size is: " + prevSize);
        }
        startDownload(url, packagePath, extras.getString("md5"), prevSize, Long.valueOf(size));
    }

    /**
     * Posting defers Md5CheckRunnable to a later main-thread turn instead of running it inside the
     * click handler.
     */
    private void checkPackageExists() {
        if (DEBUG) {
            Logger.log(LOG_TAG, "checkExist: packagePath == " + packagePath);
        }
        handler.post(new Md5CheckRunnable(this));
    }

    final void deleteDownloadedPackage() {
        // The result of delete is ignored; a missing file is not reported.
        if (!TextUtils.isEmpty(packagePath)) {
            File packageToDelete = new File(packagePath);
            packageToDelete.delete();
        }
    }

    /**
     * Reports only the first word of the version. Example: "2.1 beta" becomes "2.1", "2.1" stays
     * as is, and a leading space (pos 0) leaves the string untouched.
     */
    final void startUpdateCheck() {
        String extraVersion = extras.getString("version");
        if (!TextUtils.isEmpty(extraVersion)) {
            int pos = extraVersion.indexOf(" ");
            if (pos > 0) {
                extraVersion = extraVersion.substring(0, pos);
            }
        }
        UpdateHelper.reportNewUpdate(extraVersion, null, this);
    }

    /**
     * Zero and negative values are ignored, so an unknown progress does not reset a bar already
     * advanced.
     */
    protected void updateProgressView(int percent) {
        if (percent > 0) {
            percentText.setText(percent + "%");
            progressBar.setProgress(percent);
        }
    }

    /**
     * The confirm branch sets a layout and wires views before reading extras. The download branch
     * never calls setContentView; it only prepares detached views for later and starts the
     * download directly.
     */
    @Override
    public void restoreState(Bundle state) {
        super.restoreState(state);
        extras = getIntent().getExtras();
        int action = extras.getInt("action");
        if (action == ACTION_CONFIRM) {
            setContentView(R.layout.update_confirm_dialog);
            setTitle(R.string.update_activity_title_text);
            initViews();
            loadNewPackageInfo();
            // 信息显示
            showUpdateInfo();
            // context and notificationManager are assigned only here, and showProgressNotification
            // depends on both.
            context = this;
            notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        } else if (action == ACTION_DOWNLOAD) {
            processView = LayoutInflater.from(this).inflate(R.layout.ui_update_process, null, false);
            percentText = (TextView)processView.findViewById(R.id.update_percent);
            progressBar = (ProgressBar)processView.findViewById(R.id.update_processbar);

            alertView = LayoutInflater.from(this).inflate(R.layout.ui_update_alert, null, false);
            alertMessage = (TextView)alertView.findViewById(R.id.alert_msg);

            loadPackageInfo();
            resumeDownload(); // 开始（或继续）下载
        }
    }

    /**
     * Like updateProgressView, it skips non-positive counts and does nothing before the progress
     * dialog exists.
     */
    protected void updateDownloadProgress(int count) {
        if (count > 0) {
            if (null != progressDialog) {
                progressDialog.setProgress(count);
                if (DEBUG) {
                    Logger.log(LOG_TAG, "set download dialog progress, count == " + count);
                }
            }
        }
    }

    /**
     * "Yes" goes through startUpdate's storage and network checks; "no" just finishes the
     * activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_confirm_yes:
                this.startUpdate();
                break;
            case R.id.update_confirm_no:
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Called once per id by the framework and then cached. Listed string ids become error dialogs
     * with that text, and any other id returns null.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_DOWNLOAD:
                progressDialog = new UpdateProgressDialog(this, this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMessage(getText(R.string.start_connect));
                progressDialog
                        .setButton(DialogInterface.BUTTON_NEGATIVE, getResources()
                                .getText(R.string.no_text), new UpdateCancelListener(this));
                dialog = progressDialog;
                break;
            case R.string.network_time_out:
            case R.string.net_disconnected_retry_later:
            case R.string.new_package_download_md5_error:
            case R.string.download_fail_retry_later:
            case R.string.net_not_available_download_fail:
            case R.string.sd_card_not_enough_space:
            case R.string.sd_card_save_failed_as_stream_exceed:
            case R.string.sd_card_save_failed_install_cancel:
            case R.string.no_sd_card_update_failed:
                dialog = createErrorDialog(id);
                break;
        }

        return dialog;

    }

    /**
     * The check also runs in download mode, where the flag is never set, so only confirm-mode
     * downloads are interrupted here. The event still goes to super, so the usual back handling
     * follows the interrupt.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isDownloading && KEYCODE_BACK == keyCode) {
            interruptDownload();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Because the cached dialog is reused, this re-captures it and resets its message to
     * start_connect each time it is shown.
     */
    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case DIALOG_DOWNLOAD:
                progressDialog = (ProgressDialog)dialog;
                progressDialog.setMessage(getText(R.string.start_connect));
                break;
            default:
                super.onPrepareDialog(id, dialog);
        }
    }

}
