/*
 * Uses the same sub_work layout as the confirm dialog, but as an upload progress popup. The
 * constructor hides the confirm panel and shows the in-progress panel. show() then starts the
 * upload GIF in that panel. Touching outside the dialog does not close it.
 */
package com.kk.personal;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.kk.utils.Tools;
import com.obrefen.navier.R;

public class SubWorkingDialog extends Dialog {
    private Context mContext;
    private LinearLayout sub_work;
    private RelativeLayout sub_work_ing;
    private ImageView iv_upload;


    public SubWorkingDialog(Context context) {
        super(context, R.style.myDialog);
        setContentView(R.layout.sub_work);
        mContext = context;

        Window dialogWindow = this.getWindow();
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogWindow.setGravity(Gravity.CENTER);
        this.setCanceledOnTouchOutside(false);

        sub_work = (LinearLayout) findViewById(R.id.ll_sub_work);
        sub_work_ing = (RelativeLayout) findViewById(R.id.rl_sub_work_ing);
        iv_upload = (ImageView) findViewById(R.id.iv_upload);

        // The confirm block of the shared layout is removed from view and the uploading block
        // replaces it.
        sub_work.setVisibility(View.GONE);
        sub_work_ing.setVisibility(View.VISIBLE);

    }


    @Override
    public void show() {
        super.show();
        // The GIF is started only after the dialog has been shown, and it is started again each
        // time show() is called.
        Tools.loadGifImage(mContext, "file:///android_asset/upload.gif", iv_upload, true);
    }
}
