/*
 * Shows the banks from DataUtil.getBanks() in a list and returns the tapped Bank to the caller as
 * the "bank" extra with RESULT_OK, then closes. BankAdapter reads the same banks field by position
 * and reuses row views through a ViewHolder kept in each view's tag.
 */
package com.rentavan.meishikuaidian.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.model.Bank;
import com.rentavan.meishikuaidian.ui.MyRigthCloseActivity;
import com.rentavan.meishikuaidian.utils.DataUtil;

import java.util.List;

/**
 * @Description 选择银行页面
 *
 */
public class SelectBankActivity extends MyRigthCloseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Loaded once in onCreate before the adapter is set. The adapter and the click handler both
	 * index into it by position.
	 */
	List<Bank> banks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_bank);
		ListView lv_bank = (ListView) findViewById(R.id.lv_bank);
		banks = DataUtil.getBanks();
		lv_bank.setAdapter(new BankAdapter());
		lv_bank.setOnItemClickListener(this);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bank bank = banks.get(position);
		Intent intent = new Intent();
		// Putting the Bank in the Intent requires it to be Serializable or Parcelable for this
		// putExtra call to compile.
		intent.putExtra("bank", bank);
		setResult(RESULT_OK, intent);
		finish();
	}

	class BankAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list is shown as an empty list.
			return banks == null ? 0 : banks.size();
		}

		@Override
		public Object getItem(int position) {
			return banks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Each row view is inflated once, and its holder caches the two child lookups for
			// reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(SelectBankActivity.this)
						.inflate(R.layout.list_bank_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_bank_name);
				viewHolder.iv_icon = (ImageView) convertView
						.findViewById(R.id.iv_bank_icon);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Both fields are set on every call because a recycled view still shows the previous
			// row's bank.
			viewHolder.tv_name.setText(banks.get(position).getName());
			viewHolder.iv_icon.setImageResource(banks.get(position).getIcon());
			return convertView;
		}

		class ViewHolder {
			TextView tv_name;
			ImageView iv_icon;
		}
	}

}
