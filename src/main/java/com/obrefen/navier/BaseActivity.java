/*
 * Base activity that records itself as mContext and, on Back, finishes with a
 * slide-out-to-the-right animation.
 */
package com.obrefen.navier;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

public class BaseActivity extends Activity {
	public Context mContext = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = this;
	}

	public void backtofinish() {
		this.finish();
		this.overridePendingTransition(0, R.anim.push_right_out);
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
		// Back still reaches super after backtofinish, so the default Back handling also runs on
		// the activity that is already finishing.
		return super.onKeyDown(keyCode, event);
	}
}
