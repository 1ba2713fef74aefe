/*
 * Shows the reviews of one business, whose id comes from the launching intent, in a
 * pull-to-refresh list filled page by page from a server endpoint. rowVersion works as a paging
 * cursor: an empty value asks for the first page, and after each full page it takes the last
 * item's rowVersion so the next load-more continues from there. Refresh clears the cursor before
 * fetching, while load-more reuses it, and both go through the same request method.
 */
package com.rentavan.meishikuaidian.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.adapter.JudgeAdapter;
import com.rentavan.meishikuaidian.model.BusinessJudge;
import com.rentavan.meishikuaidian.utils.HttpUtil;
import com.rentavan.meishikuaidian.utils.JsonUtil;
import com.rentavan.meishikuaidian.widgets.xlistview.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusinessJudgeActivity extends MyRigthCloseActivity implements XListView.IXListViewListener {
	private XListView lv_judge;
	private TextView tv_title;
	private RelativeLayout layout_load;
	private List<BusinessJudge> listJudge = new ArrayList<BusinessJudge>();
	private JudgeAdapter adapter;
	private String businessid;
	/**
	 * Paging cursor sent with every request; it changes only when a full page arrives or on
	 * refresh.
	 */
	private String rowVersion = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		businessid = getIntent().getStringExtra("businessid");
		setContentView(R.layout.activity_message_notice);
		lv_judge = (XListView) findViewById(R.id.xlistview);
		tv_title = (TextView) findViewById(R.id.tv_title);
		layout_load = (RelativeLayout) findViewById(R.id.layout_load);
		tv_title.setText("商家评价");
		adapter = new JudgeAdapter(this, listJudge);
		lv_judge.setAdapter(adapter);
		lv_judge.setXListViewListener(this);
		// Load-more stays off until a response shows there may be another page.
		lv_judge.setPullLoadEnable(false);
		lv_judge.setPullRefreshEnable(true);
		getRestaurantAllEvaluate();
	}

	private void getRestaurantAllEvaluate() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cloudId", businessid);
		params.put("rowVersion", rowVersion);
		HttpUtil.post("http://api.foodapp.example/meishiappserver/services/RestaurantInfoServer/getRestaurantAllEvaluate", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				List<BusinessJudge> page = JsonUtil.getMoldeList(content, BusinessJudge[].class);
				// an empty rowVersion means the first page was requested
				if ("".equals(rowVersion)) {
					listJudge.clear();
				}
				// Ten items counts as a full page: 7 items turns load-more off and keeps the
				// cursor, while 10 items turns it on and moves the cursor to the tenth item's
				// rowVersion.
				if (page.size() < 10) {
					lv_judge.setPullLoadEnable(false);
				} else {
					lv_judge.setPullLoadEnable(true);
					rowVersion = page.get(page.size() - 1).getRowVersion();
				}
				listJudge.addAll(page);
				adapter.notifyDataSetChanged();

			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after success or failure, so both list indicators stop and the
				// loading overlay hides even when the request fails.
				lv_judge.stopLoadMore();
				lv_judge.stopRefresh();
				layout_load.setVisibility(View.GONE);
			}

		});

	}

	@Override
	public void onRefresh() {
		// Clearing the cursor makes the success handler empty the list before adding the new first
		// page.
		rowVersion = "";
		getRestaurantAllEvaluate();
	}

	@Override
	public void onLoadMore() {
		getRestaurantAllEvaluate();
	}

}
