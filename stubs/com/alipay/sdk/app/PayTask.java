// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (not available here).
// There is no Alipay: payV2 answers at once that the payment was not made (resultStatus "6001").
// Only a test may set another answer, such as a paid one with resultStatus "9000"
// (setResultForTest).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile Map<String, String> testResult;

    /** For tests only: the map payV2 returns from now on; null restores the unpaid answer. */
    public static void setResultForTest(Map<String, String> result) {
        testResult = result == null ? null : new HashMap<String, String>(result);
    }

    /**
     * The activity, orderInfo and showLoading are all ignored here; the real PayTask uses them to
     * open Alipay's payment screen.
     */
    public PayTask(Activity activity) {
    }

    /** Blocking in the real SDK; call it off the main thread. Keys: resultStatus, result, memo. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> preset = testResult;
        if (preset != null) {
            return new HashMap<String, String>(preset);
        }
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }
}
