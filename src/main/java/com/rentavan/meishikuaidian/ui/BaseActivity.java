/*
 * Base for the app's screens: forwards each resume and pause to MobclickAgent for session
 * statistics, and offers back(View) so a layout's onClick attribute can close the screen.
 */
package com.rentavan.meishikuaidian.ui;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

/**
 * @FileName BaseActivity.java
 * @Description 所有界面的基类：友盟统计，标题栏返回
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 标题栏返回按钮 android:onClick="back"
     */
    public void back(View v) {
        finish();
    }
}
