/*
 * Shows one lamp, passed in as the "User_lamps" intent extra, and lets the user rename or unbind
 * it. onCreate reads the extra and gets the comm wrapper, initView wires both dialogs and works
 * out isUpdateName, and onResume refreshes the name, id and connection text each time the screen
 * returns. A rename goes from DevicesNameDialog into yes(), which sends a request tagged
 * "changeLampComment" whose reply is handled in onRequestFinished. An unbind goes from
 * UnbindDialog into sure(), which posts uid and lampId and, on success, clears stored state and
 * returns to MyDevicesActivity carrying isDeleteFlag, as the back key and backDevice also do.
 */
package com.obrefen.navier.ble;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.utils.Person;
import com.obrefen.navier.MyApplication;
import com.kk.utils.Constants;
import com.kk.utils.Logger;
import com.kk.utils.ToolToast;
import com.kk.utils.Tools;
import com.kk.view.DevicesNameDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obrefen.navier.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kk.com.kkcomm.IKKCommListener;
import kk.com.kkcomm.KKCommWrapper;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDevicesInforActivity extends Activity implements UnbindDialog.OnButtonClickListener,DevicesNameDialog.OnButtonClickListener,IKKCommListener {
	
	/**
	 * Confirmation dialog for unbinding; this activity receives its sure() and done() callbacks.
	 */
	private UnbindDialog unbindDialog;

	private Context mContext = null;
	/**
	 * Set in initView when the stored "deviceName" equals "Looker-" plus the lamp id's suffix;
	 * after a successful rename it makes onRequestFinished call devicesDialog.getDevicesName().
	 */
	private boolean isUpdateName = false;
	
	private boolean isConnectFlag = false;
	
	private Person.Content.User_lamps userLamps;
	private DevicesNameDialog devicesDialog;
	
	private ImageView devices_name;
	
	/**
	 * Becomes true only after unbinding the lamp stored as "user_lamp_id", and is passed to
	 * MyDevicesActivity on every way out of this screen.
	 */
	private boolean isDeleteFlag = false;
	private TextView unbind_lamp;
	private LinearLayout llUnbindDevice;
	private ImageView head_devices;
	private LinearLayout llUpdateName;
	private TextView tv_devices_name;
	private TextView tvDeviceConnectState;
	private TextView tvDeviceUUID;
	
	private KKCommWrapper commuWrapper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = this;
		setContentView(R.layout.activity_devices_infor);
		// initView and onResume dereference userLamps, so the extra must be present.
		userLamps = (Person.Content.User_lamps) getIntent().getSerializableExtra(
				"User_lamps");
		// This activity implements IKKCommListener, whose onRequestFinished handles the rename
		// reply.
		commuWrapper=KKCommWrapper.instance(this);
		initView();

	}

	private void initView() {
		devices_name = (ImageView) this.findViewById(R.id.iv_devices_name);
		unbind_lamp = (TextView) this.findViewById(R.id.tv_unbind_lamp);
		llUnbindDevice = (LinearLayout) this.findViewById(R.id.ll_unbind_device);
		head_devices= (ImageView) this.findViewById(R.id.iv_head_devices);
		llUpdateName=(LinearLayout) this.findViewById(R.id.ll_update_name);
		tv_devices_name=(TextView) this.findViewById(R.id.tv_devices_name);
		tvDeviceConnectState=(TextView)findViewById(R.id.tv_device_connect_state);
		tvDeviceUUID=(TextView)findViewById(R.id.id_manage_version_tv);

		devicesDialog = new DevicesNameDialog(mContext);
		devicesDialog.setOnButtonClickListener(this);
		unbindDialog = new UnbindDialog(mContext);
		unbindDialog.setOnButtonClickListener(this);
		
		llUpdateName.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				devicesDialog.setEditTextValue(tv_devices_name.getText().toString());
				devicesDialog.show();
			}
		});
	

		String lampID =userLamps.getLamp_deivce_id();
		
		String wo_deviceName = Tools.getTagString(this, "deviceName");
		// Keeps what follows the first dash, e.g. "AB-1234" gives "1234" and "Looker-1234"; with
		// no dash indexOf is -1, so the whole id is kept.
		String wo_deviceName_substring =lampID.substring(lampID.indexOf("-") + 1, lampID.length());
		String wo_deviceName_complete = "Looker-"+wo_deviceName_substring;
		
		
		if(wo_deviceName_complete.equals(wo_deviceName)){
			isUpdateName = true;
		}
		
		llUnbindDevice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				unbindDialog.show();
				unbindDialog.setLampName(userLamps.getLamp_deivce_id());
			}
		});
		

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// For that default comment the id suffix is appended, e.g. comment plus "(1234)"; any
		// other comment is shown as it is.
		if(userLamps.getComm().equals("魔灯魔豆")){
			String lamps_id = userLamps.getLamp_deivce_id();
			String lamps_id_substring = lamps_id.substring(lamps_id.indexOf("-") + 1, lamps_id.length());
			tv_devices_name.setText(
					userLamps.getComm()+"("+lamps_id_substring+")");
		}else{
			tv_devices_name.setText(
					userLamps.getComm());
		}
			
		tvDeviceUUID.setText(userLamps.getLamp_deivce_id());
		
		
		String lamps_id = userLamps.getLamp_deivce_id();
		String lampID = lamps_id.substring(lamps_id.indexOf("-") + 1, lamps_id.length());
		
		//连接操作
		isConnectFlag = false;
		if (MyApplication.isConnect) {
			
			// The lamp counts as connected only when the app reports a connection and the stored
			// device name's suffix after its first dash equals this lamp's suffix.
			String deviceName = Tools.getTagString(this, "deviceName");
			if(deviceName!=null){
				String deviceNames = deviceName.substring(deviceName.indexOf("-") + 1, deviceName.length());
				Logger.info( deviceNames+"   判断灯的名字："+"       "+lampID);
				
				if(deviceNames.equals(lampID))
					isConnectFlag = true;
			}
		}
		
		// isConnectFlag is worked out afresh on every resume, so a lamp that has disconnected
		// since shows as not connected.
		if(isConnectFlag){
			tvDeviceConnectState.setText("已连接");
		}else{
			tvDeviceConnectState.setText("未连接");
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	/**
	 * Returns to the device list with isDeleteFlag, the same steps as the back key.
	 */
	public void backDevice(View v) {
		Intent myIntent = new Intent(MyDevicesInforActivity.this, MyDevicesActivity.class);
		myIntent.putExtra("isDeleteFlag",isDeleteFlag);
		startActivity(myIntent);
		overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
		finish();
	}

	

	/**
	 * Connects with a 6 second timeout and decodes the stream; any exception is printed and null
	 * returned, and null also comes back when the data cannot be decoded.
	 */
	public Bitmap getURLimage(String url) {
		Bitmap bmp = null;
		try {
			URL myurl = new URL(url);
			// 获得连接
			HttpURLConnection conn = (HttpURLConnection) myurl.openConnection();
			conn.setConnectTimeout(6000);// 设置超时时间为6000毫秒
			conn.setDoInput(true);
			conn.setUseCaches(false);// 不缓存本地图片
			conn.connect();
			InputStream is = conn.getInputStream();// 获得图片的数据流
			bmp = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bmp;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the device list with isDeleteFlag and finishes this activity before the event
		// still goes to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下的如果是BACK

			Intent myIntent = new Intent(MyDevicesInforActivity.this, MyDevicesActivity.class);
			myIntent.putExtra("isDeleteFlag",isDeleteFlag);
			startActivity(myIntent);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void cancel() {
		devicesDialog.dismiss();
	}

	@Override
	public void yes(String devicesName) {
		int uid = Tools.getTagInt(mContext, "Uid");
		// A name must be non-empty and at most 8 characters: "Kitchen1" (8) is accepted,
		// "Bedroom12" (9) is refused with a toast.
		if (devicesName != null && !devicesName.equals("")) {
			if (devicesName.length() > 8)
				ToolToast.showShort("设备名长度不能超过八个字符");
			else{
				// The label changes and the dialog closes before the server replies.
				tv_devices_name.setText(devicesName);
				devicesDialog.dismiss();
				
				// The "changeLampComment" tag is what onRequestFinished matches to recognise this
				// reply.
				commuWrapper.changeUserLampComment("changeLampComment",uid, userLamps.getId(), devicesName);
			}
		} else {
			ToolToast.showShort("设备名不能为空");
		}
	}


	@Override
	public void onRequestFinished(Object obj, String response) {
		// Replies with any other tag are ignored.
		if (obj.equals("changeLampComment")) {
			Logger.info("修改灯名返回："+response);
			if (response != null) {
				if (!response.equals("")) {
					try {
						JSONObject json = new JSONObject(response);
						// optInt gives 0 when error_code is absent, so such a reply counts as
						// success.
						int error_code = json.optInt("error_code");
						if (error_code == 0) {
							ToolToast.showShort("设备名修改成功");
							if (isUpdateName) {
								devicesDialog.getDevicesName();
							}
						} else {
							// optString gives "" when error_msg is absent, which selects the
							// generic failure toast.
							String error_msg = json.optString("error_msg");
							
							if (error_msg != null&&!error_msg.equals(""))
								ToolToast.showShort(error_msg);
							else
								ToolToast.showShort("设备名修改失败");
						}
					} catch (JSONException e) {
						// A reply that cannot be parsed counts as a failure.
						e.printStackTrace();
						ToolToast.showShort("设备名修改失败");
					}
				}else{
					ToolToast.showShort("设备名修改失败");
				}
			} else {
				ToolToast.showShort("设备名修改失败");
			}
		}
	}


	@Override
	public void sure() {
		// Without a network the dialog is closed and no request is sent.
		if(!MyApplication.isNetworkReady()){
		
			ToolToast.showShort("请检查网络!");
			unbindDialog.dismiss();
			return;
		}
		// 解除绑定
		final int deviceID = userLamps.getId();
		int uid = Tools.getTagInt(mContext, "Uid");
		// The unbind posts the stored uid and this lamp's id as "lampId".
		String host = Constants.UNBINDUSERLAMPFULL;

		Logger.info("解除绑定:" + host);
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("lampId", deviceID);

		client.post(host, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The server refusing the unbind counts as a failure.
				if (UnbindDialog.isRefused(responseBody)) {
					ToolToast.showShort("解除绑定失败");
					return;
				}
				unbindDialog.dismiss();
				ToolToast.showShort("解除绑定成功");
				
				int userUid = Tools.getTagInt(mContext, "Uid");
				// Clears the string stored under the uid as its key, e.g. uid 42 uses key "42".
				Tools.setTagString(mContext,userUid+"","");
				
				// 更新状态
				unbind_lamp.setText("未绑定");
				unbind_lamp.setTextColor(mContext.getResources().getColor(R.color.custom_gray));
				llUnbindDevice.setClickable(false);
				llUpdateName.setClickable(false);
				devices_name.setVisibility(View.GONE);
		

				
				// Only when the unbound lamp is the current one are the stored device, the id
				// (reset to -1) and the saved names cleared, and the list picks a new current lamp.
				if(userLamps.getId()==Tools.getTagInt(mContext, "user_lamp_id")){
					if(MyApplication.getInstance().getDevice()!=null)
						MyApplication.getInstance().setDevice(null);
					Tools.setTagInt(MyDevicesInforActivity.this, "user_lamp_id", -1);
					Tools.setTagString(mContext, "deviceName", "");
					Tools.setTagString(mContext, "lapmsAlias", "");
					isDeleteFlag = true;
				}
				
				
				
				// Leaves for the device list straight away, whether or not this was the current
				// lamp.
				Intent myIntent = new Intent(MyDevicesInforActivity.this, MyDevicesActivity.class);
				myIntent.putExtra("isDeleteFlag",isDeleteFlag);
				startActivity(myIntent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				finish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// On transport failure the dialog stays open, so the user can retry.
				ToolToast.showShort("解除绑定失败");
			}

		});

	}
	
	


	@Override
	public void done() {
		// done closes the unbind dialog, while cancel closes the rename dialog.
		unbindDialog.dismiss();
	}


}
