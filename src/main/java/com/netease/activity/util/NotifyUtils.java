/*
 * Posts and cancels the app's status-bar notifications for offline downloads (progress, success,
 * errors, space and file-count limits), for the message center and for push messages. Each posting
 * method builds a Notification, wraps a target Intent in a PendingIntent and hands both to
 * NotificationManager under one of the fixed IDs below. Posting again under an ID that is already
 * showing replaces that entry. The download notifications share NOTIFY_ID_DOWNLOAD_ERROR, so the
 * ongoing progress entry is replaced by whichever outcome is posted last. buildDownloadingIntent
 * carries a status code and the ProcessResult to the downloading screen.
 */
package com.netease.activity.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import com.netease.activity.labels.ActivityLabels;
import com.netease.pris.atom.PRISNotification;
import com.netease.pris.hd.R;
import com.netease.pris.hd.activity.MsgCenterActivity;
import com.netease.pris.hd.activity.OfflineDownloadErrorActivity;
import com.netease.pris.hd.activity.OfflineDownloadingActivity;
import com.netease.pris.hd.activity.SystemPushMessageActivity;
import com.netease.pris.hd.app.PrisHDApp;
import com.netease.pris.hd.view.OfflineDownloadDialog;
import com.netease.pris.notify.PushMessage;
import com.netease.pris.offline.ProcessResult;
import com.netease.pris.util.DeviceInfo;
import com.netease.pris.util.FileUtils;
import com.netease.pris.util.StringUtils;

public class NotifyUtils {

    public static final int NOTIFY_ID_NOTICE = 256;
    public static final int NOTIFY_ID_PUSH = 257; //推送消息
    public static final int NOTIFY_ID_MSG_CENTER = 259; //消息中心
    /**
     * Shared by notifyError, notifyNoNetwork, notifyFileCountLimit, notifyWifiError,
     * notifyDownloadSuccess and showProgress, so each of them replaces whatever the others last
     * showed.
     */
    public static final int NOTIFY_ID_DOWNLOAD_ERROR = 1022;
    public static final int NOTIFY_ID_SPACE_WARNING = 1023;
    public static final int NOTIFY_ID_SPACE_LOW = 1024;
    public static final int NOTIFY_ID_DOWNLOAD_LIMIT = 1025;
    /**
     * Written into the extra_status extra by buildDownloadingIntent, and also accepted as
     * errorType by notifyWifiError, where only STATUS_NO_DOWNLOAD_SOURCE changes the text.
     */
    public static final int STATUS_NO_NETWORK = 0;
    public static final int STATUS_NO_DOWNLOAD_SOURCE = 1;

    /**
     * Set as the Intent action for OfflineDownloadErrorActivity. PendingIntent matching compares
     * actions, so the file-count and cache-over-limit intents stay separate PendingIntents even
     * though both use request code 0.
     */
    public static String ACTION_FILE_COUNT_LIMIT = "download_cache_no_space";
    public static String ACTION_CACHE_OVER_LIMIT = "cache_over_limit_error_type";

    // 离线下载 缓存空间不足的通知
    public static void notifyNoSpaceLow() {
        Intent intent = new Intent();
        intent.setClass(PrisHDApp.getContext(), OfflineDownloadErrorActivity.class);
        intent.setAction(ACTION_CACHE_OVER_LIMIT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With flags 0, an existing matching PendingIntent is returned unchanged rather than
        // updated. That is harmless here because this Intent has no extras. notifySpaceLimit
        // builds an Intent with the same class and action, so both calls resolve to one
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(PrisHDApp.getContext(), 0, intent, 0);
        Notification notification = new Notification();
        notification.icon = R.drawable.ic_stat_tishi;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // The size in the text is the fixed byte count 3145728 run through FileUtils.formatSize,
        // not a measured free-space value.
        notification.setLatestEventInfo(PrisHDApp.getContext(), PrisHDApp.getContext().getResources().getString(R.string.error_notify_space_low),
                PrisHDApp.getContext().getResources()
                        .getString(R.string.error_notify_space_low_text,
                                FileUtils.formatSize(PrisHDApp.getContext(), 3145728L)), pendingIntent);

        NotificationManager nm =
                (NotificationManager) PrisHDApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(NOTIFY_ID_SPACE_LOW, notification);
    }

    /**
     * 通知离线下载达到上限
     *
     * @param limit
     */
    public static void notifySpaceLimit(int limit) {
        // limit is formatted into the content text, and the result is posted under its own
        // NOTIFY_ID_DOWNLOAD_LIMIT through showNotification, so it does not replace the download
        // progress entry.
        String title = PrisHDApp.getContext().getResources()
                .getString(R.string.offline_download_content_space_reach_limit_info_title);
        String content =
                PrisHDApp.getContext().getResources()
                        .getString(R.string.offline_download_content_space_reach_limit_content_format, limit);
        Intent intent = new Intent();
        intent.setClass(PrisHDApp.getContext(), OfflineDownloadErrorActivity.class);
        intent.setAction(ACTION_CACHE_OVER_LIMIT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        showNotification(title, content, intent, NOTIFY_ID_DOWNLOAD_LIMIT);
    }

    public static void notifyError(int status, ProcessResult result) {
        Log.v("NotifyUtils", "onNotifiError");
        Notification notification = new Notification();
        notification.icon = R.drawable.ic_stat_tishi;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Every intent from buildDownloadingIntent has the same class and no action. With request
        // code 0 they all match one PendingIntent, and FLAG_UPDATE_CURRENT overwrites its extras,
        // so tapping any download notification delivers the most recently set status and result.
        Intent intent = buildDownloadingIntent(status, result);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(PrisHDApp.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setLatestEventInfo(PrisHDApp.getContext(),
                PrisHDApp.getContext().getString(
                        R.string.offline_download_fail_notification_title)
                , PrisHDApp.getContext().getString(R.string.offline_download_error_text), pendingIntent);

        NotificationManager nm =
                (NotificationManager) PrisHDApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(NotifyUtils.NOTIFY_ID_DOWNLOAD_ERROR, notification);
    }


    /**
     * Returns quietly when the context or the notification service is null. Cancelling an ID that
     * is not showing has no effect.
     */
    public static void cancelNotification(Context context, int notificationId) {
        if (context == null) {
            return;
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (null == notificationManager) {
            return;
        }

        notificationManager.cancel(notificationId);

    }

    public static void notifyMessageCenter(Context context, PushMessage message, int messageNum) {
        String strTitle = null;
        String strMsg = null;
        String pushId = null;
        // A single message is shown with its own title, text and pushId. Any other case, including
        // a null message or a count of 2 or more, shows the generic title with the count, and
        // pushId stays null. For example, messageNum 5 formats 5 into notify_you_have_xx_messages.
        if (message != null && messageNum <= 1) {
            strTitle = message.pushTitle;
            strMsg = message.message;
            pushId = message.pushId;
        } else {
            strTitle = context.getResources().getString(R.string.page_message_center);
            strMsg = context.getResources().getString(R.string.notify_you_have_xx_messages, messageNum);
        }

        Intent intent = MsgCenterActivity.createIntent(context, pushId);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification();
        notification.icon = R.drawable.ic_stat_tishi;
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        // These fallbacks run after the branch so that a single message with empty fields still
        // shows text. A blank title becomes the message-center title, and a blank message repeats
        // the title.
        if (StringUtils.isBlank(strTitle)) {
            strTitle = context.getResources().getString(R.string.page_message_center);
        }

        if (StringUtils.isBlank(strMsg)) {
            strMsg = strTitle;
        }


        // Resources and the target intent come from the caller's context, but the notification is
        // posted through the application context.
        notification.setLatestEventInfo(PrisHDApp.getContext(), strTitle, strMsg, pendingIntent);
        NotificationManager nm =
                (NotificationManager) PrisHDApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(NotifyUtils.NOTIFY_ID_MSG_CENTER, notification);
    }

    //推送消息
    public static void notifyPushMessage(PRISNotification.PrisMessage message) {
        // The title and summary come straight from message, with none of the blank fallbacks
        // notifyMessageCenter applies. Each push replaces the previous one under NOTIFY_ID_PUSH.
        Intent intent = SystemPushMessageActivity.createIntent(PrisHDApp.getContext(), message);


        PendingIntent pendingIntent = PendingIntent.getActivity(PrisHDApp.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification();
        notification.icon = R.drawable.ic_stat_tishi;
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        notification.setLatestEventInfo(PrisHDApp.getContext(), message.getTitle(), message.getSummary(),
                pendingIntent);

        NotificationManager nm =
                (NotificationManager) PrisHDApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(NotifyUtils.NOTIFY_ID_PUSH, notification);
    }

    /**
     * Behaves like notifyError with status fixed to STATUS_NO_NETWORK and a no-network content
     * text under the same failure title.
     */
    public static void notifyNoNetwork(ProcessResult result) {
        Log.v("NotifyUtils", "onNotifyWithoutNet");
        Notification notification = new Notification();
        notification.icon = R.drawable.ic_stat_tishi;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        Intent intent = buildDownloadingIntent(STATUS_NO_NETWORK, result);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(PrisHDApp.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(PrisHDApp.getContext(),
                PrisHDApp.getContext()
                        .getString(R.string.offline_download_fail_notification_title),
                PrisHDApp.getContext().getString(
                        R.string.offline_download_fail_for_no_network_notification_content)
                , pendingIntent);

        NotificationManager nm =
                (NotificationManager) PrisHDApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(NotifyUtils.NOTIFY_ID_DOWNLOAD_ERROR, notification);
    }

    /**
     * Shared builder for the limit notifications: download icon, auto-cancel and
     * FLAG_UPDATE_CURRENT, posted under the caller's id. A null title or content is passed through
     * unchanged.
     */
    private static void showNotification(String title, String content, Intent intent, int id) {
        Notification notification = new Notification();
        notification.icon = R.drawable.ic_stat_download;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        PendingIntent pendingIntent =
                PendingIntent.getActivity(PrisHDApp.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.icon = R.drawable.ic_stat_download;
        notification.setLatestEventInfo(PrisHDApp.getContext(),
                title == null ? null : title, content == null ? null : content, pendingIntent);

        NotificationManager nm =
                (NotificationManager) PrisHDApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(id, notification);
    }

    /**
     * FLAG_ACTIVITY_SINGLE_TOP lets an OfflineDownloadingActivity already at the top receive this
     * intent instead of stacking a new instance. The receiver reads the keys extra_result and
     * extra_status.
     */
    public static Intent buildDownloadingIntent(int status, ProcessResult result) {
        Intent intent = new Intent(PrisHDApp.getContext(), OfflineDownloadingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("extra_result", result);
        intent.putExtra("extra_status", status);
        return intent;
    }

    /**
     * Uses ACTION_FILE_COUNT_LIMIT to stay distinct from the cache-limit intent, but posts under
     * NOTIFY_ID_DOWNLOAD_ERROR, so it replaces any progress or other download notification.
     */
    public static void notifyFileCountLimit() {
        String title = PrisHDApp.getContext().getResources()
                .getString(R.string.offline_download_reach_file_count_limit_noti_title);
        String content = PrisHDApp.getContext().getResources()
                .getString(R.string.offline_download_reach_file_count_limit_noti_content);
        Intent intent = new Intent();
        intent.setClass(PrisHDApp.getContext(), OfflineDownloadErrorActivity.class);
        intent.setAction(ACTION_FILE_COUNT_LIMIT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        showNotification(title, content, intent, NOTIFY_ID_DOWNLOAD_ERROR);
    }

    public static void notifyWifiError(Context mContext, int errorType) {
        Notification notification = new Notification();
        notification.icon = R.drawable.ic_stat_tishi;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The content intent broadcasts an empty Intent, so tapping starts no activity and
        // auto-cancel simply clears the entry. The mContext parameter is not read.
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(PrisHDApp.getContext(), 0, new Intent(), 0);
        // The title shows the scheduled time built from the hour and minute saved by
        // OfflineDownloadDialog.
        String time = DateFormatter.formatHourMinute(
                OfflineDownloadDialog.getSavedHour(),
                OfflineDownloadDialog.getSavedMinute());
        int errStr = R.string.offline_download_error_no_wifi;
        // Only STATUS_NO_DOWNLOAD_SOURCE switches the text. STATUS_NO_NETWORK and every other
        // value keep the no-Wi-Fi message; for example, errorType 5 shows
        // offline_download_error_no_wifi.
        switch (errorType) {
            case STATUS_NO_DOWNLOAD_SOURCE:
                errStr = R.string.offline_download_error_no_download_source;
                break;
            case STATUS_NO_NETWORK:
            default:
                break;
        }
        notification.setLatestEventInfo(PrisHDApp.getContext(),
                PrisHDApp.getContext().getString(
                        R.string.offline_download_error_time, time),
                PrisHDApp.getContext().getString(errStr), pendingIntent);
        NotificationManager nm =
                (NotificationManager) PrisHDApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(NOTIFY_ID_DOWNLOAD_ERROR, notification);
    }

    public static void notifyDownloadSuccess(ProcessResult result) {
        Notification notification = new Notification();
        notification.icon = R.drawable.ic_stat_download;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Status 7 goes into extra_status. The text formats the skip count and the byte total,
        // which FileUtils.formatSize renders as a readable size.
        Intent intent = buildDownloadingIntent(7, result);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(PrisHDApp.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setLatestEventInfo(PrisHDApp.getContext(),
                PrisHDApp.getContext().getString(R.string.offline_download_successfully_notification_title)
                , PrisHDApp.getContext().getString(R.string.offline_download_successfully_notification_content_format,
                        result.getSkipCount(),
                        FileUtils.formatSize(PrisHDApp.getContext(), result.getBytes())
                ), pendingIntent);

        NotificationManager nm =
                (NotificationManager) PrisHDApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(NotifyUtils.NOTIFY_ID_DOWNLOAD_ERROR, notification);
    }

    public static void showProgress(ProcessResult progress) {
        final Notification notification = new Notification();
        notification.icon = R.drawable.ic_stat_download;
        // Marked ongoing instead of auto-cancel, so the user cannot swipe it away. It stays until
        // a success or error notification replaces it under the same ID, or it is cancelled.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        int layout;
        // Devices at Honeycomb or later get the _v9 layout; older ones get the base layout. Both
        // must provide the description, total_progress, progress_bar, progress_text and appIcon
        // views set below.
        if (DeviceInfo.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            layout = R.layout.status_bar_ongoing_event_progress_bar_v9;
        } else {
            layout = R.layout.status_bar_ongoing_event_progress_bar;
        }

        final RemoteViews contentView =
                new RemoteViews(PrisHDApp.getContext().getPackageName(),
                        layout);
        contentView.setTextViewText(R.id.description, PrisHDApp.getContext().getString(
                R.string.offline_download_being_downloading_format_text,
                ActivityLabels.getNetworkName(progress.getNetworkCategory())));
        // The argument order, started count before item count, must match the format string.
        contentView.setTextViewText(R.id.total_progress, PrisHDApp.getContext().getString(
                R.string.subsource_index_format_text, progress.getStartedCount(),
                progress.getItemCount()));

        // A determinate bar (the last argument is false) with maximum getTotal and position
        // getDone. For example, total 40 and done 10 fill a quarter of the bar.
        contentView
                .setProgressBar(R.id.progress_bar, progress.getTotal(), progress.getDone(),
                        false);

        contentView.setTextViewText(R.id.progress_text, progress.getProgressText());

        contentView.setImageViewResource(R.id.appIcon, R.drawable.ic_stat_download);

        notification.contentView = contentView;

        // Status 1 marks the in-progress intent. Because of the shared PendingIntent match, each
        // progress call also refreshes the extras seen by other download notifications.
        Intent notificationIntent = buildDownloadingIntent(1, progress);
        PendingIntent contentIntent = PendingIntent.getActivity(PrisHDApp.getContext(), 0,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = contentIntent;
        final NotificationManager mNotificationManager =
                (NotificationManager) PrisHDApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reposting under the same ID updates the one entry in place on each call rather than
        // adding new ones.
        mNotificationManager.notify(NotifyUtils.NOTIFY_ID_DOWNLOAD_ERROR, notification);
    }
}
