/*
 * Handles callbacks from the push SDK's base receiver. When a notification is shown, its custom
 * content is parsed with Gson into a MessageNotive, saved through NotificationService, and
 * announced by broadcasting the shared MESSAGE intent. The unregister, tag, click, register and
 * pass-through message callbacks each build a status text, log it under LogTag and pass it to
 * show. The click and pass-through callbacks also read the "key" field from their custom JSON and
 * log it when present.
 */
package com.rentavan.meishikuaidian.receiver;

import android.content.Context;
import android.content.Intent;

import com.rentavan.meishikuaidian.dao.NotificationService;
import com.rentavan.meishikuaidian.model.MessageNotive;
import com.rentavan.meishikuaidian.tools.L;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {
    /**
     * Every debug line written by the callbacks below uses this tag.
     */
    public static final String LogTag = "TPushReceiver";

    private void show(Context context, String text) {

    }

    /**
     * Each receiver instance creates one intent with this action and reuses it for every
     * broadcast, so listeners registered for the action learn that a new message was saved.
     */
    private Intent intent = new Intent("com.rentavan.meishikuaidian.MESSAGE");

    // 通知展示
    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
        if (context == null || notifiShowedRlt == null) {
            return;
        }
        // The custom content is expected to be JSON that maps onto MessageNotive; empty, missing or
        // other content carries no message and is not saved.
        String content = notifiShowedRlt.getCustomContent();
        L.i("message",content);
        MessageNotive messageNotive;
        try {
            // Malformed JSON throws a JsonSyntaxException, which is a subclass of
            // JsonParseException, so it is caught here and treated like absent content.
            messageNotive = new Gson().fromJson(content, MessageNotive.class);
        } catch (JsonParseException e) {
            messageNotive = null;
        }
        if (messageNotive == null) {
            return;
        }
        L.i("message",messageNotive.toString());
        // The broadcast is sent only after save returns, and only when a message was parsed, so
        // shown notifications without usable content trigger no broadcast.
        NotificationService.getInstance(context).save(messageNotive);
        context.sendBroadcast(intent);

    }

    /**
     * 反注册的回调
     *
     * @param context   上下文
     * @param errorCode 错误码。0表示从服务器反注册成功，非0表示反注册失败
     */
    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "反注册成功";
        } else {
            // The code is appended directly to the text, so a failure with code 2 produces text
            // that ends in "2".
            text = "反注册失败" + errorCode;
        }
        L.d(LogTag, text);
        show(context, text);

    }

    /**
     * 设置Tag的回调
     *
     * @param context   上下文
     * @param errorCode 错误码。0表示某个tag设置成功，其他失败
     * @param tagName   tag名字
     */
    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            // Java string concatenation turns a null tagName into the word null, so the text is
            // still built without an exception.
            text = "\"" + tagName + "\"设置成功";
        } else {
            text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
        }
        L.d(LogTag, text);
        show(context, text);

    }

    /**
     * 删除Tag的回调
     *
     * @param context   上下文
     * @param errorCode 错误码。0表示某个tag从服务器删除成功，其他失败
     * @param tagName   tag名字
     */
    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "\"" + tagName + "\"删除成功";
        } else {
            text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
        }
        L.d(LogTag, text);
        show(context, text);
    }

    /**
     * 通知点击的回调
     *
     * @param context 上下文
     * @param message 推送的通知。
     */
    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        // If the action type is neither 0 nor 2, text stays empty, and the log call and show call
        // at the end receive an empty string.
        if (message.getActionType() == 0L) {
            // 通知在通知栏被点击
            text = "通知被打开 :" + message;
        } else if (message.getActionType() == 2L) {
            // 通知被清除
            text = "通知被清除 :" + message;
        }
        // This call runs for every action type and uses the full toString of the result.
        show(context, "广播接收到通知被点击:" + message.toString());
        // 获取自定义key-value
        String customContent = message.getCustomContent();
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject customJson = new JSONObject(customContent);
                // isNull is true for a missing key and for a JSON null value, so getString runs
                // only when a value is present and cannot throw for lack of the key.
                if (!customJson.isNull("key")) {
                    String value = customJson.getString("key");
                    L.d(LogTag, "get custom value:" + value);
                }
            } catch (JSONException e) {
                // A parse failure is only printed; the method still logs and shows the status text
                // afterwards.
                e.printStackTrace();
            }
        }
        L.d(LogTag, text);
        show(context, text);
    }

    /**
     * 注册的回调
     *
     * @param context   上下文
     * @param errorCode 错误码。0表示注册成功，非0表示注册失败
     */
    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = message + "注册成功";
            // 在这里拿token
            message.getToken();
        } else {
            text = message + "注册失败，错误码：" + errorCode;
        }
        L.d(LogTag, text);
        show(context, text);
    }

    /**
     * 消息透传的回调
     *
     * @param context 上下文
     * @param message 透传消息
     */
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        // The status text is built before the custom content is read. The "key" lookup below works
        // the same way as in the click callback.
        String text = "收到消息:" + message.toString();
        // 获取自定义key-value
        String customContent = message.getCustomContent();
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject customJson = new JSONObject(customContent);
                if (!customJson.isNull("key")) {
                    String value = customJson.getString("key");
                    L.d(LogTag, "get custom value:" + value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        L.d(LogTag, text);
        show(context, text);
    }

}
