/*
 * Shows the logged-in user's saved notification messages from NotificationService and lets the
 * user delete one by long press or all through the title-bar action, each after a confirmation
 * dialog. Deletions go to the service first and then to the in-memory list, and showList keeps the
 * empty hint and the clear action in step with whether anything remains. Pull refresh and load are
 * off and the loading layout hidden, so the list is filled once in onCreate.
 */
package com.rentavan.meishikuaidian.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.dao.NotificationService;
import com.rentavan.meishikuaidian.datas.MyAppData;
import com.rentavan.meishikuaidian.dialogs.MyAlertDialog;
import com.rentavan.meishikuaidian.model.MessageNotive;
import com.rentavan.meishikuaidian.widgets.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * @FileName MessageNoticeActivity.java
 * @Description 消息通知：推送保存的消息，打开即已读；长按删除一条，右上角清空
 */
public class MessageNoticeActivity extends MyRigthCloseActivity implements AdapterView.OnItemLongClickListener {
	private NotificationService service;
	private String userId;
	private List<MessageNotive> list = new ArrayList<MessageNotive>();
	private MyAdapter adapter;
	private TextView tv_data_empty;
	private TextView tv_title_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_notice);
		((TextView) findViewById(R.id.tv_title)).setText("消息通知");
		setTitleRed();
		tv_data_empty = (TextView) findViewById(R.id.tv_data_empty);
		tv_title_right = (TextView) findViewById(R.id.tv_title_right);
		tv_title_right.setText("清空");
		tv_title_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearMessage();
			}
		});
		XListView lv_message = (XListView) findViewById(R.id.xlistview);
		lv_message.setPullRefreshEnable(false);
		lv_message.setPullLoadEnable(false);
		adapter = new MyAdapter();
		lv_message.setAdapter(adapter);
		lv_message.setOnItemLongClickListener(this);
		// Hidden because the list is filled directly in onCreate, with no loading phase.
		findViewById(R.id.layout_load).setVisibility(View.GONE);

		// Requires MyAppData.userInfo to be non-null when the screen opens.
		userId = MyAppData.userInfo.getId();
		service = NotificationService.getInstance(this);
		list.addAll(service.getMessage(userId));
		showList();
	}

	private void showList() {
		adapter.notifyDataSetChanged();
		// The clear action hides on an empty list, so it is offered only when there is something
		// to clear.
		tv_data_empty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
		tv_title_right.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
	}

	/**
	 * 清空全部消息
	 */
	private void clearMessage() {
		new MyAlertDialog(this).builder().setTitle("提示").setMsg("确定要清空所有消息吗？")
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Storage is cleared for this user before the in-memory list, then the
						// view is updated.
						service.clear(userId);
						list.clear();
						showList();
					}
				}).show();
	}

	/**
	 * 长按删除一条消息，列表带有头部，需减去1
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final int index = position - 1;
		// Returning false for header or footer positions leaves the long press unconsumed.
		if (index < 0 || index >= list.size()) {
			return false;
		}
		new MyAlertDialog(this).builder().setTitle("提示").setMsg("确定要删除这条消息吗？")
				.setNegativeButton("取消", null)
				.setPositiveButton("删除", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// remove returns the message at the index captured when the dialog opened,
						// and its id is passed to the service.
						service.delect(list.remove(index).getId());
						showList();
					}
				}).show();
		return true;
	}

	class MyAdapter extends BaseAdapter {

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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when there is no view to recycle; recycled rows carry their
			// ViewHolder in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(MessageNoticeActivity.this).inflate(R.layout.list_message_notice, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.tv_msg_time = (TextView) convertView.findViewById(R.id.tv_msg_time);
				holder.tv_message = (TextView) convertView.findViewById(R.id.tv_message);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MessageNotive msg = list.get(position);
			// 商家发来的是订单消息，其余为系统消息
			holder.icon.setImageResource(TextUtils.isEmpty(msg.getBusinessId()) ? R.drawable.ms_message_system
					: R.drawable.ms_message_order);
			holder.tv_msg_time.setText(msg.getMessageTime());
			holder.tv_message.setText(msg.getMessageContent());
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView tv_msg_time;
			TextView tv_message;
		}
	}
}
