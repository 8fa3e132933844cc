/*
 * Shows a centered confirmation dialog and, as soon as it is constructed, starts an asynchronous
 * student-info request for the user ID stored under "Uid". The reply comes back on uiHandler as
 * message 700; its JSON is parsed with Gson, and isStudentFlag is set when the result reports
 * success and contains a student. Tapping rl_submit hands the current flag to the registered
 * onPaySucceedClickListener. A tap made before the reply arrives therefore reports false.
 */
package com.kk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.google.gson.Gson;
import com.kk.bean.StudentInfo;
import com.kk.engine.HomeworkProtocolDoc;
import com.kk.utils.Tools;
import com.loopj.android.http.AsyncHttpClient;
import com.obrefen.navier.R;

/**
 * 描述 支付成功 弹出dialog
 */
public class PaySucceedDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private onPaySucceedClickListener onPaySucceedClickListener;
    /**
     * Starts false and is only ever switched to true, by a successful reply; nothing in this class
     * resets it.
     */
    boolean isStudentFlag = false;
    private AsyncHttpClient client;
    private int userID;
    /**
     * Created while the dialog is constructed, so the network callback's message is handled on
     * that thread's looper.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 700: /* 学生信息接口 */
                    String studentInfo = msg.getData().getString("StudentInfo"); /* 学生信息 */
                    Gson gson = new Gson();
                    StudentInfo info = gson.fromJson(studentInfo, StudentInfo.class);
                    // Both checks must pass: errorCode 0 with a null student leaves the flag
                    // false, and so does a non-zero errorCode.
                    if (info.getErrorCode() == 0 && info.getContent().getStudent() != null) { /* 存在 学生*/
                        isStudentFlag = true;
                    }
                    break;

                default:
                    break;
            }
        }
    };

    public PaySucceedDialog(Context context) {
        super(context, R.style.myDialog);
        setContentView(R.layout.pay_succeed_dialog);
        mContext = context;
        Window dialogWindow = getWindow();
        /*设置窗口大小*/
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogWindow.setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(true);

        findViewById(R.id.rl_submit).setOnClickListener(this);


        /* 查询学生信息 */
        userID = Tools.getTagInt(mContext, "Uid");
        client = new AsyncHttpClient();
        // Each new dialog instance issues its own request, which is tied to the userID read just
        // above.
        HomeworkProtocolDoc.getStudentInfo(client, userID, uiHandler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_submit: /* 确定 */
                // The listener must be set before the user can tap, because it is called directly
                // here.
                onPaySucceedClickListener.yes(isStudentFlag);
                break;
        }
    }


    public onPaySucceedClickListener getOnPaySucceedClickListener() {
        return onPaySucceedClickListener;
    }

    public void setOnPaySucceedClickListener(onPaySucceedClickListener onPaySucceedClickListener) {
        this.onPaySucceedClickListener = onPaySucceedClickListener;
    }


    /**
     * The callback's argument is whatever isStudentFlag holds at the moment of the tap.
     */
    public interface onPaySucceedClickListener {
        void yes(boolean isStudentFlag);
    }
}
