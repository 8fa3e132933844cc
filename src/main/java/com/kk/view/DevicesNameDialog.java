/*
 * Bottom-anchored, full-width editor for a device name with cancel and confirm actions. Confirm
 * reads the edit text, trims it and hands it to OnButtonClickListener.yes, and cancel calls
 * cancel; the listener must be set before either is tapped. setEditTextValue prefills the field.
 * getDevicesName is a separate path that stores a non-empty name through Tools.setTagString
 * instead of calling the listener.
 */
package com.kk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.kk.utils.Logger;
import com.kk.utils.ToolToast;
import com.kk.utils.Tools;
import com.obrefen.navier.R;

public class DevicesNameDialog extends Dialog implements
		android.view.View.OnClickListener {
	private EditText etDevicesName;
	private OnButtonClickListener onButtonClickListener;

	public DevicesNameDialog(Context context) {
		super(context, R.style.myDialog);
		setContentView(R.layout.devices_name_dialog);
		etDevicesName = (EditText) findViewById(R.id.et_devices_update);
		Window dialogWindow = getWindow();
		dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		dialogWindow.setGravity(Gravity.BOTTOM);
		setCanceledOnTouchOutside(true);
		findViewById(R.id.tv_devices_update_done).setOnClickListener(this);
		findViewById(R.id.tv_devices_update_sure).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_devices_update_done:
			onButtonClickListener.cancel();
			break;
		case R.id.tv_devices_update_sure:
			// The trimmed name is passed on even when empty; no check is made here, unlike in
			// getDevicesName.
			String deviceName = etDevicesName.getText().toString().trim();
			onButtonClickListener.yes(deviceName);
			break;
		default:
			break;
		}
	}

	public void setEditTextValue(String value) {
		etDevicesName.setText(value);
		// Moves the cursor to the end of the new text; for example, after "abc" the selection
		// index is 3.
		etDevicesName.setSelection(etDevicesName.getText().toString().length());
	}

	public void getDevicesName() {
		Logger.info("修该后的别名lapmsAlias" + ":" + "4444444444444444");
		String devicesName = etDevicesName.getText().toString().trim();
		// Empty or whitespace-only input writes nothing under lapmsAlias and only shows a short
		// toast. Nothing is returned, so callers cannot tell which branch ran.
		if (!devicesName.isEmpty()) {
			Tools.setTagString(getContext(), "lapmsAlias", devicesName);
			Logger.info("修该后的别名lapmsAlias" + ":" + devicesName);
		} else {
			ToolToast.showShort("设备名不能为空");
		}
	}

	public OnButtonClickListener getOnButtonClickListener() {
		return onButtonClickListener;
	}

	public void setOnButtonClickListener(
			OnButtonClickListener onButtonClickListener) {
		this.onButtonClickListener = onButtonClickListener;
	}

	public interface OnButtonClickListener {
		void cancel();

		void yes(String deviceName);
	}

}
