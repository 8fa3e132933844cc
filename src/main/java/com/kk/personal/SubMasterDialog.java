/*
 * Shows a centered, full-width dialog from the sub_master_dialog layout with two buttons. "Later"
 * closes it, and "write" passes control to the caller's ClickListener.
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
 * Tells the user that no child is added yet and offers to add one now.
 */
public class SubMasterDialog extends Dialog implements View.OnClickListener {
    /**
     * Must be set before the write button is tapped, because onClick calls it without a null
     * check.
     */
    private ClickListener clickListener;

    public interface ClickListener {
        void goWrite();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public SubMasterDialog(Context context) {
        super(context, R.style.myDialog);
        setContentView(R.layout.sub_master_dialog);
        Window dialogWindow = this.getWindow();
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogWindow.setGravity(Gravity.CENTER);
        // Touching outside does not close the dialog, but back still cancels it because only
        // outside-touch cancelling is turned off.
        this.setCanceledOnTouchOutside(false);

        findViewById(R.id.tv_sub_master_later).setOnClickListener(this);
        findViewById(R.id.tv_sub_master_write).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sub_master_later:
                dismiss();
                break;
            case R.id.tv_sub_master_write:
                // The dialog stays open after this call, so closing it is up to the listener.
                clickListener.goWrite();
                break;
        }
    }
}
