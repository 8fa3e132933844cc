/*
 * Shows the popup that confirms a homework was submitted. The constructor loads the layout, makes
 * the window full width and centred, and sets a success message chosen by the subject code. show()
 * then fills the image: an animated GIF from assets for low subject codes, or a static drawable
 * otherwise. Tapping the OK area or anywhere outside the dialog closes it.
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

import com.obrefen.navier.MyApplication;
import com.kk.utils.Tools;
import com.obrefen.navier.R;

public class SubOkDialog extends Dialog implements View.OnClickListener {

    private int subject;
    private ImageView debugLoad;
    private TextView subject_subok;

    public SubOkDialog(Context context, int subject) {
        super(context, R.style.myDialog);
        this.subject = subject;
        setContentView(R.layout.sub_ok_dialog);
        debugLoad = (ImageView) this.findViewById(R.id.iv_debug_load);
        subject_subok = (TextView) this.findViewById(R.id.tv_subject_subok);

        Window dialogWindow = this.getWindow();
        // The window is as wide as the screen, its height follows the content, and it sits in the
        // centre.
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogWindow.setGravity(Gravity.CENTER);
        this.setCanceledOnTouchOutside(true);

        this.findViewById(R.id.rl_debug_ok).setOnClickListener(this);

        // Codes 1, 2 and 3 pick a success message naming Chinese, maths or English. Any other code
        // leaves the text that the layout already has.
        switch (subject) {
            case 1:
                subject_subok.setText("语文作业提交成功");
                break;
            case 2:
                subject_subok.setText("数学作业提交成功");
                break;
            case 3:
                subject_subok.setText("英语作业提交成功");
                break;
        }
    }

    @Override
    public void show() {
        super.show();

        // Every code below 4, including 0 and negative values, gets the GIF. Codes of 4 and above
        // get the sorry drawable, so subject 5 shows the static image next to the layout's default
        // text.
        if (subject < 4)
            Tools.loadGifImage(MyApplication.getInstance(), "file:///android_asset/mydevice_gif.gif", debugLoad, false);
        else
            debugLoad.setImageResource(R.drawable.sorry);
    }


    @Override
    public void onClick(View v) {
        // The OK area is the only view registered with this listener, so no other ID can reach
        // this switch.
        switch (v.getId()) {
            case R.id.rl_debug_ok:
                dismiss();
                break;
        }
    }
}
