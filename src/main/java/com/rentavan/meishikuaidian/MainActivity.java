package com.rentavan.meishikuaidian;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rentavan.meishikuaidian.datas.MyAppData;
import com.rentavan.meishikuaidian.ui.BaseActivity;

/**
 * @FileName MainActivity.java
 * @Description 首页：商家、订单两个标签，左侧用户菜单
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private DrawerLayout id_menu;
    private TextView tv_user_name;
    private TextView tv_user_account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        id_menu = (DrawerLayout) findViewById(R.id.id_menu);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        tv_user_account = (TextView) findViewById(R.id.tv_user_account);
        findViewById(R.id.iv_head).setOnClickListener(this);
        ((RadioGroup) findViewById(R.id.main_tab_group)).setOnCheckedChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showUser();
    }

    /**
     * 菜单中的用户信息
     */
    private void showUser() {
        if (MyAppData.userInfo == null) {
            tv_user_name.setText("点击登录");
            tv_user_account.setText("");
        } else {
            String nickname = MyAppData.userInfo.getNickname();
            tv_user_name.setText(nickname == null || "".equals(nickname) ? MyAppData.userInfo.getPhone() : nickname);
            tv_user_account.setText(String.format("￥%.2f", MyAppData.userInfo.getAccountBalance()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head:
                id_menu.openDrawer(Gravity.LEFT);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    }
}
