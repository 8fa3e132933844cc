/*
 * Full-width, centered dialog that only displays its layout. It closes either when rl_submit is
 * tapped or when the user touches outside. It takes no listener, so the caller learns nothing
 * about how it was closed.
 */
package com.kk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obrefen.navier.R;

public class LearnReportDialog extends Dialog implements
		android.view.View.OnClickListener {

	private Context mContext;

	public LearnReportDialog(Context context) {
		super(context, R.style.myDialog);
		setContentView(R.layout.learn_report_dialog);
		mContext = context;
		Window dialogWindow = getWindow();
		dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		dialogWindow.setGravity(Gravity.CENTER);
		setCanceledOnTouchOutside(true);
		findViewById(R.id.rl_submit)
				.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_submit:
			dismiss();
			break;
		default:
			break;
		}
	}
	
}
