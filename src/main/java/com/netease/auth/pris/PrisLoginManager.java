/*
 * Binds the Youdao reader account with a name and a password. login submits a
 * PasswordLoginTransaction, which takes its /login address from buildUrl on the shared instance.
 */
package com.netease.auth.pris;

import com.netease.framework.task.TaskListener;
import com.netease.note.core.ApiClient;

/**
 * The Youdao reader account (type -3), bound with a name and a password through
 * PasswordLoginTransaction.
 */
public class PrisLoginManager extends ApiClient {
    private static final String BASE_URL = "http://reader.youdao.com";

    private static PrisLoginManager instance;

    public PrisLoginManager() {
        // No client id or secret is given, since this account uses a password and not OAuth.
        super(null, null);
    }

    public static synchronized PrisLoginManager getInstance() {
        if (instance == null) {
            instance = new PrisLoginManager();
        }
        return instance;
    }

    @Override
    public String buildUrl(String path) {
        return BASE_URL + path;
    }

    /**
     * Returns the value of submit for the created transaction.
     */
    public int login(String name, String password, TaskListener callback) {
        return submit(PasswordLoginTransaction.create(name, password), callback);
    }
}
