/*
 * A centred dialog that uses the myDialog style and the grade_dialog layout, stretched to full
 * width. Its one wired control, tv_grade_ok, dismisses it.
 */
package com.kk.personal;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.obrefen.navier.R;

/**
 * Notice that the grade is not edited by hand: it moves up with each school year.
 */
public class GradeDialog extends Dialog {

    public GradeDialog(Context context) {
        super(context, R.style.myDialog);
        setContentView(R.layout.grade_dialog);
        Window dialogWindow = this.getWindow();
        // Width fills the window and height wraps, so the dialog is only as tall as its layout.
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogWindow.setGravity(Gravity.CENTER);

        findViewById(R.id.tv_grade_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GradeDialog.this.dismiss();
            }
        });
    }
}
