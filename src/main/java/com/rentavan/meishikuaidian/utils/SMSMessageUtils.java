/*
 * Asks the app server to send a verification code to a phone number and reports the outcome
 * through MessageResult as a single boolean.
 */
package com.rentavan.meishikuaidian.utils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.rentavan.meishikuaidian.inter.MessageResult;

import java.util.HashMap;
import java.util.Map;

/**
 * @FileName SMSMessageUtils.java
 * @Description 通过服务器短信网关发送验证码，结果在主线程回调，callback可为null
 */
public class SMSMessageUtils {

    public static void sendMessage(String phone, final MessageResult callback) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("phone", phone);
        HttpUtil.post("http://www.app-server.example/meishiappserver/services/UserAccountInfoServer/sendCode", map,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        if (callback != null) {
                            // Only a body of exactly "1" counts as sent; any other body, empty
                            // included, reports false.
                            callback.onMessageResult("1".equals(content));
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        if (callback != null) {
                            // Network and HTTP failures also report false, so the caller cannot
                            // tell a rejected number from a failed request.
                            callback.onMessageResult(false);
                        }
                    }
                });
    }
}
