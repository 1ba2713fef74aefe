/*
 * Hosts the home screen: a tab group swaps between a business fragment and an order fragment, and
 * a left drawer shows the signed-in user with links to account screens. User name, balance and the
 * unread mark are redrawn from MyAppData.userInfo on each resume, when the drawer opens and when
 * the message broadcast arrives. Menu entries that need an account go through open(), which sends
 * a signed-out user to LoginActivity instead. The city id is saved before settings open and
 * compared on return to decide whether the business list reloads its city.
 */
package com.rentavan.meishikuaidian;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rentavan.meishikuaidian.dao.NotificationService;
import com.rentavan.meishikuaidian.datas.MyAppData;
import com.rentavan.meishikuaidian.ui.BaseActivity;
import com.rentavan.meishikuaidian.ui.ContactServiceActivity;
import com.rentavan.meishikuaidian.ui.GeneralSettingActivity;
import com.rentavan.meishikuaidian.ui.LoginActivity;
import com.rentavan.meishikuaidian.ui.MainBusinessFragment;
import com.rentavan.meishikuaidian.ui.MainOrderFragment;
import com.rentavan.meishikuaidian.ui.MessageNoticeActivity;
import com.rentavan.meishikuaidian.ui.UserCollectActivity;
import com.rentavan.meishikuaidian.ui.UserOrderActivity;
import com.rentavan.meishikuaidian.ui.WaitJudgeActivity;
import com.rentavan.meishikuaidian.ui.user.BalanceActivity;
import com.rentavan.meishikuaidian.ui.user.UserInfoSetActivity;

/**
 * @FileName MainActivity.java
 * @Description 首页：商家、订单两个标签，左侧用户菜单
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	/*** 修改密码后回到首页，需要重新登录  ***/
	public static final int TYPE_RELOGIN = 1;
	/**
	 * Request code for GeneralSettingActivity; onActivityResult reacts only to this code.
	 */
	private static final int REQUEST_SETTING = 1;
	private DrawerLayout id_menu;
	private TextView tv_user_name;
	private TextView tv_user_account;
	private MainBusinessFragment businessFragment;
	private MainOrderFragment orderFragment;
	/**
	 * City id as it was when settings were opened, compared with MyAppData.city when settings
	 * return.
	 */
	private int cityId;
	/*** 收到推送消息后更新未读标记  ***/
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showUnread();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		id_menu = (DrawerLayout) findViewById(R.id.id_menu);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_user_account = (TextView) findViewById(R.id.tv_user_account);
		// Every listed entry shares this activity as its click listener, so onClick dispatches on
		// the view id; an id here with no matching case does nothing.
		int[] entries = {R.id.iv_head, R.id.layout_user, R.id.layout_user_balance, R.id.layout_user_order,
				R.id.tv_menu1, R.id.layout_user_collect, R.id.layout_system_phone, R.id.layout_setting, R.id.iv_user_message};
		for (int id : entries) {
			findViewById(id).setOnClickListener(this);
		}
		((RadioGroup) findViewById(R.id.main_tab_group)).setOnCheckedChangeListener(this);
		// 启动时的自动登录可能在界面显示之后才完成，打开菜单时再显示一次
		id_menu.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerOpened(View drawerView) {
				showUser();
			}
		});
		// Both fragments are added once into the same container with the order fragment hidden, so
		// tab switches only hide and show and neither fragment is recreated.
		businessFragment = new MainBusinessFragment();
		orderFragment = new MainOrderFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.content, businessFragment)
				.add(R.id.content, orderFragment).hide(orderFragment).commit();
		// A launch intent carrying type TYPE_RELOGIN opens the login screen straight away.
		checkRelogin(getIntent());
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(messageReceiver, new IntentFilter("com.rentavan.meishikuaidian.MESSAGE"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(messageReceiver);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The activity can be reused for a new intent, so the relogin check runs here as well as
		// in onCreate.
		checkRelogin(intent);
	}

	/**
	 * 修改密码后已退出登录，请用户重新登录
	 */
	private void checkRelogin(Intent intent) {
		if (intent.getIntExtra("type", 0) == TYPE_RELOGIN) {
			startActivity(new Intent(this, LoginActivity.class));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning from the login or profile screens lands here, so user info and the unread mark
		// are refreshed each time.
		showUser();
		showUnread();
	}

	/**
	 * 有未读消息时显示标记
	 */
	private void showUnread() {
		// No mark while signed out; otherwise the unread count for the current user id must be
		// above zero.
		boolean unread = MyAppData.userInfo != null
				&& NotificationService.getInstance(this).getUnReadNumber(MyAppData.userInfo.getId()) > 0;
		findViewById(R.id.iv_message_notice).setVisibility(unread ? View.VISIBLE : View.GONE);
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
			// A null or empty nickname falls back to the phone number; a balance of 12.5 shows as
			// ￥12.50.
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
		case R.id.layout_user:
			open(UserInfoSetActivity.class);
			break;
		case R.id.layout_user_balance:
			open(BalanceActivity.class);
			break;
		case R.id.layout_user_order:
			open(UserOrderActivity.class);
			break;
		case R.id.tv_menu1:
			open(WaitJudgeActivity.class);
			break;
		case R.id.layout_user_collect:
			open(UserCollectActivity.class);
			break;
		case R.id.iv_user_message:
			open(MessageNoticeActivity.class);
			break;
		case R.id.layout_system_phone:
			// The customer-service page opens without a login check.
			startActivity(new Intent(this, ContactServiceActivity.class));
			break;
		case R.id.layout_setting:
			// Saved before leaving so onActivityResult can tell whether the city changed.
			cityId = MyAppData.city.getCityId();
			startActivityForResult(new Intent(this, GeneralSettingActivity.class), REQUEST_SETTING);
			break;
		default:
			break;
		}
	}

	/**
	 * 打开需要登录的界面，未登录时先登录
	 */
	private void open(Class<?> cls) {
		// The target is chosen at click time, so once the user signs in the same entry opens cls.
		startActivity(new Intent(this, MyAppData.userInfo == null ? LoginActivity.class : cls));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code counts; only a changed city id makes the business list reload.
		if (requestCode == REQUEST_SETTING && cityId != MyAppData.city.getCityId()) {
			businessFragment.refreshCity();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.tab_order) {
			getSupportFragmentManager().beginTransaction().hide(businessFragment).show(orderFragment).commit();
			// The order list reloads every time its tab is shown.
			orderFragment.refresh();
		} else {
			getSupportFragmentManager().beginTransaction().hide(orderFragment).show(businessFragment).commit();
		}
	}
}
