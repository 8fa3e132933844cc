/*
 * Keeps process-wide state for the app: its own static instance used by static helpers, the chosen
 * Bluetooth device, the GATT characteristic lists, the activity list and the last location fix.
 * onCreate sets the instance, initializes the map SDK, creates the location client and registers
 * the listener, but does not start the client. The listener keeps the first network-type fix in
 * curloc, stops the client and broadcasts Tag.LOCSUC.
 */
package com.obrefen.navier;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.kk.utils.Logger;
import com.kk.utils.Tag;
import com.kk.utils.ToolNetwork;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
	/**
	 * This is null until onCreate runs, so getInstance, gainContext and isNetworkReady depend on
	 * the application having been created.
	 */
	private static MyApplication instance = null;
	private BluetoothDevice device = null;
	public LocationClient mLocationClient;
	/**
	 * LoginActivity reads this for the coordinates it sends at login; it stays null until the
	 * first network fix.
	 */
	public BDLocation curloc = null;
	public List<Activity> listActivity = new ArrayList<Activity>();
	public static boolean isConnect = false;

	/**
	 * Static list of characteristic lists shared across the app. It is only declared and filled
	 * with an empty list here.
	 */
	static public ArrayList<ArrayList<BluetoothGattCharacteristic>> mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();

	public MyLocationListener mMyLocationListener;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		SDKInitializer.initialize(this);
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
	}
	
	public static MyApplication getInstance() {
		return instance;
	}
	
	public BluetoothDevice getDevice(){
		return device;
	}

	public static boolean isNetworkReady() {
		// Initializes ToolNetwork with the application context on every call, then reports whether
		// a connection is up.
		ToolNetwork toolNetwork = ToolNetwork.getInstance().init(instance);
		return toolNetwork.isConnected();
	}
	
	public static Context gainContext(){
		return instance;
	}
	
	public void setDevice(BluetoothDevice device){
		this.device = device;
	}
	
	private class MyExceptionHander implements Thread.UncaughtExceptionHandler {

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {

			Logger.info("发生了异常,但是被哥捕获了...");
			try {
				Field[] fields = Build.class.getDeclaredFields();
				StringBuffer sb = new StringBuffer();
				for (Field field : fields) {
					String value = field.get(null).toString();
					String name = field.getName();
					sb.append(name).append(":").append(value).append("\n");
				}
				FileOutputStream out = new FileOutputStream("/mnt/sdcard/error.log");
				StringWriter wr = new StringWriter();
				PrintWriter err = new PrintWriter(wr);
				ex.printStackTrace(err);
				String errorlog = wr.toString();
				sb.append(errorlog);
				out.write(sb.toString().getBytes());
				out.flush();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	
public class MyLocationListener implements BDLocationListener {
		
		
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Only network-type fixes are accepted. Any other type is logged with its code and
			// ignored, and the client keeps running.
			if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
				curloc = location;
				// The client stops after the first accepted fix, so curloc is not refreshed again
				// unless the client is restarted.
				mLocationClient.stop();
				Logger.info("定位成功");
				// Tells receivers of Tag.LOCSUC that curloc now holds a fix.
				Intent uiintent = new Intent(Tag.LOCSUC);
		        sendBroadcast(uiintent);  
			}else{
				Logger.info("定位失败"+location.getLocType());
			}
		}
	}
}
