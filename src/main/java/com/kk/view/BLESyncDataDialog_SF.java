/*
 * Shows the result of a sync as a full-width, centered card whose icon, text and buttons depend on
 * the constructor's flag. On success a single submit view is wired; on failure a two-button row is
 * shown instead. Both paths report back through OnBLESyncDataClickListener, which must be set
 * before a button is tapped. Tapping outside cancels the dialog without calling the listener.
 */
package com.kk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrefen.navier.R;

public class BLESyncDataDialog_SF extends Dialog implements
		android.view.View.OnClickListener {
	private OnBLESyncDataClickListener bleSyncDataClickListener;
	
	private ImageView iv_sf_flag;
	private TextView tv_text1;
	/**
	 * Looked up only in the failure branch of the constructor, so it stays null when flag is true;
	 * the same holds for tv_sy_data.
	 */
	private TextView  tv_wrong_ok;
	private TextView  tv_sy_data;
	private RelativeLayout rl_submit_view;
	private LinearLayout ll_worng;

	public BLESyncDataDialog_SF(Context context,boolean flag) {
		super(context, R.style.myDialog);
		setContentView(R.layout.ble_sync_data_dialog_sf);
		Window dialogWindow = getWindow();
		dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

		dialogWindow.setGravity(Gravity.CENTER);
		setCanceledOnTouchOutside(true);
		
		iv_sf_flag= (ImageView) findViewById(R.id.iv_sf_flag);
		tv_text1= (TextView) findViewById(R.id.tv_text1);
		rl_submit_view=(RelativeLayout) findViewById(R.id.rl_submit_view);
		ll_worng=(LinearLayout) findViewById(R.id.ll_worng);
		// Only the views of the chosen branch get click listeners, so the hidden row can never
		// reach onClick.
		if(flag){
			rl_submit_view.setOnClickListener(this);
			ll_worng.setVisibility(View.GONE);
			rl_submit_view.setVisibility(View.VISIBLE);
			iv_sf_flag.setImageDrawable(context.getResources().getDrawable(R.drawable.feedback_success_icon));
			tv_text1.setText("魔豆同步成功");
		}else{
			tv_wrong_ok=(TextView) findViewById(R.id.tv_wrong_ok);
			tv_sy_data=(TextView) findViewById(R.id.tv_sy_data);
			tv_wrong_ok.setOnClickListener(this);
			tv_sy_data.setOnClickListener(this);
			
			ll_worng.setVisibility(View.VISIBLE);
			rl_submit_view.setVisibility(View.GONE);
			iv_sf_flag.setImageDrawable(context.getResources().getDrawable(R.drawable.sync_data_failed));
			tv_text1.setText("魔豆同步数据失败");

		}
	}
	
	@Override
	public void onClick(View v) {
		// Both the success button and tv_wrong_ok map to SyncDataCancel. Only tv_sy_data, present
		// just on failure, leads to SyncDataOK. None of the cases dismisses the dialog here.
		switch (v.getId()) {
		case R.id.rl_submit_view:
			bleSyncDataClickListener.SyncDataCancel();
			break;
		case R.id.tv_wrong_ok:
			bleSyncDataClickListener.SyncDataCancel();
			break;
		case R.id.tv_sy_data:
			bleSyncDataClickListener.SyncDataOK();
			break;	
		default:
			break;
		}
	}
	
	public OnBLESyncDataClickListener getBleSyncDataClickListener() {
		return bleSyncDataClickListener;
	}

	public void setBleSyncDataClickListener(OnBLESyncDataClickListener bleSyncDataClickListener) {
		this.bleSyncDataClickListener = bleSyncDataClickListener;
	}



	/**
	 * 点击「取消」和「确认」的接口
	 *
	 */
	public interface OnBLESyncDataClickListener {
		void SyncDataCancel();
		void SyncDataOK();
	}


}
