/*
 * Lists the restaurants the current user has collected, fetched in pages from the server and shown
 * in a pull-to-refresh XListView. One shared list feeds the adapter. A collectionTime cursor
 * drives paging: an empty cursor requests and replaces the first page, and a non-empty one appends
 * the next page. An item can be uncollected in two ways: from the row's collect icon after a
 * confirmation dialog, or by returning RESULT_OK from the detail screen. Both remove the item
 * locally and post an EventBusinessCollect so other screens can update.
 */
package com.rentavan.meishikuaidian.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.datas.MyAppData;
import com.rentavan.meishikuaidian.dialogs.MyAlertDialog;
import com.rentavan.meishikuaidian.model.RestaurantInfoModel;
import com.rentavan.meishikuaidian.model.eventbus.EventBusinessCollect;
import com.rentavan.meishikuaidian.utils.HttpUtil;
import com.rentavan.meishikuaidian.utils.ImageOptions;
import com.rentavan.meishikuaidian.utils.JsonUtil;
import com.rentavan.meishikuaidian.widgets.utils.AnimateFirstDisplayListener;
import com.rentavan.meishikuaidian.widgets.xlistview.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserCollectActivity extends MyRigthCloseActivity implements AdapterView.OnItemClickListener,XListView.IXListViewListener{

	private XListView lv_collect;
	RelativeLayout layout_load;
	private TextView tv_title;
	private TextView tv_data_empty;
	private CollectAdapter adapter;
	/**
	 * Shared by the adapter, the paging callbacks and the uncollect paths, all of which read or
	 * change it on the main thread.
	 */
	private List<RestaurantInfoModel> list = new ArrayList<RestaurantInfoModel>();
	/**
	 * Paging cursor holding the collection time of the last item in the latest full page. "" means
	 * the first page.
	 */
	private String collectionTime = "";
	/**
	 * List index of the row opened in the detail screen, already corrected for the list header.
	 * onActivityResult reads it.
	 */
	private int position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_notice);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		layout_load = (RelativeLayout) findViewById(R.id.layout_load);
		tv_data_empty = (TextView) findViewById(R.id.tv_data_empty);
		
		tv_title.setText("我的收藏");
		
		setTitleRed();
		
		lv_collect = (XListView) findViewById(R.id.xlistview);
		// Load-more stays off until a response returns a full page.
		lv_collect.setPullLoadEnable(false);
		lv_collect.setPullRefreshEnable(true);
		
		adapter = new CollectAdapter();
		lv_collect.setAdapter(adapter);
		lv_collect.setXListViewListener(this);
		lv_collect.setOnItemClickListener(this);
		
		getRestaurantinfoById();
	}

	
	/**
	 * 查询用户的所有餐馆收藏
	 */
	private void getRestaurantinfoById() {
		// MyAppData.userInfo must already be set, because its id is read here.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", MyAppData.userInfo.getId());
		map.put("collectionTime", collectionTime);
		HttpUtil.post("http://www.app-server.example/meishiappserver/services/UserAccountInfoServer/getRestaurantinfoById", map, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				
				// The list is cleared only when the first-page response arrives, not in onRefresh.
				// Old rows therefore stay visible until the new data replaces them, while
				// load-more responses are appended.
				if("".equals(collectionTime)){
					list.clear();
				}
				List<RestaurantInfoModel> businessList = JsonUtil.getMoldeList(content, RestaurantInfoModel[].class);
				
				// Pages hold 10 items. For example, a first page of 10 enables load-more and moves
				// the cursor to item 10's time. A following page of 4 disables load-more, leaves
				// the cursor as it is, and the list grows to 14.
				if(businessList.size()<10){
					lv_collect.setPullLoadEnable(false);
				}else{
					lv_collect.setPullLoadEnable(true);
					collectionTime = businessList.get(businessList.size()-1).getCollectionTime();
				}
				list.addAll(businessList);
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onFinish() {
				// onFinish runs after both success and failure, so the spinners and loading
				// overlay are cleared either way.
				super.onFinish();
				lv_collect.stopLoadMore();
				lv_collect.stopRefresh();
				layout_load.setVisibility(View.GONE);
				// The empty text depends on the accumulated list, not on the last page, so an
				// empty later page does not show it.
				if(list.size()==0){
					tv_data_empty.setVisibility(View.VISIBLE);
				}else{
					tv_data_empty.setVisibility(View.GONE);
				}
			}			
		});
	}

	/**
	 * 取消收藏
	 * @param index
	 */
	private void setUserCollect(final int index){
		// The restaurant object is captured now, so the removal below targets this item even if
		// indices change before the response arrives.
		final RestaurantInfoModel restaurant = list.get(index);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", MyAppData.userInfo.getId());
		map.put("restaurantId", restaurant.getRestaurantInfo_id());
		// A false flag asks the server to remove the collection.
		map.put("flag",false);
		HttpUtil.post("http://www.app-server.example/meishiappserver/services/UserAccountInfoServer/addUserCollect", map, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// Only the exact response "1" counts as success. Any other reply leaves the list
				// and the other screens unchanged.
				if("1".equals(content)){
					
					
					// Broadcasts the uncollect so other screens showing this restaurant can update
					// their collect state.
					EventBusinessCollect eventBusinessCollect = new EventBusinessCollect();
					eventBusinessCollect.setCollect(false);
					eventBusinessCollect.setId(restaurant.getRestaurantInfo_id());
					EventBus.getDefault().post(eventBusinessCollect);
					
					
					// Removes by object rather than by index, matching the restaurant captured
					// when the request was made.
					list.remove(restaurant);
					adapter.notifyDataSetChanged();
				}
			}

		});
	}
	@Override
	public void onRefresh() {
		// Clearing the cursor makes the next response replace the list from the first page.
		collectionTime = "";
		getRestaurantinfoById();
	}

	@Override
	public void onLoadMore() {
		// Sends the cursor left by the last full page, so the server returns the items after it.
		getRestaurantinfoById();
	}
	

	
	/**
	 * Reads the activity's list directly, so it changes whenever the paging or uncollect code
	 * calls notifyDataSetChanged.
	 */
	class CollectAdapter extends BaseAdapter{
		private ImageLoadingListener imageLoadingListener = new AnimateFirstDisplayListener();
		private DisplayImageOptions options = ImageOptions.getDisplayImageOptions();
		

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {			
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// Views are inflated and looked up only for new rows. Recycled rows reuse the Holder
			// stored in the view tag.
			if(null==convertView){
				holder = new Holder();
				convertView = LayoutInflater.from(UserCollectActivity.this).inflate(R.layout.list_business_item, null);
				
				holder.iv_place = (ImageView) convertView.findViewById(R.id.iv_place);
				holder.check_collect_online = (ImageView) convertView.findViewById(R.id.check_collect_online);
				holder.tv_placename  = (TextView) convertView.findViewById(R.id.tv_placename);
				holder.tv_shophours  = (TextView) convertView.findViewById(R.id.tv_shophours);	
				
				holder.tv_rate  = (TextView) convertView.findViewById(R.id.tv_main_business_rate);
				holder.tv_taste = (TextView) convertView.findViewById(R.id.tv_taste);
				holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
				
				// Distance does not apply to this list, so it is hidden once when the row is
				// created.
				convertView.findViewById(R.id.layout_distance).setVisibility(View.GONE);

				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			RestaurantInfoModel restaurantInfo = list.get(position);
			
			holder.tv_shophours.setText("营业时间："+restaurantInfo.getShopHours());
			holder.tv_placename.setText(restaurantInfo.getRestaurantName());
			holder.tv_price.setText("￥"+restaurantInfo.getPersonPrice()+"/人");
			holder.tv_address.setText(restaurantInfo.getAddress());
			holder.tv_taste.setText(restaurantInfo.getTypeName());
			holder.tv_rate.setText(restaurantInfo.getRate()+"");  
			
			// Every row here is a collected restaurant, so the icon is always set to the collected
			// state. Setting it on each bind also overwrites any state a recycled view carried.
			holder.check_collect_online.setImageResource(R.drawable.ms_shop_collect_p);
			
			ImageLoader.getInstance().displayImage(restaurantInfo.getImgPath(), holder.iv_place, options, imageLoadingListener);
			// The listener is replaced on each bind so that it captures this row's current
			// position, not the one the recycled view had before.
			holder.check_collect_online.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(position);
				}
			});
			return convertView;
		}
		//显示对话框
		private void showDialog(final int index) {
			// Only the positive button triggers the server request. Cancel closes the dialog
			// without a callback.
			String msg = "是否取消对 "+list.get(index).getRestaurantName()+" 的收藏？";
			new MyAlertDialog(UserCollectActivity.this).builder().setMsg(msg)
			.setPositiveButton("确认", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setUserCollect(index);
				}
			}).setNegativeButton("取消", null).show();
		}
		
		private class Holder{
			private ImageView iv_place;
			private ImageView check_collect_online;
			private TextView tv_taste;
			private TextView tv_address;
			
			private TextView tv_rate;
			private TextView tv_price;
			private TextView tv_placename;
			private TextView tv_shophours;
			
		}
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
		// XListView counts its header as position 0, so data index = itemPosition - 1. For
		// example, tapping the first restaurant gives itemPosition 1 and index 0.
		position = itemPosition -1;
		Intent intent = new Intent(this, CollectInfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("business", list.get(position));
		intent.putExtras(bundle);
		startActivityForResult(intent,1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// RESULT_OK from the detail screen means the restaurant was uncollected there. The item is
		// removed using the index saved in onItemClick.
		if(requestCode == 1 && resultCode == RESULT_OK){
			EventBusinessCollect eventBusinessCollect = new EventBusinessCollect();
			eventBusinessCollect.setCollect(false);
			eventBusinessCollect.setId(list.get(position).getRestaurantInfo_id());
			EventBus.getDefault().post(eventBusinessCollect);
			
			list.remove(position);
			adapter.notifyDataSetChanged();
		}
		
	}
}
