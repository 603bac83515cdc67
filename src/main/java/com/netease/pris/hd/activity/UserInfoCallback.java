/*
 * Handles user info and balance responses for the account manager screen. Each info result first
 * dismisses and clears the saving dialog. It then updates the page currently shown, returns to the
 * info page and resyncs after a successful edit, or shows a failure toast. Balance text goes
 * straight to the info view, and balance failures change nothing.
 */
package com.netease.pris.hd.activity;

import android.view.View;

import com.netease.activity.util.ToastUtil;
import com.netease.pris.PrisCallback;
import com.netease.pris.atom.userinfo.UserInfo;
import com.netease.pris.hd.R;

final class UserInfoCallback extends PrisCallback {
    final AccountManagerRetweetActivity activity;

    UserInfoCallback(AccountManagerRetweetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUserInfoLoaded(int id, UserInfo user) {
        // A null user keeps the previously loaded info, which is still pushed to the current page
        // below.
        if (user != null) {
            activity.userInfo = user;
        }

        if (activity.savingDialog != null) {
            activity.savingDialog.dismiss();
            activity.savingDialog = null;
        }

        // Only the page on screen is refreshed: the manager view reloads its login state, the info
        // view shows the info, and the edit view binds it; any other page is left alone.
        View v = activity.viewFlipper.getCurrentView();
        if (v == activity.managerView) {
            activity.refreshLoginState();
        }
        else if (v == activity.infoView) {
            activity.infoView.setUserInfo(activity.userInfo);
        }
        else if (v == activity.editView) {
            activity.editView.bindUserInfo(activity.userInfo);
        }
    }

    @Override
    public void onBalanceLoaded(int id, String text) {
        activity.infoView.setMoney(text);
    }

    @Override
    public void onUserInfoModified(int id) {
        if (activity.savingDialog != null) {
            activity.savingDialog.dismiss();
            activity.savingDialog = null;
        }
        // After a successful change, returns to the info page, then syncs account info and
        // confirms with a toast.
        activity.returnToInfoView();
        activity.syncAccountInfo();
        ToastUtil.showToast(activity, R.string.user_info_modify_successfully_text);
    }

    @Override
    public void onUserInfoFailed(int id, int eventCode, String errorMessage) {
        if (activity.savingDialog != null) {
            activity.savingDialog.dismiss();
            activity.savingDialog = null;
        }
        // A load failure uses the "fail to acquire" text. A modify failure (onUserInfoModifyFailed) uses
        // the "modify failure" text.
        ToastUtil.showToast(activity, R.string.userinfo_fail_to_aquire_text);
    }

    @Override
    public void onBalanceFailed(int id, int eventCode, String errorMessage) {
    }

    @Override
    public void onUserInfoModifyFailed(int id, int eventCode, String errorMessage) {
        if (activity.savingDialog != null) {
            activity.savingDialog.dismiss();
            activity.savingDialog = null;
        }
        ToastUtil.showToast(activity, R.string.user_info_modify_failture_text);
    }
}
