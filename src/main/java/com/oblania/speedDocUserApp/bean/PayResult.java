/*
 * Holds two entries copied once from a raw result map when the object is built. A key missing from
 * the map leaves its getter returning null.
 */
package com.oblania.speedDocUserApp.bean;

import java.util.Map;

/**
 * 支付宝 payV2 返回的结果：从结果 Map 中取出 resultStatus 与 result。
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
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
