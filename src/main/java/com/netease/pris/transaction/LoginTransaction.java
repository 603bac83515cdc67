/*
 * Logs in by sending a session request with the account and password. A returned feed arrives in
 * onFailure, which stores the credentials, migrates guest data on a first login and reports
 * successCode as success; a 403 seen in onSuccess is reported as a failure. RequestManager's user
 * info is reset when service URLs are missing, after every onSuccess and on cancel.
 */
package com.netease.pris.transaction;

import android.content.Context;
import android.text.TextUtils;

import com.netease.framework.http.HttpRequest;
import com.netease.pris.SubscribeManager;
import com.netease.pris.protocol.AtomResult;
import com.netease.pris.protocol.RequestBuilder;
import com.netease.pris.settings.PrisConfig;
import com.netease.pris.storage.AccountStore;
import com.netease.pris.storage.BookStore;
import com.netease.pris.storage.FavoriteStore;
import com.netease.pris.storage.WeiboAccountStore;
import com.netease.xml.XmlElement;

/**
 * 登录：创建一个session
 * 
 */
public class LoginTransaction extends BaseProtocolTask {
    static final String TAG = "PRISLoginTransaction";
    String account;
    String password;
    HttpRequest request;
    /**
     * Sent back boxed as an Integer in the success notification.
     */
    int successCode;

    /**
     * 登录，为以后的操作创建一个session。
     * 
     * @param account 用户名
     * @param password 密码
     * @param successCode 成功时返回的值
     */
    public LoginTransaction(String account, String password, int successCode) {
        super(1);
        this.account = account;
        this.password = password;
        this.successCode = successCode;
    }

    @Override
    public void doWork() {
        if (!PrisConfig.isServiceUrlSynced()) {
            // Without synced service URLs no request is sent; the failure is code 10001 with an
            // empty string.
            notifyFailure(10001, "");
            RequestManager.getInstance().resetUserInfo();
            removeFromManager();
        } else {
            request = RequestBuilder.createSessionRequest(account, password);
            sendRequest(request);
        }
    }

    @Override
    public void onSuccess(int errorId, Object errorObj) {
    	if (errorId == 403) {
            notifyFailure(errorId, null);
    	} else {
            super.onSuccess(errorId, errorObj);
    	}
        // Runs after either branch, so both a 403 and any other response clear the user info.
        RequestManager.getInstance().resetUserInfo();
    }

    @Override
    protected void onFailure(int errorId, Object errorObj) {
        // 取正确的account
        if (errorObj != null && errorObj instanceof AtomResult) {
            AtomResult result = (AtomResult)errorObj;
            if (result.feed != null) {
                // The server may supply the account id under pris:urs; a non-empty id replaces the
                // typed account in every step below.
                XmlElement urs = result.feed.getChild("pris:urs");
                if (urs != null) {
                    String v = urs.getChildValue("id");
                    if (!TextUtils.isEmpty(v))
                        account = v;
                }
            }
        }
        // A cancelled login stores nothing but still reports success below.
        if (!isCancelled()) {
            RequestManager.getInstance().storeCredentials(account, password);
            Context context = RequestManager.getInstance().getContext();
            // accountExists is checked before saveAccount, so this branch runs only on the first
            // login of this account, copying guest favorites and the guest microblog account to
            // it.
            if (!AccountStore.accountExists(context, account)) {
                // 第一次登录用户
                FavoriteStore.copyGuestFavorites(context, account);
                // 清空当前订阅信息		    
                SubscribeManager.getInstance().clearSubscriptions();
                WeiboAccountStore.copyGuestAccount(context, account);
                BookStore.migrateAccountData(context, account);
            }
            AccountStore.saveAccount(context, account, password);
            // 刷新缓存
            BookStore.clearCache();
            
            SubscribeManager.getInstance().onLoggedIn();
        }
        notifySuccess(errorId, Integer.valueOf(successCode));
    }

    @Override
    public void cancel() {
        super.cancel();
        RequestManager.getInstance().resetUserInfo();
    }
}
