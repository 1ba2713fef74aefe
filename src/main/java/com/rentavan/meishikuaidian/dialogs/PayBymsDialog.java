/*
 * Asks for a payment password and pays an order from the user's account balance over HTTP. The
 * (Context, String) constructor builds a PayPasswordView as the dialog's content. Confirming a
 * password sends it MD5-hashed, together with the order number and user id, and dismisses this
 * dialog while a progress dialog waits for the server. The reply code decides the outcome: success
 * or failure goes to OnPayMeishiResultListener, while a wrong password opens an error dialog that
 * can show this dialog again. setOrderNo and a logged-in MyAppData.userInfo are needed before the
 * user confirms.
 */
package com.rentavan.meishikuaidian.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.rentavan.meishikuaidian.R;
import com.rentavan.meishikuaidian.datas.MyAppData;
import com.rentavan.meishikuaidian.ui.user.UpdatePaymentPassActivity;
import com.rentavan.meishikuaidian.utils.HttpUtil;
import com.rentavan.meishikuaidian.utils.MD5Util;
import com.rentavan.meishikuaidian.utils.ToastUtil;
import com.rentavan.meishikuaidian.widgets.PayPasswordView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * @FileName PayBymsDialog.java
 * @Description 米时支付弹出框
 */
public class PayBymsDialog extends Dialog {
    /**
     * 上下文
     */
    private Context mContext;
    Activity activity;

    /**
     * 支付成功
     */
    public final static int PAY_SUCCESS = 1;
    /**
     * 支付失败
     */
    public final static int PAY_FAILD = 2;


    private String payMoney;
    private OnPayMeishiResultListener onPayMeishiResultListener;
    /**
     * 密码错误时弹出的Dialog
     */
    private Dialog psssErrorDoalog;

    /**
     * 设置主View
     */
    private View view;
    /**
     * 是否可以消失
     */
    private boolean isOutSideTouch = true;

    /**
     * 订单号
     */
    private String orderNo;
    private ProgressDialog payMsDialog;
    PayPasswordView passwordView;

    /**
     * 构造方法
     *
     * @param context
     * @param theme
     */
    public PayBymsDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 构造方法弹出支付Dialog
     *
     * @param context
     * @param payMoney 需要支付的钱数
     */
    public PayBymsDialog(Context context, String payMoney) {
        // The context is cast to Activity because onCreate reads the screen size from its window
        // manager. payMoney is stored before getDecorViewDialog runs, since the password view's
        // title is built from it.
        super(context, R.style.dialog);
        activity = (Activity) context;
        this.mContext = context;
        this.payMoney = payMoney;
        view = getDecorViewDialog();
    }

    /**
     * 获取视图
     *
     * @return
     */
    public View getView() {
        return view;
    }

    /**
     * 设置dialog显示的View对象
     *
     * @param view
     */
    public void setView(View view) {
        this.view = view;
    }

    /**
     * 设置支付回调结果
     */
    public void setOnPayMeishiResultListener(
            OnPayMeishiResultListener onPayMeishiResultListener) {
        this.onPayMeishiResultListener = onPayMeishiResultListener;
    }

    /**
     * 获取支付金额
     *
     * @return
     */
    public String getPayMoney() {
        return payMoney;
    }

    /**
     * 获取订单号
     *
     * @return
     */
    public String getOrderNo() {
        return orderNo;
    }

    /**
     * 设置订单号
     *
     * @param orderNo
     */
    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    /**
     * 是否可以手动取消
     *
     * @return
     */
    public boolean isOutSideTouch() {
        return isOutSideTouch;
    }

    /**
     * 设置是否可以手动取消
     *
     * @param isOutSideTouch
     */
    public void setOutSideTouch(boolean isOutSideTouch) {
        this.isOutSideTouch = isOutSideTouch;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(view);
        // isOutSideTouch is applied only here, so setOutSideTouch must be called before the dialog
        // is first created to take effect.
        this.setCanceledOnTouchOutside(isOutSideTouch);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = screenWidth;
        // Fills the screen width and leaves out 60 pixels of height. For example, a 1080×1920
        // screen gives a 1080×1860 window.
        lp.height = screenHeight - 60;
        getWindow().setAttributes(lp);
    }

    /**
     * 创建支付密码视图(dialog的View)
     */
    protected View getDecorViewDialog() {
        /*** 初始化支付密码页面并监听  ***/
        passwordView = PayPasswordView.getInstance("支付" + payMoney + "元",
                mContext, new PayPasswordView.OnPayListener() {

                    @Override
                    public void onSurePay(String password) {
                        // The request runs asynchronously, so this dialog is dismissed at once and
                        // the result arrives later through the response handler.
                        payByMeishi(password);
                        dismiss();
                    }

                    @Override
                    public void onCancelPay() {
                        // Cancelling reports PAY_FAILD, so the listener sees a cancel the same way
                        // as a failed payment.
                        if (onPayMeishiResultListener != null)
                            onPayMeishiResultListener.onMsPayResult(PAY_FAILD);
                        dismiss();
                    }
                });
        return passwordView.getView();
    }

    /**
     * 支付密码错误对话框
     */
    private void showPassErrorDialog() {
        psssErrorDoalog = new Dialog(mContext, R.style.dialog);
        psssErrorDoalog.setContentView(R.layout.dialog_paymentpass_error);
        psssErrorDoalog.setCanceledOnTouchOutside(false);
        // Neither back nor outside taps close it, so the user must choose retry or
        // forgot-password.
        psssErrorDoalog.setCancelable(false);
        psssErrorDoalog.show();

        psssErrorDoalog.findViewById(R.id.tv_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                psssErrorDoalog.dismiss();
                psssErrorDoalog = null;
                // Clears the digits already typed before this dialog is shown again, so the next
                // attempt starts empty and goes through onSurePay again.
                passwordView.clearNum();
                show();
            }
        });

        psssErrorDoalog.findViewById(R.id.tv_forget).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, UpdatePaymentPassActivity.class));
            }
        });
    }

    /**
     * 米时支付
     */
    private void payByMeishi(String payPassword) {
        // The progress dialog is not cancelable and stays until onFinish dismisses it after the
        // request ends.
        payMsDialog = ProgressDialog.show(mContext, "请稍后", "正在完成支付...", false, false);

        Map<String, Object> params = new HashMap<>();
        params.put("orderNo", orderNo);
        // Reads the logged-in user's id, so MyAppData.userInfo must be non-null here.
        params.put("appId", MyAppData.userInfo.getId());
        // Only the MD5 hash of the password is sent.
        params.put("payPassWord", MD5Util.MD5(payPassword));  //支付密码

        HttpUtil.post("https://pay-server.example/meishiappserver/services/AccountBalanceServer/payMeshi", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        // The body is a status code: 1 means success, 2 wrong password, 3
                        // insufficient balance and 4 cannot pay. Anything else is treated as
                        // server busy. A wrong password does not notify the listener, so it hears
                        // nothing until a later attempt or a cancel.
                        if ("2".equals(content)) {   //输入密码错误
                            showPassErrorDialog();
                        } else if ("3".equals(content)) { //可用余额不足
                            ToastUtil.showShort(mContext, "账户余额不足");
                            if (onPayMeishiResultListener != null)
                                onPayMeishiResultListener.onMsPayResult(PAY_FAILD);
                        } else if ("4".equals(content)) { //无法支付
                            ToastUtil.showShort(mContext, "无法支付");
                            if (onPayMeishiResultListener != null)
                                onPayMeishiResultListener.onMsPayResult(PAY_FAILD);
                        } else if ("1".equals(content)) {
                            /*** 支付成功  ***/
                            if (onPayMeishiResultListener != null)
                                onPayMeishiResultListener.onMsPayResult(PAY_SUCCESS);
                        } else {
                            if (onPayMeishiResultListener != null)
                                onPayMeishiResultListener.onMsPayResult(PAY_FAILD);
                            ToastUtil.showShort(mContext, "服务器繁忙");
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        // Network or HTTP errors report PAY_FAILD without a toast.
                        super.onFailure(error, content);
                        if (onPayMeishiResultListener != null)
                            onPayMeishiResultListener.onMsPayResult(PAY_FAILD);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // onFinish runs after both success and failure, so the progress dialog
                        // closes here either way.
                        payMsDialog.dismiss();
                        payMsDialog = null;
                    }
                });
    }

    /**
     * 支付成功回调
     */
    private void toOrderFinishActivity() {
        ToastUtil.show(mContext, "支付成功回调");
    }

    /**
     * Receives PAY_SUCCESS or PAY_FAILD from server replies, request failures and cancelling the
     * password view.
     */
    public interface OnPayMeishiResultListener {

        /*** 支付结果 ***/
        void onMsPayResult(int state);
    }
}
