package com.rentavan.meishikuaidian.utils;

import com.rentavan.meishikuaidian.tools.L;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

public class HttpUtil {

    /**
     * One client is shared by all callers, and the 20000 ms timeout applies to every request.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    static {
        client.setTimeout(20000);
    }

    /**
     * A request sent without a handler still has its answer read, so that its connection goes back
     * to the client's pool; unread, each such request would hold one of its 10 connections for good.
     */
    private static AsyncHttpResponseHandler answered(AsyncHttpResponseHandler res) {
        return res != null ? res : new AsyncHttpResponseHandler();
    }

    public static AsyncHttpClient getClient() {
        return client;
    }

    static public void get(String urlString, AsyncHttpResponseHandler res) // 用一个完整url获取一个string对象
    {
        client.get(urlString, res);
    }

    static public void get(String urlString, RequestParams params,
                           AsyncHttpResponseHandler res) // url里面带参数
    {
        client.get(urlString, params, res);
    }

    static public void post(String urlString, RequestParams params, AsyncHttpResponseHandler res) // 添加请求参数
    {
        client.post(urlString, params, answered(res));
    }

    /**
     * The JSON is sent as one form field named "key", not as a raw body.
     */
    static public void post(String urlString, String json, AsyncHttpResponseHandler res) {
        if (json == null) {
            L.d("params", "null");
        }
        L.d("params", json + "");
        client.post(urlString, new RequestParams("key", json), answered(res));

    }

    static public void post(String urlString, Map<String, Object> params, AsyncHttpResponseHandler res) {
        Gson gson = new Gson();
        // Uses the same "key" field as above, with the map serialized by Gson.
        String json = gson.toJson(params);
        L.d("params", json);
        client.post(urlString, new RequestParams("key", json), answered(res));

    }


}
