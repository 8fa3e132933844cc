/*
 * Searches for a "Looker-" BLE device and picks the next screen from the result. onCreate reads
 * the intent extras and asks for GPS and Bluetooth, and each onResume starts a scan with a
 * 10-second timeout when GPS is on. If GPS is off, a single retry runs after 15 seconds. The first
 * matching sighting stops the scan and, 1000 ms later, sends message 0, which opens
 * AddDevicesActivity with lampsLookerID and myDevicesFlag passed on. If the timeout fires with no
 * device found, message 1 opens NMainActivity instead.
 */
package com.obrefen.navier.ble;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.adapter.LeDeviceListAdapter;
import com.kk.modmodo.BaseActivity;
import com.obrefen.navier.MyApplication;
import com.kk.modmodo.NMainActivity;
import com.kk.utils.Logger;
import com.kk.utils.SysEnv;
import com.kk.utils.ToolToast;
import com.obrefen.navier.R;

import java.util.ArrayList;

public class FindDeviceActivity extends BaseActivity {
    private Context mContext = null;
    /**
     * The scan callback ignores every sighting while this is true.
     */
    private boolean isList = false;
    private BluetoothAdapter mBluetoothAdapter = null;
    private int REQUEST_ENABLE_BT = 1;
    private Handler mHandler = null;
    private TimeRunnable tRunnable = null;
    private TextView tv_search_title;
    /**
     * Taken from the incoming intent and passed unchanged to AddDevicesActivity.
     */
    private ArrayList<String> lampsLookerID;
    private LeDeviceListAdapter mLeDeviceListAdapter = null;
    /**
     * This flag gates every delayed navigation. onPause and onDestroy clear it and onResume sets it
     * again, so queued messages open no screen while the user is away.
     */
    private boolean isShowFlag = true;
    /**
     * Defaults to true when the extra is absent. It decides whether the "found" toast is shown and
     * is passed on to the next screen.
     */
    private boolean myDevicesFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finddevice);
        lampsLookerID = getIntent().getStringArrayListExtra("lampsLookerID");
        myDevicesFlag = getIntent().getBooleanExtra("myDevicesFlag", true);
        mContext = this;
        tv_search_title = (TextView) findViewById(R.id.tv_search_title);

        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, "不支持BLE", Toast.LENGTH_SHORT).show();
            finish();
        }

        //判断GPS 有没有打开
        boolean gps = SysEnv.isGpsEnable(mContext);
        //这个手机是否是6.0的操作系统
        gpsGet(gps);
        // The timeout runnable and mHandler must exist before onResume calls scanLeDevice.
        tRunnable = new TimeRunnable();
        mHandler = new Handler();
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            // When Bluetooth is off, the adapter is dropped. scanLeDevice then does nothing until
            // the user turns Bluetooth on in the prompt and onActivityResult takes the adapter.
            mBluetoothAdapter = null;
        }
        mLeDeviceListAdapter = new LeDeviceListAdapter(this);

    }

    /**
     * Once the user turns Bluetooth on in the enable prompt, the adapter is taken, so the
     * onResume that follows starts the scan and its timeout.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            mBluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isShowFlag = true;
        boolean gps = SysEnv.isGpsEnable(mContext);
        // GPS is checked again on each resume, so coming back from the location settings starts
        // the scan with a new 10-second timeout.
        if (gps) {
            tv_search_title.setText("搜索魔豆中......");
            scanLeDevice(true);
        } else {
            tv_search_title.setText("需要打开定位功能，否则无法添加魔豆");
            ToolToast.showShort("当前应用需要打开定位功能，否则无法添加魔豆");
            // The retry is a single 15000 ms message. If GPS is still off then, case 1002 only
            // shows a toast and does not reschedule.
            uiHandler.sendEmptyMessageDelayed(1002, 15 * 1000);
        }
    }

    /**
     * 6.0版本以上 定位未打开时提示去设置
     *
     * @param gps
     */
    private void gpsGet(final boolean gps) {
        // The check is strict, so on API level 23 itself no dialog appears; only levels 24 and up
        // get it.
        if (Build.VERSION.SDK_INT > 23) {
            if (!gps) {
                new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("当前应用需要打开定位功能")
                        .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                // Request code 10 is not matched in onActivityResult. Returning
                                // from the settings runs onResume, which checks GPS again.
                                startActivityForResult(intent, 10);
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        }
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (device != null) {
                // Every sighting is logged, including devices without a name and those that do not
                // match.
                Logger.info("Address自动连接:11"+device.getName() );
                if(!isList) {
                    Logger.info("Address自动连接:222"+device.getName() );
                    if (device.getName() != null && device.getName().startsWith("Looker-")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The first matching device ends the scan and is kept, so the
                                // timeout does not report it as not found.
                                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                                mLeDeviceListAdapter.addDevice(device);
                                isShowFlag = true;
                                // isShowFlag is checked again when the 1000 ms delay ends, so
                                // pausing within that second cancels the navigation.
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(isShowFlag) {
                                            uiHandler.sendEmptyMessage(0);
                                        }
                                    }
                                }, 1000);
                            }
                        });
                    }
                }

            }
        }
    };


    private void scanLeDevice(final boolean enable) {
        // With no adapter, both starting and stopping do nothing.
        if (mBluetoothAdapter != null) {
            if (enable) {
                // Each enable posts tRunnable 10000 ms ahead, in place of one still pending.
                // onDestroy removes it.
                mHandler.removeCallbacks(tRunnable);
                mHandler.postDelayed(tRunnable, 10000);//10秒后停止扫描
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            } else {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
        }
    }

    @SuppressWarnings("deprecation")
    public void startNMainActivity(View view) {
        // isList is cleared before NMainActivity is opened with the push_left animations and this
        // screen is finished.
        isList = false;
        Intent intent = new Intent(FindDeviceActivity.this, NMainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.info("释放搜索蓝牙线程");
        scanLeDevice(false);
        // The pending timeout is removed so it cannot post message 1 after the screen is gone.
        mHandler.removeCallbacks(tRunnable);
        isShowFlag = false;
    }

    @Override
    protected void onPause() {
        // Clearing the flag before super.onPause blocks navigation from messages that arrive while
        // the screen is paused.
        isShowFlag = false;
        super.onPause();
    }

    class TimeRunnable implements Runnable {
        @Override
        public void run() {
            // The "not found" message is sent only when no device was added and the screen is
            // showing. The scan is stopped in both cases.
            if (mLeDeviceListAdapter.getCount() == 0 && isShowFlag) {
                uiHandler.sendEmptyMessage(1);
            }
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    @SuppressLint("HandlerLeak")
    Handler uiHandler = new Handler() {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int status = msg.what;
            switch (status) {
                case 0:
                    // Each sighting queues this message; only the first opens the screen.
                    if (isShowFlag && !isFinishing()) {
                        if(myDevicesFlag){
                            ToolToast.showShort("找到设备");
                        }
                        Intent intent = new Intent(mContext, AddDevicesActivity.class);
                        // The lamp id list and flag received by this screen are passed on
                        // unchanged.
                        intent.putStringArrayListExtra("lampsLookerID", lampsLookerID);
                        intent.putExtra("myDevicesFlag",myDevicesFlag);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        finish();
                    }
                    break;
                case 1:
                    if(isShowFlag) {
                        ToolToast.showShort("未找到设备");
                        // The application's listActivity list is emptied, without finishing its
                        // activities, before NMainActivity is opened.
                        if (MyApplication.getInstance().listActivity.size() > 0) {
                            MyApplication.getInstance().listActivity.clear();
                        }
                        Intent intent = new Intent(mContext, NMainActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        finish();

                    }
                    break;
                case 1002:

                    // If location is now on, the title is reset and a scan starts with a new
                    // 10-second timeout.
                    if (SysEnv.isGpsEnable(mContext)) {
                        tv_search_title.setText("搜索魔豆中......");
                        scanLeDevice(true);
                    } else {
                        ToolToast.showShort("当前应用需要打开定位功能，否则无法添加魔豆");
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
