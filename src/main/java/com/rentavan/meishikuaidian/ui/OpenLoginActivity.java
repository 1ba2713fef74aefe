/*
 * Binds a third-party login identity, received as the "openId" and "type" extras, to a phone
 * number in two steps. Tapping the code button checks the phone format and posts an encrypted
 * request that sends a verification code; on success a 60-second countdown locks the button.
 * Typing at least four code characters enables the next button, whose request posts the phone,
 * code and identity. On success the returned user is stored globally and in preferences, push
 * registration runs, and the activity finishes with RESULT_OK. Requests are encrypted with msKey,
 * and responses are decrypted with the derived key.
 */
package com.rentavan.meishikuaidian.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.datas.MyAppData;
import com.rentavan.meishikuaidian.model.UserInfo;
import com.rentavan.meishikuaidian.tools.AndroidTokenTools;
import com.rentavan.meishikuaidian.tools.SPUtils;
import com.rentavan.meishikuaidian.utils.AESOperator;
import com.rentavan.meishikuaidian.utils.HttpUtil;
import com.rentavan.meishikuaidian.utils.JsonUtil;
import com.rentavan.meishikuaidian.utils.ToastUtil;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OpenLoginActivity extends MyRigthCloseActivity implements View.OnClickListener{
	private EditText tv_tel;
	private TextView tv_random;
	private EditText et_random;
	private Button btn_next;
	private TimeCount time;
	private ProgressDialog dialog;
	    
	private String phone;
	private String openId;
	private String type;
	
	private String deviceid;
	private String msKey;
	/**
	 * Response key: the first 8 characters of msKey followed by the last 8 of the device id; both
	 * must be at least 8 characters long or onCreate throws.
	 */
	private String key;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_login);
		
		deviceid = AndroidTokenTools.getDeviceId(this); //获取设备ID
		msKey = AndroidTokenTools.getMsKey(getApplicationContext());
		key = msKey.substring(0, 8)+deviceid.substring(deviceid.length()-8, deviceid.length());
		
		Intent intent = getIntent();
		openId = intent.getStringExtra("openId");
		type = intent.getStringExtra("type");
		initview();
	}
	private void initview() {
		tv_tel = (EditText) findViewById(R.id.tv_tel);
		tv_random = (TextView) findViewById(R.id.tv_random);
		et_random = (EditText) findViewById(R.id.et_random);
		btn_next = (Button) findViewById(R.id.btn_next);
		
		tv_random.setOnClickListener(this);
		findViewById(R.id.btn_me_account_back).setOnClickListener(this);
		
		// One instance is created per screen and started again after each successful code request;
		// onDestroy cancels it.
		time = new TimeCount(60000,1000);	
		
		et_random.addTextChangedListener(new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			// btn_next gets its click listener only here, so it cannot reach onClick until four
			// characters have been typed; going below four greys it out and disables it.
			if(et_random.getText().toString().length() >=4) {
				btn_next.setClickable(true);
				btn_next.setOnClickListener(OpenLoginActivity.this);
				btn_next.setTextColor(getResources().getColor(R.color.white));
			}else {
				btn_next.setClickable(false);
				btn_next.setTextColor(getResources().getColor(R.color.unreachable_color));
			}
		}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_me_account_back:
			finish();
			break;
		case R.id.tv_random:
				// phone is overwritten on every tap, even when the format check fails, and
				// bindOpenId later sends this value rather than the field's current text.
				phone = tv_tel.getText().toString().trim();
				// Accepts 11 digits starting with 13x, 15x other than 154, or 180/185–189:
				// "13812345678" passes, while "15412345678" and "18112345678" fail.
				boolean matches = phone.matches("((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}");
				if(matches) {//判断是否是手机号
					bindPhoneVal();
				}else {
					ToastUtil.showShort(OpenLoginActivity.this, "请输入正确的手机号码");
				}
			break;
		case R.id.btn_next:
			bindOpenId();
			break;
			
		default:
			break;
		}
	}
		
	public class TimeCount extends CountDownTimer{
		public TimeCount(long millisInFuture,long coutDownInterval) {
			super(millisInFuture, coutDownInterval);
		}
		@Override
		public void onFinish() {
			tv_random.setText("重新获取");
			tv_random.setTextColor(Color.parseColor("#333333"));
			tv_random.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			tv_random.setClickable(false);
			tv_random.setTextColor(Color.parseColor("#999999"));
			// Shows whole seconds left: 59000 ms becomes "59秒".
			tv_random.setText(millisUntilFinished/1000 + "秒");
		}
	}
		private void bindPhoneVal() {
			// Disabled at once to block repeat taps while the request runs; each failure path
			// below enables it again.
			tv_random.setClickable(false);
			Map<String, Object>map = new HashMap<String, Object>();
			map.put("param1", phone);
			map.put("param3", deviceid);
			// Concatenating with "" turns a null type into the text "null", whereas bindOpenId
			// puts the raw value.
			map.put("param4", type+"");
			map.put("param5", openId);
			String jsonParam = new Gson().toJson(map);
			String data = AESOperator.encrypt(jsonParam, msKey);
			HttpUtil.post("http://www.app-server.example/meishiappserver/services/UserAccountInfoServer/bindPhoneVal", data, new AsyncHttpResponseHandler(){
				public void onSuccess(String content) {
					super.onSuccess(content);
					try {
						Map<String, Object> contentMap = JsonUtil.JsonKeyMaps(AESOperator.decrypt(content, key));
						// errcode "0" means the code was sent; only then does the countdown start,
						// and the countdown keeps the button disabled.
						if ("0".equals(contentMap.get("errcode").toString())) {
							time.start();
						}else {
							tv_random.setClickable(true);
							ToastUtil.showShort(OpenLoginActivity.this, contentMap.get("errmsg").toString());
						}
					}catch (Exception e) {
						tv_random.setClickable(true);
					}
				}
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					tv_random.setClickable(true);
				}
			});
		}
	
	private void bindOpenId() {
		// A non-cancelable progress dialog blocks input until onFinish dismisses it after the
		// response, whether the request succeeded or failed.
		dialog = ProgressDialog.show(OpenLoginActivity.this, "", "加载中...", false,false);
		Map<String, Object>map = new HashMap<String, Object>();
		map.put("param1", phone);
		map.put("param3", deviceid);
		map.put("param4", type);
		map.put("param5", openId);
		map.put("code", et_random.getText().toString().trim());
		String jsonParam = new Gson().toJson(map);
		String data = AESOperator.encrypt(jsonParam, msKey);
		HttpUtil.post("http://www.app-server.example/meishiappserver/services/UserAccountInfoServer/bindOpenId", data, new AsyncHttpResponseHandler(){
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					String json = AESOperator.decrypt(content, key);
					JSONObject jsonObject = new JSONObject(json);
					if("0".equals(jsonObject.getString("errcode"))){
						String userInfo = jsonObject.getString("userAccountInfo");
						UserInfo info = JsonUtil.getMolde(userInfo, UserInfo[].class);
						// With a null user nothing happens and the screen stays open without a
						// message.
						if (info != null) {
							MyAppData.userInfo = info;
							// Must follow the assignment above, because initXgRegister reads
							// MyAppData.userInfo.
							initXgRegister();
							SPUtils.put(OpenLoginActivity.this, "user_data", "phone", info.getPhone());
							SPUtils.put(OpenLoginActivity.this, "user_data", "password", info.getPassWord());	
							SPUtils.put(OpenLoginActivity.this, "user_data", "loginType", type);
							SPUtils.put(OpenLoginActivity.this, "user_data", "openId", openId);
							setResult(Activity.RESULT_OK);
							finish();
						}
					}else {
						// Any non-zero errcode is shown as "wrong verification code", whatever
						// errmsg says.
						ToastUtil.showShort(OpenLoginActivity.this, "验证码错误");
					}
				} catch (Exception e) {
					ToastUtil.showShort(OpenLoginActivity.this, "服务器异常~");
				}
			}
			public void onFinish() {
				super.onFinish();
				dialog.dismiss();
			}
		});
	}
	@Override
	protected void onDestroy() {
		time.cancel();
		super.onDestroy();
	}
	private void initXgRegister() {
		XGPushConfig.enableDebug(this, false);
		// Registers push for the signed-in user's id, so it only works once MyAppData.userInfo is
		// set.
		XGPushManager.registerPush(getApplicationContext(), MyAppData.userInfo.getId());
	}
	}
