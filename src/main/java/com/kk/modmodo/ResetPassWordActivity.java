/*
 * Resets a forgotten password using the phone number and verification code from the launching
 * intent. Then it logs in with the new password, stores the session, and routes by the user's
 * lamps. The user types the new password twice; the button is enabled only when both fields hold
 * more than five trimmed characters. Each network reply arrives on uiHandler as a message, and the
 * handler sends the next request, so screens change only from that handler. Back, from the toolbar
 * arrow or the system button, returns to ForgetPassWordActivity.
 */
package com.kk.modmodo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kk.utils.Person;
import com.kk.utils.Person.Content.User_lamps;
import com.kk.engine.HomeworkProtocolDoc;
import com.kk.engine.MyAsyncHttpClient;
import com.kk.utils.Constants;
import com.kk.utils.ToolString;
import com.kk.utils.ToolToast;
import com.kk.utils.Tools;
import com.obrefen.navier.R;
import com.obrefen.navier.ble.FindDeviceActivity;

import java.util.List;

public class ResetPassWordActivity extends Activity implements OnClickListener{

    private Context mContext;
    /**
     * phoneNum and verifyCode come from intent extras. passWord is set on each click and read
     * again when the reset reply arrives, so the login uses that same password.
     */
    private String phoneNum, verifyCode,passWord;
    /**
     * Taken from the login reply and used for the lamp query.
     */
    private int uid;

    private EditText et_reset_match, et_reset_pwd;
    private Button btn_reset_pwd;
    private Handler uiHandler;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.reset_password_activity);
        phoneNum = getIntent().getStringExtra("phoneNumLocal");
        verifyCode=getIntent().getStringExtra("verifyCode");
        // The handler is built before the views get their listeners, so it exists before any click
        // can send a request.
        initHandler();
        initView();
    }

    /**
     * Replies form a chain. 507 (reset) triggers login, 504 (login) triggers the lamp query, and
     * 301 (lamps) picks the next screen. A nonzero error_code in 507 ends the chain with the server's
     * message, one in 504 with no message. A failed request (104), such as a rejected login, shows
     * its error message.
     */
    private void initHandler() {
        // Built on onCreate's thread with no Looper given, so replies are handled on the main
        // thread and can touch views and start activities.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 301:
                        // 获取用户的台灯
                        String LocalLamps = msg.getData().getString("LocalLamps");
                        Gson gson = new Gson();
                        Person personLamp = gson.fromJson(LocalLamps, Person.class);
                        // No lamps sets TMALL to true and sends the user to device binding instead
                        // of the main screen.
                        if (personLamp.getContent().getUser_lamps().isEmpty()) {
                            // 直接跳转绑定台灯
                            Constants.TMALL=true;
                            startFindDevices();
                        } else {
                            Constants.TMALL=false;
                            List<User_lamps> listData = personLamp.getContent()
                                    .getUser_lamps();
                            if (listData.size() > 0) {
                                // Only the last lamp in the list is stored.
                                User_lamps lampsData = listData.get(
                                        listData.size() - 1);
                                String deviceName = lampsData.getLamp_deivce_id();
                                // Keeps the text after the first "-": "Looker-1234" gives "1234".
                                // With no "-", indexOf gives -1, so the start is 0 and the whole
                                // name is kept.
                                String lampID = deviceName.substring(deviceName.indexOf("-") + 1, deviceName.length());
                                // Stored as comm plus the id in brackets; comm "Desk" and id
                                // "1234" give "Desk(1234)".
                                Tools.setTagString(mContext, "lapmsAlias", lampsData.getComm() + "(" + lampID + ")");
                                // The stored name always carries the "Looker-" prefix; "X-55" is
                                // stored as "Looker-55".
                                if (lampsData.getLamp_deivce_id().startsWith("Looker-")) {
                                    Tools.setTagString(mContext, "deviceName", lampsData.getLamp_deivce_id());
                                } else
                                    Tools.setTagString(mContext, "deviceName", "Looker-" + lampID);
                                Tools.setTagInt(mContext, "user_lamp_id", lampsData.getId());
                            }
                            goMain();
                        }

                        break;
                    case 504:
                        // 登录
                        String loginWithPassword = msg.getData().getString("loginWithPassword");
                        Gson gsonLogin = new Gson();
                        Person person = gsonLogin.fromJson(loginWithPassword, Person.class);
                        // The success toast for the reset is shown only after the login also
                        // succeeds. The session fields are stored before the lamp query so later
                        // screens can read them.
                        if (person.getError_code() == 0) {
                            ToolToast.showShort(mContext, "密码重置成功");
                            Tools.setTagString(mContext, "phoneNum", person.getContent().getPhoneNum());
                            Tools.setTagInt(mContext, "Uid", person.getContent().getUid());
                            Tools.setTagString(mContext, "token", person.getContent().getToken());
                            Tools.setTagString(mContext, "fileurl", person.getContent().getAvatar());
                            Tools.setTagString(mContext, "headName", person.getContent().getNickname());
                            uid=person.getContent().getUid();
                            HomeworkProtocolDoc.getUserLampsFull(
                                    MyAsyncHttpClient.getClient(), uid,
                                    mContext, uiHandler);
                        }
                        break;
                    case 507:
                        // 忘记密码
                        String forgetPwd = msg.getData().getString("forgetPwd");
                        Gson gsonForgetPwd = new Gson();
                        Person personF = gsonForgetPwd.fromJson(forgetPwd, Person.class);
                        if (personF.getError_code() == 0) {
                            // Logs in with the password saved at click time; the reply returns as
                            // 504.
                            HomeworkProtocolDoc.loginWithPassword(MyAsyncHttpClient.getClient(), phoneNum, passWord,uiHandler);
                        } else {
                            // Falls back to a fixed message when the server's error_msg is null or
                            // blank.
                            ToolToast.showShort(mContext, ToolString.isNoBlankAndNoNull(personF.getError_msg())
                                    ? personF.getError_msg() : "密码提交失败，请重试");
                        }
                        break;
                    // 请求出错
                    case 104:
                        ToolToast.showShort(mContext, msg.getData().getString("errorMessage"));
                        break;
                }
            }
        };
    }

    private void initView() {
        title= (TextView) findViewById(io.rong.imkit.R.id.tv_title);
        title.setText("重置密码");
        et_reset_match = (EditText) findViewById(R.id.et_reset_match);
        et_reset_pwd = (EditText) findViewById(R.id.et_reset_pwd);
        btn_reset_pwd = (Button) findViewById(R.id.btn_reset_pwd);
        // One watcher serves both fields, so editing either one re-checks the button.
        et_reset_match.addTextChangedListener(mTextWatcher);
        et_reset_pwd.addTextChangedListener(mTextWatcher);
        btn_reset_pwd.setOnClickListener(this);
        // The toolbar arrow behaves like the system Back button.
        findViewById(R.id.iv_left_goback).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                backForgetPwd();
            }
        });
    }

    private void startFindDevices() {
        Intent intent = new Intent(mContext, FindDeviceActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        // Finishing keeps this screen out of the back stack after routing.
        finish();
    }

    private void goMain() {
        Intent intent = new Intent(mContext, NMainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        finish();
    }

    @Override
    public void onBackPressed() {
        backForgetPwd();
    }

    /**
     * Uses the right-slide animations, the reverse of the forward transitions, and finishes this
     * screen.
     */
    private void backForgetPwd() {
        Intent intent=new Intent(mContext,ForgetPassWordActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        finish();
    }
    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Each field needs at least six trimmed characters; "abc12" has five and keeps the
            // button grey and disabled. Until the first edit, the button keeps its state from the
            // layout.
            if (et_reset_pwd.getText().toString().trim().length() > 5 && et_reset_match.getText().toString().trim().length() > 5) {
                btn_reset_pwd.setBackgroundResource(R.drawable.corner_feed_back);
                btn_reset_pwd.setEnabled(true);
            } else {
                btn_reset_pwd.setBackgroundResource(R.drawable.corner_gray);
                btn_reset_pwd.setEnabled(false);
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

    /**
     * Sends the new password; its reply comes back as 507 and goes on through the chain.
     */
    protected void sendPassword(String passWord, Handler uiHandler) {
        // Sends the stored phone number and verification code with the given password.
        HomeworkProtocolDoc.forgetPwd(
                MyAsyncHttpClient.getClient(), phoneNum, verifyCode, passWord, uiHandler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reset_pwd:
                Tools.hideKeyboard(v);
                // Both fields are trimmed before comparing, so " abc123" and "abc123" count as
                // equal.
                passWord=et_reset_match.getText().toString().trim();
                if (passWord.equals(et_reset_pwd.getText().toString().trim())){
                    // The match check runs first; the letters-and-digits check runs only when both
                    // entries agree, and only then is a request sent.
                    if (ToolString.isNumAndLetter(passWord)){
                        sendPassword(passWord, uiHandler);
                    }else {
                        ToolToast.showShort(mContext,"密码是数字和字母的组合");
                    }
                }else {
                    ToolToast.showShort(mContext,"两次密码输入不一致");
                }

                break;
        }
    }
}
