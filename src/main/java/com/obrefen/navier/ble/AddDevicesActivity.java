/*
 * Scans for nearby BLE devices whose names carry the expected prefix and lists those not already
 * in the caller's lampsLookerID list. When the user picks one, it binds that device to the stored
 * Uid through a JSON POST. onCreate reads the intent extras, checks BLE support and asks to enable
 * Bluetooth if it is off; initView then starts a 3000 ms scan, and each hit goes into the adapter
 * while uiHandler message 2 refreshes the list. Confirm stops the scan and calls bindLamp. A
 * successful reply clears local tables, stores the lamp id and device name, and message 0 moves on
 * to BindActivity. Back navigation leads to NMainActivity or MyDevicesActivity depending on
 * myDevicesFlag, and an empty scan result leads to NMainActivity.
 */
package com.obrefen.navier.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kk.adapter.LeDeviceListAdapter;
import com.kk.utils.Person;
import com.kk.utils.DBHelper;
import com.kk.engine.MyAsyncHttpClient;
import com.kk.modmodo.BindActivity;
import com.obrefen.navier.MyApplication;
import com.kk.modmodo.NMainActivity;
import com.kk.utils.Logger;
import com.kk.utils.Tag;
import com.kk.utils.ToolToast;
import com.kk.utils.Tools;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.obrefen.navier.R;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * 新设备配置
 */
public class AddDevicesActivity extends Activity {

    private ListView address_item = null;

    /**
     * Holds the scanned devices and the chosen row in its public index field; confirm treats index
     * -1 as no selection.
     */
    private LeDeviceListAdapter mLeDeviceListAdapter = null;
    private BluetoothAdapter mBluetoothAdapter = null;

    private Context mContext = null;
    /**
     * Request code for the enable prompt, matched again in onActivityResult.
     */
    private int REQUEST_ENABLE_BT = 1;
    /**
     * Runs the delayed scan stop; it is created only after the BLE check passes.
     */
    private Handler mHandler = null;
    /**
     * Names of devices the caller already has; a scan hit whose name equals one of them is
     * skipped. It is null when the extra is absent.
     */
    private ArrayList<String> lampsLookerID;
    private TextView tvConfirm, tvScan;
    private TextView device_name;
    private LinearLayout ll_item_select;
    private ImageView iv_back_devices;
    /**
     * True, which is also the default when the extra is missing, sends back presses to
     * NMainActivity; false shows the back icon and returns to MyDevicesActivity.
     */
    private boolean myDevicesFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_devices);
        mContext = this;

        lampsLookerID = getIntent().getStringArrayListExtra("lampsLookerID");
        myDevicesFlag = getIntent().getBooleanExtra("myDevicesFlag", true);
        if (lampsLookerID != null) {
            Logger.info("lampsLookerID:       " + lampsLookerID.size());
        }
        // Without BLE the screen finishes before the adapter, handler and views are set, so later
        // lifecycle calls run with them still null.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            ToolToast.showShort("不支持BLE");
            finish();
            return;
        }

        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        mHandler = new Handler();
        // A null adapter or a disabled radio triggers the system enable prompt, whose answer
        // arrives in onActivityResult.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }

        // initView creates mLeDeviceListAdapter, which the scan callback writes to, so it must run
        // before any scan; initListener needs the views that initView finds.
        initView();
        initListener();

    }

    /**
     * 设备扫描回调
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    Logger.info("搜索中。。");
                    if (device != null) {
                        if (device.getName() != null) {
                            if (device.getName().startsWith("Looker-")) {
                                Logger.info("Address:可见" + device.getName());
                                // With no known-device list, every prefixed device is added.
                                // Otherwise a linear pass over lampsLookerID drops exact name
                                // matches, so a known name X-1 hides X-1 but still lets X-2
                                // through.
                                if (lampsLookerID != null && lampsLookerID.size() > 0) {
                                    boolean isFlag = true;
                                    for (int i = 0; i < lampsLookerID.size(); i++) {
                                        Logger.info(lampsLookerID.get(i) + "   Address:可见         " + device.getName());
                                        if (lampsLookerID.get(i).equals(device.getName())) {
                                            isFlag = false;
                                            break;
                                        }
                                    }
                                    if (isFlag) {
                                        mLeDeviceListAdapter.addDevice(device);
                                        // The view is refreshed through uiHandler message 2 rather
                                        // than here, because the scan callback may arrive off the
                                        // main thread.
                                        uiHandler.sendEmptyMessage(2);
                                    }
                                } else {
                                    mLeDeviceListAdapter.addDevice(device);
                                    uiHandler.sendEmptyMessage(2);
                                }
                            }
                        }
                    }
                }
            };

    /**
     * 设备列表初始化
     */
    public void initView() {
        address_item = (ListView) findViewById(R.id.lv_address_item);

        // This one adapter instance is shared by the scan callback, the confirm listener and the
        // row listener.
        mLeDeviceListAdapter = new LeDeviceListAdapter(this);
        address_item.setAdapter(mLeDeviceListAdapter);
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);
        ll_item_select = (LinearLayout) findViewById(R.id.ll_item_select);
        device_name = (TextView) findViewById(R.id.device_name);
        iv_back_devices = (ImageView) findViewById(R.id.iv_back_devices);
        // With Bluetooth off, the scan waits for the answer to the enable prompt.
        if (mBluetoothAdapter.isEnabled()) {
            scanLeDevice(true);
        }
    }

    /**
     * The enable prompt's answer starts the scan. When the user keeps Bluetooth off, the scan finds
     * nothing and the screen sends the user on as it does when no device is near.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT) {
            scanLeDevice(true);
        }
    }

    public void initListener() {
        // The back icon stays hidden unless the screen was opened with myDevicesFlag false.
        if (!myDevicesFlag) {
            iv_back_devices.setVisibility(View.VISIBLE);
            iv_back_devices.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goMyDevices();
                }
            });
        }

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm is disabled while a bind is in flight so that repeated taps don't send
                // duplicate requests; the no-selection path, a refused bind and an HTTP failure
                // turn it back on.
                tvConfirm.setClickable(false);
                if (mLeDeviceListAdapter.index == -1) {
                    ToolToast.showShort("请选择新添加设备");
                    tvConfirm.setClickable(true);
                    return;
                } else {
                    final BluetoothDevice device = mLeDeviceListAdapter.getDevice(mLeDeviceListAdapter.index);
                    // Scanning ends here, before the request. The delayed stop posted by
                    // scanLeDevice still runs later, but it finds the list non-empty and so sends
                    // no message 1.
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    //绑定台灯
                    bindLamp(device, device.getName());
                }
            }
        });
        address_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row position becomes the selection that confirm reads, and
                // notifyDataSetChanged redraws the rows so the adapter can mark it.
                mLeDeviceListAdapter.index = i;
                BluetoothDevice device = mLeDeviceListAdapter.getDevice(i);
                String deviceName = device.getName();
                // Only the displayed text swaps the prefix word; the device name that bindLamp
                // sends stays unchanged. getName is non-null here because only named devices were
                // added.
                deviceName = deviceName.replace("Looker", "Modmodo");
                ll_item_select.setVisibility(View.VISIBLE);
                device_name.setText(deviceName);
                mLeDeviceListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Builds a userLamp/bindLamp command for the user id stored under Uid and POSTs it as JSON to
     * Tag.URL; the reply handler decides everything after that. A null or empty name sends
     * nothing.
     */
    private void bindLamp(final BluetoothDevice device, String deviceName) {
        ToolToast.showShort("绑定台灯设备中...");
        int uid = Tools.getTagInt(mContext, "Uid");
        if (deviceName != null && !deviceName.equals("")) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("main_cmd", "userLamp");
                obj.put("sub_cmd", "bindLamp");
                JSONObject content = new JSONObject();
                content.put("uid", uid);
                // A name without the prefix is rewritten to it, keeping the text after the first
                // hyphen: A-B-7 becomes the prefix plus B-7. A name with no hyphen is kept whole,
                // since indexOf returns -1 and the substring then starts at 0.
                if (!deviceName.startsWith("Looker-")) {
                    String lampID = deviceName.substring(deviceName.indexOf("-") + 1, deviceName.length());
                    deviceName = "Looker-" + lampID;
                }
                Logger.info("Address绑定台灯:" + deviceName);
                content.put("lamp_device_id", deviceName);
                content.put("lamp_version", "0");
                content.put("has_camera", "false");
                content.put("sys_version", "0");

                // Coordinates come from the application's current location when one is set and are
                // sent as strings; otherwise both are 0.0.
                if (MyApplication.getInstance().curloc != null) {
                    content.put("latitude", String.valueOf(MyApplication.getInstance().curloc.getLatitude()));
                    content.put("longitude", String.valueOf(MyApplication.getInstance().curloc.getLongitude()));
                } else {
                    content.put("latitude", "0.0");
                    content.put("longitude", "0.0");
                }
                obj.put("content", content);
                obj.put("ver", "1500");

                Logger.info("obj:" + obj);
                // The body is encoded as UTF-8, and the JSON content type is given both on the
                // entity and in the post call.
                StringEntity stringEntity = new StringEntity(obj.toString(), "UTF-8");
                stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                MyAsyncHttpClient.getInstance().post(mContext, Tag.URL, stringEntity, "application/json", new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        String contentStr = new String(bytes);
                        // The response body is parsed as Person. A refused bind shows the failure;
                        // otherwise its content id is saved as user_lamp_id.
                        Person person = new Gson().fromJson(contentStr, Person.class);
                        if (person.getError_code() != 0) {
                            ToolToast.showShort("台灯绑定失败");
                            tvConfirm.setClickable(true);
                            return;
                        }
                        ToolToast.showLong("台灯绑定成功");
                        Logger.info("绑定台灯成功，台灯id为： " + person.getContent().getId());
                        Tools.setTagInt(mContext, "user_lamp_id", person.getContent().getId());
                        // Only a successful bind clears the stored day and angle records and the trunk
                        // count and makes the chosen device the current one in MyApplication, so a
                        // failed bind leaves them as they were.
                        DBHelper.getInstance(mContext).executeSql("delete from day_table");
                        DBHelper.getInstance(mContext).executeSql("delete from angle_table");
                        Tools.setTagString(mContext, Tag.TRUNKCOUNT, "");

                        // The device held by MyApplication is first cleared and then replaced with
                        // the newly bound one.
                        if (MyApplication.getInstance().getDevice() != null) {
                            MyApplication.getInstance().setDevice(null);
                        }
                        MyApplication.getInstance().setDevice(device);
                        // The alias is reset only when the name differs from the stored one, so
                        // rebinding the same device keeps its alias. The id is the text after the
                        // first hyphen: P-1A2B gives 1A2B, and the alias becomes a fixed label
                        // followed by (1A2B).
                        if (!device.getName().equals(Tools.getTagString(mContext, "deviceName"))) {
                            Tools.setTagString(mContext, "deviceName", device.getName());
                            String lampID = device.getName().substring(device.getName().indexOf("-") + 1, device.getName().length());
                            Tools.setTagString(mContext, "lapmsAlias", "魔灯魔豆" + "(" + lampID + ")");
                            Logger.info("新添加设备初始化别名保存     -----   " + "魔灯魔豆" + "(" + lampID + ")");
                        }
                        // Navigation is routed through uiHandler message 0 instead of being
                        // started inside the response handler.
                        uiHandler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        // On a transport failure only confirm is re-enabled; no toast is shown and
                        // nothing is stored.
                        tvConfirm.setClickable(true);
                    }
                });
            } catch (Exception e) {
                // JSON or encoding errors are only printed, and no request is sent.
                e.printStackTrace();
            }
        }
    }

    /**
     * Built without an explicit Looper during field initialisation, so it binds to the thread that
     * constructs the activity. It carries out the UI work requested by the scan callback, the
     * timeout and the network reply: 0 means the bind is done, 1 means nothing was found, and 2
     * means the list changed.
     */
    Handler uiHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            int status = msg.what;
            switch (status) {
                case 0:
                    // Finishes the first activity registered in MyApplication.listActivity before
                    // moving on, and does nothing there when that list is empty.
                    if (MyApplication.getInstance().listActivity.size() > 0) {
                        MyApplication.getInstance().listActivity.get(0).finish();      //首页finish
                    }
                    goRename(); //去重命名
                    break;

                case 1:
                    getSkipIntent("未找到新设备");
                    break;

                case 2:
                    // Makes the list visible on every hit, so the first device found reveals it.
                    address_item.setVisibility(View.VISIBLE);
                    mLeDeviceListAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * true starts a scan that stops itself after 3000 ms. If the screen is still open and the list
     * still empty at that point, message 1 sends the user back to NMainActivity. false stops any
     * running scan at once; a screen closed for lacking BLE has no adapter and nothing to stop.
     */
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            // The stop is posted before the scan starts, so the 3000 ms timeout runs even when
            // startLeScan does not begin a scan.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    if (mLeDeviceListAdapter.getCount() == 0 && !isFinishing()) {
                        uiHandler.sendEmptyMessage(1);
                    }
                }
            }, 3000);

            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else if (mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pausing stops the scan so the callback no longer adds devices while the screen is
        // hidden.
        scanLeDevice(false);
    }

    /**
     * Shows info, opens NMainActivity with the right-slide transition and closes this screen; it
     * is used when a scan ends with no devices.
     */
    public void getSkipIntent(String info) {
        ToolToast.showShort(info);
        Intent intent = new Intent(mContext, NMainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        finish();
    }

    /**
     * Reached only after a successful bind; it opens BindActivity with addDev true and closes this
     * screen.
     */
    public void goRename() { //去重命名
        Intent intent = new Intent(mContext, BindActivity.class);
        intent.putExtra("addDev", true);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        scanLeDevice(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to NMainActivity when myDevicesFlag is true and to MyDevicesActivity
        // otherwise. Either way this screen finishes, and super still receives the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (myDevicesFlag) {
                Intent intent = new Intent(mContext, NMainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                finish();
            } else {
                goMyDevices();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shared by the back icon and the back key when myDevicesFlag is false; it opens
     * MyDevicesActivity with the right-slide transition and finishes.
     */
    private void goMyDevices() {
        Intent myIntent = new Intent(AddDevicesActivity.this, MyDevicesActivity.class);
        startActivity(myIntent);
        AddDevicesActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        finish();
    }
}
