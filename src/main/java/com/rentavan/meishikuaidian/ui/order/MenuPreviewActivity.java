/*
 * Shows a business's whole menu as two linked lists, with one row per section on the left and a
 * pinned-header list of dishes grouped by section on the right. The menu is fetched once by an
 * HTTP post with the business id, and both adapters are built only when at least one FoodData
 * comes back. Tapping a left row jumps the right list to that section, and scrolling the right
 * list moves the left highlight, with isScroll skipping one right-list callback after a tap. A
 * result returned from a dish opened through MenuPreviewAdapter scrolls back to that dish.
 */
package com.rentavan.meishikuaidian.ui.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.adapter.MenuPreviewAdapter;
import com.rentavan.meishikuaidian.adapter.OrderFoodLeftAdapter;
import com.rentavan.meishikuaidian.model.FoodData;
import com.rentavan.meishikuaidian.ui.BaseActivity;
import com.rentavan.meishikuaidian.utils.DataUtil;
import com.rentavan.meishikuaidian.utils.HttpUtil;
import com.rentavan.meishikuaidian.utils.JsonUtil;
import com.rentavan.meishikuaidian.utils.MyAsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

public class MenuPreviewActivity extends BaseActivity {

    private PinnedHeaderListView right_listView;
    private ListView left_listView;
    private MenuPreviewAdapter sectionedAdapter;
    private OrderFoodLeftAdapter foodLeftAdapter;
    private String businessid;
    private String businessname;//商家名称
    private TextView title;
    /**
     * Index of the highlighted left row, which is also a right-list section index; it is set by
     * left taps and by every right-list scroll.
     */
    Integer choosePosition = 0;
    /**
     * Cleared by a left tap so the scroll that setSelection causes on the right does not move the
     * highlight back; the next right-list scroll callback sets it true again.
     */
    private boolean isScroll = true;

    private ArrayList<FoodData> foodDatas = new ArrayList<>();
    /**
     * Result of DataUtil.getSelectPosition for the last returned dish; only indexes 1 and 2 are
     * read.
     */
    int[] select = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_preview);

        businessname = getIntent().getStringExtra("businessname");
        businessid = getIntent().getStringExtra("businessid");

        title = (TextView) findViewById(R.id.title_order_food);
        title.setText(businessname);
        right_listView = (PinnedHeaderListView) findViewById(R.id.pinnedListView);
        left_listView = (ListView) findViewById(R.id.left_listview);

        initFoodData();//获取视图需要的数据

        //设置左边List的点击事件
        left_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                isScroll = false;
                choosePosition = position;
                // Each earlier section takes its dish rows plus one header row. For example,
                // tapping left row 2 after sections of 3 and 4 dishes gives (3+1)+(4+1)=9, the
                // header row of section 2.
                int rightSection = 0;
                //主要逻辑为计算右边混合ListView的索引值
                for (int i = 0; i < position; i++) {
                    rightSection += sectionedAdapter.getCountForSection(i) + 1;
                }
                right_listView.setSelection(rightSection);
                foodLeftAdapter.setSelection(position);
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initFoodData() {

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cloudId", businessid);
        // onSuccess is the only callback overridden here, and an empty list leaves both lists
        // without adapters.
        HttpUtil.post("http://api.example/meishiappserver/services/RestaurantInfoServer/GetAllFoodInfo", params,
                new MyAsyncHttpResponseHandler(this) {
                    @Override
                    public void onSuccess(int statusCode, String jsonString) {
                        super.onSuccess(statusCode, jsonString);
                        List<FoodData> foodList = JsonUtil.getMoldeList(jsonString, FoodData[].class);
                        foodDatas.addAll(foodList);
                        if (foodDatas.size() > 0) {
                            setAdapter();
                        }

                    }

                });
    }

    /**
     * 给listView赋值
     */
    private void setAdapter(){
        // Both adapters share foodDatas. The scroll listeners are attached only now because
        // onScroll reads both adapters.
        sectionedAdapter = new MenuPreviewAdapter(this, foodDatas);
        right_listView.setAdapter(sectionedAdapter);

        foodLeftAdapter = new OrderFoodLeftAdapter(this, foodDatas);
        left_listView.setAdapter(foodLeftAdapter);

        left_listView.setOnScrollListener(new ListOnScrollListener(1));
        right_listView.setOnScrollListener(new ListOnScrollListener(2));
    }

    class ListOnScrollListener implements AbsListView.OnScrollListener {
        /**
         * 1 for the left list and 2 for the right; it picks the branch taken in onScroll.
         */
        int id;

        public ListOnScrollListener(int id) {
            this.id = id;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {

            if (id == 1) {
                // Left list: if the chosen row is on screen, only its child view is marked
                // selected. The child index is the position minus the first visible position, so
                // choosePosition 5 with row 3 first visible selects child 2.
                if ((choosePosition >= firstVisibleItem)
                        && (choosePosition <= firstVisibleItem + visibleItemCount)) {
                    for (int i = 0; i < left_listView.getChildCount(); i++) {
                        if (i == choosePosition - left_listView.getFirstVisiblePosition()) {
                            left_listView.getChildAt(i).setSelected(true);
                        } else {
                            left_listView.getChildAt(i).setSelected(false);
                        }
                    }
                }
            } else if (id == 2) {
                // Right list: the section under the top row becomes the chosen one, even during
                // the skipped callback.
                choosePosition = sectionedAdapter.getSectionForPosition(firstVisibleItem);
                if (isScroll) {
                    // The left list scrolls when the section is at or past its last visible row,
                    // or at or before its first, which keeps the highlighted row in view.
                    if (sectionedAdapter.getSectionForPosition(firstVisibleItem) >= left_listView
                            .getLastVisiblePosition()) {
                        left_listView
                                .smoothScrollToPosition(sectionedAdapter
                                        .getSectionForPosition(firstVisibleItem));
                    } else if (sectionedAdapter.getSectionForPosition(firstVisibleItem) <= left_listView
                            .getFirstVisiblePosition()) {
                        left_listView
                                .smoothScrollToPosition(sectionedAdapter
                                        .getSectionForPosition(firstVisibleItem));
                    }

                    // Finds the on-screen child for the section and passes its absolute position,
                    // which equals the section index, to the adapter.
                    for (int i = 0; i < left_listView.getChildCount(); i++) {
                        if (i == sectionedAdapter.getSectionForPosition(firstVisibleItem)
                                - left_listView.getFirstVisiblePosition()) {
                            foodLeftAdapter.setSelection(i + left_listView.getFirstVisiblePosition());
                        }
                    }
                } else {
                    // The callback after a left tap is skipped once, and then syncing resumes.
                    isScroll = true;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is read only for RESULT_OK with MenuPreviewAdapter's request code, and a missing
        // position extra falls back to 0.
        if(requestCode == MenuPreviewAdapter.REQUEST_INFO && resultCode == Activity.RESULT_OK){
            int position = data.getIntExtra("position", 0);
            select = DataUtil.getSelectPosition(foodDatas, position);
            // Jumps to the row after select[1]; when select[2] is 0, it then scrolls up by the
            // food_list_title height over 200 ms.
            right_listView.setSelection(select[1] + 1);
            int titleH = (int) getResources().getDimension(R.dimen.food_list_title);
            if (select[2] == 0) {
                right_listView.smoothScrollBy(-titleH, 200);
            }
        }
    }
}
