/*
 * Shows the user agreement page that ships in the app's assets.
 */
package com.rentavan.meishikuaidian.ui;

import android.os.Bundle;
import android.webkit.WebView;

import com.rentavan.meishikuaidian.R;

/**
 * @FileName AboutActivity.java
 * @Description 用户协议，页面随应用发布在assets中
 */
public class AboutActivity extends MyRigthCloseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		WebView web_about = (WebView) findViewById(R.id.web_about);
		web_about.loadUrl("file:///android_asset/agreement.html");
	}
}
