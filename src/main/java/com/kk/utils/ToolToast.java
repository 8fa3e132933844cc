/*
 * Shows short or long toasts, by default with the application context from MyApplication.
 */
package com.kk.utils;

import android.content.Context;
import android.widget.Toast;

import com.obrefen.navier.MyApplication;

public class ToolToast {

	/**
	 * Toast.makeText needs a thread with a Looper, so callers should be on the main thread.
	 */
	public static void showShort(String msg) {
		showShort(MyApplication.gainContext(), msg);
	}

	public static void showShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showLong(String msg) {
		Toast.makeText(MyApplication.gainContext(), msg, Toast.LENGTH_LONG).show();
	}
}
