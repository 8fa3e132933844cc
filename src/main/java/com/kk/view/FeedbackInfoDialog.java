/*
 * Full-width, centered form for free-text feedback with cancel and confirm buttons. A TextWatcher
 * on the input recolors the confirm label as text appears or disappears. onClick checks the text
 * before calling onFeedbackInfoClickListener.confirm. The listener must be set before a button is
 * tapped, and the dialog does not dismiss itself on either button.
 */
package com.kk.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.kk.utils.ToolToast;
import com.obrefen.navier.R;

public class FeedbackInfoDialog extends Dialog implements
		android.view.View.OnClickListener {

	private EditText et_feedback_info;
	private TextView tv_feedback_confirm;
	/**
	 * Kept so the text watcher can resolve color resources after the constructor returns.
	 */
	private Context mContext;
	private onFeedbackInfoClickListener onFeedbackInfoClickListener;

	public FeedbackInfoDialog(Context context) {
		super(context, R.style.myDialog);
		setContentView(R.layout.feedback_info_dialog);
		mContext = context;
		Window dialogWindow = getWindow();
		dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

		dialogWindow.setGravity(Gravity.CENTER);
		setCanceledOnTouchOutside(true);
		et_feedback_info = (EditText) findViewById(R.id.et_feedback_info);
		tv_feedback_confirm = (TextView) findViewById(R.id.tv_feedback_confirm);
		findViewById(R.id.tv_feedback_cancel).setOnClickListener(this);
		findViewById(R.id.tv_feedback_confirm).setOnClickListener(this);
		et_feedback_info.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The label is gray when the field is empty and takes the toolbar color once it
				// holds at least one character. The button stays clickable either way, so onClick
				// repeats the emptiness check.
				if (s.length() <= 0) {
					tv_feedback_confirm.setTextColor(mContext.getResources()
							.getColor(R.color.custom_kk_gray));
				} else {
					tv_feedback_confirm.setTextColor(mContext.getResources()
							.getColor(R.color.toolbar));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_feedback_cancel:
			onFeedbackInfoClickListener.cancel();
			break;
		case R.id.tv_feedback_confirm:
			// The text is not trimmed, so only a completely empty field is rejected. Input of just
			// spaces is passed to confirm as is.
			String feedbackInfo = et_feedback_info.getText().toString();
			if (feedbackInfo != null && feedbackInfo.equals("")) {
				ToolToast.showShort("反馈信息不能为空");
			} else {
				onFeedbackInfoClickListener.confirm(feedbackInfo);
			}
			break;
		default:
			break;
		}
	}

	public onFeedbackInfoClickListener getOnFeedbackInfoClickListener() {
		return onFeedbackInfoClickListener;
	}

	public void setOnFeedbackInfoClickListener(
			onFeedbackInfoClickListener onFeedbackInfoClickListener) {
		this.onFeedbackInfoClickListener = onFeedbackInfoClickListener;
	}

	/**
	 * 点击「取消」和「确认」的接口
	 * 
	 */
	public interface onFeedbackInfoClickListener {
		void cancel();

		void confirm(String feedbackInfo);
	}

}
