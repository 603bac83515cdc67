/*
 * Base observer whose onFinish, onCancel and onReset do nothing unless overridden.
 */
package com.netease.framework.ui.pay;

public class PaymentObserver {
    public void onFinish() {

    }

    public void onCancel() {

    }

    public void onReset() {

    }

}
