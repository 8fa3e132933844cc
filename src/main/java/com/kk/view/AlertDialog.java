/*
 * Builds a centered, content-sized prompt with a title, a message and either one button or a
 * cancel/submit pair, chosen by the constructor's isButtonFlag. Taps are routed through onClick to
 * an OnAlertClickListener, which must be set with setOnAlertClickListener before the user can
 * press a button. Outside touches are ignored and onBackPressed is empty, so the dialog never
 * closes itself; the listener or caller has to dismiss it.
 */
package com.kk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrefen.navier.R;

public class AlertDialog extends Dialog implements
		android.view.View.OnClickListener {
	private Context mContext;

	private OnAlertClickListener onAlertClickListener;
	private LinearLayout ll_button_one;
	private LinearLayout ll_button_tow;

	public AlertDialog(Context context, String title, String content,
			String alertCause, String alertSubmit, boolean isButtonFlag) {
		super(context, R.style.myDialog);
		setContentView(R.layout.alert_dialog);
		mContext = context;
		Window dialogWindow = getWindow();
		dialogWindow.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

		dialogWindow.setGravity(Gravity.CENTER);
		setCanceledOnTouchOutside(false);
		ll_button_one = (LinearLayout) findViewById(R.id.ll_button_one);
		ll_button_tow = (LinearLayout) findViewById(R.id.ll_button_tow);
		// In single-button mode alertCause becomes the button label and alertSubmit is not used.
		// In two-button mode alertCause labels the cancel side and alertSubmit labels the submit
		// side.
		if(isButtonFlag){
			ll_button_tow.setVisibility(View.GONE);
			ll_button_one.setVisibility(View.VISIBLE);
			ll_button_one.setOnClickListener(this);
			TextView tv_button_one=(TextView) findViewById(R.id.tv_button_one);
			tv_button_one.setText(alertCause);
		} else {
			ll_button_tow.setVisibility(View.VISIBLE);
			ll_button_one.setVisibility(View.GONE);
			findViewById(R.id.rl_cancel).setOnClickListener(this);
			findViewById(R.id.rl_submit).setOnClickListener(this);
			TextView tvCancel=(TextView) findViewById(R.id.tv_cancel);
			TextView tvSubmit=(TextView) findViewById(R.id.tv_submit);
			
			tvCancel.setText(alertCause);
			tvSubmit.setText(alertSubmit);
		}
		TextView tv_title_name=(TextView) findViewById(R.id.tv_title_name);
		TextView tv_content=(TextView) findViewById(R.id.tv_content);
		
		tv_title_name.setText(title);
		tv_content.setText(content);
	}

	@Override
	public void onClick(View v) {
		// Each case only forwards to the listener and leaves the dialog open; the rl_cancel and
		// rl_submit cases can only fire in two-button mode.
		switch (v.getId()) {
			case R.id.ll_button_one:
				onAlertClickListener.buttonOne();
				break;
			case R.id.rl_cancel:
				onAlertClickListener.alertCause();
				break;
			case R.id.rl_submit:
				onAlertClickListener.alertSubmit();
				break;
			default:
				break;
		}	
	}

	public OnAlertClickListener getOnAlertClickListener() {
		return onAlertClickListener;
	}

	public void setOnAlertClickListener(OnAlertClickListener onAlertClickListener) {
		this.onAlertClickListener = onAlertClickListener;
	}

	public interface OnAlertClickListener {
		void buttonOne();
		void alertCause();
		void alertSubmit();
	}
	/**
	 * Left empty so the back key does not cancel the dialog either.
	 */
	@Override
	public void onBackPressed() {
	}	
}
