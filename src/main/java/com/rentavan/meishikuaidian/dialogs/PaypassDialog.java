/*
 * Shows a caller-supplied view in a dialog styled with R.style.dialog that fills the screen width
 * and nearly its full height.
 */
package com.rentavan.meishikuaidian.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.rentavan.meishikuaidian.R;

/**
 * @FileName PaypassDialog.java
 * @Description 显示支付密码视图的对话框，大小同PayBymsDialog
 */
public class PaypassDialog extends Dialog {

	private View view;

	public PaypassDialog(Context context, View view) {
		super(context, R.style.dialog);
		this.view = view;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view is attached only in onCreate, that is when the dialog is first shown, not in
		// the constructor.
		setContentView(view);
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = dm.widthPixels;
		// Leaves 60 pixels short of the display height; a 1920-pixel-tall display gives a
		// 1860-pixel-tall window.
		lp.height = dm.heightPixels - 60;
		getWindow().setAttributes(lp);
	}
}
