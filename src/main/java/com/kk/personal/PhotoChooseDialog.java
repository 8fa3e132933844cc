/*
 * Builds a full-width dialog anchored at the bottom from photo_choose_dialog, and sends each of
 * its three text buttons to one method of the OnButtonClickListener. No button closes the dialog
 * by itself. Tapping outside cancels the dialog without calling the listener.
 */
package com.kk.personal;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obrefen.navier.R;

/**
 * Bottom sheet to take a photo, pick one from the gallery, or cancel. The listener decides
 * whether the dialog closes.
 */
public class PhotoChooseDialog extends Dialog implements View.OnClickListener {

    /**
     * Must be set through setOnButtonClickListener before any button is tapped, because onClick
     * calls it without checking for null.
     */
    private OnButtonClickListener onButtonClickListener;

    public PhotoChooseDialog(Context context) {
        super(context, R.style.myDialog);
        setContentView(R.layout.photo_choose_dialog);
        Window dialogWindow = getWindow();
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        dialogWindow.setGravity(Gravity.BOTTOM);
        // Tapping outside cancels the dialog without reaching the listener's cancel method, so any
        // cleanup that cancel does is skipped on that path.
        setCanceledOnTouchOutside(true);

        findViewById(R.id.tv_photo_camera).setOnClickListener(this);
        findViewById(R.id.tv_photo_gallery).setOnClickListener(this);
        findViewById(R.id.tv_photo_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_photo_camera:
                onButtonClickListener.camera();
                break;
            case R.id.tv_photo_gallery:
                onButtonClickListener.gallery();
                break;
            case R.id.tv_photo_cancel:
                // The cancel button only informs the listener; closing the dialog is up to the
                // listener, for example by calling dismiss.
                onButtonClickListener.cancel();
                break;
            default:
                break;
        }
    }

    /**
     * A later call replaces the earlier listener, and only the latest one receives taps.
     */
    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    /**
     * camera, gallery and cancel match the three buttons one to one.
     */
    public interface OnButtonClickListener {
        void camera();

        void gallery();

        void cancel();
    }
}
