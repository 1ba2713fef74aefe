/*
 * Stand-in for the Alipay SDK (com.alipay.sdk.app) and Alipay behind it, which no registry
 * serves; it is a billing stand-in and answers unpaid. pay() takes the order string
 * (key="value" pairs joined by &) and answers resultStatus={4000} for an order without
 * out_trade_no, total_fee or notify_url, else resultStatus={6001}: the payer did not pay (only
 * code among the tests may make the payer pay). A paid order is reported, as Alipay's server
 * does, by a POST of out_trade_no, trade_no, trade_status and total_fee to its notify_url, and
 * answered with resultStatus={9000}. Call it off the main thread.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /*** whether the payer pays; never set outside the tests ***/
    private static boolean paid;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> order = new HashMap<String, String>();
        for (String pair : orderInfo.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                order.put(pair.substring(0, eq), pair.substring(eq + 1).replace("\"", ""));
            }
        }
        String tradeNo = order.get("out_trade_no");
        String fee = order.get("total_fee");
        String notifyUrl = order.get("notify_url");
        if (tradeNo == null || fee == null || notifyUrl == null) {
            return "resultStatus={4000};memo={订单信息错误};result={}";
        }
        if (!paid) {
            return "resultStatus={6001};memo={用户中途取消};result={}";
        }
        try {
            String form = "out_trade_no=" + URLEncoder.encode(tradeNo, "UTF-8")
                    + "&trade_no=" + System.currentTimeMillis()
                    + "&trade_status=TRADE_SUCCESS&total_fee=" + URLEncoder.encode(fee, "UTF-8");
            HttpURLConnection conn = (HttpURLConnection) new URL(notifyUrl).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            conn.getResponseCode();
            conn.disconnect();
        } catch (Exception e) {
            return "resultStatus={6002};memo={网络连接出错};result={}";
        }
        return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
    }
}
