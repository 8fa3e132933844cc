/*
 * Displays a small, centered, non-cancelable dialog whose only content is the planType text given
 * to the constructor. Touches outside it and the back key both leave it open.
 */
package com.kk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obrefen.navier.R;

/**
 * 描述 生成计划dialog
 */
public class PlanGenerateDialog extends Dialog{
    private Context mContext;
    private TextView tv_plan_progress;

    public PlanGenerateDialog(Context context, String planType) {
        super(context, R.style.myDialog);
        setContentView(R.layout.plan_dialog);
        mContext = context;
        Window dialogWindow = getWindow();
        /*设置窗口大小*/
        dialogWindow.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialogWindow.setGravity(Gravity.CENTER);
        // Because onBackPressed is also emptied, the dialog can only be closed by a dismiss() call
        // from code.
        setCanceledOnTouchOutside(false);

        tv_plan_progress = (TextView) findViewById(R.id.tv_plan_progress);
        tv_plan_progress.setText(planType);

    }

    @Override
    public void show() {
        super.show();
    }

    /* 屏蔽返回键 */
    @Override
    public void onBackPressed() {

    }
}
