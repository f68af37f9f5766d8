package com.cyremex.education.util;

import java.util.Map;

/**
 * The result map the Alipay SDK returns from a payment: "resultStatus" ("9000" = paid) and
 * "result" (the signed answer to verify).
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
