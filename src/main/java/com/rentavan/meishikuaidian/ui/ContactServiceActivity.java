/*
 * Shows the installed app's version, offers a call to the support number in the ms_phone string,
 * and checks the server for a newer release. onCreate reads versionName and versionCode from
 * PackageManager. A tap on the version row runs appUpdate, which compares the server reply with
 * those fields. If the server version is newer, showUpdateDialog offers the update and hands the
 * download URL to UpdateService.
 */
package com.rentavan.meishikuaidian.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.dialogs.MyAlertDialog;
import com.rentavan.meishikuaidian.model.VersionModel;
import com.rentavan.meishikuaidian.utils.HttpUtil;
import com.rentavan.meishikuaidian.utils.JsonUtil;
import com.rentavan.meishikuaidian.utils.update.UpdateService;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class ContactServiceActivity extends MyRigthCloseActivity implements View.OnClickListener {
	/**
	 * Defaults used if the package lookup throws, so the screen still shows a version.
	 */
	String versionName = "1.0.0";
	int versionCode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_service);
		TextView tvVersion = (TextView) findViewById(R.id.tv_version);
		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			versionName = packageInfo.versionName;
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		tvVersion.setText(versionName);

		findViewById(R.id.system_phone).setOnClickListener(this);
		findViewById(R.id.layout_version).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_version:
			appUpdate();
			break;
		case R.id.system_phone:
			callSystem();
			break;
		 default:
			 break;
		}
	}

	private void callSystem() {
		final String phone = getResources().getString(R.string.ms_phone);
		new MyAlertDialog(this).builder().setMsg(phone)
		.setNegativeButton("取消", null)
		.setPositiveButton("呼叫", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + phone));
				startActivity(intent);
			}
		}).show();
	}

	/**
	 * 版本更新
	 */
	private void appUpdate() {
		HttpUtil.get("http://www.server.example/meishiappserver/services/AppStartServer/GetVersion", null,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						VersionModel vModel = JsonUtil.getBean(content, VersionModel.class);
						// Stays 0 when the server's version code is missing or not a number, so
						// the check below fails for any non-negative local code.
						int vCode = 0;
						try {
							vCode = Integer.valueOf(vModel.getVersionCode());
						} catch (Exception e) {
							
						}
						// Both conditions must hold: e.g. local code 3 and server code "5" with a
						// different name show the dialog, while the same name suppresses it.
						if (versionCode < vCode && !vModel.getVersionName().equals(versionName)) {
							showUpdateDialog(vModel);
						}
					}
				});

	}
	
	/**
	 * 显示更新提示框
	 */
	private void showUpdateDialog(final VersionModel vModel) {
		// Not cancelable, so it closes only through one of its two buttons.
		new MyAlertDialog(this).builder()
				.setTitle("版本更新").setCancelable(false)
				.setMsg("发现新版本，是否立即更新？")
				.setNegativeButton("以后再说", null)
				.setPositiveButton("立即下载", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ContactServiceActivity.this,UpdateService.class);
						intent.putExtra("Key_App_Name", "美食快点");
						intent.putExtra("Key_Down_Url",vModel.getDownloadUrl());
						startService(intent);	
					}
				}).show();
	}
}
