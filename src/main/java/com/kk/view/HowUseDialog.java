/*
 * A full-width dialog at the bottom of the screen that closes on an outside touch; its single
 * button is forwarded to the caller's listener as use().
 */
package com.kk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obrefen.navier.R;

/**
 * Bottom sheet on how to use the camera, with one button that reports use().
 */
public class HowUseDialog extends Dialog implements View.OnClickListener {

	private OnButtonClickListener onButtonClickListener;

	public HowUseDialog(Context context) {
		super(context, R.style.myDialog);
		setContentView(R.layout.how_use_dialog);
		Window dialogWindow = getWindow();
		dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		dialogWindow.setGravity(Gravity.BOTTOM);
		// Unlike SubMasterDialog, a touch outside this dialog closes it.
		setCanceledOnTouchOutside(true);

		findViewById(R.id.btn_how_use).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only btn_how_use has this click handler, so any click here is that button. The listener
		// must be set first and is called without a null check, and the dialog is not dismissed
		// here.
		onButtonClickListener.use();
	}

	public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
		this.onButtonClickListener = onButtonClickListener;
	}

	public interface OnButtonClickListener {
		void use();
	}
}
