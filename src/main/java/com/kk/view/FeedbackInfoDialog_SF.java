/*
 * Full-width, centered result card for a feedback submission: flag true shows the success icon and
 * texts, and false shows the failure icon and texts. Both the submit view and an outside touch
 * close it, and no listener is involved.
 */
package com.kk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrefen.navier.R;

public class FeedbackInfoDialog_SF extends Dialog implements
		android.view.View.OnClickListener {
	private ImageView iv_sf_flag;
	private TextView tv_text1;
	private TextView tv_text2;

	public FeedbackInfoDialog_SF(Context context,boolean flag) {
		super(context, R.style.myDialog);
		setContentView(R.layout.feedback_info_dialog_sf);
		Window dialogWindow = getWindow();
		dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

		dialogWindow.setGravity(Gravity.CENTER);
		setCanceledOnTouchOutside(true);
		iv_sf_flag= (ImageView) findViewById(R.id.iv_sf_flag);
		tv_text1= (TextView) findViewById(R.id.tv_text1);
		tv_text2=(TextView) findViewById(R.id.tv_text2);
		// The layout and the single button are the same in both cases; only the image and the two
		// lines of text differ.
		if(flag){
			iv_sf_flag.setImageDrawable(context.getResources().getDrawable(R.drawable.feedback_success_icon));
			tv_text1.setText("你已成功提交批错反馈！");
			tv_text2.setText("老师将尽快审核批改，随后将通知您");
		}
		else
		{
			iv_sf_flag.setImageDrawable(context.getResources().getDrawable(R.drawable.student_failed_icon));
			tv_text1.setText("提交失败");
			tv_text2.setText("请点击提交按钮反馈再次提交");
		}
		findViewById(R.id.rl_submit_view).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The only handled view closes the dialog; nothing is reported back to the caller.
		switch (v.getId()) {
		case R.id.rl_submit_view:
			dismiss();
			break;
		default:
			break;
		}
	}


}
