/*
 * Builds a device picker in three stages. First, onCreate creates the shared lists and uiHandler,
 * and initView fills deviceAliasList from the server reply or the per-user cache. Either path then
 * starts a 3-second BLE scan. Scan results are added to the list adapter on the UI thread. The row
 * click and the confirm button share the selection through the adapter's index, deviceAlias and
 * selectDeviceName. Every screen change, whether a new device, the end of the scan or confirm,
 * goes through uiHandler messages 0, 1 and 2.
 */
package com.obrefen.navier.ble;

import android.annotation.SuppressLint;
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
import android.widget.ListView;
import android.widget.TextView;

import com.kk.adapter.FindAllDeviceListAdapter;
import com.kk.utils.Person;
import com.kk.utils.DBHelper;
import com.kk.engine.MyAsyncHttpClient;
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
import org.json.JSONObject;

/**
 * Lists nearby BLE devices whose name starts with "Looker-" and matches them against the user's
 * lamp records, which come from the server or the cached JSON. On confirm it stores the chosen
 * device and opens NMainActivity.
 */
public class FindAllDevicesActivity extends Activity {
    private ListView address_item = null;
    private FindAllDeviceListAdapter findAllDeviceListAdapter = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * The same list object is handed to FindAllDeviceListAdapter in initView and is read by row
     * position in onItemClick, so its order has to match the rows on screen.
     */
    private ArrayList<BluetoothDevice> mLeDevices;
    private Context mContext = null;
    /**
     * Request code for the Bluetooth enable prompt; onActivityResult matches it to start a scan.
     */
    private int REQUEST_ENABLE_BT = 1;
    private Handler mHandler = null;
    private TextView tvTitle, tvConfirm;
    private TextView tvScan;
    private String deviceAlias;
    /**
     * Name of the tapped device; on confirm it is compared with each lamp's device id to find the
     * lamp id to store.
     */
    private String selectDeviceName = "";
    /**
     * Lamp records appended by bindData and also given to the list adapter, which shows them next
     * to the scanned devices.
     */
    private ArrayList<Person.Content.User_lamps> deviceAliasList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_devices);
        mContext = this;
        // The early return skips the rest of onCreate, so the handlers, lists and views are never
        // created on such a device.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            ToolToast.showShort("不支持BLE");
            finish();
            return;
        }
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        mHandler = new Handler();
        // The prompt's answer comes back in onActivityResult, which starts a scan only when the
        // user agreed.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
        // Both lists must exist before initView, because the list adapter is constructed with
        // them.
        deviceAliasList = new ArrayList<Person.Content.User_lamps>();
        mLeDevices = new ArrayList<BluetoothDevice>();
        // uiHandler is created first because the scan callbacks and the timeout post to it, and a
        // scan can begin inside initView. initListener runs last because it attaches to views that
        // initView looks up.
        initUiHandler();
        initView();
        initListener();
    }


    @SuppressWarnings("deprecation")
    public void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("周围的魔豆");
        address_item = (ListView) findViewById(R.id.lv_address_item);
        findAllDeviceListAdapter = new FindAllDeviceListAdapter(this, mLeDevices, deviceAliasList);
        address_item.setAdapter(findAllDeviceListAdapter);
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);
        // Both branches end in scanLeDevice(true): the network path does so from its HTTP
        // callbacks, and the cache path does so directly.
        if (MyApplication.isNetworkReady()) {
            getUserAllDevice();
        } else {
            ToolToast.showLong("网络不给力~");
            getCacheData();
        }
    }

    public void initListener() {
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An index of -1 means no row has been tapped; onItemClick sets it to the row
                // position.
                if (findAllDeviceListAdapter.index != -1) {
                    BluetoothDevice device = findAllDeviceListAdapter.getDevice(findAllDeviceListAdapter.index);
                    // Stopping the scan first keeps the callback from adding rows while the screen
                    // is being left.
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    Tools.setTagString(mContext, "deviceName", device.getName());
                    Tools.setTagString(mContext, "lapmsAlias", deviceAlias);
                    // The -1 remains stored when no lamp record has this device's id.
                    Tools.setTagInt(mContext, "user_lamp_id", -1);//传递的灯id-1
                    // The first match wins. For example, with records ("Looker-A", id 7) and
                    // ("Looker-B", id 9) and "Looker-B" selected, user_lamp_id becomes 9 and the
                    // loop stops.
                    for (int j = 0; j < deviceAliasList.size(); j++) {
                        Person.Content.User_lamps user_lamps = deviceAliasList.get(j);
                        if (user_lamps.getLamp_deivce_id().equals(selectDeviceName)) {
                            Tools.setTagInt(mContext, "user_lamp_id", deviceAliasList.get(j).getId());//给灯的id赋值
                            break;
                        }
                    }

                    //添加新灯时候，先把之前的存的数据删除了
                    DBHelper.getInstance(mContext).executeSql("delete from day_table");
                    // The angle table is cleared together with the day table, so data kept for an
                    // earlier lamp does not carry over to the new one.
                    DBHelper.getInstance(mContext).executeSql("delete from angle_table");
                    // TRUNKCOUNT is reset to an empty string along with the two tables.
                    Tools.setTagString(FindAllDevicesActivity.this.mContext, Tag.TRUNKCOUNT, "");
                    if (MyApplication.getInstance().getDevice() != null) {
                        MyApplication.getInstance().setDevice(null);
                    }
                    // The chosen device becomes the application's current device, and
                    // NMainActivity is opened after this by message 0.
                    MyApplication.getInstance().setDevice(device);
                    uiHandler.sendEmptyMessage(0);
                } else {
                    ToolToast.showShort("请选择连接设备");
                }
            }
        });
        address_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                findAllDeviceListAdapter.index = position;
                // The alias is read from the text shown in the tapped row rather than looked up in
                // deviceAliasList.
                TextView tvAlias = (TextView) arg1.findViewById(R.id.device_alias);
                deviceAlias = tvAlias.getText().toString();
                // The device name is taken by position from mLeDevices. It is kept for the lamp id
                // match made on confirm.
                selectDeviceName = mLeDevices.get(position).getName();
                // Redrawing the list lets the adapter mark the row at the new index.
                findAllDeviceListAdapter.notifyDataSetChanged();
            }
        });
    }


    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
            // Devices without a name or without the "Looker-" prefix are dropped. Matching results
            // are handed to runOnUiThread because the adapter and views may only be changed on the
            // UI thread.
            if (device != null && device.getName() != null && device.getName().startsWith("Looker-")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.info("Address:可见" + device.getName());
                        // Message 2 is sent only when addDevice returns true; it shows the list
                        // and refreshes it.
                        boolean isFlag = findAllDeviceListAdapter.addDevice(device, rssi);
                        if (isFlag) {
                            uiHandler.sendEmptyMessage(2);
                        }
                    }
                });
            }
        }
    };


    /**
     * 开启或停止扫描，开启后3秒自动停止
     *
     * @param enable
     */
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            // The 3000 ms stop is posted before the scan starts. When it fires, it sends message 1
            // so that an empty result can be reported.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    if (tvScan != null) {
                        tvScan.setText("扫描完成");
                    }
                    uiHandler.sendEmptyMessage(1);
                }
            }, 3000);
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else if (mBluetoothAdapter != null) {
            // A screen closed for lacking BLE has no adapter and no scan to stop.
            if (tvScan != null) {
                tvScan.setText("扫描完成");
            }
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops scanning.
        scanLeDevice(false);
    }

    /**
     * A scan finds nothing while Bluetooth is off, so one more runs once the user has turned
     * Bluetooth on in the enable prompt.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refused prompt leaves the scan off.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            scanLeDevice(true);
        }
    }

    private Handler uiHandler;

    @SuppressLint("HandlerLeak")
    private void initUiHandler() {
        // Message codes: 0 opens NMainActivity after confirm, 1 is the end of the scan, and 2
        // means a device was added.
        uiHandler = new Handler() {
            @SuppressWarnings("deprecation")
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int status = msg.what;
                switch (status) {
                    case 0:
                        // The first activity tracked in the application's listActivity is finished
                        // before NMainActivity is opened.
                        if (MyApplication.getInstance().listActivity.size() > 0) {
                            MyApplication.getInstance().listActivity.get(0).finish();
                        }
                        Intent intent = new Intent(mContext, NMainActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        finish();
                        break;
                    case 1:
                        // The "no devices found" toast appears only when the list is still empty
                        // and nothing is selected when the 3-second scan ends.
                        if (findAllDeviceListAdapter != null && findAllDeviceListAdapter.getCount() == 0) {
                            if (findAllDeviceListAdapter.index == -1) {

                                ToolToast.showShort("未发现周边魔豆设备");
                            }
                        }
                        break;
                    case 2:
                        // The list is made visible when the first device arrives.
                        address_item.setVisibility(View.VISIBLE);
                        findAllDeviceListAdapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }

        };
    }

    /**
     * 获取所有设备
     */
    private void getUserAllDevice() {

        try {

            // The request body has the form
            // {"main_cmd":"userLamp","sub_cmd":"getLamps","content":{"uid":N},"ver":"1500"}, where
            // N is the saved "Uid" tag.
            JSONObject obj = new JSONObject();
            obj.put("main_cmd", "userLamp");
            obj.put("sub_cmd", "getLamps");

            JSONObject content = new JSONObject();
            int uid = Tools.getTagInt(mContext, "Uid");
            content.put("uid", uid);
            obj.put("content", content);
            obj.put("ver", "1500");

            Logger.info("obj:" + obj);

            // The JSON text is sent as a UTF-8 entity marked as application/json.
            StringEntity stringEntity = new StringEntity(obj.toString(), "UTF-8");
            stringEntity.setContentType(new BasicHeader("Content-Type", "application/json"));
            // Success reads the user's lamps from the reply and starts the scan, and failure loads
            // the cache, which also starts the scan.
            MyAsyncHttpClient.getInstance().post(mContext, Tag.URL, stringEntity, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    getCacheData();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The reply bytes are turned into a String with the platform's default charset
                    // before they are parsed.
                    bindData(new String(responseBody));
                    scanLeDevice(true);
                }
            });
        } catch (Exception e) {
            // If building the request throws, neither bindData nor the scan runs.
            e.printStackTrace();
        }
    }


    /**
     * 获取缓存数据
     */
    private void getCacheData() {
        int userUid = Tools.getTagInt(mContext, "Uid");
        // The cache key is the uid written as text; for example, uid 42 reads the tag "42".
        String lampsData = Tools.getTagString(mContext, "" + userUid);//获取存取的json数据字符串
        // A null or empty cache skips bindData, but the scan below still starts.
        if (lampsData != null) {
            if (!lampsData.equals("")) {
                bindData(lampsData);
            }
        }
        scanLeDevice(true);
    }

    /**
     * Appends every lamp in the reply or cached JSON to deviceAliasList, so calling this twice
     * duplicates entries. A body that is not JSON, or has no content or user_lamps, adds nothing.
     */
    public void bindData(String lampsData) {
        Person person = Person.parse(lampsData);
        if (person == null || person.getContent() == null || person.getContent().getUser_lamps() == null) {
            return;
        }
        for (int i = 0; i < person.getContent().getUser_lamps().size(); i++) {
            deviceAliasList.add(person.getContent().getUser_lamps().get(i));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying the screen also stops any scan that is still running.
        scanLeDevice(false);
    }

    /**
     * 跳转到主界面
     *
     * @param view
     */
    @SuppressWarnings("deprecation")
    public void goToBackMyDevices(View view) {
        // Goes to NMainActivity with the push_right animations, the opposite direction of the
        // confirm path, and closes this screen.
        Intent intent = new Intent(mContext, NMainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        finish();
    }

    /**
     * 点击返回键，跳转到主界面
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens NMainActivity and finishes this screen, and the event is still passed
        // on to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(mContext, NMainActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            finish();

        }
        return super.onKeyDown(keyCode, event);
    }
}
