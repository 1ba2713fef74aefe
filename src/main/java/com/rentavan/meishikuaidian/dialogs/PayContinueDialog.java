/*
 * Builds a bottom-anchored sheet where the user picks one of three payment routes for an existing
 * order, then starts that route. builder() must run first, because it inflates the layout, creates
 * the Dialog and wires the listeners that setPayMoney, setCancelable, setCanceledOnTouchOutside,
 * show and dismiss depend on. The three radio buttons keep payMethod in step and uncheck each
 * other, and the pay button dispatches on payMethod to PayBymsDialog, AlipayUtil or WxPay. Balance
 * and Alipay results come back through the implemented callbacks, which report success and close
 * the sheet; the WeChat route only shows a progress dialog that callers close with wxDialogDismiss
 * or wxDismiss.
 */
package com.rentavan.meishikuaidian.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.alipay.AlipayUtil;
import com.rentavan.meishikuaidian.alipay.PayResult;
import com.rentavan.meishikuaidian.utils.ToastUtil;
import com.rentavan.meishikuaidian.wxapi.WxPay;

public class PayContinueDialog implements View.OnClickListener, AlipayUtil.OnAlipayListener, PayBymsDialog.OnPayMeishiResultListener{
	/**
	 * Codes held in payMethod and passed unchanged to OnPayStatusListener.onSuccess, so the caller
	 * can tell which route paid.
	 */
	public static final int PAY_BY_ZFB = 2;
	public static final int PAY_BY_WX = 3;
	public static final int PAY_BY_MS = 4;
	private Context context;
	private Display display;
	private RelativeLayout rl_pay_ms, rl_pay_ali, rl_pay_wx;
	private RadioButton pay_ms, pay_ali, pay_wx;
	private ImageView iv_cancel;
	private TextView tv_pay_money;
	private Button btn_pay;
	private Dialog dialog;
	/**
	 * Starts as balance payment and changes only when a radio button becomes checked.
	 */
	private int payMethod = PAY_BY_MS;
	/**
	 * Both this and orderNo must be non-empty before the pay button starts any route, so an order
	 * left unset is rejected with a toast.
	 */
	String payMoney = "";
	String orderNo = "";
	private String orderBody = "在线点餐";
	private OnPayStatusListener onPayStatusListener;
	ProgressDialog wxDialog;
	
	/**
	 * onSuccess carries the payMethod code, and onFaild is called only when the close icon is
	 * tapped.
	 */
	public interface OnPayStatusListener{
		void onSuccess(int payWay);
		void onFaild();
	}
	
	public void setOnPayStatusListener(OnPayStatusListener onPayStatusListener) {
		this.onPayStatusListener = onPayStatusListener;
	}

	/**
	 * The display is kept only so builder() can size the sheet to the screen width.
	 */
	public PayContinueDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}
	
	

	public PayContinueDialog builder() {
		// 获取Dialog布局
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_pay_countine, null);

		// 设置Dialog最小宽度为屏幕宽度
		view.setMinimumWidth(display.getWidth());
		
		rl_pay_ms = (RelativeLayout) view.findViewById(R.id.rl_pay_ms);
		rl_pay_ali = (RelativeLayout) view.findViewById(R.id.rl_pay_ali);
		rl_pay_wx = (RelativeLayout) view.findViewById(R.id.rl_pay_wx);
		pay_ms = (RadioButton) view.findViewById(R.id.check_pay_ms);
		pay_ali = (RadioButton) view.findViewById(R.id.check_pay_ali);
		pay_wx = (RadioButton) view.findViewById(R.id.check_pay_wx);
		iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
		tv_pay_money = (TextView) view.findViewById(R.id.tv_pay_money);
		btn_pay = (Button) view.findViewById(R.id.btn_pay);
		
		// Closing with the icon reports failure before dismissing; a back press or an outside tap,
		// where allowed, closes the sheet without notifying the listener.
		iv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onPayStatusListener != null){
					onPayStatusListener.onFaild();
				}
				dialog.dismiss();
			}
		});
		
		
		// The rows and the pay button share onClick; tapping a row checks its radio button, which
		// then fires the change listeners below.
		rl_pay_ms.setOnClickListener(this);
		rl_pay_ali.setOnClickListener(this);
		rl_pay_wx.setOnClickListener(this);
		btn_pay.setOnClickListener(this);

		// 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		// Pinned to the bottom-left with zero offsets, so together with the minimum width the
		// sheet spans the bottom of the screen.
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;
		dialogWindow.setAttributes(lp);
		// Each checked radio clears the other two and records its code. The nested
		// setChecked(false) calls fire these listeners again with isChecked false, which is why
		// that case does nothing, and payMethod always matches the last button checked.
		pay_ms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					pay_ali.setChecked(false);
					pay_wx.setChecked(false);
					payMethod = PAY_BY_MS;
				}
			}
		});
		
		pay_ali.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(isChecked){
					pay_ms.setChecked(false);
					pay_wx.setChecked(false);
					payMethod = PAY_BY_ZFB;
				}
			}
		});
		
		pay_wx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					pay_ms.setChecked(false);
					pay_ali.setChecked(false);
					payMethod = PAY_BY_WX;
				}
			}
		});
		return this;
	}
	
	/**
	 * Needs builder() first, since tv_pay_money is found there.
	 */
	public PayContinueDialog setPayMoney(String payMoney){
		this.payMoney = payMoney;
		tv_pay_money.setText(payMoney);
		return this;
	}
	
	public PayContinueDialog setOrderNo(String orderNo){
		this.orderNo = orderNo;
		return this;
	}
	
	public PayContinueDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public PayContinueDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public String getOrderBody() {
		return orderBody;
	}

	public PayContinueDialog setOrderBody(String orderBody) {
		this.orderBody = orderBody;
		return this;
	}

	public void show() {
		dialog.show();
	}
	
	public void dismiss(){
		dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.rl_pay_ms:
			pay_ms.setChecked(true);
			break;
			
		case R.id.rl_pay_ali:
			pay_ali.setChecked(true);
			break;
			
		case R.id.rl_pay_wx:
			pay_wx.setChecked(true);
			break;
			
		case R.id.btn_pay:
			// Example: payMoney "12.50" with an empty orderNo shows the order-error toast and
			// starts no payment.
			if(!TextUtils.isEmpty(payMoney) && !TextUtils.isEmpty(orderNo)){
				if(payMethod == PAY_BY_MS){
					initMeishipay();
				}else if(payMethod == PAY_BY_ZFB){
					initAlipay();
				}else if(payMethod == PAY_BY_WX){
					initWxpay();
				}
			}else{
				ToastUtil.showShort(context, "订单异常，不能完成支付");
			}
			
			break;

		default:
			break;
		}
		
	}

	private void initAlipay(){
		// The sheet itself is the result listener, so the outcome arrives in onAliResult.
		AlipayUtil alipay = new AlipayUtil(context, "http://www.app-server.example/meishiappserver/services/ailipaynotify", PayContinueDialog.this);
		alipay.payAlipay("美食快点在线点餐", orderBody, payMoney, orderNo);
	}
	
	/**
	 * Opens a separate password dialog for balance payment; its result arrives in onMsPayResult.
	 */
	private void initMeishipay() {
		PayBymsDialog payBymsDialog = new PayBymsDialog(context, payMoney);
		payBymsDialog.setOrderNo(orderNo);
		payBymsDialog.setOnPayMeishiResultListener(PayContinueDialog.this);
		payBymsDialog.show();
	}
	
	/**
	 * Set when the WeChat route starts, so that wxDismiss closes the progress dialog only for a
	 * pending attempt.
	 */
	private boolean wxShow = false;
	private void initWxpay() {
		wxShow = true;
		// The back key cannot cancel this dialog; it is handed to WxPay, and wxDialogDismiss or
		// wxDismiss can also close it.
		wxDialog = ProgressDialog.show(context, "", "微信加载中...", true, false);
		WxPay wxPay = new WxPay(context);
		wxPay.wxPayToServer(orderNo, wxDialog);
	}
	
	@Override
	public void onAliResult(PayResult payResult) {
		// Only the status "9000" counts as success; any other status leaves the sheet open and
		// notifies nobody.
		if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
			if(onPayStatusListener != null){
				onPayStatusListener.onSuccess(payMethod);
			}
			dialog.dismiss();
    	}
	}

	@Override
	public void onMsPayResult(int result) {
		// A failure result leaves the sheet open without notifying the listener.
		if(result == PayBymsDialog.PAY_SUCCESS){
			if(onPayStatusListener != null){
				onPayStatusListener.onSuccess(payMethod);
			}
			dialog.dismiss();
		}
	}
	
	/**
	 * Closes the WeChat progress dialog whenever one was created, whatever wxShow holds.
	 */
	public void wxDialogDismiss(){
		if(wxDialog != null){
			wxDialog.dismiss();
		}
	}
	
	/**
	 * Acts only while a WeChat attempt is pending and resets the flag, so repeated calls do
	 * nothing until initWxpay runs again.
	 */
	public void wxDismiss(){
		if(wxShow){
			wxShow = false;
			if(wxDialog != null){
				wxDialog.dismiss();
			}
		}
	}
	
}
