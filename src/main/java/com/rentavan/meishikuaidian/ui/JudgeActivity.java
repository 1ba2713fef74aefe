/*
 * Lets the user rate a finished order, pick up to four of its dishes they liked and write a short
 * text, then posts the review to the server. onCreate reads the order id, shop name and shop image
 * path from the launching Intent and wires the views. It then loads the order's dishes into a list
 * that has a "none of these" checkbox row as its header. The row checkboxes and the header
 * checkbox share listCheck, the selected dish indices, and together decide whether the submit
 * button is enabled. Submitting turns that selection into request parameters, and a success
 * response closes the screen with a result code for the caller.
 */
package com.rentavan.meishikuaidian.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.datas.MyAppData;
import com.rentavan.meishikuaidian.model.FoodModel;
import com.rentavan.meishikuaidian.tools.FastBlur;
import com.rentavan.meishikuaidian.utils.HttpUtil;
import com.rentavan.meishikuaidian.utils.ImageOptions;
import com.rentavan.meishikuaidian.utils.JsonUtil;
import com.rentavan.meishikuaidian.utils.ToastUtil;
import com.rentavan.meishikuaidian.widgets.utils.AnimateFirstDisplayListener;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JudgeActivity extends MyRigthCloseActivity implements View.OnClickListener {
	private String imagePath;
	private String businessName;
	private String orderId;
	private ImageView iv_shop_top;
	private ImageView iv_shop;
	private RatingBar rb_judge_rate;
	private EditText et_judge_content;
	private ListView lv_food;
	private Button btn_judge;
	private TextView tv_judge_count;
	private TextView tv_businessname;
	/**
	 * Dishes returned for this order, filled once by getChoiseFood. Their positions in this list
	 * are the indices stored in listCheck.
	 */
	private List<FoodModel> list = new ArrayList<FoodModel>();
	/**
	 * Indices into list of the dishes the user ticked. It holds at most four entries, and it is
	 * emptied when the header "none" checkbox is ticked.
	 */
	private List<Integer> listCheck = new ArrayList<Integer>();
	private FoodAdapter foodAdapter;
	private RelativeLayout layout_check_food_first;
	private CheckBox cb_food_check;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_judge);
		Intent intent=getIntent();
		imagePath=intent.getStringExtra("imagePath");
		businessName=intent.getStringExtra("businessName");
		orderId=intent.getStringExtra("orderId");
		
		iv_shop_top=(ImageView) findViewById(R.id.iv_shop_top);
		iv_shop=(ImageView) findViewById(R.id.iv_shop);
		rb_judge_rate=(RatingBar) findViewById(R.id.rb_judge_rate);
		et_judge_content=(EditText) findViewById(R.id.et_judge_content);
		lv_food=(ListView) findViewById(R.id.lv_food);
		btn_judge=(Button) findViewById(R.id.btn_judge);
		tv_judge_count=(TextView) findViewById(R.id.tv_judge_count);
		tv_businessname=(TextView) findViewById(R.id.tv_businessname);
		View first=LayoutInflater.from(this).inflate(R.layout.judge_listview_head, null);
		layout_check_food_first=(RelativeLayout) first.findViewById(R.id.layout_check_food);
		cb_food_check=(CheckBox) first.findViewById(R.id.cb_food_check);
		et_judge_content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String content=et_judge_content.getText().toString();
				// Shows the live character count against a 120-character guide, e.g. "37/120字".
				// Nothing here stops longer input.
				tv_judge_count.setText(content.length()+"/120字");
			}
		});
		//软键盘回车键监听
		et_judge_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				InputMethodManager in=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				
				// Returning true consumes the editor action, so the keyboard's action key only
				// hides the keyboard and never submits or moves focus.
				in.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				return true;
			}
		});
		//判断图片地址
		if(TextUtils.isEmpty(imagePath)){
			//加载默认图片
			Bitmap bit=BitmapFactory.decodeResource(getResources(), R.drawable.ms_business_item_default);
			iv_shop.setImageBitmap(bit);
			// The same bitmap is shown sharp in iv_shop and blurred in iv_shop_top as a backdrop.
			iv_shop_top.setImageBitmap(FastBlur.doBlur(bit));
		}else{
			ImageLoader.getInstance().displayImage(imagePath, iv_shop,ImageOptions.getDisplayImageOptions(), new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					iv_shop.setImageBitmap(loadedImage);
					// Both image views are set only on success. A failed or cancelled load leaves
					// whatever the image options show.
					iv_shop_top.setImageBitmap(FastBlur.doBlur(loadedImage));
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
		}
		tv_businessname.setText(businessName);
		btn_judge.setOnClickListener(this);
		lv_food.addHeaderView(first);
		foodAdapter=new FoodAdapter();
		lv_food.setAdapter(foodAdapter);
		cb_food_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Ticking "none" drops every dish selection and redraws the rows so their boxes
				// come back unchecked, then enables submit because "none" is itself a valid
				// answer.
				if(isChecked){
					listCheck.clear();
					foodAdapter.notifyDataSetChanged();
					setChicked(isChecked);
				}else{
					// Unticking "none" disables submit only when no dish is selected. A row tick
					// also clears this box while a dish is being added, and the row handler
					// re-enables submit right after.
					if(listCheck.size()==0){
						setChicked(false);
					}
				}
			}
		});
		layout_check_food_first.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cb_food_check.setChecked(!cb_food_check.isChecked());
			}
		});
		getChoiseFood();
	}
	/**
	 * 设置提交按钮是否可用
	 * @param isChecked
	 */
	private void setChicked(boolean isChecked){
		btn_judge.setEnabled(isChecked);
		if(isChecked){
			btn_judge.setTextColor(getResources().getColor(R.color.white));
		}else{
			btn_judge.setTextColor(getResources().getColor(R.color.unreachable_color));
		}
		
	}
	/**
     * 监听事件
     */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btn_judge:
			List<String> listId=new ArrayList<String>();
			float rate=rb_judge_rate.getRating();
			String content=et_judge_content.getText().toString().trim();
			Map<String, Object> params=new HashMap<String, Object>();
			// Selected dishes are sent as a JSON array of their food ids, e.g. indices [0, 2]
			// become ["id0","id2"]. With nothing selected an empty foodId is sent, and an empty
			// text is replaced by a default "nothing suited my taste" message.
			if(listCheck.size()!=0){
				for (int i = 0; i < listCheck.size(); i++) {
					listId.add(list.get(listCheck.get(i)).getFoodId());
				}
				params.put("foodId", new Gson().toJson(listId));
			}else{
				params.put("foodId", "");
				if("".equals(content)){
					content="没有一样菜对我的胃口...";
				}
				
			}

			params.put("orderId", orderId);
			// The rating is sent as its float text, e.g. 4.0 becomes "4.0".
			params.put("levelId", String.valueOf(rate));
			params.put("evaluateDesc", content);
			params.put("appId",MyAppData.userInfo.getId());
			judge(params);
			break;

		default:
			break;
		}
	}
	private void getChoiseFood(){
		Map<String, Object> params=new HashMap<String, Object>();
		params.put("orderId", orderId);
		HttpUtil.post("http://www.food-app.example/meishiappserver/services/UserAccountInfoServer/getEvaluateInfoByOrderId", params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				
				// Results are appended, not replaced, so this request is meant to run only once
				// per screen.
				list.addAll(JsonUtil.getMoldeList(content, FoodModel[].class));
				foodAdapter.notifyDataSetChanged();
			}
		});
	}
	/**
	 * 提交评价数据
	 */
	private void judge(Map<String, Object> params){
		// The dialog cannot be cancelled, which keeps the user from resubmitting while the request
		// runs. onFinish dismisses it after both success and failure.
		progressDialog=ProgressDialog.show(this, "", "正在提交评价...",false,false);
		HttpUtil.post("http://www.food-app.example/meishiappserver/services/UserAccountInfoServer/addEvaluate", params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// The server answers "1" for saved and "2" for an order already reviewed. Anything
				// else counts as failure. Only "1" sets the result code and closes the screen.
				if("1".equals(content)){
					ToastUtil.showShort(JudgeActivity.this, "评价成功");
					setResult(MainOrderFragment.RESULT_JUDGE);
					finish();
				}else if("2".equals(content)){
					ToastUtil.showShort(JudgeActivity.this, "该订单已经提交过评价");
				}else{
					ToastUtil.showShort(JudgeActivity.this, "评价失败");
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				ToastUtil.showShort(JudgeActivity.this, "服务器异常");
			}
			@Override
			public void onFinish() {
				super.onFinish();
				progressDialog.dismiss();
			}
		});
	}

	/**
	 * Renders one checkable row per dish and keeps each row's checkbox in step with listCheck, so
	 * recycled rows show the right state.
	 */
	class FoodAdapter extends BaseAdapter {
		private DisplayImageOptions options;
		private ImageLoadingListener imageLoadingListener;

		public FoodAdapter() {
			this.imageLoadingListener =new AnimateFirstDisplayListener();
			options = ImageOptions.getFoodOptions();
		}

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

		/**
		 * index is a position in list. The ListView header is not counted, because the ListView
		 * wraps this adapter when a header is added.
		 */
		@Override
		public View getView(final int index, View convertView, ViewGroup parent) {
			final Holder holder;
			if (convertView == null) {
				holder = new Holder();

				convertView = LayoutInflater.from(JudgeActivity.this).inflate(
						R.layout.judge_listview_head, null);
				holder.iv_food_image = (ImageView) convertView
						.findViewById(R.id.iv_food_image);
				holder.tv_food_name = (TextView) convertView
						.findViewById(R.id.tv_food_name);
				holder.cb_food_check = (CheckBox) convertView
						.findViewById(R.id.cb_food_check);
				holder.layout=(RelativeLayout) convertView.findViewById(R.id.layout_check_food);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			FoodModel model = list.get(index);
			// The old listener is removed before setChecked, so restoring the recycled view's
			// state cannot add or remove the index of whatever row this view showed before.
			holder.cb_food_check
					.setOnCheckedChangeListener(null);
			holder.cb_food_check.setId(index);

			ImageLoader.getInstance().displayImage(model.getImgPath(),
					holder.iv_food_image, options, imageLoadingListener);

			holder.tv_food_name.setText(model.getFoodName());
			if (listCheck.contains(index)) {
				holder.cb_food_check.setChecked(true);
			} else {
				holder.cb_food_check.setChecked(false);
			}
			holder.cb_food_check
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							// A fifth tick is refused and undone. The undo fires this listener
							// again with isChecked false, and because that index was never added,
							// the remove does nothing and the size stays at four.
							if (listCheck.size() == 4 && isChecked) {
								ToastUtil
										.showShort(JudgeActivity.this, "您已经选择了四样菜品");
								buttonView.setChecked(false);
							} else {
								// This is the activity's header "none" box, not the row's own box,
								// so choosing any dish clears "none". It runs before the add, so
								// the header handler may briefly disable submit.
								cb_food_check.setChecked(false);
								if (isChecked) {
									setChicked(true);
									listCheck.add(index);

								} else {
									listCheck.remove((Integer) index);
									if (listCheck.size() == 0) {
										setChicked(false);
									}
								}
							}

						}

					});
			// Tapping anywhere on the row toggles its box, which goes through the listener above.
			holder.layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					holder.cb_food_check.setChecked(!holder.cb_food_check.isChecked());
				}
			});
			
			return convertView;
		}

		private class Holder {
			ImageView iv_food_image;
			TextView tv_food_name;
			CheckBox cb_food_check;
			RelativeLayout layout;
		}

	}

}
