package com.netease.pris.hd.view;

/**
 * Told when the bind page of an AccountBindBase fails to load.
 */
public interface BindResultListener {
    void onFail(int bindType, int errorCode, String message, Object extra);
}
