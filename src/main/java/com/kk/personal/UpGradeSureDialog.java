/*
 * A plain acknowledgement popup: it shows the up_grade_sure_dialog layout, and its OK button does
 * nothing but close it.
 */
package com.kk.personal;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.obrefen.navier.R;

public class UpGradeSureDialog extends Dialog {

    private Context mContext;

    public UpGradeSureDialog(Context context) {
        super(context, R.style.myDialog);
        setContentView(R.layout.up_grade_sure_dialog);
        mContext = context;

        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpGradeSureDialog.this.dismiss();
            }
        });
    }
}
