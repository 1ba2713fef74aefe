/*
 * Searches restaurants by keyword and shows the matches in a paged list, with a stored search
 * history from RecordDao shown alongside. A search starts from the Enter key, the search button or
 * a history row: the text is saved to history, the history list is reloaded, and seacrch clears
 * the results and cursor before fetching the first page. Later pages use the same rowVersion
 * cursor and the saved condtion. Tapping a result opens BusinessInfoActivity, and an OK result
 * replaces that row, found through the shared position field.
 */
package com.rentavan.meishikuaidian.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.adapter.BusinessAdapter;
import com.rentavan.meishikuaidian.dao.RecordDao;
import com.rentavan.meishikuaidian.datas.MyAppData;
import com.rentavan.meishikuaidian.model.RestaurantInfoModel;
import com.rentavan.meishikuaidian.utils.HttpUtil;
import com.rentavan.meishikuaidian.utils.JsonUtil;
import com.rentavan.meishikuaidian.utils.MyAsyncHttpResponseHandler;
import com.rentavan.meishikuaidian.utils.ToastUtil;
import com.rentavan.meishikuaidian.widgets.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusinessSearchActivity extends MyRigthCloseActivity implements View.OnClickListener, XListView.IXListViewListener {

	private XListView lv_business;
	private LinearLayout layout_record;
	private ListView lv_record;
	private EditText et_sarch;

	private TextView tv_del_record;
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	private TextView textView4;
	private TextView textView5;
	private TextView textView6;

	private TextView tv_search;

	private RecordDao recordDao;
	/**
	 * Paging cursor for the current search; seacrch clears it and each full page moves it forward.
	 */
	private String rowVersion = "";
	private List<RestaurantInfoModel> list = new ArrayList<RestaurantInfoModel>();
	private BusinessAdapter adapter;
	/**
	 * Keyword of the current search, kept so load-more sends the same condition as the first page.
	 */
	private String condtion = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initview();
		recordDao = new RecordDao(this);
		setRecord();
		et_sarch.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Empty text consumes Enter without searching. For non-empty text, only ACTION_UP
				// searches, so one key press gives one search, not one for down and one for up.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					String trim = et_sarch.getText().toString().trim();
					if (trim.isEmpty()) {
						return true;
					}
					if (event.getAction() != KeyEvent.ACTION_UP) {
						return false;
					}
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(BusinessSearchActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					recordDao.addRecord(trim);
					setRecord();
					seacrch(trim);

				}
				return false;
			}
		});
		et_sarch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the box hides the result list and leaves the history visible.
				if (et_sarch.getText().toString().length() == 0) {
					lv_business.setVisibility(View.GONE);
				}
			}
		});

	}

	private void initview() {
		lv_business = (XListView) findViewById(R.id.lv_search_business);
		layout_record = (LinearLayout) findViewById(R.id.layout_record);
		lv_record = (ListView) findViewById(R.id.lv_record);
		et_sarch = (EditText) findViewById(R.id.et_search);
		tv_del_record = (TextView) findViewById(R.id.tv_del_record);
		textView1 = (TextView) findViewById(R.id.textview1);
		textView2 = (TextView) findViewById(R.id.textview2);
		textView3 = (TextView) findViewById(R.id.textview3);
		textView4 = (TextView) findViewById(R.id.textview4);
		textView5 = (TextView) findViewById(R.id.textview5);
		textView6 = (TextView) findViewById(R.id.textview6);
		tv_search = (TextView) findViewById(R.id.tv_search);
		tv_del_record.setOnClickListener(this);
		textView1.setOnClickListener(this);
		textView2.setOnClickListener(this);
		textView3.setOnClickListener(this);
		textView4.setOnClickListener(this);
		textView5.setOnClickListener(this);
		textView6.setOnClickListener(this);
		tv_search.setOnClickListener(this);
		// Paging stays off until a full page arrives. Refresh is disabled, which is why onRefresh
		// is empty.
		lv_business.setPullLoadEnable(false);
		lv_business.setPullRefreshEnable(false);
		lv_business.setXListViewListener(this);
		adapter = new BusinessAdapter(list, this);
		lv_business.setAdapter(adapter);
		// The id picks the behaviour in ItemClickListener: 1 is a history row, 2 is a search
		// result.
		lv_business.setOnItemClickListener(new ItemClickListener(2));

	}

	/**
	 * Builds a new adapter from the DAO on each call. The history block is shown when entries
	 * exist but never hidden here; only the delete action hides it.
	 */
	private void setRecord() {
		List<String> list = recordDao.getRecord();
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.list_record_item, list);
		lv_record.setAdapter(arrayAdapter);
		if (list.size() > 0) {
			layout_record.setVisibility(View.VISIBLE);
		}
		lv_record.setOnItemClickListener(new ItemClickListener(1));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_del_record:
			recordDao.delRecord();
			layout_record.setVisibility(View.GONE);
			break;
		// The six preset text views only add their text to history and reload it; they start no
		// search.
		case R.id.textview1:
			recordDao.addRecord(textView1.getText().toString().trim());
			setRecord();
			break;
		case R.id.textview2:
			recordDao.addRecord(textView2.getText().toString().trim());
			setRecord();
			break;
		case R.id.textview3:
			recordDao.addRecord(textView3.getText().toString().trim());
			setRecord();
			break;
		case R.id.textview4:
			recordDao.addRecord(textView4.getText().toString().trim());
			setRecord();
			break;
		case R.id.textview5:
			recordDao.addRecord(textView5.getText().toString().trim());
			setRecord();
			break;
		case R.id.textview6:
			recordDao.addRecord(textView6.getText().toString().trim());
			setRecord();
			break;
		case R.id.tv_search:
			String trim = et_sarch.getText().toString().trim();
			if ("".equals(trim)) {
				break;
			}
			recordDao.addRecord(trim);
			setRecord();
			seacrch(trim);
			break;
		default:
			break;
		}
	}

	/**
	 * One listener class serves both lists, and the constructor id chooses between re-running a
	 * history search and opening a result.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {

		private int id;

		public ItemClickListener(int id) {
			this.id = id;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int clickedPosition, long rowId) {
			switch (id) {
			case 1:
				TextView text = (TextView) view.findViewById(R.id.text);
				String trim = text.getText().toString().trim();
				recordDao.addRecord(trim);
				setRecord();
				seacrch(trim);
				break;

			case 2:
				// the list view's header occupies the first position
				position = clickedPosition - 1;
				if (position < list.size()) {
					RestaurantInfoModel business = list.get(position);
					Intent intent = new Intent(BusinessSearchActivity.this, BusinessInfoActivity.class);
					intent.putExtra("business", business);
					startActivityForResult(intent, 1);
				}
				break;

			}

		}

	}

	/**
	 * Index of the last opened result, set on click and read in onActivityResult to replace that
	 * row.
	 */
	int position = 0;

	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			RestaurantInfoModel business = (RestaurantInfoModel) data.getSerializableExtra("businessInfo");
			// Puts the edited business returned by BusinessInfoActivity back in place at the
			// remembered index.
			list.set(position, business);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Starts a new search: it clears the results and cursor, stores the keyword and shows the list
	 * before fetching the first page.
	 */
	private void seacrch(String trim) {
		closeSoftInput();
		lv_business.setPullLoadEnable(false);
		list.clear();
		rowVersion = "";
		condtion = trim;
		// Writes the chosen text into the box, for example from a history row, and moves the caret
		// to the end. Because the text is non-empty, the watcher leaves the list visible.
		et_sarch.setText(condtion);
		et_sarch.setSelection(condtion.length());
		lv_business.setVisibility(View.VISIBLE);
		getAllRestaurantByCondtion();
	}

	private void getAllRestaurantByCondtion() {
		// The user id is sent empty when no one is logged in.
		String userId = "";
		if (MyAppData.userInfo != null) {
			userId = MyAppData.userInfo.getId();
		}
		Map<String, Object> params = new HashMap<String, Object>();
		// City and location are read from MyAppData without null checks, so they must be set
		// before any search.
		params.put("cityId", MyAppData.city.getCityId());
		params.put("lat", MyAppData.latLonPoint.getLatitude());
		params.put("lng", MyAppData.latLonPoint.getLongitude());
		params.put("condtion", condtion.trim());
		params.put("rowVersion", rowVersion);
		params.put("userId", userId);
		HttpUtil.post("http://api.foodapp.example/meishiappserver/services/RestaurantInfoServer/getAllRestaurantByTop", params, new MyAsyncHttpResponseHandler(
				this) {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				List<RestaurantInfoModel> page = JsonUtil.getMoldeList(content, RestaurantInfoModel[].class);
				// An empty page shows a "no results" toast and adds nothing. On a first page the
				// list is already cleared, so it stays empty.
				if (page.size() == 0) {
					ToastUtil.showShort(BusinessSearchActivity.this, "没有查询到结果");
				} else {
					if (page.size() < 10) {
						lv_business.setPullLoadEnable(false);
					} else {
						lv_business.setPullLoadEnable(true);
						rowVersion = page.get(page.size() - 1).getRowVersion();
					}
					list.addAll(page);

				}
				adapter.notifyDataSetChanged();

			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Only load-more needs stopping here, because pull-to-refresh is disabled for this
				// list.
				lv_business.stopLoadMore();
			}

		});

	}

	@Override
	public void onRefresh() {

	}

	/**
	 * Hides the keyboard only when some view has focus, since the window token comes from the
	 * focused view.
	 */
	private void closeSoftInput() {
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onLoadMore() {
		getAllRestaurantByCondtion();
	}
}
