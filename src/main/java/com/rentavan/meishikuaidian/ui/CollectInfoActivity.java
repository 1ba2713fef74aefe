/*
 * Shows the details of one saved restaurant, passed in as the serialized extra "business", and
 * lets the user toggle whether it stays saved. onCreate binds the views, then setBusinessInfo
 * fills the text and starts the image load. It then posts a request whose reply setBusinessJudge
 * turns into either the first review or a no-review notice. The isCollection flag is the only
 * toggled state: onClick sends its current value to the server before flipping it and swapping the
 * label and icon. Leaving by the back button or a back press goes through setResult, which reports
 * RESULT_OK only when isCollection is true.
 */
package com.rentavan.meishikuaidian.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.adapter.JudgeImageAdapter;
import com.rentavan.meishikuaidian.datas.MyAppData;
import com.rentavan.meishikuaidian.model.BusinessJudge;
import com.rentavan.meishikuaidian.model.FoodImage;
import com.rentavan.meishikuaidian.model.RestaurantInfoModel;
import com.rentavan.meishikuaidian.qrcode.ui.MipcaActivityCapture;
import com.rentavan.meishikuaidian.tools.FastBlur;
import com.rentavan.meishikuaidian.ui.order.MenuPreviewActivity;
import com.rentavan.meishikuaidian.utils.DateTimeUtil;
import com.rentavan.meishikuaidian.utils.HttpUtil;
import com.rentavan.meishikuaidian.utils.ImageOptions;
import com.rentavan.meishikuaidian.utils.JsonUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收藏详情
 */
public class CollectInfoActivity extends MyRigthCloseActivity implements View.OnClickListener {
	/**
	 * Read once from the launching intent; every later method dereferences it, so the caller must
	 * supply the extra.
	 */
	private RestaurantInfoModel businessInfo;
	private TextView tv_collection;
	/**
	 * Starts false, matching the sc_p icon and "取消" label that setBusinessInfo shows first; each
	 * tap on tv_collection flips it.
	 */
	boolean isCollection = false;
	private TextView tv_businessname;
	private TextView tv_price;
	private ImageView iv_shop_top;
	private ImageView iv_shop;
	private TextView tv_rate;
	private TextView tv_taste;
	private TextView tv_tel;
	private TextView tv_address;
	/**
	 * The collect button shows sc_p while isCollection is false and sc_n while it is true.
	 */
	private Drawable sc_n;
	private Drawable sc_p;
	private ProgressBar processBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_info);
		businessInfo = (RestaurantInfoModel) getIntent().getSerializableExtra("business");
		initview();
		setBusinessInfo();
		getRestaurantFirstEvaluate();
	}

	private void initview() {
		iv_shop_top = (ImageView) findViewById(R.id.iv_shop_top);
		iv_shop = (ImageView) findViewById(R.id.iv_shop);
		tv_rate = (TextView) findViewById(R.id.tv_rate);
		tv_collection = (TextView) findViewById(R.id.tv_collection);
		tv_businessname = (TextView) findViewById(R.id.tv_businessname);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_taste = (TextView) findViewById(R.id.tv_taste);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		tv_address = (TextView) findViewById(R.id.tv_address);
		sc_n = getResources().getDrawable(R.drawable.ms_shop_collect_n);
		sc_p = getResources().getDrawable(R.drawable.ms_shop_collect_p);
	}
	@Override
	public void onClick(View view) {
		Intent intent;
		// Every branch except layout_address logs an analytics event through MobclickAgent before
		// starting the next screen or request.
		switch (view.getId()) {
		case R.id.btn_order:// 扫一扫
			MobclickAgent.onEvent(this, "007");
			startActivity(new Intent(this, MipcaActivityCapture.class));
			break;
		case R.id.tv_menu_preview:// 菜单预览
			MobclickAgent.onEvent(this, "008");
			Intent menuIntent = new Intent(this, MenuPreviewActivity.class);
			menuIntent.putExtra("businessid", businessInfo.getRestaurantInfo_id());
			menuIntent.putExtra("businessname", businessInfo.getRestaurantName());
			startActivity(menuIntent);
			break;
		case R.id.to_cloud_judge:// 进入所有评价列表
			MobclickAgent.onEvent(this, "009");
			intent = new Intent(this, BusinessJudgeActivity.class);
			intent.putExtra("businessid", businessInfo.getRestaurantInfo_id());
			startActivity(intent);
			break;
		case R.id.layout_address:// 商家位子
			intent = new Intent(this, BusinessMapActivity.class);
			intent.putExtra("address", businessInfo.getAddress());
			startActivity(intent);
			break;
		case R.id.tv_collection:// 收藏
			MobclickAgent.onEvent(this, "006");
			// Runs before the flip below, so the server receives the value isCollection held
			// before this tap; e.g. the first tap posts flag=false and leaves isCollection true.
			setUserCollect();
			if (isCollection) {
				isCollection = false;
				tv_collection.setCompoundDrawablesWithIntrinsicBounds(sc_p, null, null, null);
				tv_collection.setText("取消");
			} else {
				isCollection = true;
				tv_collection.setText("收藏");
				tv_collection.setCompoundDrawablesWithIntrinsicBounds(sc_n, null, null, null);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void setBusinessInfo() {
		tv_collection.setOnClickListener(this);
		findViewById(R.id.btn_order).setOnClickListener(this);
		findViewById(R.id.layout_address).setOnClickListener(this);
		// 全部评价
		findViewById(R.id.layout_judge).setOnClickListener(this);
		findViewById(R.id.tv_menu_preview).setOnClickListener(this);
		tv_businessname.setText(businessInfo.getRestaurantName());
		// Builds the per-person price text, e.g. a price of 45 becomes "￥45/人".
		tv_price.setText("￥" + businessInfo.getPersonPrice() + "/人");
		tv_rate.setText(businessInfo.getRate() + "");
		tv_taste.setText(businessInfo.getTypeName());
		tv_tel.setText(businessInfo.getTel());
		tv_address.setText(businessInfo.getAddress());
		
		tv_collection.setVisibility(View.VISIBLE);
		tv_collection.setCompoundDrawablesWithIntrinsicBounds(sc_p, null, null, null);
		tv_collection.setText("取消");
		ImageLoader.getInstance().displayImage(businessInfo.getImgPath(), iv_shop, 
				ImageOptions.getDisplayImageOptions(), new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				
			}
			
			// The loaded bitmap fills iv_shop directly and, after FastBlur.doBlur, the header
			// iv_shop_top; on failure or cancel this listener changes neither view.
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				iv_shop.setImageBitmap(bitmap);
				iv_shop_top.setImageBitmap(FastBlur.doBlur(bitmap));
				
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
	}

	/**
	 * 获取店铺评价
	 */
	private void getRestaurantFirstEvaluate() {
		// Looked up here because onFinish hides it once the request ends, after either success or
		// failure.
		processBar = (ProgressBar) findViewById(R.id.processBar);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cloudId",businessInfo.getRestaurantInfo_id());
		HttpUtil.post("http://www.server.example/meishiappserver/services/RestaurantInfoServer/getRestaurantFirstEvaluate", params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// The parsed reply goes to setBusinessJudge; a failed request passes null instead,
				// which shows the no-review text.
				BusinessJudge businessJudge = JsonUtil.getMolde(content,BusinessJudge[].class);
				setBusinessJudge(businessJudge);
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				setBusinessJudge(null);
			}
			@Override
			public void onFinish() {
				super.onFinish();
				processBar.setVisibility(View.GONE);
			}
		});
	}
	
	private void setBusinessJudge(BusinessJudge businessJudge) {
		TextView tv_judge_count = (TextView) findViewById(R.id.tv_judge_count);
		ImageView judge_right = (ImageView) findViewById(R.id.judge_right);
		// With no review only the count text changes to "暂无评价"; the arrow, the link to the full
		// list and the review fields keep their layout state.
		if (businessJudge == null) {
			tv_judge_count.setText("暂无评价");
		} else {
			judge_right.setVisibility(View.VISIBLE);
			findViewById(R.id.layout_judge).setVisibility(View.VISIBLE);
			// 进入所有评价列表
			findViewById(R.id.to_cloud_judge).setOnClickListener(this);
			// Renders the count in colour, e.g. 12 reviews gives "店铺评价（12条）" with "12条" in
			// #EA4B23.
			tv_judge_count.setText(Html.fromHtml("店铺评价（<font color='#EA4B23'>"+ businessJudge.getEvaluateCount() +"条</font>）"));
			TextView tv_name = (TextView) findViewById(R.id.tv_name);
			ImageView iv_judge_head = (ImageView) findViewById(R.id.iv_judge_head);
			TextView tv_time = (TextView) findViewById(R.id.tv_time);
			TextView tv_judge = (TextView) findViewById(R.id.tv_judge);
			RatingBar iv_rate = (RatingBar) findViewById(R.id.ratingbar);
			GridView judge_image = (GridView) findViewById(R.id.judge_image);
			LinearLayout layout_image = (LinearLayout) findViewById(R.id.layout_image);
			
			tv_name.setText(businessJudge.getNickname());
			tv_time.setText(DateTimeUtil.timeChange(businessJudge.getRowVersion(), "yyyy/MM/dd"));
			iv_rate.setRating(businessJudge.getLevelId());
			ImageLoader.getInstance().displayImage(businessJudge.getHeadUrl(), iv_judge_head, ImageOptions.getHeadOptions());
			List<FoodImage> foods = businessJudge.getFoodPath();
			String evaluateDesc = businessJudge.getEvaluateDesc();
			// An empty description hides the text line instead of leaving a blank gap.
			if (!"".equals(evaluateDesc)) {
				tv_judge.setVisibility(View.VISIBLE);
				tv_judge.setText(evaluateDesc);
			} else {
				tv_judge.setVisibility(View.GONE);
			}
			// A null or empty image list hides the whole image row; otherwise the grid gets a
			// JudgeImageAdapter over the list.
			if (foods == null || foods.size() == 0) {
				layout_image.setVisibility(View.GONE);
			} else {
				layout_image.setVisibility(View.VISIBLE);
				judge_image.setAdapter(new JudgeImageAdapter(this, foods));
			}
		}
	}
	
	/**
	 * 收藏
	 */
	private void setUserCollect() {
		// MyAppData.userInfo must be set before this runs. The null handler means the reply and
		// any failure are ignored, and the toggle in onClick does not wait for the server.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", MyAppData.userInfo.getId());
		params.put("restaurantId", businessInfo.getRestaurantInfo_id());
		params.put("flag", isCollection);
		HttpUtil.post("http://www.server.example/meishiappserver/services/UserAccountInfoServer/addUserCollect", params, null);
	}
	
	/**
	 * Sets RESULT_OK only when isCollection is true and otherwise leaves the default result, then
	 * finishes in both cases.
	 */
	private void setResult() {
		if (isCollection) {
			setResult(RESULT_OK);
		}
		finish();
	}
	
	@Override
	public void back(View v) {
		setResult();
	}
	
	@Override
	public void onBackPressed() {
		setResult();
	}
}
