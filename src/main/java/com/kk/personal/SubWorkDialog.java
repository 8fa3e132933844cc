/*
 * Asks the user to confirm submitting homework of a given page count in a given subject. The
 * constructor fills a line with the page total and a question chosen by subject code, and wires
 * two buttons. Both buttons close the dialog. The look button first calls the ClickListener, which
 * has to be set with setClickListener before that button is tapped. Outside taps do not cancel the
 * dialog, but the back key still dismisses it.
 */
package com.kk.personal;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.obrefen.navier.R;

public class SubWorkDialog extends Dialog implements View.OnClickListener {
    private int count;
    private int subject;
    private TextView subject_sub;
    private TextView work_ok_duration;
    private ClickListener clickListener;

    /**
     * Callback for the look button; it runs while the dialog is still showing, just before the
     * dialog dismisses.
     */
    public interface ClickListener {
        void look();
    }

    public ClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public SubWorkDialog(Context context, int count, int subject) {
        super(context, R.style.myDialog);
        setContentView(R.layout.sub_work);
        this.count = count;
        this.subject = subject;
        Window dialogWindow = this.getWindow();
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogWindow.setGravity(Gravity.CENTER);
        this.setCanceledOnTouchOutside(false);

        findViewById(R.id.tv_warm_done).setOnClickListener(this);
        findViewById(R.id.tv_warm_look).setOnClickListener(this);

        work_ok_duration = (TextView) findViewById(R.id.work_ok_duration);
        subject_sub = (TextView) findViewById(R.id.tv_subject_sub);
        // The count is printed exactly as given, so a count of 3 produces "共3页，老师会尽快完成批改".
        work_ok_duration.setText("共" + count + "页，老师会尽快完成批改");
        // Codes 1 to 3 choose the confirm question for Chinese, maths or English. Other codes keep
        // the layout's default text.
        switch (subject) {
            case 1:
                subject_sub.setText("确定提交语文作业吗?");
                break;
            case 2:
                subject_sub.setText("确定提交数学作业吗?");
                break;
            case 3:
                subject_sub.setText("确定提交英语作业吗?");
                break;
        }
    }

    /**
     * Back closes the dialog directly, even though touching outside it was turned off above.
     */
    @Override
    public void onBackPressed() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_warm_done:
                dismiss();
                break;
            case R.id.tv_warm_look:
                // The caller's look() runs before dismiss(), so the dialog is still open when the
                // caller reacts.
                clickListener.look();
                dismiss();
                break;
        }
    }
}
