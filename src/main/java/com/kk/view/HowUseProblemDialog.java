/*
 * Bottom-anchored, full-width dialog that shows a fixed usage image and one button. Tapping the
 * button calls OnButtonClickListener.use_pro, which must be set first. The dialog stays open
 * unless the listener dismisses it or the user taps outside.
 */
package com.kk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.obrefen.navier.R;

public class HowUseProblemDialog extends Dialog implements
		android.view.View.OnClickListener {

	private OnButtonClickListener onButtonClickListener;
	private ImageView how_use;

	public HowUseProblemDialog(Context context) {
		super(context, R.style.myDialog);
		setContentView(R.layout.how_use_dialog);
		Window dialogWindow = getWindow();
		dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

		dialogWindow.setGravity(Gravity.BOTTOM);
		setCanceledOnTouchOutside(true);

		how_use = (ImageView) findViewById(R.id.iv_how_use);
		// The picture is applied as the view's background rather than its image content, so it is
		// stretched to the view's bounds.
		how_use.setBackgroundResource(R.drawable.how_use_problem);
		
		findViewById(R.id.btn_how_use)
				.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_how_use:
			onButtonClickListener.use_pro();
			break;
		default:
			break;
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
		void use_pro();
	}

}
