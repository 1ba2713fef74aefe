/*
 * Shows the nearby restaurant list, first from a cached copy of the last first page in
 * SharedPreferences and then, one second after the view is built, from the server. Pages are
 * fetched by the rowVersion cursor. An empty cursor means "first page" and replaces both the list
 * and the cache, while load-more appends the next page. The fragment registers with EventBus when
 * its view is created and unregisters in onDestroy. While registered, it updates a restaurant's
 * collected flag when a collect event arrives.
 */
package com.rentavan.meishikuaidian.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.adapter.BusinessAdapter;
import com.rentavan.meishikuaidian.datas.MyAppData;
import com.rentavan.meishikuaidian.model.RestaurantInfoModel;
import com.rentavan.meishikuaidian.model.eventbus.EventBusinessCollect;
import com.rentavan.meishikuaidian.qrcode.ui.MipcaActivityCapture;
import com.rentavan.meishikuaidian.tools.SPUtils;
import com.rentavan.meishikuaidian.utils.HttpUtil;
import com.rentavan.meishikuaidian.utils.JsonUtil;
import com.rentavan.meishikuaidian.widgets.xlistview.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainBusinessFragment extends Fragment implements View.OnClickListener ,XListView.IXListViewListener,AdapterView.OnItemClickListener{
	private ImageButton btn_order;
	private XListView list_main_business;
	private RelativeLayout layout_load;
	boolean isPaySupported = false;
	private BusinessAdapter adapter;
	/**
	 * Paging cursor: empty for the first page, otherwise the rowVersion of the last item of the
	 * previous full page.
	 */
	private String rowVersion="";
	private List<RestaurantInfoModel> list=new ArrayList<RestaurantInfoModel>();
	private int position=0;
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		EventBus.getDefault().register(this);
		View view=inflater.inflate(R.layout.fragment_business, null);
		
		btn_order=(ImageButton) view.findViewById(R.id.btn_order);
		layout_load=(RelativeLayout) view.findViewById(R.id.layout_load);
		list_main_business=(XListView) view.findViewById(R.id.list_main_business);
		btn_order.setOnClickListener(this);
		
		/**
		 * 读取商家信息
		 */
		String result=SPUtils.get(getActivity(), "app_data", "main", "").toString();
		// The cache holds the raw JSON of the last first-page response, so the list can show
		// before the network answers.
		List<RestaurantInfoModel> listTemp=JsonUtil.getMoldeList(result, RestaurantInfoModel[].class);
		if(listTemp!=null&&listTemp.size()>0){
			list.addAll(listTemp);
		}
		/**
		 * 设置适配器
		 */
		adapter=new BusinessAdapter(list,getActivity());
		// With cached data the loading overlay is hidden at once. Otherwise it stays until the
		// first request finishes.
		if(adapter.getCount()>0){
			layout_load.setVisibility(View.GONE);
		}
		list_main_business.setAdapter(adapter);
		list_main_business.setPullLoadEnable(false);
		list_main_business.setPullRefreshEnable(true);
		list_main_business.setXListViewListener(this);
		list_main_business.setOnItemClickListener(this);
		view.findViewById(R.id.layout_search).setOnClickListener(this);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				initBusiness();
			}
		}, 1000);
		return view;
			

	}
	/**
	 * 更换城市
	 */
	public void refreshCity(){
		rowVersion="";
		initBusiness();
	}

	/**
	 * 按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_order:
			MobclickAgent.onEvent(getActivity(), "002");
			Intent intent=new Intent(getActivity(),MipcaActivityCapture.class);
			startActivity(intent);
			break;
		case R.id.layout_search:
			MobclickAgent.onEvent(getActivity(), "004");
			startActivity(new Intent(getActivity(),BusinessSearchActivity.class));
			break;
		default:
			break;
		}
	}
	/**
	 * 加载商家信息
	 */
	private void initBusiness(){
		String userId="";
		if(MyAppData.userInfo!=null){
			userId=MyAppData.userInfo.getId();
		}
		Map<String, Object> params=new HashMap<String, Object>();
		params.put("cityId", MyAppData.city.getCityId());
		params.put("userId", userId);
		// Without a known location, 0,0 is sent as the coordinates.
		if(MyAppData.latLonPoint==null){
			params.put("lng", 0);
			params.put("lat", 0);
		}else{
			params.put("lng", MyAppData.latLonPoint.getLongitude());
			params.put("lat", MyAppData.latLonPoint.getLatitude());
		}
		params.put("rowVersion", rowVersion);
		HttpUtil.post("http://www.food-app.example/meishiappserver/services/RestaurantInfoServer/getAllRestaurantList", params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				// The response can arrive after the fragment has left its activity, and
				// getActivity() would then be null for SPUtils and the list.
				if(getActivity()==null){//已离开界面
					return;
				}
				// Only a first-page response clears the list and overwrites the cached JSON, so
				// the cache never holds later pages.
				if("".equals(rowVersion)){//第一次进来
					list.clear();
					//清除数据
					SPUtils.remove(getActivity(), "app_data", "main");
					SPUtils.put(getActivity(), "app_data", "main", content);
				}
				List<RestaurantInfoModel> listTemp=JsonUtil.getMoldeList(content, RestaurantInfoModel[].class);
				// A page of fewer than 10 items is taken as the last one and hides load-more. A
				// full page of 10 advances the cursor to its last item's rowVersion for the next
				// request.
				if(listTemp.size()<10){
					list_main_business.setPullLoadEnable(false);
				}else{
					list_main_business.setPullLoadEnable(true);
					rowVersion=listTemp.get(listTemp.size()-1).getRowVersion();
				}
				list.addAll(listTemp);
				adapter.notifyDataSetChanged();
			}
			@Override
			public void onFinish() {
				super.onFinish();
				// stopRefresh is delayed one second, but stopLoadMore and hiding the overlay
				// happen at once, after success or failure.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						list_main_business.stopRefresh();
					}
				}, 1000);
				list_main_business.stopLoadMore();
				layout_load.setVisibility(View.GONE);
			}
		});
		
	}
	
	@Override
	public void onRefresh() {
		rowVersion="";
		initBusiness();
	}
	@Override
	public void onLoadMore() {
		initBusiness();
	}
	/**
	 * list条目的监听
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//如果position为0，表示点击到header
		this.position=position-1;
		// The bounds check drops the header (position 0 becomes -1) and any row past the data,
		// such as a footer.
		if(this.position>=0&&this.position<list.size()){
			MobclickAgent.onEvent(getActivity(), "003");
			RestaurantInfoModel model=list.get(this.position);
			Intent intent=new Intent(getActivity(),BusinessInfoActivity.class);
			intent.putExtra("business", model);
			startActivity(intent);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	/**
	 * EventBus delivers to this method on the main thread because of its onEventMainThread name.
	 * Only the first restaurant with the event's id is updated, and the list is redrawn only when
	 * one matches.
	 */
	public void onEventMainThread(EventBusinessCollect event){
		String id=event.getId();
		for (RestaurantInfoModel model : list) {
			if(model.getRestaurantInfo_id().equals(id)){
				if(event.isCollect()){
					model.setIscollect("1");
				}else{
					model.setIscollect("0");
				}
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}
	 /**
	  * 友盟统计
	  */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("商家");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("商家");
	}

	

}
