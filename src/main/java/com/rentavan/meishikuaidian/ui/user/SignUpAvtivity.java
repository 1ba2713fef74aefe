/*
 * Runs phone-number sign-up. Tapping the code button checks the phone field against a
 * mobile-number pattern and asks the server whether that number is already registered. Only an
 * unregistered number starts the 60-second countdown on that button. Sign-up needs the same phone
 * that was checked, a password of at least six characters that passes DataUtil.isValidPassword, a
 * matching confirmation and a four-character code; it then posts the MD5 of the password with the
 * code. A returned user record is cached in MyAppData, registered for push and saved with SPUtils,
 * and UserInfoSetActivity is opened; this screen closes with RESULT_OK when that one returns
 * RESULT_OK.
 */
package com.rentavan.meishikuaidian.ui.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.datas.MyAppData;
import com.rentavan.meishikuaidian.model.UserInfo;
import com.rentavan.meishikuaidian.tools.L;
import com.rentavan.meishikuaidian.tools.SPUtils;
import com.rentavan.meishikuaidian.ui.AboutActivity;
import com.rentavan.meishikuaidian.ui.MyRigthCloseActivity;
import com.rentavan.meishikuaidian.utils.DataUtil;
import com.rentavan.meishikuaidian.utils.HttpUtil;
import com.rentavan.meishikuaidian.utils.JsonUtil;
import com.rentavan.meishikuaidian.utils.MD5Util;
import com.rentavan.meishikuaidian.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.util.HashMap;
import java.util.Map;

public class SignUpAvtivity extends MyRigthCloseActivity implements
        View.OnClickListener {

    EditText user, psw, pswReview, tvRandom;
    Button signUpBtn;
    TextView btn_get_sc, btn_watch_list;
    LinearLayout ab_left;

    /**
     * Phone number read when the code button was last tapped. It is set even if that number then
     * fails the pattern, and is null until the first tap. Sign-up is refused unless the phone
     * field still equals it, so changing the number afterwards requires tapping the code button
     * again.
     */
    String username;
	/**
	 * Countdown on the code button, created in onCreate and cancelled in onDestroy.
	 */
	private TimeCount time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singup);
        user = (EditText) findViewById(R.id.input_phone);
        psw = (EditText) findViewById(R.id.input_psw);
        pswReview = (EditText) findViewById(R.id.input_psw_review);
        signUpBtn = (Button) findViewById(R.id.btn_sign_up);
        btn_get_sc = (TextView) findViewById(R.id.btn_get_sc);
        btn_watch_list = (TextView) findViewById(R.id.btn_watch_list);
        tvRandom = (EditText) findViewById(R.id.input_secur_code);
        ab_left = (LinearLayout) findViewById(R.id.btn_lyt_left);

        // Each watcher carries its field's id, so the shared onTextChanged knows which icon to
        // switch; every watcher also re-evaluates whether sign-up is allowed.
        user.addTextChangedListener(new mTextWatcher(user.getId()));
        psw.addTextChangedListener(new mTextWatcher(psw.getId()));
        pswReview.addTextChangedListener(new mTextWatcher(pswReview.getId()));
        tvRandom.addTextChangedListener(new mTextWatcher(tvRandom.getId()));

        // The sign-up button gets no listener here; mTextWatcher attaches one the first time all
        // fields are filled correctly, so before that a tap does nothing.
        ab_left.setOnClickListener(this);
        btn_get_sc.setOnClickListener(this);
        btn_watch_list.setOnClickListener(this);
        // 60000 ms in total with a tick every 1000 ms, so the button shows the seconds remaining,
        // starting near 60.
        time = new TimeCount(60000, 1000);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_lyt_left:
            super.onBackPressed();
            finish();
            break;
        case R.id.btn_get_sc:
            username = user.getText().toString().trim();
            // Needs exactly 11 digits: a prefix of 13 plus any digit, 15 plus any digit except 4,
            // or 18 plus 0 or 5–9, then eight more digits. For example, 13812345678 passes and
            // 14012345678 fails.
            boolean matches = username.matches("((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}");

            if (matches) {
            	 // Disabled before the request so repeated taps send no duplicate checks. It
            	 // becomes clickable again on a network failure or an already-registered reply;
            	 // otherwise the countdown keeps it off until onFinish.
            	 btn_get_sc.setClickable(false);
            	 isRegister();//请求是否已经注册
            } else {
                ToastUtil.showShort(SignUpAvtivity.this, "手机号格式不对");
            }

            break;
        case R.id.btn_sign_up:
            String username = user.getText().toString().trim();
            String password1 = psw.getText().toString().trim();
            String password2 = pswReview.getText().toString().trim();
            // Compares against the number read by the last code-button tap. If that button was
            // never tapped the field is null, so the check fails.
            if (!username.equals(this.username)) {
                ToastUtil.showShort(SignUpAvtivity.this, "手机号码不对");
                break;
            }
            // Checks run in order (length, strength, confirmation); the first one that fails shows
            // its toast and stops, so addUser runs only when all pass.
            if (password1.length() < 6) {
                ToastUtil.showShort(SignUpAvtivity.this, "密码长度最少6位");
                break;
            }
            if(!DataUtil.isValidPassword(password1)){
            	ToastUtil.showShort(SignUpAvtivity.this, "密码必须包含大写、小写、数字、符号中的2种");
            	break;
            }
            if (!password1.equals(password2)) {
                ToastUtil.showShort(SignUpAvtivity.this, "两次密码不一样");
                break;
            }
            addUser(username, password1);
            break;
        case R.id.btn_watch_list:
            startActivity(new Intent(SignUpAvtivity.this,
                    AboutActivity.class));
            break;

        default:
            break;
        }
    }
    
    /**查询用户是否存在
     */
    private void isRegister(){
       	 // Only a reply body of exactly "0" counts as not registered; any other body, including
       	 // unexpected text, is treated as an existing account.
       	 Map<String, Object> params = new HashMap<String, Object>();
   		params.put("phone", username);
   		HttpUtil.post("http://www.appserver.example/meishiappserver/services/UserAccountInfoServer/HponeVal", params, new AsyncHttpResponseHandler(){
   			@Override
   			public void onSuccess(String content) {
   				super.onSuccess(content);
   				if(content.equals("0")){//尚未注册
   					time.start();
   				}else{//已经存在
   					 btn_get_sc.setClickable(true);
   					 ToastUtil.showShort(SignUpAvtivity.this,"用户已经存在");
   				}
   			}
   			
       			@Override
       			public void onFailure(Throwable error, String content) {
       				super.onFailure(error, content);
       				btn_get_sc.setClickable(true);
       			}
   		});
    }

    /**
     * Sends the MD5 of the password and reads the code field at the moment of the call. The reply
     * is parsed as a JSON array of UserInfo and its first element is used; a null element is
     * reported as a wrong code.
     */
    private void addUser(String user, String pass) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", user);
		params.put("passWord", MD5Util.MD5(pass));
		params.put("code", tvRandom.getText().toString().trim());
		HttpUtil.post( "https://www.appserver.example/meishiappserver/services/UserAccountInfoServer/RegUserAccount", params,new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				UserInfo user = JsonUtil.getMoldeList(content, UserInfo[].class).get(0);
				if (user!=null) {//注册成功
					// Must come before initXgRegister, which reads the id from MyAppData.userInfo.
					MyAppData.userInfo = user;
					// 信鸽进行注册
					initXgRegister();
					ToastUtil.showShort(SignUpAvtivity.this, "注册成功");
					SPUtils.put(SignUpAvtivity.this, "user_data", "phone", user.getPhone());
					SPUtils.put(SignUpAvtivity.this, "user_data", "password", pass);
					// Request code 1 is the one onActivityResult checks to close this screen.
					startActivityForResult(new Intent(SignUpAvtivity.this, UserInfoSetActivity.class), 1);
				} else {//注册不成功
					ToastUtil.showShort(SignUpAvtivity.this, "验证码不正确");
				}
			}
		});
	}


    @Override
    protected void onDestroy() {
        // Stops pending ticks so the timer no longer updates this screen's views once it is
        // destroyed.
        time.cancel();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only RESULT_OK for request 1 closes this screen and passes RESULT_OK back; any other
    	// result leaves the user here.
    	if(resultCode == RESULT_OK && requestCode == 1){
    		setResult(RESULT_OK);
	        finish();
    	}
    }

    private class mTextWatcher implements TextWatcher {
        int id;

        public mTextWatcher(int id) {
            this.id = id;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        	// The code button is enabled only when the trimmed phone is exactly 11 characters, and
        	// greyed otherwise. The full pattern is checked only when the button is tapped.
        	if(id == R.id.input_phone){
        		ImageView view = (ImageView) findViewById(R.id.text_image_user);
        		view.setImageResource(R.drawable.ic_userdark);
        		String tel = user.getText().toString().trim();
        		if(tel == null || tel.length() != 11){
        			btn_get_sc.setClickable(false);
        			btn_get_sc.setTextColor(Color.parseColor("#999999"));
        		}else{
        			btn_get_sc.setTextColor(Color.parseColor("#333333"));
        			btn_get_sc.setClickable(true);
        		}
        	}else if(id == R.id.input_psw){
        		ImageView view = (ImageView) findViewById(R.id.text_image_psw);
        		view.setImageResource(R.drawable.ic_unlockdark);
        	}else if(id == R.id.input_psw_review){
        		ImageView view = (ImageView) findViewById(R.id.text_iamge_psw_review);
        		view.setImageResource(R.drawable.ic_lock_dark);
        	}
            // The confirmation field is not required here; whether it matches is checked only on
            // tap. For example, an 11-character phone, any password and a 4-character code enable
            // the button even with an empty confirmation.
            if (!user.getText().toString().trim().isEmpty()
                    && user.getText().toString().trim().length() == 11
                    && !psw.getText().toString().trim().isEmpty()
                    && !tvRandom.getText().toString().trim().isEmpty()
                    && tvRandom.getText().toString().trim().length() == 4) {
                signUpBtn.setClickable(true);
                // Re-attaching the same listener on every qualifying edit only replaces it, so the
                // button keeps a single listener.
                signUpBtn.setOnClickListener(SignUpAvtivity.this);
                signUpBtn.setTextColor(getResources().getColor(R.color.white));
            } else {
                signUpBtn.setClickable(false);
                signUpBtn.setTextColor(getResources().getColor(
                        R.color.unreachable_color));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }
    
    /*定义一个倒计时的内部类*/  
    class TimeCount extends CountDownTimer {    
        public TimeCount(long millisInFuture, long countDownInterval) {    
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔    
        }    
        @Override    
        public void onFinish() {//计时完毕时触发    
        	// Once the countdown finishes, the button is clickable again so the user can request
        	// another check.
        	btn_get_sc.setText("重新获取");    
        	btn_get_sc.setTextColor(Color.parseColor("#333333"));
        	btn_get_sc.setClickable(true);    
        }    
        @Override    
        public void onTick(long millisUntilFinished){//计时过程显示
        	// Each tick keeps the button unclickable and shows whole seconds left; for example,
        	// 45000 ms remaining shows "45秒".
        	btn_get_sc.setClickable(false);    
        	btn_get_sc.setTextColor(Color.parseColor("#999999"));
        	btn_get_sc.setText(millisUntilFinished /1000+"秒");    
        }    
    }   
    
    /**
	 * 信鸽注册
	 */
	private void initXgRegister(){
		// Registers push under the cached user's id. A failure is only logged, and the success
		// callback does nothing, so sign-up goes on either way.
		XGPushConfig.enableDebug(this, false);//第一个参数是context，第二个参数判断是否开启debug模式
		XGPushManager.registerPush(getApplicationContext(), MyAppData.userInfo.getId(), new XGIOperateCallback() {
			@Override
			public void onSuccess(Object data, int flag) {
				//成功回调的是token
			}

			@Override
			public void onFail(Object data, int errCode, String msg) {
				L.i("TPush","+++ register push fail. token:" + data + ", errCode:" +errCode + ",msg:" + msg);
			}
		});
	}

}
