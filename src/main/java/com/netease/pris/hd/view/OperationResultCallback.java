/*
 * Handles login results for the owning login view. Both outcomes dismiss and clear the progress
 * dialog. Failure also resets the request manager's user info and shows an error dialog for the
 * status. Success starts push. Only for the owner's own request, and only once, it also refreshes
 * subscription data, closes the owner's dialog and finishes the top activity with RESULT_OK.
 */
package com.netease.pris.hd.view;

import android.app.Activity;

import com.netease.activity.util.ErrorDialogs;
import com.netease.activity.util.NotifyUtils;
import com.netease.pris.transaction.RequestManager;
import com.netease.pris.PrisCallback;
import com.netease.pris.SubscribeManager;
import com.netease.pris.hd.activity.ActivityStack;
import com.netease.pris.hd.activity.MainActivity;
import com.netease.pris.notify.PushManager;

final class OperationResultCallback extends PrisCallback {
    OperationResultCallback(AccountLoginView loginView) {
        owner = loginView;
    }

    AccountLoginView owner;
    @Override
    public void onLoginFailed(int requestId, int status) {
        if (owner.progressDialog != null) {
            owner.progressDialog.dismiss();
            owner.progressDialog = null;
        }
        RequestManager.getInstance().resetUserInfo();
        ErrorDialogs.showErrorDialog(owner.context, status);
    }
    @Override
    public void onLoginDone(int requestId, int status) {
        if (owner.progressDialog != null) {
            owner.progressDialog.dismiss();
            owner.progressDialog = null;
        }

        PushManager.getInstance().startPush();
        // A success for some other request id still dismisses the progress dialog and starts push,
        // but goes no further.
        if (requestId == owner.requestId) {

            // A positive retryCount means this success was handled already. The increment below,
            // together with resetting requestId to -1, makes a repeated call do nothing more.
            if (owner.retryCount > 0) {
                return;
            }
            owner.requestId = -1;
            owner.retryCount++;
            NotifyUtils.cancelNotification(owner.context, 256);
            MainActivity.getInstance().refreshSubscribeData();
            if (owner.dialog != null) {
                // owner.callback is unregistered only when a dialog exists.
                SubscribeManager.getInstance().removeListener(owner.callback);
                owner.dialog.dismiss();
            }
            ActivityStack.getInstance().top().setResult(Activity.RESULT_OK);
            ActivityStack.getInstance().finishTop();
        }
    }
}
