/*
 * Builds a chained alert dialog from the view_alertdialog layout. builder() must run first because
 * it inflates the views and creates the Dialog that every setter touches. The title, negative
 * button and divider start hidden; setTitle shows the title, while the negative button and divider
 * appear only in show() after setNegativeButton has set showNeg.
 */
package com.rentavan.meishikuaidian.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentavan.meishikuaidian.R;

/**
 * @FileName MyAlertDialog.java
 * @Description 提示对话框：标题、内容、取消和确定按钮，点击按钮后关闭
 */
public class MyAlertDialog {
	private Context context;
	private Dialog dialog;
	private LinearLayout lLayout_bg;
	private TextView txt_title;
	private TextView txt_msg;
	private Button btn_neg;
	private Button btn_pos;
	private ImageView img_line;
	private Display display;
	/**
	 * Set only by setNegativeButton and read in show(), so the button stays hidden unless a
	 * negative action was given.
	 */
	private boolean showNeg = false;

	public MyAlertDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	/**
	 * Inflates with a null parent, so the root's layout parameters are set by hand below.
	 */
	public MyAlertDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog, null);
		lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		txt_title.setVisibility(View.GONE);
		txt_msg = (TextView) view.findViewById(R.id.txt_msg);
		btn_neg = (Button) view.findViewById(R.id.btn_neg);
		btn_neg.setVisibility(View.GONE);
		btn_pos = (Button) view.findViewById(R.id.btn_pos);
		img_line = (ImageView) view.findViewById(R.id.img_line);
		img_line.setVisibility(View.GONE);

		dialog = new Dialog(context, R.style.dialog);
		// Example for the width below: a 1080-pixel-wide display gives (int) (1080 * 0.85) = 918
		// pixels, and the height wraps the content.
		dialog.setContentView(view);
		// 宽度为屏幕的85%
		lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85),
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public MyAlertDialog setTitle(String title) {
		txt_title.setVisibility(View.VISIBLE);
		txt_title.setText(title);
		return this;
	}

	public MyAlertDialog setMsg(String msg) {
		txt_msg.setText(msg);
		return this;
	}

	public MyAlertDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	/**
	 * The click handler runs the given listener first and then always dismisses, so a null
	 * listener still closes the dialog.
	 */
	public MyAlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
		btn_pos.setText(text);
		btn_pos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				dialog.dismiss();
			}
		});
		return this;
	}

	/**
	 * Only records the request here; the button becomes visible when show() runs.
	 */
	public MyAlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
		showNeg = true;
		btn_neg.setText(text);
		btn_neg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				dialog.dismiss();
			}
		});
		return this;
	}

	/**
	 * Applies the deferred negative-button visibility just before showing, so setNegativeButton
	 * can be called in any order after builder().
	 */
	public void show() {
		if (showNeg) {
			btn_neg.setVisibility(View.VISIBLE);
			img_line.setVisibility(View.VISIBLE);
		}
		dialog.show();
	}
}
