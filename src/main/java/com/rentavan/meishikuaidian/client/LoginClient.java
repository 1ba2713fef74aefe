/*
 * Logs a user in by phone and password or by a third-party account id, posting an encrypted JSON
 * map to the account server. On a reply that parses to a user, it sets MyAppData.userInfo, saves
 * the login details to the user_data preferences and registers for push under the user id, then
 * calls the listener; a network failure calls onNetError instead.
 */
package com.rentavan.meishikuaidian.client;

import android.content.Context;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.rentavan.meishikuaidian.datas.MyAppData;
import com.rentavan.meishikuaidian.model.UserInfo;
import com.rentavan.meishikuaidian.tools.SPUtils;
import com.rentavan.meishikuaidian.utils.AESOperator;
import com.rentavan.meishikuaidian.utils.HttpUtil;
import com.rentavan.meishikuaidian.utils.JsonUtil;
import com.rentavan.meishikuaidian.utils.MD5Util;
import com.tencent.android.tpush.XGPushManager;

import java.util.HashMap;
import java.util.Map;

/**
 * @FileName LoginClient.java
 * @Description 手机号密码登录和第三方账号登录：请求用应用密钥AES加密，返回用应用密钥前8位加设备号后8位解密
 */
public class LoginClient {

    public interface OnLoginListener {
        /**
         * @param userInfo 登录成功的用户，失败为null
         */
        void onLogin(UserInfo userInfo);

        void onNetError();
    }

    private final Context context;
    private final String phone;
    private final String password;
    /**
     * Optional; with none set, a successful login is still stored but no listener is called.
     */
    private OnLoginListener listener;

    public LoginClient(Context context, String phone, String password) {
        this.context = context;
        this.phone = phone;
        this.password = password;
    }

    /**
     * 第三方账号登录用，没有手机号和密码
     */
    public LoginClient(Context context) {
        // Empty phone and password make login() return at once, so an instance built this way is
        // only for loginOpen.
        this(context, "", "");
    }

    public void setOnLoginListener(OnLoginListener listener) {
        this.listener = listener;
    }

    public void login(String deviceId, String msKey) {
        // Nothing is sent and no listener is called when either field is empty.
        if ("".equals(phone) || "".equals(password)) {
            return;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("param1", phone);
        // The password is sent as its MD5 hash.
        map.put("param2", MD5Util.MD5(password));
        map.put("param3", deviceId);
        post("Login", map, deviceId, msKey, null, null);
    }

    /**
     * 第三方账号登录：已绑定手机的账号登录成功后，同绑定时一样保存手机号、密码、登录方式和openId
     */
    public void loginOpen(String type, String openId, String deviceId, String msKey) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("param3", deviceId);
        map.put("param4", type);
        map.put("param5", openId);
        // type and openId are passed on so post can use a non-null type to pick the third-party
        // saving path.
        post("LoginOpen", map, deviceId, msKey, type, openId);
    }

    private void post(String method, Map<String, Object> map, String deviceId, String msKey,
                      final String type, final String openId) {
        // Both strings need at least 8 characters, or substring throws before any request is made;
        // e.g. msKey abcdefghXX with a device id ending 12345678 gives abcdefgh12345678.
        final String key = msKey.substring(0, 8) + deviceId.substring(deviceId.length() - 8);
        String json = AESOperator.encrypt(new Gson().toJson(map), msKey);
        HttpUtil.post("https://www.app-server.example/meishiappserver/services/UserAccountInfoServer/" + method, json,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        UserInfo userInfo = null;
                        try {
                            // Any decrypt or parse failure leaves userInfo null, which reaches the
                            // listener as a failed login.
                            userInfo = JsonUtil.getMolde(AESOperator.decrypt(content, key), UserInfo[].class);
                        } catch (Exception e) {
                        }
                        if (userInfo != null) {
                            MyAppData.userInfo = userInfo;
                            // Password login saves what the user typed; third-party login saves
                            // the phone and password from the server reply plus the type and
                            // openId.
                            if (type == null) {
                                SPUtils.put(context, "user_data", "phone", phone);
                                SPUtils.put(context, "user_data", "password", password);
                            } else {
                                SPUtils.put(context, "user_data", "phone", userInfo.getPhone());
                                SPUtils.put(context, "user_data", "password", userInfo.getPassWord());
                                SPUtils.put(context, "user_data", "loginType", type);
                                SPUtils.put(context, "user_data", "openId", openId);
                            }
                            // Push registration uses the application context and the user id as
                            // the account.
                            XGPushManager.registerPush(context.getApplicationContext(), userInfo.getId());
                        }
                        if (listener != null) {
                            listener.onLogin(userInfo);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        if (listener != null) {
                            listener.onNetError();
                        }
                    }
                });
    }
}
