/*
 * Runs the login screen, which offers two ways in: SMS verification-code login and
 * phone-plus-password login. Code login sends a GET for the code and starts a 60-second button
 * countdown. It then posts a JSON login request and, on error_code 0, records the account and asks
 * through HomeworkProtocolDoc whether a password must be set. Password login goes through
 * HomeworkProtocolDoc.loginWithPassword instead. Every HomeworkProtocolDoc reply, and every timer
 * tick, arrives as a Message on uiHandler, so the flow is a chain of switch cases (504 or 505,
 * then 301) that ends in SetPassWordActivity, FindDeviceActivity or NMainActivity. The uid field
 * and backCount are the state these steps share.
 */
package com.kk.modmodo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hjq.permissions.XXPermissions;
import com.kk.utils.Person;
import com.kk.engine.HomeworkProtocolDoc;
import com.kk.engine.MyAsyncHttpClient;
import com.kk.utils.Constants;
import com.kk.utils.Logger;
import com.kk.utils.SysEnv;
import com.kk.utils.Tag;
import com.kk.utils.ToolString;
import com.kk.utils.ToolToast;
import com.kk.utils.Tools;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obrefen.navier.R;
import com.obrefen.navier.ble.FindDeviceActivity;
import com.obrefen.navier.MyApplication;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so one onClick switch serves every view registered in
 * initListener.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	private Context mContext = null;

	private LinearLayout ll_phone_number, ll_idf_code, ll_pwd_login;

	private EditText et_phone_number, et_msm_password, et_pwd_phone, et_pwd_password;

	private TextView message_login, forget_pwd, pwd_login, not_idf_code;

	private ImageView clear_login, pwd_clear_phone, pwd_visible;

	private Button btn_gain_smscode, btn_login, btn_pwd_login;

	private RelativeLayout rl_load_data;

	// 登录请求的版本号
	public static final int VER = 1500;

	// 登录模块 main_cmd
	public static final String MAIN_USERLOGIN = "userLogin";

	/**
	 * Sent as sub_cmd, with MAIN_USERLOGIN as main_cmd, in the body of the verification-code login
	 * request.
	 */
	public static final String SUB_USERLOGIN_LOGIN = "login";

	/**
	 * Set from the login reply in both paths (case 504 and the btn_login onSuccess), then read by
	 * case 505 to fetch lamps, so 505 depends on a login having filled it first.
	 */
	private int uid;

	/**
	 * Created lazily in startTimer and cancelled and nulled in stopTimer, so each countdown gets a
	 * fresh pair; a cancelled Timer or TimerTask cannot be scheduled again.
	 */
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;

	/**
	 * The first tick fires 1000 ms after startTimer, then one every period ms.
	 */
	private int delay = 1000; // 延时

	private int period = 1000; // 频率

	/**
	 * Decremented on the Timer thread once per tick and read on the main thread by updateTextView;
	 * stopTimer puts it back to 60.
	 */
	private int backCount = 60; // 60s

	private Handler uiHandler = null;

	/**
	 * Message code for a countdown tick; it must differ from the reply codes 104, 301, 504 and 505
	 * handled in the same switch.
	 */
	private static final int UPDATE_TEXTVIEW = 99;

	/**
	 * true while the password field masks its text; flipped by each iv_pwd_visible click.
	 */
	private boolean pwd = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mContext = this;
		// initView must run before initListener, because initListener calls setOnClickListener on
		// the view fields that initView assigns; reversing them would throw a
		// NullPointerException.
		initHandler();
		initView();
		initListener();
		initSharePermission();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// onResume runs on every return to the foreground, so while Bluetooth is off or absent the
		// enable prompt is shown again each time, with request code 1.
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();

		if (null == mBluetoothAdapter || !mBluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, 1);


		}
	}

	/**
	 * Acts only above API 23 and only when gps is false, showing a non-cancelable dialog whose
	 * button opens the location settings with request code 10.
	 */
	private void gpsGet(boolean gps) {
		if (Build.VERSION.SDK_INT > 23) {
			if (!gps) {
				new AlertDialog.Builder(this).setTitle("提示").setMessage("当前应用需要打开定位功能，否则无法连接魔豆")
						.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// 跳转到定位设置界面
								Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivityForResult(intent, 10);
							}
						}
				).setCancelable(false).show();
			}

		}

	}

	private void initHandler() {
		// Created on the main thread in onCreate, so handleMessage runs there and may touch views;
		// each reply carries its JSON in msg.getData() under a case-specific key.
		uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {

					// 是否需要设置密码
					case 505:
						// Reply to checkIfNeedSetPwd: with errorCode 0, content.result true leads
						// to SetPassWordActivity and this screen finishes, while false requests
						// the user's lamps, whose reply returns as 301. Any other errorCode ends
						// here with no action.
						String checkIfNeedSetPwd = msg.getData().getString("checkIfNeedSetPwd");
						try {
							JSONObject obj = new JSONObject(checkIfNeedSetPwd);
							if (obj.optInt("errorCode") == 0) {
								boolean needSetPwd = obj.optJSONObject("content").optBoolean("result");
								if (needSetPwd) {
									Intent intent = new Intent(mContext, SetPassWordActivity.class);
									startActivity(intent);
									overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
									finish();
								} else {
									HomeworkProtocolDoc.getUserLampsFull(MyAsyncHttpClient.getClient(), uid , mContext, uiHandler);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					// 密码登录结果
					case 504:
						String loginWithPassword = msg.getData().getString("loginWithPassword");

						// Reply to loginWithPassword, parsed into Person; only error_code 0
						// records the account fields and requests lamps, answered later as case
						// 301.
						Person person = new Gson().fromJson(loginWithPassword, Person.class);
						int error_code = person.getError_code();

						if (error_code == 0) {
							Tools.setTagString(mContext, "phoneNum", person.getContent().getPhoneNum());
							Tools.setTagString(mContext, "phoneNumber",
									et_pwd_phone.getText().toString().trim());
							uid = person.getContent().getUid();
							Tools.setTagInt(mContext, "Uid", uid);
							Tools.setTagString(mContext, "token", person.getContent().getToken());
							Tools.setTagString(mContext, "fileurl", person.getContent().getAvatar());
							Tools.setTagString(mContext, "headName", person.getContent().getNickname());
							HomeworkProtocolDoc.getUserLampsFull(MyAsyncHttpClient.getClient(), uid , mContext, uiHandler);

						}
						break;
					// 用户绑定的灯
					case 301:
						// An empty lamp list sets Constants.TMALL true and opens device search.
						// Otherwise TMALL becomes false, the last lamp in the list is recorded and
						// NMainActivity opens.
						String LocalLamps = msg.getData().getString("LocalLamps");
						Gson gson = new Gson();
						Person personLamp = gson.fromJson(LocalLamps, Person.class);
						final List<Person.Content.User_lamps> listData = personLamp.getContent().getUser_lamps();
						if (personLamp.getContent().getUser_lamps().isEmpty()) {
							Constants.TMALL = true;
							startFindDevices();
						} else {
							Constants.TMALL = false;
							if (listData.size() > 0) {
								int last = listData.size() - 1;
								Person.Content.User_lamps lampsData = listData.get(last);

								String deviceName = lampsData.getLamp_deivce_id();
								// The part after the first hyphen is the lamp ID. For
								// "Looker-1A2B" that is "1A2B", and the name is stored unchanged.
								// For "ABC-1234" it is "1234", stored as "Looker-1234". With no
								// hyphen, indexOf gives -1, so "XYZ" yields "Looker-XYZ".
								int index = deviceName.indexOf("-");
								String lampID = deviceName.substring(index + 1, deviceName.length());

								Tools.setTagString(mContext, "lapmsAlias", lampsData.getComm());
								if (lampsData.getLamp_deivce_id().startsWith("Looker-")) {
									Tools.setTagString(mContext, "deviceName", lampsData.getLamp_deivce_id());
								} else {
									Tools.setTagString(mContext, "deviceName", "Looker-" + lampID);
								}

								Tools.setTagInt(mContext, "user_lamp_id", lampsData.getId());
							}

							startMainActivity();
						}


						break;

					// Posted by the timer task each second so the button text is changed on the
					// main thread rather than the Timer thread.
					case UPDATE_TEXTVIEW:
						updateTextView();
						break;
					// 请求出错
					case 104:

						// Request error: shows the message and re-enables the password login
						// button that was disabled on click, so the user can retry.
						String errorMessage = msg.getData().getString("errorMessage");
						ToolToast.showShort(errorMessage);
						btn_pwd_login.setEnabled(true);
						break;
					default:
						break;

				}
			}

		};

	}

	private void initView() {
		ll_phone_number = (LinearLayout) findViewById(R.id.ll_phone_number);
		ll_idf_code = (LinearLayout) findViewById(R.id.ll_idf_code);
		ll_pwd_login = (LinearLayout) findViewById(R.id.ll_pwd_login);

		not_idf_code = (TextView) findViewById(R.id.tv_not_idf_code);
		pwd_login = (TextView) findViewById(R.id.tv_pwd_login);
		message_login = (TextView) findViewById(R.id.tv_message_login);
		forget_pwd = (TextView) findViewById(R.id.tv_forget_pwd);
		et_phone_number = (EditText) findViewById(R.id.et_phone);
		et_pwd_phone = (EditText) findViewById(R.id.et_pwd_phone);
		et_pwd_password = (EditText) findViewById(R.id.et_pwd_password);
		et_msm_password = (EditText) findViewById(R.id.et_msm_password);
		btn_gain_smscode = (Button) findViewById(R.id.btn_gain_smscode);
		clear_login = (ImageView) findViewById(R.id.iv_clear_login);
		pwd_visible = (ImageView) findViewById(R.id.iv_pwd_visible);
		pwd_clear_phone = (ImageView) findViewById(R.id.iv_pwd_clear_phone);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_pwd_login = (Button) findViewById(R.id.btn_pwd_login);

		et_msm_password.setEnabled(true);
		// Same label that stopTimer restores, so the idle button always reads sms_timer1.
		btn_gain_smscode.setText(this.getResources().getString(R.string.sms_timer1));
		// One watcher on all four fields, so any edit re-evaluates both clear icons and both login
		// buttons together.
		et_phone_number.addTextChangedListener(mTextWatcher);
		et_msm_password.addTextChangedListener(mTextWatcher);
		et_pwd_phone.addTextChangedListener(mTextWatcher);
		et_pwd_password.addTextChangedListener(mTextWatcher);
		rl_load_data = (RelativeLayout) findViewById(R.id.rl_load_data);

	}

	/**
	 * Initialized before onCreate, but it reads view fields only when text changes, which can
	 * happen only after initView has run.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// The clear icon on each phone field is visible only while that field has text.
			if (et_phone_number.getText().toString() == null || et_phone_number.getText().toString().equals("")) {
				clear_login.setVisibility(View.INVISIBLE);
			} else {
				clear_login.setVisibility(View.VISIBLE);
			}

			if (et_pwd_phone.getText().toString() == null || et_pwd_phone.getText().toString().equals("")) {
				pwd_clear_phone.setVisibility(View.INVISIBLE);
			} else {
				pwd_clear_phone.setVisibility(View.VISIBLE);
			}

			// The code login button needs at least one character. The password button needs six:
			// "12345" keeps it gray and disabled, while "123456" enables it.
			if (et_msm_password.getText().length() >= 1) {
				btn_login.setBackgroundResource(R.drawable.corner_feed_back);
				btn_login.setEnabled(true);
			} else {
				btn_login.setBackgroundResource(R.drawable.corner_gray);
				btn_login.setEnabled(false);
			}

			if (et_pwd_password.getText().length() >= 6) {
				btn_pwd_login.setBackgroundResource(R.drawable.corner_feed_back);
				btn_pwd_login.setEnabled(true);
			} else {
				btn_pwd_login.setBackgroundResource(R.drawable.corner_gray);
				btn_pwd_login.setEnabled(false);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		public void afterTextChanged(Editable s) {

		}
	};

	private void initListener() {
		message_login.setOnClickListener(this);
		forget_pwd.setOnClickListener(this);
		ll_phone_number.setOnClickListener(this);
		clear_login.setOnClickListener(this);
		pwd_clear_phone.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_pwd_login.setOnClickListener(this);
		btn_gain_smscode.setOnClickListener(this);
		pwd_login.setOnClickListener(this);
		not_idf_code.setOnClickListener(this);
		pwd_visible.setOnClickListener(this);
	}
	/*
	 * 获取随机数
	 */

	public static String getId() {
		// Returns the hex MD5 of a random UUID string, or null if MD5 is unavailable. The
		// 36-character UUID text is ASCII, so its byte count equals its length. BigInteger(1, …)
		// keeps the value positive, and toString(16) drops leading zeros, so a digest starting
		// with 0x0a gives 31 characters, not 32.
		String s = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			UUID uuid = UUID.randomUUID();
			String guidStr = uuid.toString();
			md.update(guidStr.getBytes(), 0, guidStr.length());
			s = new BigInteger(1, md.digest()).toString(16);
		} catch (NoSuchAlgorithmException e) {
		}
		return s;
	}

	/*
	 * 进入NMainActivity界面
	 */

	private void startMainActivity() {
		// Finishes after starting NMainActivity so Back does not return to the login screen.
		Intent intent = new Intent(mContext, NMainActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		finish();
	}


	@Override
	protected void onDestroy() {
		// Cancels the Timer thread so no more ticks are posted to uiHandler after the activity is
		// gone.
		stopTimer();
		super.onDestroy();
	}

	/**
	 * 开始获取验证码按钮倒计时
	 */
	private void startTimer() {
		// Locks the phone field and the code button while counting, so the number cannot change
		// under an outstanding code request.
		et_phone_number.setEnabled(false);
		btn_gain_smscode.setEnabled(false);
		btn_gain_smscode.setBackgroundResource(R.drawable.corner_login_password);
		btn_login.setEnabled(true);
		et_msm_password.setEnabled(true);
		et_phone_number.setTextColor(Color.GRAY);
		if (mTimer == null) {
			mTimer = new Timer();
		}

		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {

				@Override
				public void run() {
					// Runs on the Timer thread, so it only posts a message and decrements. From
					// 60, about 60 ticks (about 60 seconds) bring backCount to 0, and
					// updateTextView then calls stopTimer.
					Message msg = Message.obtain(uiHandler, UPDATE_TEXTVIEW);
					uiHandler.sendMessage(msg);
					backCount--;

				}
			};
		}

		if (mTimer != null && mTimerTask != null) {
			mTimer.schedule(mTimerTask, delay, period);
		}

	}

	/**
	 * 取消倒计时
	 */
	private void stopTimer() {
		// Restores the idle UI and resets the count. It can be called when no timer runs, because
		// the null checks skip cancellation; it is reached from onDestroy, the clear icon and the
		// end of the countdown.
		btn_gain_smscode.setEnabled(true);
		et_phone_number.setEnabled(true);
		clear_login.setEnabled(true);
		btn_gain_smscode.setBackgroundResource(R.drawable.corner_toolbar);
		et_phone_number.setTextColor(this.getResources().getColor(R.color.custom_black));
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		backCount = 60;
		btn_gain_smscode.setText(this.getResources().getString(R.string.sms_timer1));
	}

	/**
	 * 更新获取验证码按钮提示文字
	 */
	private void updateTextView() {

		// When the count reaches 0 (or passes it, as the timer thread may count down before this
		// runs), stopTimer restores the button and resets backCount to 60.
		if (backCount <= 0) {
			stopTimer();
		} else {
			// Single-digit counts are zero-padded before formatting into sms_timer: 7 shows as
			// "07", while 12 shows as "12".
			if (backCount < 10) {
				btn_gain_smscode.setText(String.format(
						this.getResources().getString(R.string.sms_timer), "0" + String.valueOf(backCount)));
			} else {
				btn_gain_smscode.setText(String.format(
						this.getResources().getString(R.string.sms_timer), String.valueOf(backCount)));
			}
		}

	}

	/**
	 * Its public (View) signature is the one an XML android:onClick attribute requires.
	 */
	public void goToAboutActivity(View v) {
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Back finishes the activity, and super still receives the key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.iv_pwd_clear_phone:
				et_pwd_phone.setText("");
				break;
			case R.id.iv_pwd_visible:
				// With pwd true the field switches to a visible-password input type and the
				// open-eye icon; otherwise it returns to masked text input and the closed icon.
				// The cursor is moved to the end either way.
				Logger.info("0.0 " + pwd);
				if (pwd) {
					pwd = false;
					et_pwd_password.setSelection(et_pwd_password.getText().length());
					et_pwd_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					pwd_visible.setImageResource(R.drawable.pwd_visible);
				} else {
					pwd = true;
					et_pwd_password.setSelection(et_pwd_password.getText().length());
					et_pwd_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					pwd_visible.setImageResource(R.drawable.pwd_gone);
				}
				break;
			case R.id.btn_pwd_login:

				// Trimming means input of only spaces counts as empty and is rejected with a toast
				// before any request.
				String phone = et_pwd_phone.getText().toString().trim();
				String passWord = et_pwd_password.getText().toString().trim();

				if (phone.length() <= 0) {
					ToolToast.showShort("请输入手机号");
					return;
				} else if (passWord.length() <= 0) {
					ToolToast.showShort("请输入密码");
					return;
				}
				Tools.hideKeyboard(v);
				// Disabling blocks repeat submits; within this class only case 104 or a text
				// change that meets the watcher's rule re-enables it.
				btn_pwd_login.setEnabled(false);
				btn_pwd_login.setBackgroundResource(R.drawable.corner_login_select);

				ToolToast.showShort(mContext, "数据加载中...");
				// The reply comes back on uiHandler as case 504 on success or 104 on error.
				HomeworkProtocolDoc.loginWithPassword(MyAsyncHttpClient.getClient(), phone, passWord, uiHandler);
				break;
			case R.id.tv_message_login:
				// Switching panels only toggles visibility and plays the entry animation; field
				// contents are kept.
				ll_pwd_login.setVisibility(View.GONE);
				ll_idf_code.setVisibility(View.VISIBLE);
				animation(ll_idf_code);
				break;
			case R.id.tv_forget_pwd:
				Intent intentF = new Intent(this, ForgetPassWordActivity.class);
				startActivity(intentF);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				finish();
				break;
			case R.id.ll_phone_number:
				et_phone_number.setSelection(et_phone_number.getText().length());
				break;
			// Clearing the number also stops the countdown, so a code can be requested at once for
			// a different number.
			case R.id.iv_clear_login:
				et_phone_number.setText("");
				stopTimer();
				break;
			case R.id.btn_gain_smscode:
				String number = et_phone_number.getText().toString().trim();
				if (!ToolString.isNoBlankAndNoNull(number)) {
					ToolToast.showShort("请输入手机号");
					return;
				}
				// startTimer runs before the request, so the countdown runs even when the request
				// later fails; failures only show a toast.
				if (MyApplication.isNetworkReady()) {
					startTimer();

					// The phone number is appended as-is to Constants.GET_VERIFY_CODE to form the
					// GET URL.
					MyAsyncHttpClient.getClient().get(mContext, Constants.GET_VERIFY_CODE + number,
							new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int i, Header[] headers, byte[] bytes) {
									String content = new String(bytes);
									Logger.info("登录获取验证码：  " + content);
									try {
										JSONObject obj = new JSONObject(content);
										// An error_code of 0 means the code was sent; a non-zero
										// code or unparseable JSON both show the failure toast.
										int error_code = obj.optInt("error_code");
										if (error_code == 0) {
											ToolToast.showShort("获取验证码成功，请查看短信");
										} else {
											ToolToast.showShort("获取验证码失败，请稍后重试");
										}
									} catch (JSONException e) {
										e.printStackTrace();
										ToolToast.showShort("获取验证码失败，请稍后重试");
									}
								}

								@Override
								public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
									ToolToast.showShort("获取验证码失败，请稍后重试");
								}
							});
				} else {
					ToolToast.showShort("请先开启网络");
				}
				break;
			case R.id.btn_login:
				Tools.hideKeyboard(v);

				// Both the phone number and the code must be non-blank after trimming, or a toast
				// is shown and nothing is sent.
				String number1 = et_phone_number.getText().toString().trim();
				if (ToolString.isNoBlankAndNoNull(number1)) {
				} else {
					ToolToast.showShort("请输入手机号");
					return;
				}
				if (ToolString.isNoBlankAndNoNull(et_msm_password.getText().toString().trim())) {
				} else {
					ToolToast.showShort("请输入手机验证码");
					return;
				}
				btn_login.setEnabled(false);
				btn_login.setBackgroundResource(R.drawable.corner_login_select);
				try {
					// Builds {"main_cmd":"userLogin","sub_cmd":"login","content":{…},"ver":1500},
					// with the phone, code and device fields nested under content.
					JSONObject obj = new JSONObject();
					obj.put("main_cmd", MAIN_USERLOGIN);
					obj.put("sub_cmd", SUB_USERLOGIN_LOGIN);

					JSONObject content = new JSONObject();
					content.put("phoneNum", et_phone_number.getText().toString().trim());
					content.put("verifyCode", et_msm_password.getText().toString().trim());
					// A new phone_id is generated for every login attempt.
					content.put("phone_id", getId());
					content.put("channel", "android");
					content.put("phone_type", SysEnv.MODEL_NUMBER);
					content.put("imei", SysEnv.IMEI);
					// Without a current location, both coordinates are sent as the string "0.0";
					// they are sent as strings either way, while app_ver is sent as a number.
					if (MyApplication.getInstance().curloc != null) {
						content.put("latitude",
								String.valueOf(MyApplication.getInstance().curloc.getLatitude()));
						content.put("longitude",
								String.valueOf(MyApplication.getInstance().curloc.getLongitude()));
					} else {
						content.put("latitude", "0.0");
						content.put("longitude", "0.0");
					}
					content.put("platform", "android");
					content.put("app_ver", 20604);
					obj.put("content", content);
					obj.put("ver", VER);
					ToolToast.showShort("数据加载中...");
					StringEntity stringEntity = new StringEntity(obj.toString(), "UTF-8");
					stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
					// This request goes through MyAsyncHttpClient.getInstance() to Tag.URL, while
					// the other calls here use getClient().
					MyAsyncHttpClient.getInstance().post(mContext, Tag.URL, stringEntity, "application/json",
							new AsyncHttpResponseHandler() {

								@Override
								public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
													  Throwable error) {
									ToolToast.showShort("登录失败请重试");
									rl_load_data.setVisibility(View.GONE);
								}

								@Override
								public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
									// Clearing the code field fires the watcher, which disables
									// btn_login again until a new code is typed.
									et_msm_password.setText("");
									rl_load_data.setVisibility(View.GONE);

									String contentPerson = new String(responseBody);
									Person person = new Gson().fromJson(contentPerson, Person.class);
									int error_code = person.getError_code();
									Logger.info("error_code:" + error_code);

									// The account is stored and the password check runs only when error_code is 0.
									if (error_code == 0) {
										Tools.setTagString(mContext, "phoneNum", person.getContent().getPhoneNum());
										Tools.setTagString(mContext, "phoneNumber",
												et_phone_number.getText().toString().trim());
										uid = person.getContent().getUid();
										Tools.setTagInt(mContext, "Uid", uid);
										Tools.setTagString(mContext, "token", person.getContent().getToken());
										Tools.setTagString(mContext, "fileurl", person.getContent().getAvatar());
										Tools.setTagString(mContext, "headName", person.getContent().getNickname());
										// The answer arrives on uiHandler as case 505, which
										// decides between setting a password and loading lamps.
										HomeworkProtocolDoc.checkIfNeedSetPwd(MyAsyncHttpClient.getClient(), uid, uiHandler);
									} else {
										ToolToast.showShort("请输入正确的验证码");
									}
								}
							});

				} catch (Exception e) {
					// Catches the JSONException that put can throw and the encoding exception the
					// StringEntity constructor declares.
					e.printStackTrace();
					rl_load_data.setVisibility(View.GONE);
				}
				break;
			case R.id.tv_pwd_login:
				ll_idf_code.setVisibility(View.GONE);
				ll_pwd_login.setVisibility(View.VISIBLE);
				animation(ll_pwd_login);
				break;

			case R.id.tv_not_idf_code:
				Intent intent = new Intent(this, MsmReceiveActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;

			default:
				break;
		}

	}


	/**
	 * Loads baidu_anim, overrides its duration to 800 ms, attaches it to the panel and starts it.
	 */
	private void animation(LinearLayout view) {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.baidu_anim);
		// 设置时间持续
		animation.setDuration(800);
		view.setAnimation(animation);
		view.animate();
		animation.start();
	}

	/**
	 * Finishes after starting device search so Back does not return to login.
	 */
	private void startFindDevices() {
		Intent intent = new Intent(mContext, FindDeviceActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		finish();
	}

	/**
	 * 魅族
	 * 跳转至魅族权限管理页面
	 */
	private void gotoMeizuPermission() {
		// Opens the vendor permission screen for the package. If that fails, it falls back to
		// gotoHuaweiPermission, which logs and swallows its own failure, so neither method throws.
		Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("packageName", "com.obrefen.navier");
		try {
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			gotoHuaweiPermission();
		}
	}

	/**
	 * 华为
	 * 跳转至华为权限管理页面
	 */
	private void gotoHuaweiPermission() {
		try {
			Intent intent = new Intent();
			// FLAG_ACTIVITY_NEW_TASK starts the explicit system component in its own task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");//华为权限管理
			intent.setComponent(comp);
			startActivity(intent);
		} catch (Exception e) {
			Logger.info(e.toString());
			e.printStackTrace();
		}

	}

	private void initSharePermission() {//请求权限
		//检测是否有写的权限
		int permission = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
		if (permission != PackageManager.PERMISSION_GRANTED) {
			String[] mPermissionList = new String[] {
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.READ_LOGS,
					Manifest.permission.READ_PHONE_STATE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.SET_DEBUG_APP,
					Manifest.permission.SYSTEM_ALERT_WINDOW,
					Manifest.permission.CAMERA
			};

			// Request code 100 is the one matched in onRequestPermissionsResult.
			ActivityCompat.requestPermissions(this, mPermissionList, 100);
		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == 100) {
			// Only the first result, ACCESS_FINE_LOCATION, is checked. If it is denied, a toast is
			// shown and the app's permission settings open. An empty result array, as on a
			// cancelled request, does nothing.
			if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(this, "请授权使用该应用所需权限", Toast.LENGTH_LONG).show();
				XXPermissions.gotoPermissionSettings(this);//跳转到看软件的权限设置界面
			}
		} else {
			// Results for any other request code go to the superclass.
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

}
