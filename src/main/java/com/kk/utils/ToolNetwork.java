/*
 * A process-wide singleton that keeps a context and reports whether the active network is
 * connected.
 */
package com.kk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ToolNetwork {
	private static ToolNetwork instance = new ToolNetwork();
	private Context context;

	public static ToolNetwork getInstance() {
		return instance;
	}

	/**
	 * Must be called before isConnected, which otherwise fails on a null context; it returns this
	 * so calls can be chained.
	 */
	public ToolNetwork init(Context context) {
		this.context = context;
		return this;
	}

	public boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service, or no active network, both count as not connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
