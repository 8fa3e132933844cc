/*
 * Full-width, centered notice with a changeable title and one cancel control. Tapping rl_cancel
 * calls OnNotFoundClickListener.NotFoundCancel, which must be set before the tap. An outside touch
 * cancels the dialog without calling the listener.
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

public class NotFoundDeviceDialog extends Dialog implements
		android.view.View.OnClickListener {
	private OnNotFoundClickListener onNotFoundClickListener;
	private Context mContext;
	private TextView tv_title_name;

	public NotFoundDeviceDialog(Context context) {
		super(context, R.style.myDialog);
		setContentView(R.layout.not_found_device_dialog);
		mContext = context;
		Window dialogWindow = getWindow();
		dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

		dialogWindow.setGravity(Gravity.CENTER);
		setCanceledOnTouchOutside(true);
		findViewById(R.id.rl_cancel).setOnClickListener(this);

		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_cancel:
			onNotFoundClickListener.NotFoundCancel();
			break;
		default:
			break;
		}
	}

	/**
	 * Works before show() because the content view and tv_title_name are already set up in the
	 * constructor.
	 */
	public void setTitleName(String title_name) {
		tv_title_name.setText(title_name);
	}

	public OnNotFoundClickListener getOnNotFoundClickListener() {
		return onNotFoundClickListener;
	}

	public void setOnNotFoundClickListener(
			OnNotFoundClickListener onNotFoundClickListener) {
		this.onNotFoundClickListener = onNotFoundClickListener;
	}

	public interface OnNotFoundClickListener {
		void NotFoundCancel();
	}
}
