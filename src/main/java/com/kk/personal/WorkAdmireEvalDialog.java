/*
 * A small success popup after a piece of work is praised or rated. When evaFlag is true, the text
 * becomes "评星成功" and the image becomes the evaluate_admire drawable. When it is false, the
 * layout's default text and image stay. Tapping the OK area or outside the dialog closes it.
 */
package com.kk.personal;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrefen.navier.R;

public class WorkAdmireEvalDialog extends Dialog {
    private Context mContext;
    private ImageView iv_admire_eva;
    private TextView tv_suc_flag;

    public WorkAdmireEvalDialog(Context context, boolean evaFlag) {
        super(context, R.style.myDialog);
        setContentView(R.layout.admire_suc_dialog);
        iv_admire_eva = (ImageView) this.findViewById(R.id.iv_admire_eva);
        tv_suc_flag = (TextView) this.findViewById(R.id.tv_suc_flag);
        // Only the true case changes any view; false shows the layout exactly as it was inflated.
        if (evaFlag) {
            tv_suc_flag.setText("评星成功");
            iv_admire_eva.setImageDrawable(context.getResources().getDrawable(
                    R.drawable.evaluate_admire));
        }

        Window dialogWindow = this.getWindow();
        // Both width and height follow the content, so this popup is narrower than the full-width
        // dialogs.
        dialogWindow.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogWindow.setGravity(Gravity.CENTER);
        this.setCanceledOnTouchOutside(true);
        mContext = context;

        findViewById(R.id.rl_admire_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WorkAdmireEvalDialog.this.dismiss();
            }
        });

    }

}
