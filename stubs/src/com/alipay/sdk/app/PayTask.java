/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app, not served by any registry): billing
 * is not available here, so every payment answers unpaid, as if the user cancelled (status 6001).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        return "resultStatus={6001};memo={操作已经取消。};result={}";
    }
}
