/*
 * Shows a splash screen that restores the saved location, city and login from shared preferences
 * into MyAppData, then leaves after a fixed delay. The login starts right after the delay is
 * posted and runs asynchronously, so navigation never waits for it. The login is either a
 * third-party login, sent as an AES-encrypted request whose response fills MyAppData.userInfo and
 * registers push, or a phone/password login handed to LoginClient. The stored version name decides
 * whether the next screen is the main screen or the welcome guide.
 */
package com.rentavan.meishikuaidian.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.baidu.location.BDLocation;
import com.rentavan.meishikuaidian.MainActivity;
import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.client.LoginClient;
import com.rentavan.meishikuaidian.dao.CityDao;
import com.rentavan.meishikuaidian.datas.MyAppData;
import com.rentavan.meishikuaidian.model.UserInfo;
import com.rentavan.meishikuaidian.tools.AndroidTokenTools;
import com.rentavan.meishikuaidian.tools.AppUtils;
import com.rentavan.meishikuaidian.tools.SPUtils;
import com.rentavan.meishikuaidian.utils.AESOperator;
import com.rentavan.meishikuaidian.utils.HttpUtil;
import com.rentavan.meishikuaidian.utils.JsonUtil;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UpdateConfig;

import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends BaseActivity{

	String password;
	String phone;
	String versionLast;
	String versionCurrent;
	private String deviceid;
	private String msKey;
	private String key;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		MobclickAgent.updateOnlineConfig(this);
		UpdateConfig.setDebug(true);
		versionCurrent = AppUtils.getVersionName(this);
		// Defaults to "", so on a first install it can never equal the current version name and
		// startActivity() goes to the welcome guide.
		versionLast = SPUtils.get(this, "app_data", "version", "").toString();
		
		//初始化位置
		String cityName = (String) SPUtils.get(this, "app_data", "city", "");
		// The "0" defaults let Double.valueOf parse on first run, so the location starts at 0,0
		// until real coordinates have been saved.
		String lat      = (String) SPUtils.get(this, "app_data", "lat", "0");
		String lng      = (String) SPUtils.get(this, "app_data", "lng", "0");
		
		BDLocation bdLocation = new BDLocation();
		
		bdLocation.setLatitude(Double.valueOf(lat));
		bdLocation.setLongitude(Double.valueOf(lng));
		MyAppData.latLonPoint = bdLocation;
		// An empty saved city skips the database lookup and leaves MyAppData.city as it was.
		if(!"".equals(cityName)){
			CityDao cityDao = new CityDao(this);
			MyAppData.city = cityDao.getCity(cityName);
		}
		
		
		
		//三秒之后启动程序
				new Handler().postDelayed(new Runnable() {
					public void run() {
						// This calls the no-argument private overload below. It fires 3000 ms
						// after onCreate whether or not the login has answered.
						startActivity();
					}
				}, 3000);
				
		
		//登录
		phone = SPUtils.get(this, "user_data", "phone", "").toString();
		password = SPUtils.get(this, "user_data", "password", "").toString();		
		deviceid = AndroidTokenTools.getDeviceId(this);		
		msKey = AndroidTokenTools.getMsKey(getApplicationContext());		
		// Takes the first 8 characters of msKey and the last 8 of the device id, giving 16
		// characters. For example, a 15-character device id contributes substring(7, 15). Either
		// string shorter than 8 characters makes substring throw here.
		key   = msKey.substring(0, 8) + deviceid.substring(deviceid.length() - 8, deviceid.length());
		
		String loginType = SPUtils.get(this, "user_data", "loginType", "").toString();
		// A saved loginType selects the third-party login with the stored openId. Otherwise the
		// stored phone and password go to LoginClient.
		if (!"".equals(loginType)) {
			loginOpen(loginType, SPUtils.get(this, "user_data", "openId", "").toString(), deviceid);
		} else {
		LoginClient loginClient = new LoginClient(this, phone, password);
		loginClient.login(deviceid, msKey);
		}
		
	}

	/**
	 * Posts the device id, login type and open id as a JSON map. The request is encrypted with
	 * msKey, but the response is decrypted with the composite key built in onCreate.
	 */
	private void loginOpen(String type, String uid, String deviceid) {

		Map<String, Object> map = new HashMap<String, Object>();		
		map.put("param3", deviceid);
		map.put("param4", type);
		map.put("param5", uid);
		String json = new Gson().toJson(map);
		String encrypted = AESOperator.encrypt(json, msKey);
		HttpUtil.post("https://www.app-server.example/meishiappserver/services/UserAccountInfoServer/LoginOpen", encrypted,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						UserInfo userInfo = null;
						try {
							// A decryption or parse exception is swallowed and userInfo stays
							// null, so the login then has no effect.
							String decrypted = AESOperator.decrypt(content, key);
							userInfo = JsonUtil.getMolde(decrypted, UserInfo[].class);
						} catch (Exception e) {
						}
						if(null!=userInfo){
							
							// Must be set before initXgRegister, because that method reads the id
							// from MyAppData.userInfo.
							MyAppData.userInfo = userInfo;
							//注册信鸽推送
							initXgRegister();
						}
					}
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
					}
				});
		
		
	}
	@SuppressWarnings("deprecation")
	private void initXgRegister() {
		XGPushConfig.enableDebug(this, false);
		// Binds the push registration to the logged-in user's id as the account.
		XGPushManager.registerPush(getApplicationContext(), MyAppData.userInfo.getId());
	}
	
	/**
	 * 判断跳转到引导页或跳转到首页
	 */
	private void startActivity() {
		// If the versions match, the user has already seen this version and goes straight to
		// MainActivity. A new or first install goes to AppWelcomeActivity. Both branches finish
		// the splash so Back does not return to it.
		if (versionCurrent.equals(versionLast)) {
			startActivity(new Intent(this,MainActivity.class));

			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			finish();
		} else {
			startActivity(new Intent(this,AppWelcomeActivity.class));

			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			finish();
		}
	}
	
}
