/*
 * Shows a restaurant's menu as two linked lists: dish categories on the left and a sectioned dish
 * list with pinned headers on the right. Dishes are fetched once by business id. After that, any
 * order cached for the business replaces them each time the screen resumes, so quantities survive
 * trips to the search and confirmation screens. Adapters report quantity changes through a
 * ListSubject, which calls updatePrice here to refresh the total, the category list and the cart
 * badge. The current list is written to FoodDataCache before leaving for search or confirmation.
 */
package com.rentavan.meishikuaidian.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.adapter.OrderConfirmAdapter;
import com.rentavan.meishikuaidian.adapter.OrderFoodAdapter;
import com.rentavan.meishikuaidian.adapter.OrderFoodLeftAdapter;
import com.rentavan.meishikuaidian.dialogs.MyAlertDialog;
import com.rentavan.meishikuaidian.inter.ListSubject;
import com.rentavan.meishikuaidian.inter.PriceSubscribe;
import com.rentavan.meishikuaidian.model.FoodData;
import com.rentavan.meishikuaidian.simpledata.FoodDataCache;
import com.rentavan.meishikuaidian.simpledata.SimpleFoodData;
import com.rentavan.meishikuaidian.ui.BaseActivity;
import com.rentavan.meishikuaidian.utils.AnimationUtil;
import com.rentavan.meishikuaidian.utils.DataUtil;
import com.rentavan.meishikuaidian.utils.HttpUtil;
import com.rentavan.meishikuaidian.utils.JsonUtil;
import com.rentavan.meishikuaidian.utils.MyAsyncHttpResponseHandler;
import com.rentavan.meishikuaidian.utils.ToastUtil;
import com.jauker.widget.BadgeView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

public class OrderFoodActivity extends BaseActivity implements PriceSubscribe, View.OnClickListener
{
	// 点菜界面
	private PinnedHeaderListView right_listView;
	private OrderFoodAdapter sectionedAdapter; // 融合所有菜式的adapter
	private OrderFoodLeftAdapter foodLeftAdapter; // 左侧分类的adapter
	private ListView left_listView;
	private TextView totalPrice, title, chooseDone;
	/**
	 * Category index to highlight on the left. A left click sets it, right-list scrolling sets it,
	 * and the left scroll listener reads it.
	 */
	Integer choosePosition = 0;
	private ImageButton back , search_btn;
	/**
	 * A left click clears this so the right-list onScroll caused by its setSelection does not move
	 * the left list back. That onScroll then resets it to true.
	 */
	private boolean isScroll = true;// 判断是否是由左侧listview的点击事件触发的右侧listview滚动
	private LinearLayout layout_choice_food , cartContain;
	private ArrayList<FoodData> foodDatas = new ArrayList<FoodData>();// 处理后的数据
	private String businessname, businessid, seat_id;
	private ListSubject listSubject;
	/**
	 * Last total received through updatePrice. The done button and back() both require it to be
	 * above zero.
	 */
	private double price;// 当前总价
	private ImageView cart;// 购物车按钮
	private BadgeView badgeView;// 标记角标个数
	private boolean isChoiceShow = false;// 判断是否显示已点菜品
	/**已点菜品显示*/
	private ListView overViewList;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_food);
		businessname = getIntent().getStringExtra("businessname");
		businessid = getIntent().getStringExtra("businessid");
		seat_id = getIntent().getStringExtra("seat_id");
		layout_choice_food = (LinearLayout) findViewById(R.id.layout_choice_food);
		// Registered before any adapter exists; setAdapter later hands the same subject to the
		// adapters so their changes reach updatePrice.
		listSubject = new ListSubject();
		listSubject.register(this);
		totalPrice = (TextView) findViewById(R.id.order_food_total_price);
		cart = (ImageView) findViewById(R.id.order_food_ic_cart);// 购物车按钮
		chooseDone = (TextView) findViewById(R.id.text_order_food_done);
		title = (TextView) findViewById(R.id.title_order_food);
		back = (ImageButton) findViewById(R.id.btn_order_food_back);
		search_btn = (ImageButton) findViewById(R.id.search_btn);
		cartContain = (LinearLayout) findViewById(R.id.cartContain);
		overViewList = (ListView)findViewById(R.id.order_overview);
		back.setOnClickListener(this);
		layout_choice_food.setOnClickListener(this);
		badgeView = new BadgeView(this);
		title.setOnClickListener(this);
		title.setText(businessname);
		right_listView = (PinnedHeaderListView) findViewById(R.id.pinnedListView);
		left_listView = (ListView) findViewById(R.id.left_listview);
		// The request is asynchronous, so sectionedAdapter and foodLeftAdapter stay null until the
		// response arrives. The left click listener below depends on them.
		initFoodData();
		left_listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				isScroll = false;
				choosePosition = position;
				int rightSection = 0;
				// Each section takes its dish rows plus one header row. With sections 0 and 1
				// holding 3 and 5 dishes, clicking category 2 gives (3+1)+(5+1)=10, the header row
				// of section 2.
				for (int i = 0; i < position; i++)
				{
					// 计算某个category的第一个item在整个右侧list中的位置，关键方法
					rightSection += sectionedAdapter.getCountForSection(i) + 1;
				}
				right_listView.setSelection(rightSection);
				foodLeftAdapter.setSelection(position);
			}
		});
	}
	
	/**
	 * 加载菜品信息
	 */
	private void initFoodData()
	{
		Map< String, Object > params = new HashMap<String, Object>();
		params.put("cloudId", businessid);
		HttpUtil.post("http://www.app-server.example/meishiappserver/services/RestaurantInfoServer/GetAllFoodInfo", params, new MyAsyncHttpResponseHandler(this)
		{
			@Override
			public void onSuccess(int statusCode, String jsonString)
			{
				super.onSuccess(statusCode, jsonString);
				List< FoodData > foodList = JsonUtil.getMoldeList(jsonString, FoodData[].class);
				foodDatas.addAll(foodList);
				// An empty reply builds no adapters. foodDatas then stays empty, which also stops
				// onResume from calling forceRefresh.
				if (foodDatas.size() > 0)
				{
					setAdapter();
				}
			}
		});
	}
	
	private void setAdapter()
	{
		sectionedAdapter = new OrderFoodAdapter(this, cart, foodDatas, listSubject, businessname, businessid, seat_id);
		right_listView.setAdapter(sectionedAdapter);
		// The footer is added only once, because setAdapter runs only from the single load in
		// initFoodData.
		right_listView.addFooterView(getLayoutInflater().inflate(R.layout.order_food_foot, null));
		foodLeftAdapter = new OrderFoodLeftAdapter(this, foodDatas);
		left_listView.setAdapter(foodLeftAdapter);
		// The ids 1 and 2 choose which branch of onScroll handles the left and right list.
		left_listView.setOnScrollListener(new ListOnScrollListener(1));
		right_listView.setOnScrollListener(new ListOnScrollListener(2));
		// Replaces the server data right away with any order already cached for this business.
		forceRefresh();
		chooseDone.setOnClickListener(this);
		cartContain.setOnClickListener(this);
		search_btn.setOnClickListener(this);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Non-empty data means setAdapter has already run, so forceRefresh can safely use
		// sectionedAdapter.
		if (foodDatas.size() > 0)
		{
			forceRefresh();
		}
	}
	
	/** 强制刷新 */
	private void forceRefresh()
	{
		ArrayList< FoodData > newFoodData = FoodDataCache.getShopOrderList(getApplicationContext(), businessid);
		// A null or empty cache leaves the current list and its quantities untouched.
		if (newFoodData != null && newFoodData.size() > 0)
		{
			// Clears and refills the list in place, keeping the same list object that was passed
			// to both adapters, so notifyDataSetChanged shows the new contents.
			foodDatas.clear();
			foodDatas.addAll(newFoodData);
			sectionedAdapter.notifyDataSetChanged();
			sectionedAdapter.updatePrice(0.0);
			// onActivityResult sets this just before onResume runs, so the jump happens on that
			// resume. It happens only if the cache is non-empty.
			if (isResult)
			{
				isResult = false;
				right_listView.setSelection(select[1] + 1);
				int titleH = (int) getResources().getDimension(R.dimen.food_list_title) ;
				// When select[2] is 0, the list is scrolled back by one food_list_title height
				// after the jump.
				if(select[2]==0){
					right_listView.smoothScrollBy(- titleH , 1);	
				}
			}
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.cartContain:
			MobclickAgent.onEvent(OrderFoodActivity.this, "020");
			// Every cart tap saves the current quantities before the overview panel is built or
			// hidden.
			FoodDataCache.storeShopOrderList(getApplicationContext(), businessid, foodDatas);
			// The panel opens only if it is hidden and the shown total is not "0.00". Any other
			// tap hides it if it is open.
			if (!totalPrice.getText().equals("0.00") && !isChoiceShow)
			{
				SimpleFoodData simpleFoodData = new SimpleFoodData(getApplicationContext(), businessid, foodDatas, 0) ;
				isChoiceShow = true;
				layout_choice_food.setVisibility(View.VISIBLE);
				layout_choice_food.startAnimation(AnimationUtil.moveToViewLocation());
				OrderConfirmAdapter orderConfirmAdapter = new OrderConfirmAdapter(OrderFoodActivity.this, simpleFoodData , listSubject) ;
				overViewList.setAdapter(orderConfirmAdapter);
			} else{
				if (isChoiceShow)
				{
					isChoiceShow = false;
					layout_choice_food.startAnimation(AnimationUtil.moveToViewBottom());
					layout_choice_food.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.text_order_food_done:
			MobclickAgent.onEvent(this, "019");
			if (price > 0)
			{
				isChoiceShow = false;
				layout_choice_food.setVisibility(View.GONE);
				Intent intent = new Intent(this, OrderConfirmActivity.class);
				intent.putExtra("businessname", businessname);
				intent.putExtra("businessid", businessid);
				intent.putExtra("seat_id", seat_id);
				// Request code 1 pairs with onActivityResult, where a cancelled confirmation also
				// closes this screen.
				startActivityForResult(intent, 1);
				FoodDataCache.storeShopOrderList(getApplicationContext(), businessid, foodDatas);
			}
			else
			{
				ToastUtil.showShort(this, "至少选择一样菜品");
			}
			break;
		case R.id.layout_choice_food:
			isChoiceShow = false;
			layout_choice_food.setVisibility(View.GONE);
			layout_choice_food.startAnimation(AnimationUtil.moveToViewBottom());
			break;
		case R.id.btn_order_food_back:
			back();
			break;
		case R.id.search_btn:
			FoodDataCache.storeShopOrderList(getApplicationContext(), businessid, foodDatas);
			Intent intent = new Intent(this, FoodSerachActivity.class);
			intent.putExtra("businessname", businessname);
			intent.putExtra("businessid", businessid);
			intent.putExtra("seat_id", seat_id);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	boolean isResult = false;
	int[] select = null ;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
        // Request 1 cancelled closes this screen. A REQUEST_INFO result returns a dish position
        // that DataUtil turns into the select array, which forceRefresh uses on the next resume.
        if (requestCode == 1 && resultCode == RESULT_CANCELED)
        {
			this.finish();
        } else if (requestCode == OrderFoodAdapter.REQUEST_INFO && resultCode == RESULT_OK)
        {
			int position = data.getIntExtra("position", 0);
			select = DataUtil.getSelectPosition(foodDatas, position);
			isResult = true;
		}
	}
	
	@Override
	public void onBackPressed()
	{
		back();
	}
	
	/** 实现提交清单的接口，实时更新总金额 */
	@Override
	public void updatePrice(Double price)
	{
		// Stores the new total for the done button and back(), and shows it with two decimals.
		this.price = price;
		totalPrice.setText(DataUtil.double2decimal(price));
		
		if (isChoiceShow)
		{
			sectionedAdapter.notifyDataSetChanged();
		}
		// The badge shows the sum of all quantities, not the number of dishes: quantities 2 and 3
		// show "5".
		int totalNum = 0;
		for (int i = 0; i < foodDatas.size(); i++)
		{
			totalNum = totalNum + foodDatas.get(i).getNum();
		}
		foodLeftAdapter.notifyDataSetChanged();// 左侧列表更新
		badgeTo(cart, totalNum + "");
	}
	
	/** 左右两侧listview的滚动监听器，使两侧联动 */
	class ListOnScrollListener implements AbsListView.OnScrollListener
	{
		int id;
		
		public ListOnScrollListener(int id)
		{
			this.id = id;
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			if (id == 1)
			{
				// The left branch only restyles rows while the chosen category is inside the
				// visible range. With first visible 4 and choosePosition 6, child 2 is selected.
				if (choosePosition >= firstVisibleItem && choosePosition <= firstVisibleItem + visibleItemCount)
				{
					for (int i = 0; i < left_listView.getChildCount(); i++)
					{
						if (i == (choosePosition - left_listView.getFirstVisiblePosition()))
						{
							left_listView.getChildAt(i).setSelected(true);
						}
						else
						{
							left_listView.getChildAt(i).setSelected(false);
						}
					}
				}
				else
				{
					return;
				}
			}
			else if (id == 2)
			{
				// Maps the right list's first visible row to its section, which is also the
				// left-list index of that category.
				choosePosition = sectionedAdapter.getSectionForPosition(firstVisibleItem);
				if (isScroll)
				{
					// Scrolls the left list when that category is at or past the last visible row,
					// or at or before the first.
					if (sectionedAdapter.getSectionForPosition(firstVisibleItem) >= left_listView.getLastVisiblePosition())
					{
						left_listView.smoothScrollToPosition(sectionedAdapter.getSectionForPosition(firstVisibleItem));
					}
					else if (sectionedAdapter.getSectionForPosition(firstVisibleItem) <= left_listView.getFirstVisiblePosition())
					{
						left_listView.smoothScrollToPosition(sectionedAdapter.getSectionForPosition(firstVisibleItem));
					}
					for (int i = 0; i < left_listView.getChildCount(); i++)
					{
						// Child views are indexed from the first visible row, so the offset is
						// added back to give the adapter an absolute index.
						if (i == (sectionedAdapter.getSectionForPosition(firstVisibleItem) - left_listView.getFirstVisiblePosition()))
						{
							left_listView.getChildAt(i).setSelected(true);
							foodLeftAdapter.setSelection(i + left_listView.getFirstVisiblePosition());
						}
						else
						{
							left_listView.getChildAt(i).setSelected(false);
						}
					}
				}
				else
				{
					// Uses up the one scroll caused by a left click, so later scrolls drive the
					// left list again.
					isScroll = true;
				}
			}
		}
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
		}
	}
	
	/** show the Badge */
	private void badgeTo(View target, String text)
	{
		// The badge is restyled and reattached to the cart on every update.
		badgeView.setBackground(12, getResources().getColor(R.color.orange));
		badgeView.setBadgeMargin(0, 5, 5, 0);
		badgeView.setText(text);
		badgeView.setTargetView(target);
	}
	
	private void back()
	{
		// Asks for confirmation only when something has been ordered; an empty order closes at
		// once.
		if (price > 0)
		{
			new MyAlertDialog(this).builder().setTitle("提示").setMsg("您还未完成点餐，确定要取消吗？")
					.setPositiveButton("确定", new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							MobclickAgent.onEvent(OrderFoodActivity.this, "018");
							OrderFoodActivity.this.finish();
						}
					}).setNegativeButton("取消", null).show();
		}
		else
		{
			OrderFoodActivity.this.finish();
		}
	}
}
