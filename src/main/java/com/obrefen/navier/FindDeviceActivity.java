/*
 * Scans for Bluetooth LE devices named with the "Looker-" prefix and moves on to NMainActivity.
 * onCreate asks to turn Bluetooth on if it is off and starts a scan that TimeRunnable stops after
 * ten seconds. The scan callback takes the first matching device, stores it in MyApplication and
 * preferences, and clears the day and angle tables when it replaces a different saved device.
 * After two seconds it sends message 0 to uiHandler. The GATT receiver and the service connection
 * also post 0 or 1 there, and both messages open NMainActivity and finish.
 */
package com.obrefen.navier;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.kk.data.XiuYiXiuView;
import com.kk.utils.DBHelper;
import com.kk.utils.Logger;
import com.kk.utils.Tag;
import com.kk.utils.ToolToast;
import com.kk.utils.Tools;
import com.kk.adapter.LeDeviceListAdapter;

import java.util.ArrayList;
import java.util.List;

public class FindDeviceActivity extends BaseActivity {

    /**
     * Hides BaseActivity.mContext; set in onCreate and used for preferences, the database and
     * intents.
     */
    private Context mContext = null;
    /**
     * Becomes true once a device is taken, and after that every scan packet is ignored.
     */
    private boolean isList = false;
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Request code that onActivityResult checks to spot the Bluetooth-enable prompt.
     */
    private int REQUEST_ENABLE_BT = 1;
    private Handler mHandler = null;
    /**
     * Ten seconds in milliseconds, the delay before TimeRunnable stops a scan.
     */
    private static final long SCAN_PERIOD = 10000;
    private TimeRunnable tRunnable = null;
    private ListView listView1 = null;
    private ImageView not_tie = null;
    private ImageView my_xiuyixiu;
    private LeDeviceListAdapter mLeDeviceListAdapter = null;
    /* BLE */
    private static BluetoothLeService mBluetoothLeService = null;
    private XiuYiXiuView wv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finddevice);
		/* 得到layout控件实例对象 */
        my_xiuyixiu = (ImageView) findViewById(R.id.my_xiuyixiu);

        wv = (XiuYiXiuView) findViewById(R.id.wv);
        // The animation runs during the search and is stopped in onDestroy.
        wv.start();
        mContext = this;

		/* 检测当前手机是否支持 ble蓝牙功能 */
        if (!getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            // finish only schedules the close; the rest of onCreate still runs after it.
            Toast.makeText(this, "不支持BLE", Toast.LENGTH_SHORT).show();
            finish();
        }
        tRunnable = new TimeRunnable();
		/* 初始化ble蓝牙 */
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // Checks if Bluetooth is supported on the device.
        mHandler = new Handler();
        // A null adapter also sends the enable request, but scanLeDevice then returns at once and
        // posts no timeout.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }

        mLeDeviceListAdapter = new LeDeviceListAdapter(this);

        not_tie = (ImageView) findViewById(R.id.iv_not_tie_up);
        // Starts even when Bluetooth is off; if the user turns it on at the prompt,
        // onActivityResult starts a fresh scan.
        scanLeDevice(true);
    }

    /**
     * 注册广播
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        // Collects the four service actions that mGattUpdateReceiver tells apart.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
        intentFilter
                .addAction(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED);
        intentFilter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
        return intentFilter;
    }

    /**
     * GATT广播
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Connect and disconnect only forward to uiHandler; service discovery walks the
            // services; data-available does nothing.
            if (BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {
                uiHandler.sendEmptyMessage(0);
            } else if (BluetoothLeService.ACTION_GATT_DISCONNECTED
                    .equals(action)) {
                uiHandler.sendEmptyMessage(1);
            } else if (BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED
                    .equals(action)) {
                // Uses mBluetoothLeService, which onServiceConnected sets.
                displayGattServices(mBluetoothLeService.getSupportedGattServices());
            } else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
            }
        }

    };

    /**
     * A Handler built with no Looper binds to the thread that creates it, here the main thread, so
     * both cases run on the UI thread. 0 means found and 1 not found; both open NMainActivity with
     * a slide-left animation and finish, so whichever arrives first ends this screen. Other codes
     * are ignored.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ToolToast.showShort("找到设备");
                    Intent intent = new Intent(mContext, NMainActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    FindDeviceActivity.this.finish();
                    break;
                case 1:
                    ToolToast.showShort("未找到设备");
                    Intent intent1 = new Intent(mContext, NMainActivity.class);
                    startActivity(intent1);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    FindDeviceActivity.this.finish();
                    break;
            }
        }
    };

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi,
                             byte[] scanRecord) {
            // Scan results may arrive off the UI thread, so this check is only a quick filter; a
            // device with no name is skipped.
            if ((device != null) && (!isList)) {
                if ((device.getName() != null)
                        && device.getName().startsWith("Looker-")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Packets that arrived before the scan stopped queue one run each; only
                            // the first takes the lamp, and isList true makes later packets skip it.
                            if (isList) {
                                return;
                            }
                            isList = true;
                            Logger.info("Address自动连接:" + device.getName());
                            // deviceName is saved on every pick, while EXTRAS_DEVICE_NAME changes
                            // only in the branch below.
                            Tools.setTagString(mContext, "deviceName", device.getName());
                            MyApplication.getInstance().setDevice(device);
                            // Stops scanning as soon as one device is taken; TimeRunnable still
                            // fires later and stops it again.
                            mBluetoothAdapter.stopLeScan(mLeScanCallback);
                            String devicename = Tools.getTagString(mContext, Tag.EXTRAS_DEVICE_NAME);
                            // When no name is saved yet, the tables stay and the name is not
                            // stored here. Example: saved Looker-A, found Looker-B: both tables
                            // are emptied, TRUNKCOUNT is blanked and Looker-B is saved.
                            if (!TextUtils.isEmpty(devicename) && !devicename.equals(device.getName())) {
                                Tools.setTagString(mContext, Tag.EXTRAS_DEVICE_NAME, device.getName());
                                DBHelper.getInstance(mContext).executeSql("delete from day_table");
                                DBHelper.getInstance(mContext).executeSql("delete from angle_table");
                                Tools.setTagString(mContext, Tag.TRUNKCOUNT, "");
                            }
                            // The found message comes 2000 ms after the pick. TimeRunnable firing
                            // in that window sees a stored device and sends nothing.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    uiHandler.sendEmptyMessage(0);
                                }
                            }, 2000);
                        }
                    });
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Bluetooth was turned on at the prompt: the scan from onCreate found it off, so a full scan
        // starts now in place of the first one and its timeout.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            mHandler.removeCallbacks(tRunnable);
            scanLeDevice(true);
        }
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder service) {
            // Gets the service from the binder, then connects to the address of the device the
            // scan callback stored.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
                    .getService();
            // A failed initialize calls finish, which does not return, so connect below is still
            // tried.
            if (!mBluetoothLeService.initialize()) {
                finish();
            }
            // Automatically connects to the device upon successful start-up
            // initialization.
            if (mBluetoothLeService.connect(MyApplication.getInstance()
                    .getDevice().getAddress())) {
                uiHandler.sendEmptyMessage(0);
            } else {
                uiHandler.sendEmptyMessage(1);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Losing the service clears the shared reference and reports not found.
            mBluetoothLeService = null;
            uiHandler.sendEmptyMessage(1);
        }
    };

    /**
     * 获得GATT服务列表
     */
    private void displayGattServices(List<BluetoothGattService> gattServices) {
        // Each call appends one list per service to MyApplication.mGattCharacteristics, so a
        // second discovery adds the lists again.
        if (gattServices == null)
            return;
        for (BluetoothGattService gattService : gattServices) {
            String uuid = gattService.getUuid().toString();
            Logger.info("uuid:" + uuid);
            List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
            ArrayList<BluetoothGattCharacteristic> charas = new ArrayList<BluetoothGattCharacteristic>();
            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                charas.add(gattCharacteristic);
                // For the characteristic matching HEART_RATE_MEASUREMENT, notifications are turned
                // on now and a read is queued for 5000 ms later.
                if (gattCharacteristic.getUuid().toString()
                        .equals(SampleGattAttributes.HEART_RATE_MEASUREMENT)) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mBluetoothLeService
                                    .readCharacteristic(gattCharacteristic);
                        }
                    }, 5000);

                    mBluetoothLeService.setCharacteristicNotification(
                            gattCharacteristic, true);
                }
                List<BluetoothGattDescriptor> descriptors = gattCharacteristic.getDescriptors();
                for (BluetoothGattDescriptor descriptor : descriptors) {
                    // Each descriptor of every characteristic is passed to the service.
                    mBluetoothLeService.getCharacteristicDescriptor(descriptor);
                }
            }
            MyApplication.mGattCharacteristics.add(charas);
        }
    }

    /**
     * 扫描蓝牙
     */
    private void scanLeDevice(final boolean enable) {
        // The timeout is posted before scanning starts, so every started scan is stopped after
        // SCAN_PERIOD. A phone without Bluetooth has no adapter: nothing is scanned or stopped.
        if (mBluetoothAdapter == null) {
            return;
        }
        if (enable) {
            mHandler.postDelayed(tRunnable, SCAN_PERIOD);
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            // Must be the same callback object that started the scan, because stopLeScan uses it
            // to pick which scan to stop.
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * 扫描超时后停止扫描，未找到设备时通知界面
     */
    class TimeRunnable implements Runnable {
        @Override
        public void run() {
            // Only scanLeDevice posts this, after its null check, so mBluetoothAdapter is
            // non-null. The not-found message needs no stored device and an empty adapter; the
            // scan stops either way.
            if (MyApplication.getInstance().getDevice() == null)
                if (mLeDeviceListAdapter.getCount() == 0) {
                    uiHandler.sendEmptyMessage(1);
                }
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * Has the signature of a layout onClick handler; clears isList and leaves for NMainActivity
     * without waiting for the scan.
     */
    public void startNMainActivity(View v) {
        isList = false;
        Intent intent = new Intent(this, NMainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.info("释放搜索蓝牙线程");
        // Stops any running scan and removes the pending timeout before the activity goes.
        scanLeDevice(false);
        wv.stop();
        mHandler.removeCallbacks(tRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
