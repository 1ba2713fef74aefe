/*
 * Edits an order remark and returns it to the caller. The screen receives the "orderRemarks" extra
 * and shows it with a length counter. afterTextChanged keeps both the field copy and the counter
 * in step with the text. Save returns the field copy as RESULT_OK.
 */
package com.rentavan.meishikuaidian.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.ui.BaseActivity;
import com.rentavan.meishikuaidian.utils.ToastUtil;

public class OrderRemarksActivity extends BaseActivity
{
	EditText etOrderRemarks;
	TextView tvRemarksLength, tvSave;
	String orderRemarks = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_remarks);
		etOrderRemarks = (EditText) findViewById(R.id.et_order_remarks);
		tvRemarksLength = (TextView) findViewById(R.id.tv_text_length);
		tvSave = (TextView) findViewById(R.id.tv_save_remarks);
		// The extra must be present, because length() is called on it right away.
		orderRemarks = getIntent().getStringExtra("orderRemarks");
		etOrderRemarks.setText(orderRemarks);
		tvRemarksLength.setText(orderRemarks.length() + "/15字");
		// Puts the cursor at the end of the existing remark.
		etOrderRemarks.setSelection(orderRemarks.length());
		tvSave.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ToastUtil.showShort(OrderRemarksActivity.this, "备注已保存");
				Intent intent = new Intent();
				intent.putExtra("orderRemarks", orderRemarks);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		etOrderRemarks.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				// The save handler returns this copy, so it must be refreshed after every edit.
				orderRemarks = etOrderRemarks.getText().toString();
				tvRemarksLength.setText(orderRemarks.length() + "/15字");
			}
		});
	}
}
