package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Billing stand-in for the Alipay payment task. No payment service is reached: every order is
 * answered as unpaid (6001, the payer left the payment), in the SDK's result-string format.
 */
public class PayTask {
    public PayTask(Activity activity) {
    }

    public synchronized String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
