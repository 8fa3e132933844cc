/*
 * Base activity that keeps itself in mContext and makes the back key close the screen with the
 * push_right_out exit animation and no enter animation.
 */
package com.kk.modmodo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import com.obrefen.navier.R;

public class BaseActivity extends Activity {

    public Context mContext = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    public void backtofinish() {
        finish();
        overridePendingTransition(0, R.anim.push_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                backtofinish();
                break;
            default:
                break;
        }
        // After backtofinish runs, the back event still goes on to Activity's default handling.
        return super.onKeyDown(keyCode, event);
    }

}
