/*
 * Asks whether a student has moved up a grade and lets the user choose the new grade on a
 * horizontal picker of nine grade labels. The constructor builds the question from the label at
 * index grade and starts the picker at that same index. A picker listener keeps position (0-based)
 * and selectPos (1-based) in step. The arrow buttons move the picker by one step within indexes 0
 * to 8. Submit dismisses the dialog and passes selectPos to OnAlertClickListener, which has to be
 * set before submit is tapped.
 */
package com.kk.personal;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.kk.view.AgeAdapter;
import com.kk.view.AutoLocateHorizontalView;
import com.obrefen.navier.R;

import java.util.ArrayList;

public class UpGradeDialog extends Dialog {

    private AgeAdapter ageAdapter;

    private OnAlertClickListener onAlertClickListener;

    /**
     * There are nine labels at indexes 0 to 8, and the constructor's grade is used as an index
     * into this array directly.
     */
    String[] gradeArray = {"一年级\n(学前)", "二年级", "三年级", "四年级", "五年级", "六年级", "七年级", "八年级", "九年级"};

    private Context mContext;
    private TextView tv_up_grade;

    /**
     * position is the 0-based picker index, and selectPos is the 1-based grade sent on submit.
     */
    private int position;
    private int selectPos;

    public UpGradeDialog(final Context context, int grade, String studentName) {
        super(context, R.style.myDialog);
        setContentView(R.layout.up_grade_dialog);
        mContext = context;

        tv_up_grade = (TextView) findViewById(R.id.tv_up_grade);
        // For example, grade 2 puts the label "三年级" into the question.
        tv_up_grade.setText(studentName + "同学是否已升至" + gradeArray[grade] + "?");

        Window dialogWindow = UpGradeDialog.this.getWindow();
        dialogWindow.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogWindow.setGravity(Gravity.CENTER);
        this.setCanceledOnTouchOutside(false);

        final AutoLocateHorizontalView picker = (AutoLocateHorizontalView) findViewById(R.id.scrollPicker);
        // The adapter gets the labels in the same order as the array, so a picker index always
        // equals the array index.
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < gradeArray.length; i++) {
            list.add(gradeArray[i]);
        }

        ageAdapter = new AgeAdapter(mContext, list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        picker.setLayoutManager(linearLayoutManager);
        // The picker opens on the grade that the question already names.
        picker.setInitPos(grade);
        picker.setAdapter(ageAdapter);
        picker.setOnSelectedPositionChangedListener(new AutoLocateHorizontalView.OnSelectedPositionChangedListener() {
            @Override
            public void selectedPositionChanged(int pos) {
                // For example, picking "三年级" at index 2 stores position 2 and selectPos 3.
                position = pos;
                // grades are numbered from 1
                selectPos = pos + 1;
            }
        });

        // selectPos and position are only set by the picker callback above.
        findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first, and only then does the caller receive the chosen grade.
                UpGradeDialog.this.dismiss();
                // selectPos is still 0 here unless the picker callback has run, because int fields
                // start at 0.
                onAlertClickListener.alertSubmit(selectPos);
            }
        });

        findViewById(R.id.iv_left_c).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At index 0 the left arrow does nothing; otherwise the picker moves one item
                // left, and the callback then updates position.
                if (position > 0)
                    picker.moveToPosition(position - 1);
            }
        });

        findViewById(R.id.iv_right_c).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 8 is the last index of the nine labels, so the right arrow does nothing at the
                // end of the list.
                if (position < 8)
                    picker.moveToPosition(position + 1);
            }
        });
    }

    public OnAlertClickListener getOnAlertClickListener() {
        return onAlertClickListener;
    }

    public void setOnAlertClickListener(OnAlertClickListener onAlertClickListener) {
        this.onAlertClickListener = onAlertClickListener;
    }

    /**
     * Receives the 1-based grade number (selectPos), even though the parameter is named position.
     */
    public interface OnAlertClickListener {
        void alertSubmit(int position);
    }
}
