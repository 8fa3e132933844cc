/*
 * Confirmation dialog for unbinding a lamp, full width, centred and dismissed by a touch outside
 * it. Its two buttons forward to the listener's sure() and done(); setLampName shows the lamp id,
 * and isRefused lets the caller judge the server's reply.
 */
package com.obrefen.navier.ble;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obrefen.navier.R;

import org.json.JSONException;
import org.json.JSONObject;

public class UnbindDialog extends Dialog implements View.OnClickListener {
	
	private TextView unbind_device_name;
	
	private OnButtonClickListener onButtonClickListener;
	

	public UnbindDialog(Context context) {
		super(context, R.style.myDialog);
		setContentView(R.layout.unbind_dialog);
		Window dialogWindow = this.getWindow();
		dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		dialogWindow.setGravity(Gravity.CENTER);
		setCanceledOnTouchOutside(true);

		// setOnButtonClickListener must be called before either button is clicked, since onClick
		// calls the listener directly.
		this.findViewById(R.id.ll_unbind_sure).setOnClickListener(this);
		this.findViewById(R.id.ll_unbind_cancel).setOnClickListener(this);
		
		unbind_device_name=(TextView) this.findViewById(R.id.tv_unbind_device_name);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_unbind_cancel:
				onButtonClickListener.done();
				break;
			case R.id.ll_unbind_sure:
				onButtonClickListener.sure();
				
			default:
				break;
		}
	}
	
	
	public void setLampName(String lampName){
		unbind_device_name.setText(lampName);
	}

	/**
	 * True when the server's reply to the unbind request carries an error_code other than 0, that
	 * is, the server refused the unbind although the request itself went through.
	 */
	static boolean isRefused(byte[] reply) {
		try {
			// {"error_code":0} gives false and {"error_code":3} gives true; a missing error_code
			// reads as 0, and a non-JSON reply is caught, so both give false and count as success.
			return new JSONObject(new String(reply)).optInt("error_code") != 0;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * 回调方法
	 */
	public interface OnButtonClickListener {
		
		public void done();
		public void sure();
	}

	public OnButtonClickListener getOnButtonClickListener() {
		return onButtonClickListener;
	}

	public void setOnButtonClickListener(
			OnButtonClickListener onButtonClickListener) {
		this.onButtonClickListener = onButtonClickListener;
	}

}
