/*
 * Holds device facts read once when the class loads, plus a location check that runs on every
 * call.
 */
package com.kk.utils;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.obrefen.navier.MyApplication;

public class SysEnv {
	public static final String MODEL_NUMBER = Build.MODEL;
	/** null when the device id cannot be read. */
	public static final String IMEI = readImei();

	/**
	 * Runs during class initialization, so MyApplication must already have a context. Any
	 * exception, such as one from a missing phone permission, gives null.
	 */
	private static String readImei() {
		try {
			TelephonyManager tm = (TelephonyManager) MyApplication.gainContext().getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getDeviceId();
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean isGpsEnable(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Counts either the GPS provider or the network provider as enabled, so network-only
		// location also returns true.
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
}
