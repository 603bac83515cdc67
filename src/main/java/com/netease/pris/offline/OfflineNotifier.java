/*
 * Turns download status codes into system notifications. Each task's notifyProgress passes its
 * status and ProcessResult here, and notifyStatus picks the NotifyUtils call for that status.
 */
package com.netease.pris.offline;

import com.netease.activity.util.NotifyUtils;
import com.netease.logging.Logger;
import com.netease.pris.transaction.RequestManager;

public class OfflineNotifier {

	static final String TAG = "OfflineNotifycation";

	static OfflineNotifier instance = null;

	/**
	 * Creates the single instance on the first call; every later call returns the same object.
	 */
	public static OfflineNotifier getInstance() {
		if (instance == null) {
			instance = new OfflineNotifier();
		}

		return instance;
	}

	public void notifyStatus(int status, ProcessResult result) {
		// A null result posts nothing, whatever the status.
		if (result == null)
			return;
		switch (status) {
		// DONE, WAITING and unknown codes post nothing; the four error statuses share one error
		// notice.
		case ProcessListener.STATUS_DONE:
			break;
		case ProcessListener.STATUS_ERROR:
		case ProcessListener.STATUS_CANCELLED:
		case ProcessListener.STATUS_TIMEOUT:
		case ProcessListener.STATUS_FAILED: {
			NotifyUtils.notifyError(status, result);
			Logger.log("updateNotification", "ProcessListener.STATUS_ERROR");
			break;
		}
		case ProcessListener.STATUS_PAUSED: {
			NotifyUtils.notifyFileCountLimit();
			break;
		}

		case ProcessListener.STATUS_PROGRESS: {
			NotifyUtils.showProgress(result);
			break;
		}
		case ProcessListener.STATUS_STARTED:
			// STARTED is shown as the no-network notice.
			NotifyUtils.notifyNoNetwork(result);
			break;
		case ProcessListener.STATUS_SUCCESS:
			Logger.log("updateNotification", "ProcessListener.STATUS_SUCCESS");
			NotifyUtils.notifyDownloadSuccess(result);
			break;
		case ProcessListener.STATUS_WAITING:
			break;
		default:
			break;

		}

	}

	public void showIdleNotification() {
		NotifyUtils
				.cancelNotification(RequestManager.getInstance().getContext(), 1022);
	}

}
