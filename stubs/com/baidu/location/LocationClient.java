// Stand-in for the Baidu location client: there is no location service here, and the code never starts it, so no fix is delivered.
package com.baidu.location;

import android.content.Context;

public class LocationClient {
	private BDLocationListener listener;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	public void stop() {
	}
}
