/*
 * Reports that a student's remaining service moved from one grade to a higher one, and shows the
 * card expiry and the voucher count. grade and gradeNew are 1-based and select their labels at
 * index minus one. The OK button dismisses the dialog and then calls OnAlertClickListener, which
 * has to be set before OK is tapped. The detail icon opens ServicesDelActivity and leaves the
 * dialog open.
 */
package com.kk.personal;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.kk.chart.ServicesDelActivity;
import com.kk.utils.ToolString;
import com.obrefen.navier.R;

public class UpGradeDoneDialog extends Dialog {

    private OnAlertClickListener onAlertClickListener;

    String[] gradeArray = {"一年级（学前）", "二年级", "三年级", "四年级", "五年级", "六年级", "七年级", "八年级", "九年级"};

    private Context mContext;
    private TextView tv_up_grade;
    private TextView tv_card_date;
    private TextView tv_voucher_left;

    public UpGradeDoneDialog(final Context context, int grade, int gradeNew, String exp, int daysLeft, int timeLeft) {
        super(context, R.style.myDialog);
        setContentView(R.layout.up_grade_done_dialog);
        mContext = context;

        tv_up_grade = (TextView) findViewById(R.id.tv_up_grade);
        tv_card_date = (TextView) findViewById(R.id.tv_card_date);
        tv_voucher_left = (TextView) findViewById(R.id.tv_voucher_left);

        // grade 2 and gradeNew 3 read indexes 1 and 2, which are "二年级" and "三年级". Both values have
        // to lie in 1 to 9.
        tv_up_grade.setText("恭喜！我们已将您剩余的" + gradeArray[grade - 1] + "服务自动升级为" + gradeArray[gradeNew - 1] + "服务");

        // exp is parsed only when daysLeft is at least 1. With 0 or a negative number of days, the
        // card shows "未开通" and exp is never read.
        if (daysLeft < 1) {
            tv_card_date.setText("未开通");
        } else {
            String date = ToolString.parseTimeYear2(exp);
            tv_card_date.setText(date);
        }

        // Both branches give the same format: 0 shows "0张" and 5 shows "5张".
        if (timeLeft == 0)
            tv_voucher_left.setText("0张");
        else
            tv_voucher_left.setText(timeLeft + "张");

        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpGradeDoneDialog.this.dismiss();
                onAlertClickListener.alertSubmit();
            }
        });

        findViewById(R.id.iv_ser_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is started from the dialog's context, and the dialog stays on
                // screen underneath it.
                Intent intent = new Intent(mContext, ServicesDelActivity.class);
                mContext.startActivity(intent);
            }
        });
    }

    public OnAlertClickListener getOnAlertClickListener() {
        return onAlertClickListener;
    }

    public void setOnAlertClickListener(OnAlertClickListener onAlertClickListener) {
        this.onAlertClickListener = onAlertClickListener;
    }

    public interface OnAlertClickListener {
        void alertSubmit();
    }
}
