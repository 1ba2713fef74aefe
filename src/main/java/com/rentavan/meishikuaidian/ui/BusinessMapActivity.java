/*
 * Shows a business's location screen, filling the address line from the "address" string extra of
 * the starting intent; the swipe-right close comes from MyRigthCloseActivity.
 */
package com.rentavan.meishikuaidian.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.rentavan.meishikuaidian.R;

/**
 * @FileName BusinessMapActivity.java
 * @Description 商家位置：地图和地址
 */
public class BusinessMapActivity extends MyRigthCloseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_map);
		((TextView) findViewById(R.id.tv_address)).setText(getIntent().getStringExtra("address"));
	}
}
