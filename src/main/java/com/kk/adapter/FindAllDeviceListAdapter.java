/*
 * Lists Bluetooth devices found in a scan. Each row shows a name, an alias taken from the user's
 * lamp list, a check mark on the selected row, and signal bars derived from the device's RSSI.
 * addDevice appends to mLeDevices and bluetoothRssi together and clear empties both, which keeps
 * the two lists index-aligned for getView. A caller marks the chosen row through the public index
 * field, where -1 means none.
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

public class FindAllDeviceListAdapter extends BaseAdapter {

    /**
     * User lamp records; a device matches a record when its advertised name equals the record's
     * lamp device id.
     */
    private ArrayList<Person.Content.User_lamps> deviceAliasList;

    // absolute RSSI values, parallel to mLeDevices
    private ArrayList<Integer> bluetoothRssi;
    private ArrayList<BluetoothDevice> mLeDevices;
    private LayoutInflater mInflator;
    private Activity mContext;
    /**
     * Position of the row that shows the confirm mark; -1 shows it on no row.
     */
    public int index = -1;

    public FindAllDeviceListAdapter(Activity c, ArrayList<BluetoothDevice> mLeDevices
            , ArrayList<Person.Content.User_lamps> deviceAliasList) {
        super();
        mContext = c;
        this.mLeDevices = mLeDevices;
        this.deviceAliasList = deviceAliasList;
        mInflator = mContext.getLayoutInflater();
        bluetoothRssi = new ArrayList<>();
    }

    /**
     * A device already in the list, judged by BluetoothDevice equality, is ignored and false is
     * returned. Otherwise it is stored with its absolute RSSI and true is returned; a reading of
     * -70 is kept as 70.
     */
    public boolean addDevice(BluetoothDevice device, int rssi) {

        boolean addFlag = true;
        if (!mLeDevices.contains(device)) {
            mLeDevices.add(device);
            bluetoothRssi.add(Math.abs(rssi));
            addFlag = true;
        } else {
            addFlag = false;
        }
        return addFlag;
    }

    public BluetoothDevice getDevice(int position) {
        return mLeDevices.get(position);
    }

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
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = mInflator.inflate(R.layout.find_all_device_item_view, null);
            viewHolder = new ViewHolder();
            viewHolder.deviceName = (TextView) view.findViewById(R.id.device_name);
            viewHolder.ivConfirm = (ImageView) view.findViewById(R.id.iv_confirm);
            viewHolder.deviceAlias = (TextView) view.findViewById(R.id.device_alias);
            viewHolder.ivSignal = (ImageView) view.findViewById(R.id.iv_signal);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        BluetoothDevice device = mLeDevices.get(i);
        String deviceName = device.getName();
        // A null or empty name sets the unknown-device label and clears the alias text.
        if (deviceName != null && deviceName.length() > 0) {
            // The first matching record wins. Its non-empty comment becomes the alias; an empty
            // comment falls back to a label built from the name.
            boolean noMatch = true;
            for (int j = 0; j < deviceAliasList.size(); j++) {

                Person.Content.User_lamps userLamps = deviceAliasList.get(j);
                Logger.info(!userLamps.getComm().equals("") + "     "
                        + userLamps.getLamp_deivce_id() + "    比对设备id      " + deviceName + "     " + userLamps.getComm());
                String deviceId = userLamps.getLamp_deivce_id();
                if (deviceId.equals(deviceName)) {
                    if (!userLamps.getComm().equals("")) {
                        viewHolder.deviceAlias.setText(userLamps.getComm());
                    } else {
                        // Takes everything after the first "-": "ABC-12" gives "12". With no "-",
                        // indexOf returns -1, so the whole name is used.
                        String lampId = device.getName().substring(device.getName().indexOf("-") + 1, device.getName().length());
                        viewHolder.deviceAlias.setText("魔灯魔豆" + "(" + lampId + ")");
                    }
                    // Only the displayed name has the substring replaced; the alias lookup above
                    // compares the unmodified name.
                    viewHolder.deviceName.setText(deviceName.replace("Looker", "Modmodo"));
                    noMatch = false;
                    break;
                }
            }

            // No record matched, so the same name-derived alias is used.
            if (noMatch) {

                String lampId = device.getName().substring(device.getName().indexOf("-") + 1, device.getName().length());
                viewHolder.deviceAlias.setText("魔灯魔豆" + "(" + lampId + ")");
                viewHolder.deviceName.setText(deviceName.replace("Looker", "Modmodo"));

            }

        } else {
            viewHolder.deviceName.setText("未知设备，请勿连接");
            viewHolder.deviceAlias.setText("");
        }


        // Hidden first so that a recycled view does not keep the mark from another row.
        viewHolder.ivConfirm.setVisibility(View.GONE);
        if (index != -1) {
            if (i == index) {
                viewHolder.ivConfirm.setVisibility(View.VISIBLE);
            }
        }

        // Absolute RSSI bands, a smaller value being a stronger signal: up to 65, 66–75, 76–85,
        // 86–95, above 95. For example, 70 selects signal_3.
        if (bluetoothRssi.get(i) <= 65) {
            viewHolder.ivSignal.setImageDrawable(mContext.getResources().getDrawable(R.drawable.signal_4));
        } else if (bluetoothRssi.get(i) <= 75) {
            viewHolder.ivSignal.setImageDrawable(mContext.getResources().getDrawable(R.drawable.signal_3));
        } else if (bluetoothRssi.get(i) <= 85) {
            viewHolder.ivSignal.setImageDrawable(mContext.getResources().getDrawable(R.drawable.signal_2));
        } else if (bluetoothRssi.get(i) <= 95) {
            viewHolder.ivSignal.setImageDrawable(mContext.getResources().getDrawable(R.drawable.signal_1));
        } else {
            viewHolder.ivSignal.setImageDrawable(mContext.getResources().getDrawable(R.drawable.signal_0));
        }

        return view;

    }

    class ViewHolder {
        TextView deviceName;
        TextView deviceAlias;
        ImageView ivConfirm;
        ImageView ivSignal;
    }

}
