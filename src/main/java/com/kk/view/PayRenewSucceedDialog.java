/*
 * Content-sized, centered confirmation that shows a caller-supplied message with cancel and
 * continue controls. Cancel just dismisses. Continue first calls
 * onRenewPaySucceedClickListener.okay and then dismisses, so the listener runs while the dialog is
 * still showing. Outside touches do not close it, and the listener must be set before continue is
 * tapped.
 */
package com.kk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obrefen.navier.R;

public class PayRenewSucceedDialog extends Dialog implements
		android.view.View.OnClickListener {
	private String warn_re;
	private TextView tv_warn_re;
	private onRenewPaySucceedClickListener onRenewPaySucceedClickListener;
	private Context mContext;

	public PayRenewSucceedDialog(Context context, String warn_re) {
		super(context, R.style.myDialog);
		setContentView(R.layout.pay_renew_succee_dialog);
		mContext = context;
		this.warn_re = warn_re;
		Window dialogWindow = getWindow();
		dialogWindow.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

		dialogWindow.setGravity(Gravity.CENTER);
		setCanceledOnTouchOutside(false);
		tv_warn_re = (TextView) findViewById(R.id.tv_warn_re);
		tv_warn_re.setText(warn_re);
		findViewById(R.id.rl_cancel).setOnClickListener(this);
		findViewById(R.id.rl_continue).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_cancel:
			dismiss();
			break;
		case R.id.rl_continue:
			// 确定
			onRenewPaySucceedClickListener.okay();
			// Dismissing after the callback means the dialog closes whatever okay does, including
			// when it opens another screen.
			dismiss();
			break;
		default:
			break;
		}
	}

	public onRenewPaySucceedClickListener getOnRenewPaySucceedClickListener() {
		return onRenewPaySucceedClickListener;
	}

	public void setOnRenewPaySucceedClickListener(
			onRenewPaySucceedClickListener onRenewPaySucceedClickListener) {
		this.onRenewPaySucceedClickListener = onRenewPaySucceedClickListener;
	}

	public interface onRenewPaySucceedClickListener {
		void okay();
	}
}
