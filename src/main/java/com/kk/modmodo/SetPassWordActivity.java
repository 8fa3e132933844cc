package com.kk.modmodo;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.kk.engine.HomeworkProtocolDoc;
import com.kk.engine.MyAsyncHttpClient;
import com.kk.utils.Tools;
import com.obrefen.navier.R;

/**
 * First password of an account that signed in by SMS code, opened by LoginActivity when the
 * server says one is needed. It is the reset screen with its checks and reply chain; the
 * password goes to the signed-in account (prefs Uid and token) instead of through a code, and
 * the follow-up login uses the stored phone number.
 */
public class SetPassWordActivity extends ResetPassWordActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("phoneNumLocal", Tools.getTagString(this, "phoneNum"));
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_title)).setText("设置密码");
    }

    @Override
    protected void sendPassword(String passWord, Handler uiHandler) {
        HomeworkProtocolDoc.setPwd(MyAsyncHttpClient.getClient(), Tools.getTagInt(this, "Uid"),
                Tools.getTagString(this, "token"), passWord, uiHandler);
    }
}
