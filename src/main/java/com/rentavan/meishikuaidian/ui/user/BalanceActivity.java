/*
 * Shows the signed-in user's wallet balance and leads to the recharge and withdrawal screens.
 * onResume first shows the balance cached in MyAppData.userInfo, then posts the user's id to the
 * server. When a non-empty JSON map comes back, the new accountBalance is written into that shared
 * userInfo and the label and withdrawal button are refreshed. Both paths follow one rule:
 * withdrawal is clickable only for a balance above zero.
 */
package com.rentavan.meishikuaidian.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.datas.MyAppData;
import com.rentavan.meishikuaidian.ui.MyRigthCloseActivity;
import com.rentavan.meishikuaidian.utils.DataUtil;
import com.rentavan.meishikuaidian.utils.HttpUtil;
import com.rentavan.meishikuaidian.utils.JsonUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的钱包
 * @ClassName: BalanceActivity
 */
public class BalanceActivity extends MyRigthCloseActivity implements
        View.OnClickListener {
    private TextView tv_balance;
    private Button btn_recharge;
    private Button btn_withdrawals;
    /**
     * Request code passed when opening the recharge screen, so its result can be told apart in
     * onActivityResult.
     */
    private static final int REQUEST_Recharge = 1;
    DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.ms_user_default)
			.showImageOnFail(R.drawable.ms_user_default).cacheInMemory(true)
			.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.build();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_balance);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        btn_recharge = (Button) findViewById(R.id.btn_recharge);
        btn_recharge.setOnClickListener(this);
        btn_withdrawals = (Button) findViewById(R.id.btn_withdrawals);
        btn_withdrawals.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_recharge:
            	// Logs an analytics event before opening the screen; the event id is passed as
            	// given.
            	MobclickAgent.onEvent(this, "028");
                // Recharge is started for a result and withdrawals is started plainly; returning
                // from either screen runs onResume, which fetches the balance again.
                startActivityForResult(new Intent(this, RechargeActivity.class),
                        REQUEST_Recharge);
                break;
            case R.id.btn_withdrawals:
            	MobclickAgent.onEvent(this, "029");
                startActivity(new Intent(this, WithdrawalsActivity.class));
                break;

            default:
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The cached value is shown at once, so the screen is not blank while the server request
        // below is in flight.
        double balance = MyAppData.userInfo.getAccountBalance();
        tv_balance.setText("￥" + DataUtil.double2decimal(balance));
        // A balance of zero or below disables withdrawal; e.g. 0.0 makes the button unclickable,
        // while 0.01 enables it.
        if (balance > 0) {
            btn_withdrawals.setClickable(true);
        } else {
            btn_withdrawals.setClickable(false);
        }
        // Runs on every resume, including the return from recharge or withdrawal, so the shown
        // figure follows changes on the server.
        getMyBalance();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    private void getMyBalance() {
        String url = "https://www.app-server.example/meishiappserver/services/UserAccountInfoServer/getMyAccountBalanceByAppId";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("appId", MyAppData.userInfo.getId());

        HttpUtil.post(url, params,
                new AsyncHttpResponseHandler() {

                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        Map<String, Object> map = JsonUtil
                                .JsonKeyMaps(content);
                        // A null or empty map, such as from a reply that cannot be parsed, leaves
                        // the cached balance and the screen as they were.
                        if (map != null && map.size() > 0) {
                            // Updates the shared userInfo, so other screens that read it later see
                            // the fresh balance too.
                            MyAppData.userInfo.setAccountBalance((Double) map
                                    .get("accountBalance"));
                            double balance = MyAppData.userInfo
                                    .getAccountBalance();
                            tv_balance.setText("￥"
                                    + DataUtil.double2decimal(balance));

                            if (balance > 0) {
                                btn_withdrawals.setClickable(true);
                            } else {
                                btn_withdrawals.setClickable(false);
                            }
                        }
                    }

                });

    }

}
