/*
 * Handles the forgot-password screen: enter a phone number, request an SMS code, type it, and on a
 * match move to ResetPassWordActivity. A code request first checks the network and the number's
 * format, then asks the server whether the account exists. The reply arrives on uiHandler, which
 * either starts a 60-second countdown and fetches the code, or offers a return to login. The
 * fetched verifyCode sits in a field and is compared with the MD5 of the typed code. A Timer ticks
 * each second on its own thread and posts UPDATE_TEXTVIEW to uiHandler, so view changes stay on
 * the main thread.
 */
package com.kk.modmodo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.engine.HomeworkProtocolDoc;
import com.kk.engine.MyAsyncHttpClient;
import com.kk.utils.Constants;
import com.kk.utils.Logger;
import com.kk.utils.ToolString;
import com.kk.utils.ToolToast;
import com.kk.utils.Tools;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obrefen.navier.R;
import com.obrefen.navier.MyApplication;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码页面
 */
public class ForgetPassWordActivity extends Activity implements View.OnClickListener {
    private Context mContext;
    private TextView title;
    private TextView forget_idf_code;
    private Button btn_forget, btn_forget_smscode;
    private EditText et_phone_forget, et_forget_password;
    /**
     * Message what for countdown ticks, kept apart from the 506 reply code handled by the same
     * handler.
     */
    private static final int UPDATE_TEXTVIEW = 99;
    private ImageView clear_forget;
    private Handler uiHandler;

    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    /**
     * Timer schedule: first tick after 1000 ms, then one every 1000 ms. backCount is the number of
     * seconds left, and stopTimer resets it to 60.
     */
    private int delay = 1000;
    private int period = 1000;
    private int backCount = 60;

    /**
     * Holds content.verifyCode from the latest successful code request; the btn_forget check
     * compares against it.
     */
    private String verifyCode = "";
    private LinearLayout ll_phone_forget;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.forget_password_activity);
        initHandler();
        initView();
    }

    private void initView() {
        title = (TextView) findViewById(io.rong.imkit.R.id.tv_title);
        title.setText("忘记密码");
        et_phone_forget = (EditText) findViewById(R.id.et_phone_forget);
        et_forget_password = (EditText) findViewById(R.id.et_forget_password);
        btn_forget = (Button) findViewById(R.id.btn_forget);
        btn_forget_smscode = (Button) findViewById(R.id.btn_forget_smscode);
        btn_forget_smscode.setText("获取验证码");
        clear_forget = (ImageView) findViewById(R.id.iv_clear_forget);
        ll_phone_forget = (LinearLayout) findViewById(R.id.ll_phone_forget);
        // mTextWatcher is a field initializer, so it is already set when initView attaches it to
        // both fields.
        et_phone_forget.addTextChangedListener(mTextWatcher);
        et_forget_password.addTextChangedListener(mTextWatcher);
        forget_idf_code = (TextView) findViewById(R.id.tv_forget_idf_code);
        forget_idf_code.setOnClickListener(this);
        btn_forget.setOnClickListener(this);
        clear_forget.setOnClickListener(this);
        btn_forget_smscode.setOnClickListener(this);
        ll_phone_forget.setOnClickListener(this);
        findViewById(R.id.iv_left_goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backLogin();
            }
        });
    }

    private void initHandler() {
        // The no-argument Handler binds to the looper of the thread that creates it, here the main
        // thread in onCreate, so server replies and timer ticks are handled on the UI thread.
        uiHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Reply to the existence check, read as JSON from the bundle key
                    // checkExistence. errorCode 0 with content.result true means the account
                    // exists; a non-zero errorCode falls through with no feedback.
                    case 506:
                        Bundle mbBundle1 = msg.getData();
                        String checkExistence = mbBundle1.getString("checkExistence");
                        try {
                            JSONObject obj = new JSONObject(checkExistence);
                            int errorCode = obj.optInt("errorCode");
                            if (errorCode == 0) {
                                if (obj.optJSONObject("content").optBoolean("result")) {
                                    // The countdown starts before the code request is sent, so the
                                    // send button stays locked for the full 60 seconds whatever
                                    // that request returns. The number is read from the phone
                                    // field, which startTimer has just disabled.
                                    startTimer();
                                    getVerifyCode(et_phone_forget.getText().toString().trim());
                                } else {
                                    // Account not found: the dialog offers a way back to login,
                                    // since the message says new accounts must first sign in with
                                    // an SMS code.
                                    final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
                                    dialog.setMessage("新账户请先使用短信验证码登录");
                                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, "前往登录",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    backLogin();
                                                }
                                            });
                                    dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    dialog.show();
                                    // The message view is found through the framework id
                                    // android:id/message. This lookup and getButton must come
                                    // after show(), because the dialog's views are built then and
                                    // getButton returns null before that.
                                    int message = mContext.getResources().getIdentifier("message", "id", "android");
                                    TextView messageT = (TextView) dialog.findViewById(message);
                                    messageT.setTextColor(getResources().getColor(R.color.custom_kk_black));
                                    messageT.setTextSize(16);
                                    messageT.setPadding(0, 30, 0, 20);
                                    messageT.setGravity(Gravity.CENTER);
                                    Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                    Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                                    btnNegative.setTextColor(getResources().getColor(R.color.toolbar));
                                    btnPositive.setTextColor(getResources().getColor(R.color.toolbar));
                                }

                            }
                        } catch (JSONException e) {
                            // A malformed existence reply shows the same toast as a failed code
                            // request.
                            e.printStackTrace();
                            ToolToast.showShort("获取验证码失败，请稍后重试");
                        }
                        break;
                    case UPDATE_TEXTVIEW:
                        updateTextView();
                        break;
                    default:
                        break;
                }
            }

        };
    }

    private void getVerifyCode(String number) {
        // The phone number is appended directly to the GET_VERIFY_CODE URL.
        MyAsyncHttpClient.getClient().get(mContext, Constants.GET_VERIFY_CODE + number,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        String msg = new String(responseBody);
                        // the response carries the verify code, so only the status is logged
                        Logger.info("忘记密码获取验证码：  " + statusCode);
                        try {
                            JSONObject json = new JSONObject(msg);
                            int status = json.optInt("error_code");
                            // On error_code 0 the number is saved under the tag phoneNumber and
                            // content.verifyCode replaces any earlier code; any other status
                            // leaves verifyCode unchanged.
                            if (status == 0) {
                                Tools.setTagString(mContext, "phoneNumber", number);
                                verifyCode = json.optJSONObject("content").optString("verifyCode");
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
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        // An HTTP or network failure only shows a toast; the countdown started
                        // earlier keeps running.
                        ToolToast.showShort("获取验证码失败，请稍后重试");
                    }
                });
    }

    /**
     * Locks the phone field, clear icon and send button for the countdown and enables code entry.
     * The null checks stop a second call from creating another Timer or task. A TimerTask can be
     * scheduled only once, so stopTimer must null both before the next start.
     */
    private void startTimer() {
        clear_forget.setEnabled(false);
        et_phone_forget.setEnabled(false);
        btn_forget_smscode.setEnabled(false);
        btn_forget_smscode.setBackgroundResource(R.drawable.corner_login_password);
        btn_forget.setEnabled(true);
        et_forget_password.setEnabled(true);
        et_phone_forget.setTextColor(Color.GRAY);
        if (mTimer == null) {
            mTimer = new Timer();
        }

        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    Message message = Message.obtain(uiHandler, UPDATE_TEXTVIEW);
                    uiHandler.sendMessage(message);
                    // backCount is shared: this timer thread decrements it, and updateTextView
                    // reads it on the UI thread.
                    backCount--;
                }
            };
        }

        if (mTimer != null && mTimerTask != null) {
            mTimer.schedule(mTimerTask, delay, period);
        }
    }

    private void stopTimer() {
        btn_forget.setEnabled(true);
        btn_forget_smscode.setEnabled(true);
        et_phone_forget.setEnabled(true);
        clear_forget.setEnabled(true);
        btn_forget_smscode.setBackgroundResource(R.drawable.corner_toolbar);
        et_phone_forget.setTextColor(getResources().getColor(R.color.custom_black));
        // A cancelled Timer cannot schedule again, so the field is cleared and startTimer builds a
        // fresh one.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        // Reset so the next countdown starts again from 60 seconds.
        backCount = 60;
        btn_forget_smscode.setText("获取验证码");
    }

    private void updateTextView() {
        // At 0 the countdown ends and the idle state returns. Values below 10 are zero-padded
        // before going into the sms_timer format string: 7 shows as 07, while 12 stays 12.
        if (backCount <= 0) {
            stopTimer();
        } else {
            if (backCount < 10) {
                btn_forget_smscode.setText(String.format(getResources()
                        .getString(R.string.sms_timer), "0" + String.valueOf(backCount)));
            } else {
                btn_forget_smscode.setText(String.format(getResources()
                        .getString(R.string.sms_timer), String.valueOf(backCount)));
            }
        }
    }

    private void goMsmReceive() {
        Intent intent = new Intent(mContext, MsmReceiveActivity.class);
        // This flag makes MsmReceiveActivity return here instead of to login.
        intent.putExtra("receive_password", true);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void onBackPressed() {
        backLogin();
    }

    @Override
    protected void onDestroy() {
        // Cancels the Timer thread so it stops posting ticks to this activity once it is
        // destroyed.
        stopTimer();
        super.onDestroy();
    }

    private void backLogin() {
        Intent intent = new Intent(mContext, LoginActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_phone_forget:
                // Tapping the phone row moves the cursor to the end of the entered number.
                et_phone_forget.setSelection(et_phone_forget.getText().length());
                break;
            case R.id.iv_clear_forget:
                et_phone_forget.setText("");
                break;
            case R.id.btn_forget_smscode:
                String phoneNum = et_phone_forget.getText().toString().trim();
                // Checks run in order: network first, then number format, and only then the
                // existence query. The countdown and the code request wait for the handler's 506
                // reply.
                if (MyApplication.isNetworkReady()) {
                    if (ToolString.isPhoneNumber(phoneNum)) {
                        HomeworkProtocolDoc.checkExistence(MyAsyncHttpClient.getClient(), phoneNum, uiHandler);
                    } else {
                        ToolToast.showShort(mContext, "手机号码输入有误");
                    }
                } else {
                    ToolToast.showShort("请先开启网络");
                }
                break;
            case R.id.btn_forget:
                Tools.hideKeyboard(v);
                if (ToolString.isNoBlankAndNoNull(et_forget_password.getText().toString().trim())) {
                    btn_forget.setBackgroundResource(R.drawable.corner_login_select);
                    // The MD5 of the untrimmed typed code is matched against verifyCode, while the
                    // blank check above uses trimmed text. On a match, ResetPassWordActivity
                    // receives the phone number and the raw typed code.
                    String inPut = ToolString.getMd5(et_forget_password.getText().toString());
                    if (inPut.equals(verifyCode)) {
                        Intent intent = new Intent(mContext, ResetPassWordActivity.class);
                        intent.putExtra("phoneNumLocal", et_phone_forget.getText().toString());
                        intent.putExtra("verifyCode", et_forget_password.getText().toString());
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        et_forget_password.setText("");
                        btn_forget.setEnabled(false);
                        finish();
                    } else {
                        ToolToast.showShort("请输入正确的验证码");
                    }
                } else {
                    ToolToast.showShort("请输入验证码");
                }

                break;
            case R.id.tv_forget_idf_code:
                goMsmReceive();
                break;
            default:
                break;

        }
    }

    /**
     * Shared by both edit fields, so a change to either one re-evaluates both rules. Submit is
     * enabled once the code field holds more than 5 characters (6 enables it, 5 disables it), and
     * the clear icon shows while the phone field isn't empty.
     */
    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (et_forget_password.getText().length() > 5) {
                btn_forget.setBackgroundResource(R.drawable.corner_feed_back);
                btn_forget.setEnabled(true);
            } else {
                btn_forget.setBackgroundResource(R.drawable.corner_gray);
                btn_forget.setEnabled(false);
            }
            if (et_phone_forget.getText().toString() != null
                    && !et_phone_forget.getText().toString().equals("")) {
                clear_forget.setVisibility(View.VISIBLE);
            } else {
                clear_forget.setVisibility(View.INVISIBLE);
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
