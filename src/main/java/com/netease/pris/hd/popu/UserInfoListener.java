/*
 * PrisCallback for the profile popup. It passes a loaded UserInfo to the activity only when the
 * response's request id matches the one the activity stored.
 */
package com.netease.pris.hd.popu;

import com.netease.pris.PrisCallback;
import com.netease.pris.atom.userinfo.UserInfo;

final class UserInfoListener extends PrisCallback {

    final ArticleUserInfoActivity activity;

    UserInfoListener(ArticleUserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUserInfoLoaded(int requestId, UserInfo u) {
        // The id check drops responses to other callers' requests, because all listeners
        // registered with SubscribeManager share the same events.
        if (activity.requestId == requestId) {
            this.activity.bindUserInfo(u);
        }
    }

    @Override
    public void onUserInfoFailed(int requestId, int resultCode, String e) {
        if (activity.requestId == requestId) {

        }
    }
}
