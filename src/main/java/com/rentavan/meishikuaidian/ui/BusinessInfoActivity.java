/*
 * Shows one restaurant's details, its first customer review and a collect toggle, and hands the
 * possibly updated restaurant model back to the caller on exit. The model either arrives
 * serialized in the launching intent or, when absent, is fetched by id from the server; either way
 * setBusinessInfo fills the views and only then attaches the click handlers that read the model.
 * The first review is requested separately, and its arrival enables the link to the review list.
 * Toggling the collect state sends the change to the server, broadcasts it on EventBus and records
 * it in the model that is returned.
 */
package com.rentavan.meishikuaidian.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.adapter.JudgeImageAdapter;
import com.rentavan.meishikuaidian.datas.MyAppData;
import com.rentavan.meishikuaidian.dialogs.MyAlertDialog;
import com.rentavan.meishikuaidian.model.BusinessJudge;
import com.rentavan.meishikuaidian.model.FoodImage;
import com.rentavan.meishikuaidian.model.RestaurantInfoModel;
import com.rentavan.meishikuaidian.model.eventbus.EventBusinessCollect;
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

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every tappable view in this screen is routed through the single onClick below.
 */
public class BusinessInfoActivity extends MyRigthCloseActivity implements
		OnClickListener {
	/**
	 * Set from the intent or from the server response; stays null until a fetch succeeds, and the
	 * result returned on exit carries whatever it holds then.
	 */
	private RestaurantInfoModel businessInfo;
	private TextView tv_rate, tv_businessname, tv_price, tv_taste, tv_tel,
			tv_address,tv_collection;
	private ImageView iv_shop_top, iv_shop;
	private String businessId;
	private ProgressBar processBar;

	private Drawable sc_n, sc_p;//收藏背景, 取消背景;

	/**
	 * True means the restaurant is not yet collected, so the button offers to collect; this value
	 * is also the flag sent to the server before it is flipped.
	 */
	boolean isCollection = false;// 是否收藏 0 收藏 1 取消

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_info);
		// A model passed in skips the network fetch; otherwise only the id extra is read.
		businessInfo = (RestaurantInfoModel) getIntent().getSerializableExtra(
				"business");
		initview();

		if (businessInfo != null) {
			businessId = businessInfo.getRestaurantInfo_id();
			setBusinessInfo();
		} else {
			businessId = getIntent().getStringExtra("businessId");
			initdata();
		}
		// Runs on both paths and needs businessId already assigned; this request and the one from
		// initdata may complete in either order.
		getRestaurantFirstEvaluate();
	}

	private void initview() {
		iv_shop_top = (ImageView) this.findViewById(R.id.iv_shop_top);
		iv_shop = (ImageView) this.findViewById(R.id.iv_shop);
		tv_rate = (TextView) this.findViewById(R.id.tv_rate);
		tv_collection = (TextView) this.findViewById(R.id.tv_collection);
		tv_businessname = (TextView) this.findViewById(R.id.tv_businessname);
		tv_price = (TextView) this.findViewById(R.id.tv_price);
		tv_taste = (TextView) this.findViewById(R.id.tv_taste);
		tv_tel = (TextView) this.findViewById(R.id.tv_tel);
		tv_address = (TextView) this.findViewById(R.id.tv_address);

		sc_n = getResources().getDrawable(R.drawable.ms_shop_collect_n);
		sc_p = getResources().getDrawable(R.drawable.ms_shop_collect_p);

	}

	/**
	 * The branches that read businessInfo can only fire after setBusinessInfo, because that is
	 * where their listeners are attached.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_order:// 扫描
			MobclickAgent.onEvent(BusinessInfoActivity.this, "007");
			startActivity(new Intent(this, MipcaActivityCapture.class));
			break;
		case R.id.tv_menu_preview:// 查看菜单
			MobclickAgent.onEvent(BusinessInfoActivity.this, "008");
			Intent intent = new Intent(this, MenuPreviewActivity.class);
			intent.putExtra("businessid", businessId);
			intent.putExtra("businessname", businessInfo.getRestaurantName());
			startActivity(intent);
			break;
		case R.id.to_cloud_judge:// 查看评论
			MobclickAgent.onEvent(BusinessInfoActivity.this, "009");
			 intent = new Intent(this, BusinessJudgeActivity.class);
			intent.putExtra("businessid", businessId);
			startActivity(intent);
			break;
		case R.id.layout_phone:// 拨号
			showCallDialog();
			break;
		case R.id.layout_address:// 跳转地图
			Intent addressIntent = new Intent(this, BusinessMapActivity.class);
			addressIntent.putExtra("address", businessInfo.getAddress());
			startActivity(addressIntent);
			break;
		case R.id.tv_collection://收藏
			MobclickAgent.onEvent(BusinessInfoActivity.this, "006");
			// The request uses the value before the toggle: with isCollection true the server gets
			// flag true, then the UI switches to the cancel state and the model's iscollect
			// becomes "1"; the next click sends false and sets "0".
			setUserCollect();
			if (isCollection) {
				isCollection = false;
				tv_collection.setCompoundDrawablesWithIntrinsicBounds(sc_p, null, null, null);
				tv_collection.setText("取消");
				businessInfo.setIscollect("1");
			} else {
				isCollection = true;
				tv_collection.setText("收藏");
				tv_collection.setCompoundDrawablesWithIntrinsicBounds(sc_n, null, null, null);
				businessInfo.setIscollect("0");
			}
			break;
		}
	}

	/**
	 * Shows the number for confirmation first; the positive button places the call directly with
	 * ACTION_CALL instead of opening the dialer.
	 */
	private void showCallDialog() {
		new MyAlertDialog(this)
				.builder()
				.setMsg(businessInfo.getTel())
				.setNegativeButton("取消", null)
				.setPositiveButton("呼叫", new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_CALL, Uri
								.parse("tel:" + businessInfo.getTel()));
						startActivity(intent);
					}
				}).show();
	}

	/**
	 * Fetches the restaurant by cloudId, sending the logged-in user's id, or an empty userId when
	 * no user is logged in.
	 */
	private void initdata() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cloudId", businessId);

		if (MyAppData.userInfo == null) {
			params.put("userId", "");
		} else {
			params.put("userId", MyAppData.userInfo.getId());
		}

		HttpUtil.post(
				"http://www.foodapp-server.example/meishiappserver/services/RestaurantInfoServer/GetRestaurantInfo",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						// The response is parsed with the model's array class; a null result, or a
						// failed request since no failure handler is set, leaves the views empty
						// and their click handlers unattached.
						businessInfo = JsonUtil.getMolde(content,
								RestaurantInfoModel[].class);
						if (businessInfo != null) {
							setBusinessInfo();
						}
					}
				});
	}

	/**
	 * Must run only once businessInfo is non-null; it binds the text fields and attaches the click
	 * handlers, so no handler can see a null model.
	 */
	private void setBusinessInfo() {

		tv_collection.setOnClickListener(this);
		findViewById(R.id.btn_order).setOnClickListener(this);
		findViewById(R.id.layout_address).setOnClickListener(this);
		findViewById(R.id.tv_menu_preview).setOnClickListener(this);// 查看菜单
		findViewById(R.id.layout_phone).setOnClickListener(this);
		tv_businessname.setText(businessInfo.getRestaurantName());
		tv_price.setText("￥" + businessInfo.getPersonPrice() + "/人");
		tv_rate.setText(businessInfo.getRate() + "");
		tv_taste.setText(businessInfo.getTypeName());
		tv_tel.setText(businessInfo.getTel());
		tv_address.setText(businessInfo.getAddress());
		
		// Guests never see the collect button, so setUserCollect, which reads the user id, is
		// reachable only when a user is logged in.
		if(MyAppData.userInfo ==null){
			tv_collection.setVisibility(View.GONE);
		}else{
			tv_collection.setVisibility(View.VISIBLE);
			// An empty or "0" iscollect means not collected; any other value, such as "1", shows
			// the cancel state.
			if("".equals(businessInfo.getIscollect()) || "0".equals(businessInfo.getIscollect())){
				isCollection = true;
				tv_collection.setText("收藏");
				tv_collection.setCompoundDrawablesWithIntrinsicBounds(sc_n, null, null, null);
			}else{
				isCollection = false;
				tv_collection.setCompoundDrawablesWithIntrinsicBounds(sc_p, null, null, null);
				tv_collection.setText("取消");
			}
		}

		// Without an image path the bundled default picture is shown and a blurred copy fills the
		// top banner; with one, both views are set only when loading completes, so a failed load
		// leaves whatever the display options provide.
		if (TextUtils.isEmpty(businessInfo.getImgPath())) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.ms_business_item_default);
			iv_shop.setImageBitmap(bitmap);
			iv_shop_top.setImageBitmap(FastBlur.doBlur(bitmap));
		} else {
			ImageLoader.getInstance().displayImage(businessInfo.getImgPath(),
					iv_shop, ImageOptions.getDisplayImageOptions(),
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							iv_shop.setImageBitmap(loadedImage);
							iv_shop_top.setImageBitmap(FastBlur.doBlur(loadedImage));
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
		}
	}
	// ----------------------第一条评论-------------------

	/**
	 * 获取店铺的第一条评论
	 */
	private void getRestaurantFirstEvaluate() {
		// The progress bar is looked up here and hidden in onFinish, which runs whichever way the
		// request ends.
		processBar = (ProgressBar) findViewById(R.id.processBar);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cloudId", businessId);

		HttpUtil.post("http://www.foodapp-server.example/meishiappserver/services/RestaurantInfoServer/getRestaurantFirstEvaluate",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						BusinessJudge businessJudge = JsonUtil.getMolde(
								content, BusinessJudge[].class);
						setBusinessJudge(businessJudge);
					}

					// A failed request is shown the same way as a missing review.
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

	/**
	 * A null review only sets the count text; a non-null one reveals the review block, enables the
	 * link to the full review list, and fills name, date, rating, avatar, text and photo grid.
	 */
	private void setBusinessJudge(BusinessJudge businessJudge) {
		TextView tv_judge_count = (TextView) findViewById(R.id.tv_judge_count);
		ImageView judge_right = (ImageView) findViewById(R.id.judge_right);
		if (businessJudge == null) {
			tv_judge_count.setText("暂无评价");
		} else {
			judge_right.setVisibility(View.VISIBLE);
			findViewById(R.id.layout_judge).setVisibility(View.VISIBLE);
			findViewById(R.id.to_cloud_judge).setOnClickListener(this);
			// The count is rendered as HTML so the number and its unit appear in a colored font;
			// for a count of 12 the text reads 店铺评价（12条） with 12条 colored.
			tv_judge_count.setText(Html.fromHtml("店铺评价（<font color='#EA4B23'>"
					+ businessJudge.getEvaluateCount() + "条</font>）"));
			TextView tv_name = (TextView) findViewById(R.id.tv_name);
			ImageView iv_judge_head = (ImageView) findViewById(R.id.iv_judge_head);
			TextView tv_time = (TextView) findViewById(R.id.tv_time);
			TextView tv_judge = (TextView) findViewById(R.id.tv_judge);
			RatingBar iv_rate = (RatingBar) findViewById(R.id.ratingbar);
			GridView judge_image = (GridView) findViewById(R.id.judge_image);
			LinearLayout layout_image = (LinearLayout) findViewById(R.id.layout_image);
			tv_name.setText(businessJudge.getNickname());
			tv_time.setText(DateTimeUtil.timeChange(
					businessJudge.getRowVersion(), "yyyy/MM/dd"));
			iv_rate.setRating(businessJudge.getLevelId());
			ImageLoader.getInstance().displayImage(businessJudge.getHeadUrl(),
					iv_judge_head, ImageOptions.getHeadOptions());
			List<FoodImage> foods = businessJudge.getFoodPath();
			String evaluateDesc = businessJudge.getEvaluateDesc();
			// An empty description hides the text view instead of leaving a blank line.
			if (!"".equals(evaluateDesc)) {
				tv_judge.setVisibility(View.VISIBLE);
				tv_judge.setText(evaluateDesc);
			} else {
				tv_judge.setVisibility(View.GONE);
			}
			// The photo row is hidden when the review has no photo list or an empty one.
			if (foods == null || foods.size() == 0) {
				layout_image.setVisibility(View.GONE);
			} else {
				layout_image.setVisibility(View.VISIBLE);
				judge_image.setAdapter(new JudgeImageAdapter(this, foods));
			}
		}
	}

	// ----------------------------收藏和取消---------------


	/**
	 * 用户收藏
	 *
	 */
	private void setUserCollect() {
		// Sends userId, restaurantId and the current flag with no response handler, so the screen
		// never learns whether the server accepted the change.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", MyAppData.userInfo.getId());
		params.put("restaurantId", businessInfo.getRestaurantInfo_id());
		params.put("flag", isCollection);
		HttpUtil.post("http://www.foodapp-server.example/meishiappserver/services/UserAccountInfoServer/addUserCollect", params, null);

		// Other subscribers hear about the change at once, with the same flag and restaurant id
		// that were sent to the server.
		EventBusinessCollect eventBusinessCollect = new EventBusinessCollect();
		eventBusinessCollect.setCollect(isCollection);
		eventBusinessCollect.setId(businessInfo.getRestaurantInfo_id());
		EventBus.getDefault().post(eventBusinessCollect);

	}
	
	/**
	 * Returns the model with RESULT_OK so the caller can pick up a changed iscollect value;
	 * businessInfo may still be null here if the fetch never succeeded.
	 */
	@Override
	public void back(View v) {
		Intent intent = new Intent();
		intent.putExtra("businessInfo", businessInfo);
		setResult(Activity.RESULT_OK, intent);
		super.back(v);
	}
	/**
	 * Gives the hardware back key the same result as the back button.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("businessInfo", businessInfo);
		setResult(Activity.RESULT_OK, intent);
		super.onBackPressed();
	}

}
