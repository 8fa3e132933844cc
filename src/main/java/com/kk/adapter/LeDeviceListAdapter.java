/*
 * Keeps Bluetooth devices in the order they were first added and skips repeats. It turns each
 * device into a row with its name and a check mark. Rows are reused through a ViewHolder stored in
 * the view's tag. Which row shows the mark depends only on the public index field when getView
 * runs.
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

import com.obrefen.navier.R;

import java.util.ArrayList;

/**
 * Lists the scanned Bluetooth devices once each, with a mark on the selected row.
 */
public class LeDeviceListAdapter extends BaseAdapter {

    private ArrayList<BluetoothDevice> mLeDevices;
    private LayoutInflater mInflator;
    /**
     * Position of the marked row. The start value -1 matches no position, so no row is marked
     * until this is set. A change shows only when rows are next drawn.
     */
    public int index = -1;

    public LeDeviceListAdapter(Activity c) {
        super();
        mLeDevices = new ArrayList<BluetoothDevice>();
        mInflator = c.getLayoutInflater();
    }

    public void addDevice(BluetoothDevice device) {
        // contains compares by equals, so a device that is already listed is not added again,
        // however often it is passed in.
        if (!mLeDevices.contains(device)) {
            mLeDevices.add(device);
        }
    }

    public BluetoothDevice getDevice(int position) {
        return mLeDevices.get(position);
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
        // The position serves as the id. Devices are only appended, so a device keeps the same id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder in its tag, so findViewById runs only once
        // for each inflated row.
        if (view == null) {
            view = mInflator.inflate(R.layout.le_device_item, null);
            viewHolder = new ViewHolder();
            viewHolder.deviceName = (TextView) view.findViewById(R.id.device_name);
            viewHolder.ivConfirm = (ImageView) view.findViewById(R.id.iv_confirm);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Each occurrence of "Looker" in the device name is shown as "Modmodo"; for example,
        // "Looker-01" is shown as "Modmodo-01".
        viewHolder.deviceName.setText(mLeDevices.get(i).getName().replace("Looker", "Modmodo"));
        // Visibility is set both ways because a recycled row may still show the mark from the
        // position it held before.
        viewHolder.ivConfirm.setVisibility(i == index ? View.VISIBLE : View.GONE);
        return view;
    }

    class ViewHolder {
        TextView deviceName;
        ImageView ivConfirm;
    }
}
