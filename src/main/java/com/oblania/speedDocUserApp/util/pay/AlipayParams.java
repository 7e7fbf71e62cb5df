/*
 * Builds the parameter maps for Alipay account authorization and app payment, then turns a map
 * into two strings. buildQueryString gives URL-encoded pairs in the map's own order.
 * buildSignedQuery sorts the keys, joins the unencoded pairs, and signs them with RsaSigner,
 * giving the "sign=" part. The two strings are built from the same map, and both serializers need
 * at least one key.
 */
package com.oblania.speedDocUserApp.util.pay;

import com.oblania.speedDocUserApp.util.ApiUrls;
import com.oblania.speedDocUserApp.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * 支付宝支付申请
 */

public class AlipayParams {
    private static final String TAG = AlipayParams.class.getSimpleName();

    /**
     * 构建授权参数
     * @param pid
     * @param appId
     * @param targetId
     * @return
     */
    public static Map<String, String> buildAuthParams(String pid, String appId, String targetId) {
        // Only pid, appId and targetId vary. Every other value is a fixed constant of the
        // account-auth request.
        Map<String, String> authParams = new HashMap<String, String>();
        authParams.put("app_id", appId);
        authParams.put("pid",pid);

        authParams.put("apiname", "com.alipay.account.auth");
        authParams.put("app_name", "mc");
        authParams.put("biz_type", "openservice");
        authParams.put("product_id", "APP_FAST_LOGIN");
        authParams.put("scope", "kuaijie");
        authParams.put("target_id", targetId);
        authParams.put("auth_type", "AUTHACCOUNT");
        authParams.put("sign_type", "RSA");

        return authParams;
    }

    /**
     * 构建支付参数
     * @param appId
     * @param useRsa2
     * @param out_trade_no
     * @return
     */
    public static Map<String, String> buildPayParams(String appId, boolean useRsa2, String out_trade_no,int money,String notify_url) {
        Map<String, String> payParams = new HashMap<String, String>();
        payParams.put("app_id", appId);

        // biz_content is JSON built by string concatenation. money goes in as a whole number, so
        // 50 becomes "total_amount":"50". out_trade_no must contain no character that needs JSON
        // escaping.
        payParams.put("biz_content", "{\"timeout_express\":\"30m\",\"product_code\":\"" +
                "QUICK_MSECURITY_PAY\",\"total_amount\":\""+money+"\"," +
                "\"subject\":\"速医互通问诊时间\",\"body\":\"我是测试数据\"," +
                "\"out_trade_no\":\""+out_trade_no+"\",\"goods_type\":\"0\"}");
        payParams.put("charset", "utf-8");
        payParams.put("method", "alipay.trade.app.pay");

        // This flag must match the useRsa2 later passed to buildSignedQuery, because that flag
        // chooses SHA256withRSA or SHA1withRSA when the string is actually signed.
        payParams.put("sign_type", useRsa2 ? "RSA2" : "RSA");
        // The timestamp uses the device's default time zone.
        payParams.put("timestamp", currentTimestamp());
        LogUtils.info(TAG,"notify_url:"+ ApiUrls.BASE_URL+notify_url.substring(1,notify_url.length()));
        // The first character of notify_url is dropped before BASE_URL is prepended, so
        // "/pay/notify" becomes BASE_URL + "pay/notify". An empty notify_url makes substring(1, 0)
        // throw.
        payParams.put("notify_url", ApiUrls.BASE_URL+notify_url.substring(1,notify_url.length()));
        payParams.put("version", "1.0");
        LogUtils.info(TAG, "map:"+payParams.toString());
        return payParams;
    }

    /**
     * 支付宝参数
     * @param params
     * @return
     */
    public static String buildQueryString(Map<String, String> params) {
        // HashMap key order is unspecified, so this string's pair order can differ from the sorted
        // order used when signing. Each value is URL-encoded.
        List<String> keys = new ArrayList<String>(params.keySet());
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < keys.size() - 1; i++) {
            String key = keys.get(i);
            String pair = buildPair(key, params.get(key), true);
            stringBuilder.append(pair).append("&");
        }
        // The last pair is added outside the loop so that no trailing "&" is written. With an
        // empty map, keys.get(-1) throws.
        String lastKey = keys.get(keys.size() - 1);
        String lastPair = buildPair(lastKey, params.get(lastKey), true);
        stringBuilder.append(lastPair);
        return stringBuilder.toString();
    }

    private static String buildPair(String key, String value, boolean urlEncode) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(key).append("=");
        if (urlEncode) {
            try {
                stringBuilder.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                stringBuilder.append(value);
            }
        } else {
            stringBuilder.append(value);
        }
        return stringBuilder.toString();
    }

    /**
     * 签名和URL值
     * @param params
     * @param privateKey
     * @param useRsa2
     * @return
     */
    public static String buildSignedQuery(Map<String, String> params, String privateKey, boolean useRsa2) {
        List<String> keys = new ArrayList<String>(params.keySet());
        // The signature covers the keys in sorted order with raw, unencoded values.
        Collections.sort(keys);
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < keys.size() - 1; i++) {
            String key = keys.get(i);
            String pair = buildPair(key, params.get(key), false);
            stringBuilder.append(pair).append("&");
        }
        String lastKey = keys.get(keys.size() - 1);
        String lastPair = buildPair(lastKey, params.get(lastKey), false);
        stringBuilder.append(lastPair);
        String sign = RsaSigner.sign(stringBuilder.toString(), privateKey, useRsa2);
        String signedString = "";
        try {
            // The Base64 signature can contain "+", "/" and "=", so it is URL-encoded before going
            // into the query string.
            signedString = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "sign=" + signedString;
    }

    /**
     * 生成订单号
     * @return
     */
    private static String generateOrderNo() {
        // Ten date digits followed by a random int, cut to 15 characters. For example,
        // "0315143022" + "123456789" gives "031514302212345". A negative random number puts a "-"
        // at position 10.
        return (new SimpleDateFormat("MMddHHmmss", Locale.getDefault()).format(new Date())
                + new Random().nextInt()).substring(0, 15);
    }

    /**
     * 支付宝需要时间
     * @return
     */
    private static String currentTimestamp() {
        // Formats the current time as, for example, "2000-01-31 08:05:09", using the default
        // locale.
        Date today = new Date();
        String format = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        return simpleDateFormat.format(today);
    }
}
