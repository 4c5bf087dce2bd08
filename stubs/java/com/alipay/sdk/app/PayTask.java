// Stand-in for the payment SDK's PayTask, which this project does not rebuild: it is on the test
// class path only, contacts nobody and answers every order unpaid (the user left the payment).
// A test that needs another answer assigns resultStatus and memo.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public static String resultStatus = "6001";
    public static String memo = "用户中途取消";

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("result", "");
        result.put("memo", memo);
        return result;
    }
}
