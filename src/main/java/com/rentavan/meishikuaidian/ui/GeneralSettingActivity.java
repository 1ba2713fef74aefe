/*
 * Lets the user pick the current city from a fixed list of three and clear cached data. onCreate
 * strips a trailing "市" from MyAppData.city's name and stores that city's index in the list as
 * checkPosition, which MyAdapter reads to highlight one row. A row tap updates checkPosition,
 * redraws the list, replaces MyAppData.city with the CityDao lookup and saves the name through
 * SPUtils. The clear action, after confirmation, empties the "food_data" preferences and both
 * image caches.
 */
package com.rentavan.meishikuaidian.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.dao.CityDao;
import com.rentavan.meishikuaidian.datas.MyAppData;
import com.rentavan.meishikuaidian.dialogs.MyAlertDialog;
import com.rentavan.meishikuaidian.tools.SPUtils;
import com.rentavan.meishikuaidian.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用设置
 */
public class GeneralSettingActivity extends MyRigthCloseActivity {
	private ListView lv_city;
	private TextView tv_city;
	private TextView tv_clear_data;
	List<String> citys = new ArrayList<String>();
	MyAdapter adapter;
	/**
	 * Index of the highlighted row; it stays 0, so the first city is highlighted, when the current
	 * city is not in the list.
	 */
	int checkPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_general_setting);
		lv_city = (ListView) this.findViewById(R.id.lv_city);
		tv_city = (TextView) this.findViewById(R.id.tv_city);
		tv_clear_data = (TextView) this.findViewById(R.id.tv_clear_data);
		citys.add("武汉");
		citys.add("北京");
		citys.add("深圳");

		String city = MyAppData.city.getName();
		// Makes a name such as "北京市" match the list entry "北京"; names without the suffix are used
		// as they are.
		if (city.endsWith("市")) {
			city = city.substring(0, city.length() - 1);
		}
		tv_city.setText("当前：" + city);
		for (int i = 0; i < citys.size(); i++) {
			if (citys.get(i).equals(city)) {
				checkPosition = i;
				break;
			}
		}
		
		lv_city.setOnItemClickListener(new MyItemClickListener());
		adapter = new MyAdapter();
		lv_city.setAdapter(adapter);
		
		tv_clear_data.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearData();
			}
		});
	}

	/**
	 * 清空缓存数据
	 */
	private void clearData() {
		new MyAlertDialog(this).builder()
		.setTitle("提示").setMsg("确定要清空缓存数据吗？")
		.setNegativeButton("取消", null)
		.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toast appears before the clearing calls below run.
				ToastUtil.showShort(GeneralSettingActivity.this, "清除成功");
				SPUtils.clear(GeneralSettingActivity.this, "food_data");
				ImageLoader.getInstance().clearMemoryCache();
				ImageLoader.getInstance().clearDiskCache();
			}
		}).show();
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return citys.size();
		}

		@Override
		public Object getItem(int position) {
			return citys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(GeneralSettingActivity.this).inflate(R.layout.list_city, null);
				holder = new ViewHolder();
				holder.layout_city = (RelativeLayout) convertView.findViewById(R.id.layout_city);
				holder.item_city = (TextView) convertView.findViewById(R.id.item_city);
				holder.item_check_city = (RadioButton) convertView.findViewById(R.id.item_check_city);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Both branches set background, text colour and check state, because convertView may
			// be a recycled row that still carries the other state.
			if (position == checkPosition) {
				holder.layout_city.setBackgroundResource(R.color.bg_color);
				holder.item_city.setTextColor(getResources().getColor(R.color.text_grey));
				holder.item_check_city.setChecked(true);
			} else {
				holder.layout_city.setBackgroundResource(R.color.white);
				holder.item_city.setTextColor(getResources().getColor(R.color.text_color));
				holder.item_check_city.setChecked(false);
			}
			holder.item_city.setText(citys.get(position));
			return convertView;
		}
		
		class ViewHolder {
			RelativeLayout layout_city;
			TextView item_city;
			RadioButton item_check_city;
		}
	}

	class MyItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			checkPosition = position;
			// Redraws all rows so the highlight moves to the tapped one.
			adapter.notifyDataSetChanged();
			String cityName = citys.get(position);
			tv_city.setText("当前：" + cityName);
			// 设置当前城市并保存
			CityDao cityDao = new CityDao(GeneralSettingActivity.this);
			MyAppData.city = cityDao.getCity(cityName);
			// Only the name is saved, under key "city" in "app_data", not the object returned by
			// CityDao.
			SPUtils.put(GeneralSettingActivity.this, "app_data","city",cityName);
		}
	}
}
