/*
 * Lists Bluetooth devices found by a scan, and each row shows a display name, an alias and a
 * signal-strength icon. Callers feed results through addDevice, which skips duplicates and stores
 * the absolute RSSI in bluetoothRssi at the same index as the device, while clear empties both
 * lists together. getView matches the device name against each User_lamps lamp device id to choose
 * the alias, then picks one of five signal icons from the stored strength.
 */
package com.kk.adapter;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.utils.Person;
import com.kk.utils.Logger;
import com.obrefen.navier.R;

import java.util.ArrayList;

public class MyDeviceFindAllListAdapter extends BaseAdapter{
	
	 private ArrayList<BluetoothDevice> mLeDevices;
	 private LayoutInflater mInflator;
	 public int index=-1;// 选中位置
	 private Activity mContext;
	 private ArrayList<Person.Content.User_lamps> deviceAliasList;
	 /**
	  * Absolute RSSI values at the same index as their device in mLeDevices; a larger number means
	  * a weaker signal.
	  */
	 private ArrayList<Integer> bluetoothRssi;//蓝牙信号强度
	 

	    public MyDeviceFindAllListAdapter(Activity c, ArrayList<BluetoothDevice> mLeDevices, ArrayList<Person.Content.User_lamps> deviceAliasList) {
	    	
			mContext = c;
	    	this.mLeDevices = mLeDevices;
			this.deviceAliasList=deviceAliasList;
	        mInflator = mContext.getLayoutInflater();
			bluetoothRssi = new ArrayList<Integer>();
	    }

	    /**
	     * Returns true only when the device is not yet listed; contains relies on BluetoothDevice
	     * equality, which compares the hardware address. An rssi of -70 is stored as 70.
	     */
	    public boolean addDevice(BluetoothDevice device, int rssi) {

	        if(!mLeDevices.contains(device)) {
	            mLeDevices.add(device);
				bluetoothRssi.add(Math.abs(rssi));
				return true;
	        }
			return false;
	    }

	    public BluetoothDevice getDevice(int position) {
	        return mLeDevices.get(position);
	    }

	    /**
	     * Both lists are cleared together so their indexes stay aligned.
	     */
	    public void clear() {
	        mLeDevices.clear();
	        bluetoothRssi.clear();
	    }
	@Override
	public int getCount() {
		return mLeDevices.size();
	}

	@Override
	public Object getItem(int i) {
		return mLeDevices.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		// General ListView optimization code.
		if (view == null) {
			view = mInflator.inflate(R.layout.my_device_find_all_item, null);
			viewHolder = new ViewHolder();
			viewHolder.deviceName = (TextView) view
					.findViewById(R.id.device_name);
			viewHolder.deviceAlias = (TextView) view
					.findViewById(R.id.device_alias);
			viewHolder.ivSignal = (ImageView) view.findViewById(R.id.iv_signal);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		BluetoothDevice device = mLeDevices.get(position);
		String deviceName= device.getName();
		String deviceId="";
		// A null or empty name skips matching and shows a warning text with a blank alias.
		if (deviceName != null && deviceName.length() > 0) {
			boolean noMatch = true;
			Person.Content.User_lamps userLamps=null;
			// Matching is exact string equality between the lamp device id and the device name,
			// and the first match ends the loop. A non-empty comm becomes the alias; otherwise the
			// alias is built from the part of the name after its first "-".
			for (int i=0;i<deviceAliasList.size();i++){
				userLamps=deviceAliasList.get(i);
				Logger.info(!userLamps.getComm().equals("")+"     "+userLamps.getLamp_deivce_id()+"    比对设备id      "+deviceName+"     "+userLamps.getComm());
				deviceId=userLamps.getLamp_deivce_id();

				if (deviceId.equals(deviceName)) {
					if(!userLamps.getComm().equals("")) {
						viewHolder.deviceAlias.setText(userLamps.getComm());
					}else{
						// Example: the name "AB-12" gives indexOf 2, so the substring starts at 3
						// and lampId is "12"; a name with no "-" gives -1 and so the whole name.
						String lampId=device.getName().substring(device.getName().indexOf("-")+1,device.getName().length());
						viewHolder.deviceAlias.setText("魔灯魔豆("+lampId+")");
					}
					viewHolder.deviceName.setText(deviceName.replace("Looker","Modmodo"));
					noMatch = false;
					break;

				}
			}
			// noMatch stays true when no lamp id matched, so the alias falls back to the name
			// suffix.
			if (noMatch) {
				String lampId=device.getName().substring(device.getName().indexOf("-")+1,device.getName().length());
				viewHolder.deviceAlias.setText("魔灯魔豆("+lampId+")");
				viewHolder.deviceName.setText(deviceName.replace("Looker","Modmodo"));
			}
		}else{
			viewHolder.deviceName.setText("未知设备，请勿连接");
			viewHolder.deviceAlias.setText("");
		}
		//设置蓝牙设备信号强度
		Logger.info(device.getName()+"       蓝牙设备信号强度：      "+String.valueOf(bluetoothRssi.get(position)));
		// Example: -70 dBm is stored as 70, which fails the test against 65 and passes against 75,
		// so it gets signal_3; anything above 95 gets signal_0.
		if(bluetoothRssi.get(position)<=65){
			viewHolder.ivSignal.setImageDrawable(mContext.getResources().getDrawable(R.drawable.signal_4));
		}else if(bluetoothRssi.get(position)<=75){
			viewHolder.ivSignal.setImageDrawable(mContext.getResources().getDrawable(R.drawable.signal_3));
		}else if(bluetoothRssi.get(position)<=85){
			viewHolder.ivSignal.setImageDrawable(mContext.getResources().getDrawable(R.drawable.signal_2));
		}else if(bluetoothRssi.get(position)<=95){
			viewHolder.ivSignal.setImageDrawable(mContext.getResources().getDrawable(R.drawable.signal_1));
		}else{
			viewHolder.ivSignal.setImageDrawable(mContext.getResources().getDrawable(R.drawable.signal_0));
		}
		return view;
	}
	
	/**
	 * Holds the three child views found once per inflated row.
	 */
	class ViewHolder {
		TextView deviceName;
		TextView deviceAlias;
		ImageView ivSignal;
	}

}
