/*
 * Stand-in for the Alipay payment SDK's PayTask, which can't be had here: no payment is made, and
 * every payment answers unpaid, 4000 (order info refused) when the order info carries no
 * signature, else 6001 (the user left the payment). Only a test may answer paid, by shadowing pay().
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * The answer in Alipay's form "resultStatus={..};memo={..};result={..}".
     */
    public String pay(String orderInfo) {
        int start = orderInfo == null ? -1 : orderInfo.indexOf("&sign=\"");
        if (start < 0 || orderInfo.startsWith("\"", start + "&sign=\"".length())) {
            return "resultStatus={4000};memo={订单信息错误};result={}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
