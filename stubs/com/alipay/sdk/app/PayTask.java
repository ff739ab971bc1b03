/*
 * Stand-in for Alipay's client SDK payment call (com.alipay.sdk.app.PayTask), which no registry
 * serves. It is a billing stand-in that takes no money: every payment answers unpaid
 * (resultStatus "6001") unless a test has set another answer with setAnswer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/** Pays an order; the answer is a map of resultStatus, result and memo. */
public class PayTask {
    private static volatile String[] answer;

    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus and memo of the next payments; null sets unpaid back. */
    public static void setAnswer(String resultStatus, String memo) {
        answer = resultStatus == null ? null : new String[] { resultStatus, memo };
    }

    /** Answers for the order; result holds the order a set answer settles, else nothing. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        String[] a = answer;
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", a == null ? "6001" : a[0]);
        result.put("result", a == null ? "" : orderInfo);
        result.put("memo", a == null ? "未支付" : a[1]);
        return result;
    }
}
