/*
 * Runs the login screen, where the user enters a phone number and an SMS code. Asking for a code
 * posts a JSON command to Tag.URL and starts a 60-second countdown on the request button. A Timer
 * thread decrements the static count and posts UPDATE_TEXTVIEW to the main-thread handler, which
 * redraws the label or calls stopTimer once the count reaches zero. Login posts the phone number,
 * the code, a random phone id, device fields and the last location. When error_code is 0, the
 * phone number, Uid and token from the response are saved and FindDeviceActivity opens. onDestroy
 * calls stopTimer so the Timer does not keep firing after the screen is gone.
 */
package com.obrefen.navier;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kk.utils.Logger;
import com.kk.utils.Person;
import com.kk.utils.SysEnv;
import com.kk.utils.Tag;
import com.kk.utils.ToolString;
import com.kk.utils.ToolToast;
import com.kk.utils.Tools;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	private Button btn_gain_smscode, btn_login;
	private EditText et_msm_password, et_phone_number;
	private TextView tv_service;
	private Context mContext = null;
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	/**
	 * The Handler is built while the activity is being constructed on the main thread, so it binds
	 * to the main Looper. Ticks from the Timer thread therefore update the button on the UI
	 * thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) { // handle message
			switch (msg.what) {
			case UPDATE_TEXTVIEW:
				updateTextView();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * This is the only message code the handler acts on; any other code is ignored.
	 */
	private static final int UPDATE_TEXTVIEW = 99;
	/**
	 * Both delay and period are in milliseconds: the first tick comes one second after scheduling,
	 * then one tick follows each second.
	 */
	private static int delay = 1000; // 1s
	private static int period = 1000; // 1s
	/**
	 * Seconds left in the countdown. The field is static, so every instance shares it; stopTimer
	 * sets it back to 60.
	 */
	private static int count = 60;

	/**
	 * Main cmd
	 */
	public static final String MAIN_POST_DATA = "postData",
			MAIN_USERLOGIN = "userLogin", MAIN_USER_LAMP = "userLamp";

	/**
	 * Sub cmd for userlogin
	 */
	public static final String SUB_USERLOGIN_REQUEST_SMS_VERIFY_CODE = "requestSmsVerifyCode",
			SUB_USERLOGIN_LOGIN = "login", SUB_USER_PHONEID = "phone_id";

	/**
	 * Sub cmd for lamp
	 */
	public static final String SUB_POST_DATA = "post",
			SUB_TOKEN_LOGIN = "tokenLogin", SUB_USER_BIND_LAMP = "bindLamp",
			SUB_USER_GET_LAMPS = "getLamps", SUB_USER_LOGOUT = "logout";

	/**
	 * Failed error code.
	 */
	public static final int ERR_SUCCESS = 0,

	ERR_VERIFY_CODE_INCORRECT = -1000,

	ERR_PHONE_NUM_INCORRECT = -1001,

	ERR_SEND_SMS_FAILED = -1002,

	ERR_INVALID_PHONE_NUM_OR_VERIFY_CODE = -1003,

	ERR_INVALID_USER_ID = -1004,

	ERR_TOKEN_EXPIRED = -1005,

	ERR_REQUEST_ARGS_ERR = -99,

	ERR_REQ_VERIFY_CODE_EXCEPTION = -10000,

	ERR_VERIFY_LOGIN_EXCEPTION = -10001,

	ERR_TOKEN_LOGIN_EXCEPTION = -10002,

	ERR_ADD_USER_LAMP_EXCEPTION = -10003;

	/**
	 * Sent as "ver" in both requests and also as "app_ver" in the login content.
	 */
	public static final int VER = 1500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mContext = this;
		et_phone_number = (EditText) findViewById(R.id.et_phone_number);
		et_msm_password = (EditText) findViewById(R.id.et_msm_password);
		btn_gain_smscode = (Button) findViewById(R.id.btn_gain_smscode);
		tv_service = (TextView) findViewById(R.id.tv_service);
		btn_login = (Button) findViewById(R.id.btn_login);

		// Puts the cursor after any text already in each field.
		et_phone_number.setSelection(et_phone_number.getText().length());
		et_msm_password.setSelection(et_msm_password.getText().length());
		et_msm_password.setEnabled(true);// 默认
		// Fills the sms_timer format with the full count of 60 before any countdown has started.
		btn_gain_smscode.setText(String.format(getResources().getString(R.string.sms_timer), count));

		btn_gain_smscode.setOnClickListener(new View.OnClickListener() {
			private String phoneNum;

			@Override
			public void onClick(View v) {

				// The checks run in this order: the number is not blank, the network is up, then
				// the field holds exactly 11 characters. Each failure shows its own toast and
				// sends nothing.
				if (ToolString.isNoBlankAndNoNull(et_phone_number.getText()
						.toString().trim())) {
					if (MyApplication.isNetworkReady()) {
						Logger.info("et_phone_number.getLineCount():"
								+ et_phone_number.length());
						if (et_phone_number.length() == 11) {
							// The countdown starts before the request is sent, and the callbacks
							// below only log, so the timer keeps running whatever the server
							// answers.
							startTimer();
							FinalHttp fh = new FinalHttp();
							JSONObject obj;
							try {
								// Builds
								// {"main_cmd":"userLogin","sub_cmd":"requestSmsVerifyCode","content":{"phoneNum":...},"ver":1500}.
								obj = new JSONObject();
								obj.put("main_cmd",
										LoginActivity.MAIN_USERLOGIN);
								obj.put("sub_cmd",
										LoginActivity.SUB_USERLOGIN_REQUEST_SMS_VERIFY_CODE);
								JSONObject content = new JSONObject();
								content.put("phoneNum", et_phone_number
										.getText().toString().trim());
								obj.put("content", content);
								obj.put("ver", LoginActivity.VER);
								Logger.info("obj:" + obj);
								fh.postJSON(Tag.URL,
										obj.toString(),
										"application/json; charset=UTF-8",
										new AjaxCallBack<Object>() {
											@Override
											public void onStart() {
												super.onStart();
											}

											@Override
											public void onSuccess(Object t) {
												super.onSuccess(t);
												Logger.info("suc:"
														+ t.toString());
											}

											@Override
											public void onFailure(Throwable t,
													int errorNo, String strMsg) {
												Logger.error("fail:" + strMsg);
												super.onFailure(t, errorNo,
														strMsg);
											}
										});
							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {
							ToolToast.showShort("请输入正确的手机号码");
						}
					} else {
						ToolToast.showShort("请先开启网络");
					}
				} else {
					ToolToast.showShort("请输入大陆的手机号码");
				}
			}
		});

		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Only the code field is checked for blank; the phone number is sent as typed,
				// trimmed.
				if (ToolString.isNoBlankAndNoNull(et_msm_password.getText()
						.toString().trim())) {
					FinalHttp fh = new FinalHttp();
					JSONObject obj;
					try {
						obj = new JSONObject();
						obj.put("main_cmd", LoginActivity.MAIN_USERLOGIN);
						obj.put("sub_cmd", LoginActivity.SUB_USERLOGIN_LOGIN);
						JSONObject content = new JSONObject();
						content.put("phoneNum", et_phone_number.getText().toString().trim());
						content.put("verifyCode", et_msm_password.getText().toString().trim());
						// getId makes a new random value on every login attempt.
						content.put("phone_id", getId());
						content.put("channel", "android");
						content.put("phone_type", SysEnv.MODEL_NUMBER);
						content.put("imei", SysEnv.IMEI);
						// curloc is filled by the application's location listener. Until a fix
						// arrives, both coordinates are sent as the string "0.0".
						if (MyApplication.getInstance().curloc != null) {
							content.put("latitude", String.valueOf(MyApplication.getInstance().curloc.getLatitude()));
							content.put("longitude", String.valueOf(MyApplication.getInstance().curloc.getLongitude()));
						} else {
							content.put("latitude", "0.0");
							content.put("longitude", "0.0");
						}
						content.put("platform", "android");
						content.put("app_ver", LoginActivity.VER);
						obj.put("content", content);
						obj.put("ver", LoginActivity.VER);
						Logger.info("obj:" + obj);
						fh.postJSON(Tag.URL, obj.toString(), "application/json; charset=UTF-8", new AjaxCallBack<Object>() {
									@Override
									public void onStart() {
										super.onStart();
									}

									@Override
									public void onSuccess(Object t) {
										             // The phone number, Uid and token are saved only when
										             // error_code is 0; a rejected login may carry no
										             // content and leaves the stored values as they are.
										             Gson gson = new Gson();
										             // The raw response text is parsed into Person; only
										             // error_code and the content's phoneNum, Uid and
										             // token are used.
										             Person person = gson.fromJson(t.toString(), Person.class);
										             if (person.getError_code() == ERR_SUCCESS) {
										                 Logger.info("suc:"+person.getContent().getUid());
										                 Logger.info("suc:"+person.getContent().getPhoneNum());
										                 Tools.setTagString(mContext, "phoneNum", person.getContent().getPhoneNum());
										                 Tools.setTagInt(mContext, "Uid", person.getContent().getUid());
										                 Tools.setTagString(mContext, "token", person.getContent().getToken());
										             }
										             super.onSuccess(t);
										             // The same code then picks the next step. Success
										             // opens FindDeviceActivity and finishes this screen,
										             // so Back does not return here. Any other code shows
										             // a toast and stays on this screen.
										             int error_code = person.getError_code();
										             Logger.info("error_code:" + error_code);
										             if (error_code == ERR_SUCCESS) {
										            	     Intent intent = new Intent(mContext, FindDeviceActivity.class);
											                 startActivity(intent);
											                 overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
											                 finish();
											         } else {
											                 ToolToast.showShort("请输入正确的验证码");
											         }
									        	 // Runs on both branches, using the login button's
									        	 // view to reach the input service.
									        	 hideKeyboard(v);
									}

									@Override
									public void onFailure(Throwable t,int errorNo, String strMsg) {
										// A transport failure is only logged; the user sees no
										// message.
										Logger.error("fail:" + strMsg);
										super.onFailure(t, errorNo, strMsg);
									}
								});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					ToolToast.showShort("请输入手机验证码");
				}
			}
		});
	}

	/**
	 * Random phone id: MD5 hex of a random UUID.
	 */
	public static String getId() {
		// s stays null if no MD5 provider exists, and callers then receive null.
		String s = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			UUID uuid = UUID.randomUUID();
			String guidStr = uuid.toString();
			// A UUID string has 36 ASCII characters, so its character length equals its byte
			// length.
			md.update(guidStr.getBytes(), 0, guidStr.length());
			// Signum 1 reads the digest as a positive number. toString(16) drops leading zeros, so
			// a digest that starts with byte 0x0a yields 31 hex characters instead of 32.
			s = new BigInteger(1, md.digest()).toString(16);
		} catch (NoSuchAlgorithmException e) {
		}
		return s;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Cancels the Timer before teardown so no later tick tries to touch views that are being
		// destroyed.
		stopTimer();
		super.onDestroy();
	}

	public static void hideKeyboard(View v) {
		InputMethodManager imm = ((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
		if (imm.isActive()) {
			// Flag 0 hides the keyboard with no special conditions.
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}
	}

	private void startTimer() {
		// Any running countdown is cancelled first and count is reset to 60, so a repeated request
		// always starts fresh. After that, the number field and the request button are locked.
		stopTimer();
		et_phone_number.setEnabled(false);
		btn_gain_smscode.setEnabled(false);
		btn_gain_smscode.setBackgroundResource(R.drawable.corner_password);
		btn_login.setEnabled(true);
		et_msm_password.setEnabled(true);
		et_phone_number.setTextColor(Color.GRAY);

		// stopTimer has just set both to null, so a new Timer and task are always made here. A
		// cancelled Timer or TimerTask cannot be scheduled again.
		if (mTimer == null) {
			mTimer = new Timer();
		}
		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer thread. The message is posted before the decrement, so the
					// handler usually reads the already lowered value: the first tick shows 59.
					Message message = Message.obtain(handler, UPDATE_TEXTVIEW);
					handler.sendMessage(message);
					count--;
				}
			};
		}
		// Uses fixed-delay scheduling: the first run comes after delay, then one run every period.
		if (mTimer != null && mTimerTask != null)
			mTimer.schedule(mTimerTask, delay, period);
	}

	private void stopTimer() {
		// Unlocks the number field and the request button and restores their normal look.
		btn_gain_smscode.setEnabled(true);
		et_phone_number.setEnabled(true);
		btn_gain_smscode.setBackgroundResource(R.drawable.corner_toolbar);
		et_phone_number.setTextColor(getResources().getColor(R.color.custom_black));
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		count = 60; // 總時間
		btn_gain_smscode.setText(String.format(getResources().getString(R.string.sms_timer), count));
	}

	private void updateTextView() {
		// At zero stopTimer re-enables the button and shows 60 again. A tick read late may already
		// see the count below zero, which ends the countdown the same way.
		if (count <= 0) {
			stopTimer();
		} else {
			// Values below 10 are padded, so 7 shows as "07". Here the format gets a String, while
			// elsewhere it gets an int, so the sms_timer placeholder must accept both types.
			if (count < 10) {
				btn_gain_smscode.setText(String.format(getResources().getString(R.string.sms_timer), "0" + String.valueOf(count)));
			} else {
				btn_gain_smscode.setText(String.format(getResources().getString(R.string.sms_timer), count));
			}
		}
	}

	public void goToAboutActivity(View view) {
		// Opens AboutActivity with the same slide animation and closes this screen.
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes this screen; the super call still gets the event for default handling.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
