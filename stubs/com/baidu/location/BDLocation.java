// Stand-in for the Baidu location SDK's location fix (type and coordinates).
package com.baidu.location;

public class BDLocation {
	public static final int TypeNetWorkLocation = 161;

	private int locType;
	private double latitude;
	private double longitude;

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
