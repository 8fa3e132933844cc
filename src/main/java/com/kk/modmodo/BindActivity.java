/*
 * Lets the user give a bound device a nickname and sends it to the server through the
 * KKCommWrapper instance. Submitting checks the trimmed name, reads the stored user and lamp ids,
 * and calls changeUserLampComment with the tag changeLampComment. The reply comes back through
 * onRequestFinished, which matches that tag. On success it shows a dialog whose button saves the
 * name locally and opens the main screen. The back text, the back icon and the system back key all
 * go through backFind.
 */
package com.kk.modmodo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.kk.utils.Logger;
import com.kk.utils.ToolToast;
import com.kk.utils.Tools;
import com.kk.view.AlertDialog;
import com.obrefen.navier.R;
import com.obrefen.navier.ble.AddDevicesActivity;

import kk.com.kkcomm.IKKCommListener;
import kk.com.kkcomm.KKCommWrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定设备界面
 * 输入设备昵称
 */
public class BindActivity extends Activity implements IKKCommListener {
    private EditText et_rename;
    private KKCommWrapper commuWrapper;
    private Context mContext = null;
    private String devicesName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binddevice);
        mContext = this;
        commuWrapper = KKCommWrapper.instance(this);
        et_rename = (EditText) findViewById(R.id.et_rename);

        findViewById(R.id.tv_back_rename).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backFind();
            }
        });
        findViewById(R.id.back_rename).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backFind();
            }
        });

        findViewById(R.id.tv_submit_rename).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                devicesName = et_rename.getText().toString().trim();
                if (devicesName != null && !devicesName.equals("")) {
                    // The name is trimmed first, so surrounding spaces don't count toward the
                    // limit; for example, a 9-character name is rejected here and an 8-character
                    // one is sent.
                    if (devicesName.length() > 8) {
                        ToolToast.showShort("设备名长度不能超过八个字符");
                    } else {
                        // Both ids are read from locally stored tags under these keys and identify
                        // the user and lamp record whose comment is changed.
                        int userLampsId = Tools.getTagInt(mContext, "user_lamp_id");
                        int uid = Tools.getTagInt(mContext, "Uid");
                        // The first argument is the request tag; onRequestFinished compares
                        // against the same string, so the two must change together.
                        commuWrapper.changeUserLampComment("changeLampComment", uid, userLampsId, devicesName);
                    }
                } else {
                    ToolToast.showShort("设备名不能为空");
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        backFind();
    }

    private void backFind() {
        Intent intent;
        boolean addDev = getIntent().getBooleanExtra("addDev", false);
        // Both branches open AddDevicesActivity, so the addDev extra does not change the
        // destination.
        if (addDev) {
            intent = new Intent(mContext, AddDevicesActivity.class);
        } else {
            intent = new Intent(mContext, AddDevicesActivity.class);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        // The new screen is started before finish, so this one leaves the back stack as the
        // slide-right animation plays.
        finish();
    }

    public void goMain() {
        Intent intent = new Intent(mContext, NMainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        finish();
    }


    @Override
    public void onRequestFinished(Object tag, String str) {
        // Replies with any other tag are ignored.
        if (tag.equals("changeLampComment")) {
            Logger.info("修改灯名返回：" + str);
            if (str != null && !str.equals("")) {
                try {
                    JSONObject json = new JSONObject(str);
                    // A missing error_code also counts as success, because optInt returns 0 for an
                    // absent key.
                    if (json.optInt("error_code") == 0) {
                        final AlertDialog alertDialog = new AlertDialog(mContext, "提交成功", "现在就可以戴着魔豆学习，稍后同步就能看到学习数据啦", "好的", "", true);
                        alertDialog.show();
                        alertDialog.setOnAlertClickListener(new AlertDialog.OnAlertClickListener() {

                            @Override
                            public void alertSubmit() {
                            }

                            @Override
                            public void buttonOne() {
                                alertDialog.dismiss();
                                // The alias is stored under the key lapmsAlias only after the user
                                // confirms the dialog; then the main screen replaces this one.
                                Tools.setTagString(mContext, "lapmsAlias", devicesName);
                                goMain();
                            }

                            @Override
                            public void alertCause() {
                            }

                        });
                    } else {
                        // The server's error_msg is shown when present; optString gives an empty
                        // string when it is missing, which falls back to the generic failure text.
                        String error = json.optString("error_msg");
                        if (error != null && !error.equals("")) {
                            ToolToast.showShort(error);
                        } else {
                            ToolToast.showShort("设备名修改失败");
                        }
                    }
                } catch (JSONException e) {
                    // Unparseable replies get the same generic failure toast as empty ones.
                    e.printStackTrace();
                    ToolToast.showShort("设备名修改失败");
                }
            } else {
                ToolToast.showShort("设备名修改失败");
            }
        }
    }
}
