// Stand-in for Alipay's com.alipay.sdk.app.PayTask: no payment is made. payV2 records the order it
// is handed and answers Alipay's result map with the user-cancelled status, unless a test has set
// another status.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;
import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** The result status payV2 answers: "6001", the user cancelled (unpaid). Only a test sets another. */
    public static volatile String status = "6001";
    /** The order info of the last payV2. */
    public static volatile String lastOrderInfo;

    public PayTask(Activity activity) {}

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        lastOrderInfo = orderInfo;
        Log.i("Alipay", "payV2 " + orderInfo + " -> " + status);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        return result;
    }
}
