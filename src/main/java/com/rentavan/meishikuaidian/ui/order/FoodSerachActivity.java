/*
 * Shows one business's dishes filtered by a typed name, with a running total and a count badge on
 * the cart icon. Business name, id and seat id arrive as intent extras, and the id plus the
 * current query feed a SearchFoodData that the list adapter renders. One ListSubject has this
 * activity registered as its price subscriber and is handed to both the search adapter and the
 * chosen-dishes adapter, so updatePrice refreshes the total and the badge. The selection is stored
 * on pause and re-read on every resume after the first. The done button opens
 * OrderConfirmActivity, and this screen closes itself when that returns cancelled or with code 1.
 */
package com.rentavan.meishikuaidian.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.adapter.OrderConfirmAdapter;
import com.rentavan.meishikuaidian.adapter.SearchFoodAdapter;
import com.rentavan.meishikuaidian.inter.ListSubject;
import com.rentavan.meishikuaidian.inter.PriceSubscribe;
import com.rentavan.meishikuaidian.simpledata.SearchFoodData;
import com.rentavan.meishikuaidian.simpledata.SimpleFoodData;
import com.rentavan.meishikuaidian.ui.BaseActivity;
import com.rentavan.meishikuaidian.utils.AnimationUtil;
import com.rentavan.meishikuaidian.utils.DataUtil;
import com.rentavan.meishikuaidian.utils.ToastUtil;
import com.jauker.widget.BadgeView;
import com.umeng.analytics.MobclickAgent;

public class FoodSerachActivity extends BaseActivity implements PriceSubscribe, View.OnClickListener {

    private ListView lvFood;
    private TextView tvSearch, totalPrice;
    private ImageView cart;

    private double price;

    private String businessname;
    private String businessid;
    private String seat_id;

    private BadgeView badgeView;

    //搜索框
    private EditText etSearch;

    //被观察者目录
    private ListSubject listSubject = new ListSubject();

    private ListView overViewList;
    private LinearLayout layout_choice_food;
    //是否显示了已点菜单
    private boolean isChoiceShow = false;

    /**
     * Kept in step with the search box by the text watcher; it is empty at start, so the first
     * data load uses an empty name.
     */
    private String foodName = "";

    private SearchFoodAdapter searchFoodAdapter;
    private SearchFoodData searchFoodData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_search);

        lvFood = (ListView) findViewById(R.id.lv_search_food);
        tvSearch = (TextView) findViewById(R.id.tv_search);
        etSearch = (EditText) findViewById(R.id.et_search);
        cart = (ImageView) findViewById(R.id.order_food_ic_cart);
        totalPrice = (TextView) findViewById(R.id.order_food_total_price);
        layout_choice_food = (LinearLayout) findViewById(R.id.layout_choice_food);
        overViewList = (ListView) findViewById(R.id.order_overview);

        businessname = getIntent().getStringExtra("businessname");
        businessid = getIntent().getStringExtra("businessid");
        seat_id = getIntent().getStringExtra("seat_id");

        // The footer goes on before setAdapter, since older Android releases reject addFooterView
        // once an adapter is set.
        lvFood.addFooterView(getLayoutInflater().inflate(R.layout.order_food_search_foot, null));

        listSubject.register(this);//初始化被观察者

        tvSearch.setOnClickListener(this);
        layout_choice_food.setOnClickListener(this);

        badgeView = new BadgeView(this);

        // Built only after the intent extras are read, because it needs businessid; the adapter
        // also gets the cart view and the shared listSubject.
        searchFoodData = new SearchFoodData(this, businessid, foodName);
        searchFoodAdapter = new SearchFoodAdapter(this, searchFoodData, listSubject, cart);

        lvFood.setAdapter(searchFoodAdapter);

        // Seeds the total and badge from whatever the data already holds, before any change
        // arrives through updatePrice.
        price = searchFoodData.getTotalPrice();
        totalPrice.setText(DataUtil.double2decimal(price));

        badgeTo(cart, searchFoodData.getChoiseNum() + "");


        findViewById(R.id.cartContain).setOnClickListener(this);
        findViewById(R.id.text_order_food_done).setOnClickListener(this);
        findViewById(R.id.layout_choice_food).setOnClickListener(this);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only records the query; filtering waits for a tap on tv_search.
                foodName = etSearch.getText().toString().trim();
            }
        });

    }

    @Override
    public void updatePrice(Double price) {
        if (isChoiceShow) {
            searchFoodAdapter.notifyDataSetChanged(1);
        }
        this.price = price;
        totalPrice.setText(DataUtil.double2decimal(price));
        badgeTo(cart, searchFoodData.getChoiseNum() + "");

    }

    /**
     * Re-styles and re-attaches the single BadgeView on each call; setTargetView hangs it on
     * target, which is always the cart icon here.
     */
    private void badgeTo(final View target, String text) {
        badgeView.setBackground(12, getResources().getColor(R.color.orange));
        badgeView.setBadgeMargin(0, 5, 5, 0);
        badgeView.setText(text);
        badgeView.setTargetView(target);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cartContain: {
                MobclickAgent.onEvent(this, "020");
                // A first tap opens the panel only if the shown total is not "0.00", and it builds
                // a fresh OrderConfirmAdapter from the current selection each time. A tap while
                // the panel is open closes it, and with nothing chosen and the panel closed,
                // nothing happens.
                if (!totalPrice.getText().equals("0.00") && !isChoiceShow) {
                    SimpleFoodData simpleFoodData = searchFoodData.getSimpleFoodData();
                    isChoiceShow = true;
                    layout_choice_food.setVisibility(View.VISIBLE);
                    layout_choice_food.startAnimation(AnimationUtil.moveToViewLocation());
                    OrderConfirmAdapter orderConfirmAdapter = new OrderConfirmAdapter(this, simpleFoodData, listSubject);
                    overViewList.setAdapter(orderConfirmAdapter);
                } else if (isChoiceShow) {
                    isChoiceShow = false;
                    layout_choice_food.startAnimation(AnimationUtil.moveToViewBottom());
                    layout_choice_food.setVisibility(View.GONE);
                }

                break;
            }
            case R.id.text_order_food_done: {
                MobclickAgent.onEvent(this, "019");
                // This uses the price shown last: the carried-over total or the one pushed through
                // updatePrice.
                if (price > 0) {
                    Intent intent = new Intent(this, OrderConfirmActivity.class);
                    intent.putExtra("businessname", businessname);
                    intent.putExtra("businessid", businessid);
                    intent.putExtra("seat_id", seat_id);
                    // Request code 1, with the reply handled in onActivityResult; the panel is
                    // hidden so it is closed on return.
                    startActivityForResult(intent, 1);
                    isChoiceShow = false;
                    layout_choice_food.setVisibility(View.GONE);
                } else {
                    ToastUtil.showShort(this, "至少选择一样菜品");
                }
                break;
            }
            case R.id.layout_choice_food: {
                isChoiceShow = false;
                layout_choice_food.setVisibility(View.GONE);
                layout_choice_food.startAnimation(AnimationUtil.moveToViewBottom());
                break;
            }
            case R.id.tv_search: {
                MobclickAgent.onEvent(this, "021");
                // Blank or whitespace-only input is ignored and leaves the current results in
                // place; otherwise the results are replaced and a toast reports zero matches.
                foodName = etSearch.getText().toString().trim();
                if (!TextUtils.isEmpty(foodName)) {
                    setSearchAdapter();
                    if (searchFoodData.getCount() == 0) {
                        ToastUtil.showShort(this, "没有找到相关菜品");
                    }
                }
                break;
            }
        }
    }

    /**
     * 设置搜索Adpater
     */
    private void setSearchAdapter() {
        // storeInfo runs before the filter changes, the same call onPause makes, and then the
        // adapter redraws the new results.
        searchFoodData.storeInfo();
        searchFoodData.setSearchFood(foodName);
        searchFoodAdapter.notifyDataSetChanged();
    }

    /**
     * Lets onResume skip its refresh on the first call, since onCreate has just filled the list,
     * the total and the badge.
     */
    boolean isFirst = true;

    @Override
    public void onResume() {
        super.onResume();

        if (isFirst) {
            isFirst = false;
        } else {
            // On returning, for example from the confirm screen, the current query is applied
            // again and the total and badge are re-read, since the selection may have changed in
            // the meantime.
            searchFoodData.setSearchFood(foodName);
            searchFoodAdapter.notifyDataSetChanged(1);
            price = searchFoodData.getTotalPrice();
            totalPrice.setText(DataUtil.double2decimal(price));
            badgeTo(cart, searchFoodData.getChoiseNum() + "");


        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the selection whenever the screen leaves the foreground, so that onResume can read
        // it back.
        searchFoodData.storeInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode only. RESULT_CANCELED is what Android reports when the confirm
        // screen finishes without setting a result, for example on back, so that closes this
        // screen too, as does code 1; RESULT_OK and every other code keep it open.
        switch (resultCode) {
            case RESULT_CANCELED:
                finish();
                break;
            case 1:
                finish();
                break;
            default:
                break;
        }
    }
}
