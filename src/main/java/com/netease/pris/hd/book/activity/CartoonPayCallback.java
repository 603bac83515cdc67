/*
 * Payment observer for the cartoon reader: a finished payment calls updateAddBookListButton(false)
 * on the activity, and a cancel keeps PaymentObserver's own behavior.
 */
package com.netease.pris.hd.book.activity;

import com.netease.framework.ui.pay.PaymentObserver;

/**
 * 支付成功回调
 */
final class CartoonPayCallback extends PaymentObserver {

    CartoonPayCallback(ReadCartoonActivity bookActivity) {
        this.activity = bookActivity;
    }

    /**
     * 支付成功显示内容
     */
    @Override
    public void onFinish() {
        this.activity.updateAddBookListButton(false);
    }

    /**
     * 支付取消
     */
    @Override
    public void onCancel() {
        super.onCancel();
    }
    
    final ReadCartoonActivity activity;
}
