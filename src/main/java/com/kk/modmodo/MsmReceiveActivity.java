/*
 * Help screen for users who receive no SMS verification code. The receive_password extra is read
 * once in onCreate and records whether the forgot-password flow opened this screen. The title-bar
 * back icon and the system back key both go through backLogin. It returns to
 * ForgetPassWordActivity when the flag is set and to LoginActivity otherwise, then finishes.
 */
package com.kk.modmodo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obrefen.navier.R;

/**
 * 收不到验证码页面
 */
public class MsmReceiveActivity extends Activity {
    private TextView title;
    private Context mContext;
    private boolean receive_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Defaults to false when the extra is absent, so such an intent leads back to
        // LoginActivity.
        receive_password = getIntent().getBooleanExtra("receive_password",
                false);
        setContentView(R.layout.activity_msm);
        title = (TextView) findViewById(io.rong.imkit.R.id.tv_title);
        title.setText("收不到验证码");
        findViewById(R.id.iv_left_goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backLogin();
            }
        });
    }

    private void backLogin() {
        if (receive_password) {
            Intent intent = new Intent(mContext, ForgetPassWordActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            finish();
        } else {
            Intent intent = new Intent(mContext, LoginActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        backLogin();
    }
}
