/*
 * Base HTTP response handler that shows the net_error toast on any request failure; a subclass
 * overriding onFailure keeps the toast only by calling super.
 */
package com.rentavan.meishikuaidian.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.rentavan.meishikuaidian.R;

/**
 * @FileName MyAsyncHttpResponseHandler.java
 * @Description 请求失败时提示网络错误
 */
public class MyAsyncHttpResponseHandler extends AsyncHttpResponseHandler {

    private final Context context;

    public MyAsyncHttpResponseHandler(Context context) {
        this.context = context;
    }

    @Override
    public void onFailure(Throwable error, String content) {
        super.onFailure(error, content);
        ToastUtil.show(context, R.string.net_error);
    }
}
