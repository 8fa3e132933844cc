/*
 * Broadcast receiver whose onReceive is empty, so received broadcasts trigger no action.
 */
package com.kk.modmodo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

    }

}
