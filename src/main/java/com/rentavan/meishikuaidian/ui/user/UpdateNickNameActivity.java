/*
 * Edits the current user's nickname. The field is prefilled from MyAppData.userInfo with the
 * cursor at the end, and an empty trimmed entry is refused with a toast. Otherwise the id and new
 * nickname are posted. Only a reply of exactly "1" updates the cached nickname and closes the
 * screen; any other reply leaves it open with no message from this code.
 */
package com.rentavan.meishikuaidian.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.datas.MyAppData;
import com.rentavan.meishikuaidian.ui.MyRigthCloseActivity;
import com.rentavan.meishikuaidian.utils.HttpUtil;
import com.rentavan.meishikuaidian.utils.MyAsyncHttpResponseHandler;
import com.rentavan.meishikuaidian.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class UpdateNickNameActivity extends MyRigthCloseActivity {

	private TextView tv_save;
	private EditText et_nick_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_nick_name);
		tv_save = (TextView) findViewById(R.id.tv_save);
		et_nick_name = (EditText) findViewById(R.id.et_nick_name);
		et_nick_name.setText(MyAppData.userInfo.getNickname());
		// Places the cursor after the current name so typing adds to it.
		et_nick_name.setSelection(et_nick_name.getText().length());
		tv_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String nickName = et_nick_name.getText().toString().trim();
				// Checked after trimming, so a name of only spaces counts as empty.
				if ("".equals(nickName)) {
					ToastUtil.showShort(UpdateNickNameActivity.this, "昵称不能为空");
				} else {
					setNickName(nickName);
				}
			}
		});
	}

	private void setNickName(final String nickName) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", MyAppData.userInfo.getId());
		params.put("nickname", nickName);

		HttpUtil.post("http://www.appserver.example/meishiappserver/services/UserAccountInfoServer/updateNickname", params,
				new MyAsyncHttpResponseHandler(this){
			@Override
			public void onSuccess(String jsonString) {
				super.onSuccess(jsonString);
				if ("1".equals(jsonString)) {
					ToastUtil.showShort(UpdateNickNameActivity.this, "修改成功");
					// The cache is changed only after the server confirms, so the screens that
					// read MyAppData.userInfo show the new name only once it is saved.
					MyAppData.userInfo.setNickname(nickName);
					UpdateNickNameActivity.this.finish();
				}
			}
		});
	}
}
