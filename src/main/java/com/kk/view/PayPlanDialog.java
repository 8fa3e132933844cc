/*
 * Bottom sheet for choosing between two payment channels and confirming a fixed amount. The
 * constructor prints the amount. Clicks on the two channel rows flip payChannel and swap the check
 * images, and the close icon dismisses. The pay button reports the current choice through
 * OnAlertClickListener.payPlan. Outside touches are ignored, and pay does not dismiss the dialog.
 */
package com.kk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrefen.navier.R;

public class PayPlanDialog extends Dialog implements
		android.view.View.OnClickListener {
	private int payMoney;

	private OnAlertClickListener onAlertClickListener;
	private TextView pay_money;
	private LinearLayout ll_wxpay;
	private LinearLayout ll_alipay;
	private ImageView iv_alipay_plan;
	private ImageView iv_wechat_plan;
	/**
	 * True means the ll_alipay row is chosen and false means the ll_wxpay row. It starts true, so
	 * paying without touching either row reports true.
	 */
	private boolean payChannel = true;

	private Context mContext;

	public PayPlanDialog(Context context, int payMoney) {
		super(context, R.style.myDialog);
		setContentView(R.layout.pay_plan_dialog);
		mContext = context;
		this.payMoney = payMoney;
		Window dialogWindow = getWindow();
		dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

		dialogWindow.setGravity(Gravity.BOTTOM);
		setCanceledOnTouchOutside(false);
		pay_money = (TextView) findViewById(R.id.pay_money);
		// The integer is appended as is, so a payMoney of 30 shows as the label followed by "30",
		// with no decimal places.
		pay_money.setText("合计：¥ " + payMoney);

		ll_wxpay = (LinearLayout) findViewById(R.id.ll_wxpay);
		ll_alipay = (LinearLayout) findViewById(R.id.ll_alipay);

		findViewById(R.id.iv_cancel_plan).setOnClickListener(this);

		ll_alipay.setOnClickListener(this);
		ll_wxpay.setOnClickListener(this);

		iv_alipay_plan = (ImageView) findViewById(R.id.iv_alipay_plan);
		iv_wechat_plan = (ImageView) findViewById(R.id.iv_wechat_plan);
		findViewById(R.id.tv_pay).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_alipay:
			payChannel = true;
			iv_alipay_plan.setImageResource(R.drawable.check_ok);
			iv_wechat_plan.setImageResource(R.drawable.check_def);
			break;
		case R.id.iv_cancel_plan:
			dismiss();
			break;
		case R.id.ll_wxpay:
			payChannel = false;
			iv_alipay_plan.setImageResource(R.drawable.check_def);
			iv_wechat_plan.setImageResource(R.drawable.check_ok);
			break;
		case R.id.tv_pay:
			// The listener must be set before the user taps pay. Closing with iv_cancel_plan never
			// reaches it.
			onAlertClickListener.payPlan(payChannel);
			break;
		default:
			break;
		}
	}

	public OnAlertClickListener getOnAlertClickListener() {
		return onAlertClickListener;
	}

	public void setOnAlertClickListener(
			OnAlertClickListener onAlertClickListener) {
		this.onAlertClickListener = onAlertClickListener;
	}

	public interface OnAlertClickListener {
		void payPlan(boolean paych);
	}
}
