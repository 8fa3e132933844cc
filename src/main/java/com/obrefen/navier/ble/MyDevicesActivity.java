/*
 * Shows the user's bound lamps in a swipeable list, and lets the user pick one as the current
 * lamp, rename it, unbind it or go add another, with Bluetooth signal strength shown on each row.
 * onCreate wires up views, handlers and Bluetooth, then initData fetches the list from the server,
 * or reads the per-uid cache when offline, and hands the JSON to bindData. bindData rebuilds the
 * index-aligned lists data, mMessageItems and lampsLookerID and starts a 3-second LE scan. Scan
 * hits reach data through uiHandler as message 1002, and MyAdapter draws them as signal icons. The
 * current lamp lives in the Tools tags "user_lamp_id", "deviceName" and "lapmsAlias", which
 * selection, rename and unbind rewrite, and leaving goes through goBack, which starts
 * NMainActivity.
 */
package com.obrefen.navier.ble;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kk.utils.Person;
import com.kk.engine.MyAsyncHttpClient;
import com.obrefen.navier.MyApplication;
import com.kk.modmodo.NMainActivity;
import com.kk.utils.Constants;
import com.kk.utils.Logger;
import com.kk.utils.SysEnv;
import com.kk.utils.Tag;
import com.kk.utils.ToolToast;
import com.kk.utils.Tools;
import com.kk.view.DevicesNameDialog;
import com.kk.view.ListViewCompat;
import com.kk.view.SlideView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.obrefen.navier.R;

import java.util.ArrayList;
import java.util.List;

import kk.com.kkcomm.IKKCommListener;
import kk.com.kkcomm.KKCommWrapper;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for three callbacks: row swipes (onSlide), clicks on the header
 * and add-device views (onClick), and replies to KKCommWrapper requests (onRequestFinished), of
 * which only the "changeLampComment" reply is handled.
 */
public class MyDevicesActivity extends Activity implements SlideView.OnSlideListener, View.OnClickListener, IKKCommListener {
    private Context mContext = null;

    /**
     * Lamps as shown on screen. bindData rewrites each lamp_deivce_id from "Looker" to "Modmodo"
     * before adding it, so any code that needs the Bluetooth name must swap the prefix back.
     * Position i here matches position i in mMessageItems and lampsLookerID.
     */
    public List<Person.Content.User_lamps> data = new ArrayList<Person.Content.User_lamps>();
    private DevicesNameDialog devicesDialog;
    /**
     * Name typed into the rename dialog, held until the server reply arrives in onRequestFinished,
     * where it is shown and saved as "lapmsAlias".
     */
    private String deviceNames;

    /**
     * One entry per row. MyAdapter takes its count from this list, while it reads lamp details
     * from data, so the two must stay the same size.
     */
    private List<MessageItem> mMessageItems = new ArrayList<MyDevicesActivity.MessageItem>();
    private ListViewCompat my_devices_item;

    private MyAdapter lampsAdapter;

    private RelativeLayout rl_update_device_infor;

    private Person.Content.User_lamps userLamps;
    private LinearLayout ll_find_modo2;
    private TextView tvModoName, tvModoID, tvModoDataTime;
    /**
     * Raw device ids as the server sent them, before the prefix swap; passed on to
     * AddDevicesActivity.
     */
    private ArrayList<String> lampsLookerID = new ArrayList<String>();

    /**
     * Read from the launching intent. When true, bindData makes the first lamp in the list the
     * current selection instead of keeping the stored "user_lamp_id".
     */
    private boolean isDeleteFlag = false;

    private BluetoothAdapter mBluetoothAdapter = null;

    /**
     * Request code for the system enable-Bluetooth prompt started in initBluetooth.
     */
    private int REQUEST_ENABLE_BT = 0x01;

    private Handler mHandler = null;//用于延时停止扫描

    /**
     * Lamps already reported during the current scan, so each sends at most one signal update per
     * load.
     */
    private ArrayList<BluetoothDevice> mLeDevices;

    private LinearLayout ll_nodevices_view;//暂无设备的画面

    private UnbindDialog unbindDialog;
    /**
     * Set once a lamp is selected or unbound here. goBack and the add-device click then finish the
     * first activity in MyApplication's listActivity.
     */
    private boolean isBundleSuccess = false;

    private Handler uiHandler;//UI线程Handler

    private KKCommWrapper commuWrapper;

    /**
     * The row currently swiped open, so that opening another row can close it first.
     */
    private SlideView mLastSlideViewWithStatusOn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_devices);
        mContext = this;
        // Defaults to false when the launcher passed no extra.
        isDeleteFlag = getIntent().getBooleanExtra("isDeleteFlag", false);

        commuWrapper = KKCommWrapper.instance(this);
        initView();

        boolean gps = SysEnv.isGpsEnable(mContext);
        gpsGet(gps);
        initListener();//初始化监听
        // Order matters here: uiHandler and the Bluetooth fields must exist before initData. Its
        // offline cache path calls bindData at once, and bindData clears mLeDevices and may start
        // a scan whose results go through uiHandler.
        initUiHandler();
        initBluetooth();
        initData();
    }

    /**
     * 判断GPS 是否开启状态，未开启时提示去设置
     * @param gps
     */
    private void gpsGet(boolean gps) {
        // Asked only on API levels above Build.VERSION_CODES.M. The dialog can't be cancelled and
        // has only the settings button, which opens location settings with request code 10.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if (!gps) {
                new AlertDialog.Builder(this).setTitle("提示").setMessage("当前应用需要打开定位功能").setPositiveButton(
                        "去设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 转到手机设置界面，用户设置GPS
                                Intent intent = new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(intent, 10); // 设置完成后返回到原来的界面
                            }
                        }).setCancelable(false).show();
            }
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        my_devices_item = (ListViewCompat)findViewById(R.id.lv_my_devices_item);
        rl_update_device_infor = (RelativeLayout)findViewById(R.id.rl_update_device_infor);
        ll_find_modo2 = (LinearLayout)findViewById(R.id.ll_find_modo2);
        tvModoName = (TextView)findViewById(R.id.tv_modo_name);
        tvModoID = (TextView)findViewById(R.id.tv_modo_ID);
        tvModoDataTime = (TextView)findViewById(R.id.tv_modo_data_time);
        ll_nodevices_view = (LinearLayout)findViewById(R.id.ll_nodevices_view);

        // Restores the header from the stored tags, so it shows the last chosen lamp before any
        // list loads. "deviceName" is stored in Bluetooth form ("Looker-…") and shown with the
        // prefix swapped to "Modmodo".
        String lapmsAlias = Tools.getTagString(mContext, "lapmsAlias");
        if (lapmsAlias != null && !lapmsAlias.equals("")) {
            tvModoName.setText(lapmsAlias);
        }
        if (Tools.getTagString(mContext, "deviceName") != null && !(Tools
            .getTagString(mContext, "deviceName").equals(""))) {
            tvModoID.setText(Tools.getTagString(mContext, "deviceName").replace("Looker", "Modmodo"));
        } else {
            tvModoID.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_update_device_infor://修改设备名称
                // Renaming needs at least one loaded lamp. The dialog is prefilled with the
                // current header name.
                if (data.size() > 0) {//已绑定设备
                    devicesDialog = new DevicesNameDialog(mContext);
                    devicesDialog.setOnButtonClickListener(new DevicesNameDialog.OnButtonClickListener() {
                        @Override
                        public void cancel() {
                            devicesDialog.dismiss();
                            devicesDialog = null;
                        }

                        @Override
                        public void yes(String deviceName) {
                            int uid = Tools.getTagInt(mContext, "Uid");
                            // Invalid names leave the dialog open so the user can correct them,
                            // and only a name of 1 to 8 characters is sent. For example, "Desk" is
                            // sent, while a 9-character name only shows the length toast.
                            if (deviceName == null || deviceName.equals("")) {
                                ToolToast.showShort("设备名不能为空");
                            } else if (deviceName.length() > 8) {
                                ToolToast.showShort("设备名长度不能超过八个字符");
                            } else {
                                deviceNames = deviceName;
                                devicesDialog.dismiss();
                                // The rename targets the lamp stored under "user_lamp_id", which
                                // is the current selection and not necessarily the row the user
                                // last looked at.
                                int userLampID = Tools.getTagInt(MyDevicesActivity.this, "user_lamp_id");
                                // The request runs asynchronously. Its result comes back through
                                // onRequestFinished with the "changeLampComment" tag, and only
                                // then do the header and the saved alias change.
                                commuWrapper.changeUserLampComment("changeLampComment", uid, userLampID, deviceName);
                            }
                        }
                    });
                    devicesDialog.setEditTextValue(tvModoName.getText().toString());
                    devicesDialog.show();
                } else {
                    ToolToast.showShort("暂无设备");
                }

                break;
            case R.id.ll_find_modo2://添加设备
                // Once a lamp has been chosen or unbound on this screen, the first activity in
                // listActivity is finished before AddDevicesActivity starts.
                if (isBundleSuccess) {
                    if (MyApplication.getInstance().listActivity.size() > 0) {
                        MyApplication.getInstance().listActivity.get(0).finish();
                    }
                }
                Intent intent = new Intent(mContext, AddDevicesActivity.class);
                // AddDevicesActivity gets the raw "Looker" ids, not the display ids, and this
                // screen finishes right after starting it.
                intent.putStringArrayListExtra("lampsLookerID", lampsLookerID);
                intent.putExtra("myDevicesFlag", false);
                startActivity(intent);
                //添加动画效果
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestFinished(Object tag, String resultJson) {
        // Only the rename reply is handled; replies with other tags are ignored.
        if (tag.equals("changeLampComment")) {
            Logger.info("修改灯名返回：" + resultJson);
            if (resultJson != null && !resultJson.equals("")) {
                try {
                    JSONObject json = new JSONObject(resultJson);
                    // optInt returns 0 when "error_code" is missing, so a reply of {} counts as
                    // success just like {"error_code":0}. Any other code shows "error_msg" if
                    // present, otherwise a generic failure toast.
                    if (json.optInt("error_code") == 0) {//修改设备名成功
                        ToolToast.showShort("设备名修改成功");
                        tvModoName.setText(deviceNames);
                        // After the alias is saved, initData reloads the list so the row also
                        // shows the new comment.
                        Tools.setTagString(mContext, "lapmsAlias", deviceNames);
                        //重载更新设备列表
                        initData();
                    } else {
                        String errorMsg = json.optString("error_msg");
                        if (errorMsg != null && !errorMsg.equals("")) {
                            ToolToast.showShort(errorMsg);
                        } else {
                            ToolToast.showShort("设备名修改失败");
                        }
                    }
                } catch (JSONException e) {
                    // A reply that isn't valid JSON is only logged; no toast is shown.
                    e.printStackTrace();
                }
            } else {
                ToolToast.showShort("设备名修改失败");
            }
        }
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        ll_find_modo2.setOnClickListener(this);
        rl_update_device_infor.setOnClickListener(this);
        // Tapping a row makes that lamp the selection. The visible name and id come from the row's
        // text views, while the device id, update time and lamp id come from data at the same
        // position.
        my_devices_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView tvName = (TextView)view.findViewById(R.id.lis_my_devices_name);
                TextView tvID = (TextView)view.findViewById(R.id.lis_my_devices);
                String lapmsAlias = tvName.getText().toString();
                String modoID = tvID.getText().toString();
                // This id is already in "Modmodo" form; selectDevice converts it back to the
                // Bluetooth name.
                String LookerID = data.get(position).getLamp_deivce_id();
                String modoBundleTime = data.get(position).getLast_update_time();
                int userLampID = data.get(position).getId();//台灯id
                selectDevice(LookerID, userLampID, lapmsAlias, modoID, modoBundleTime);
            }
        });
    }

    private void initBluetooth() {

        /**
         * 判断是否开启了蓝牙
         */
        final BluetoothManager bluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter returns null on hardware without Bluetooth. That case falls through to the
        // enable request, and bindData and scanLeDevice(false) check for null before touching the
        // adapter.
        mBluetoothAdapter = bluetoothManager.getAdapter();

        mHandler = new Handler();

        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            //已打开蓝牙
        } else {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // This only asks the user. initData runs right after, so the first load may find
            // Bluetooth still off and skip the scan.
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }

        // Allocated here, before initData runs, because bindData clears this list when it starts a
        // scan.
        mLeDevices = new ArrayList<BluetoothDevice>();
    }

    /**
     * 初始化UIHandler
     */
    private void initUiHandler() {
        // The Handler is created on the thread running onCreate, so its messages are handled on
        // the main thread, where data and the adapter may be changed.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Message 1002 carries the absolute rssi and the advertised name, sent from
                    // mLeScanCallback.
                    case 1002: {//更新台灯信号强度
                        int bluetoothRssi = msg.getData().getInt("bluetoothRssi", 0);
                        String bluetoothName = msg.getData().getString("bluetoothName");

                        int index = -1;
                        for (int i = 0; i < data.size(); i++) {
                            // Maps the display id back to the Bluetooth name, e.g. "Modmodo-1234"
                            // becomes "Looker-1234", and stops at the first lamp whose name
                            // matches.
                            String LookerName = data.get(i).getLamp_deivce_id().replace("Modmodo", "Looker");
                            if (LookerName.equals(bluetoothName)) {
                                index = i;
                                break;
                            }
                        }
                        // An unknown name, or a list not yet bound, leaves everything as it is.
                        // Otherwise the rssi is stored on the lamp and the whole list redraws.
                        if (index != -1 && lampsAdapter != null) {
                            data.get(index).setBluetoothRssi(bluetoothRssi);
                            lampsAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 扫描蓝牙设备，3秒后停止
     * @param enable
     */
    @SuppressWarnings("deprecation")
    private void scanLeDevice(final boolean enable) {
        // Enabling posts the stop on mHandler 3000 ms ahead and then starts the scan, so each
        // enabling call schedules its own stop. This path expects mBluetoothAdapter to be
        // non-null, which bindData checks before calling.
        if (enable) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);//停止扫描
                }
            }, 3000);

            mBluetoothAdapter.startLeScan(mLeScanCallback);//开始扫描
        } else if (mBluetoothAdapter != null) {
            // A device without Bluetooth has no adapter and no scan to stop.
            mBluetoothAdapter.stopLeScan(mLeScanCallback);//停止扫描
        }
    }

    //扫描
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Only devices whose name starts with "Looker-" are treated as lamps; unnamed devices
            // are skipped.
            if (device != null && device.getName() != null) {
                if (device.getName().startsWith("Looker-")) {
                    // mLeDevices is cleared when the list is loaded, so each lamp reports its signal
                    // strength once per load.
                    if (!mLeDevices.contains(device)) {
                        mLeDevices.add(device);

                        Logger.info(device.getName() + "     rssi信号强度       " + Math.abs(rssi));

                        {//更新台灯信号强度
                            android.os.Message msg = new android.os.Message();
                            msg.what = 1002;
                            Bundle bundle = new Bundle();
                            // The sign is dropped, so -72 dBm becomes 72 and a larger number means
                            // a weaker signal. MyAdapter's buckets rely on this.
                            bundle.putInt("bluetoothRssi", Math.abs(rssi));
                            bundle.putString("bluetoothName", device.getName());
                            msg.setData(bundle);
                            // The callback hands the result to uiHandler instead of touching data
                            // or the adapter itself.
                            uiHandler.sendMessage(msg);
                        }

                    }
                }
            }
        }
    };

    /**
     * 初始化数据
     */
    private void initData() {
        // 请求我的台灯列表
        // Without network, the cached list for this uid is shown. With neither network nor cache,
        // the empty view appears.
        if (!MyApplication.isNetworkReady()) {// 如果没网，显示最后缓存的台灯列表
            // The cache key is the user id as a string, e.g. uid 42 reads tag "42". bindData
            // writes it after a successful fetch.
            int userUid = Tools.getTagInt(mContext, "Uid");
            String lampsData = Tools.getTagString(mContext, userUid + "");
            if (lampsData == null || lampsData.equals("")) {
                ll_nodevices_view.setVisibility(View.VISIBLE);// 显示无设备提示页面
            } else {
                // 有缓存
                bindData(false, lampsData);
                return;
            }
        } else {
            try {
                // The request body is
                // {"main_cmd":"userLamp","sub_cmd":"getLamps","content":{"uid":<uid>},"ver":"1500"},
                // sent as a UTF-8 JSON entity to Tag.URL.
                JSONObject obj = new JSONObject();
                obj.put("main_cmd", "userLamp");
                obj.put("sub_cmd", "getLamps");
                JSONObject content = new JSONObject();
                int uid = Tools.getTagInt(mContext, "Uid");
                content.put("uid", uid);
                obj.put("content", content);
                obj.put("ver", "1500");
                StringEntity stringEntity = new StringEntity(obj.toString(), "UTF-8");
                stringEntity.setContentType(new BasicHeader("Content-Type", "application/json"));
                Logger.info("obj:" + obj.toString());
                MyAsyncHttpClient
                    .getInstance().post(mContext, Tag.URL, stringEntity,
                    "application/json", new AsyncHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            // An HTTP failure shows the empty view without falling back to the
                            // cache, which is read only when there is no network.
                            ll_nodevices_view.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            // The body is decoded with the platform default charset and passed on
                            // with isRequestFlag true, so bindData stores it in the cache.
                            String content = new String(responseBody);
                            if (content != null) {
                                bindData(true, content);
                            } else {//操作异常
                                ll_nodevices_view.setVisibility(View.VISIBLE);
                            }
                        }
                    });

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 绑定数据
     */
    public void bindData(boolean isRequestFlag, String lampsData) {

        // An empty or unparseable body, or one without content, leaves nothing to bind. Only a
        // non-empty user_lamps list updates the cache and the list.
        Person person = Person.parse(lampsData);

        if (person != null && person.getContent() != null && person.getContent().getUser_lamps() != null && person.getContent().getUser_lamps().size() > 0) {
            // Only network replies are written to the per-uid cache; a body that came from the
            // cache isn't written back.
            if (isRequestFlag) {
                int userUid = Tools.getTagInt(mContext, "Uid");
                Tools.setTagString(mContext, userUid + "", "");
                Tools.setTagString(mContext, userUid + "", lampsData);
            }

            // The three lists are cleared together and refilled in the same loop, so index i names
            // the same lamp in each.
            lampsLookerID.clear();
            data.clear();
            mMessageItems.clear();

            for (int i = 0; i < person.getContent().getUser_lamps().size(); i++) {
                String LookerID = person.getContent().getUser_lamps().get(i).getLamp_deivce_id();
                Logger.info("台灯Lamp_deivce_id:    " + LookerID);
                lampsLookerID.add(LookerID);
                // Example: server id "Looker-1234" stays as is in lampsLookerID and is stored in
                // data as "Modmodo-1234".
                String deviceName = LookerID.replace("Looker", "Modmodo");

                person.getContent().getUser_lamps().get(i).setLamp_deivce_id(deviceName);//需要显示的台灯ID
                // rssi starts at 0, which MyAdapter reads as not yet seen by a scan.
                person.getContent().getUser_lamps().get(i).setBluetoothRssi(0);//初始信号强度
                data.add(person.getContent().getUser_lamps().get(i));
                MessageItem item = new MessageItem();
                item.index = i;
                mMessageItems.add(item);
            }
            if (mMessageItems != null && mMessageItems.size() > 0) {// 有设备
                ll_nodevices_view.setVisibility(View.GONE);// 隐藏无设备提示页面
                my_devices_item.setVisibility(View.VISIBLE);// 显示设备列表
            } else {// 无设备
                ll_nodevices_view.setVisibility(View.VISIBLE);// 显示无设备提示页面
                my_devices_item.setVisibility(View.GONE);// 隐藏设备列表
            }

            // Each load sets a new adapter instead of notifying the old one.
            lampsAdapter = new MyAdapter(mContext);
            my_devices_item.setAdapter(lampsAdapter);

            Logger.info("suc:获取台灯列表" + data.size());
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                // Clearing mLeDevices first lets every lamp report again in the new scan.
                mLeDevices.clear();
                scanLeDevice(true);//扫描蓝牙设备
            }
            if (isDeleteFlag) {
                if (data.size() > 0) {
                    // With isDeleteFlag, the lamp at position 0 becomes the selection, and its id
                    // goes back to "Looker" form for the "deviceName" tag.
                    userLamps = data.get(0);

                    Tools.setTagInt(this, "user_lamp_id", userLamps.getId());
                    Tools.setTagString(mContext, "deviceName", userLamps.getLamp_deivce_id().replace("Modmodo", "Looker"));
                    String deviceID = userLamps.getLamp_deivce_id();
                    // lampID is everything after the first '-': "Modmodo-1234" gives "1234". For
                    // an id with no '-', indexOf returns -1, so the whole id is used.
                    String lampID = deviceID.substring(deviceID.indexOf("-") + 1, deviceID.length());

                    // When the comment equals "魔灯魔豆", the id is appended, e.g. "魔灯魔豆(1234)". Any
                    // other comment is shown and saved as it is.
                    if (userLamps.getComm().equals("魔灯魔豆")) {
                        Tools.setTagString(mContext, "lapmsAlias", userLamps.getComm() + "(" + lampID + ")");
                        tvModoName.setText(userLamps.getComm() + "(" + lampID + ")");
                    } else {
                        tvModoName.setText(userLamps.getComm());
                        Tools.setTagString(mContext, "lapmsAlias", userLamps.getComm());
                    }
                    tvModoID.setText(userLamps.getLamp_deivce_id().replace("Looker", "Modmodo"));
                    tvModoDataTime.setText(userLamps.getLast_update_time());
                } else {
                    tvModoName.setText("暂无设备");
                    tvModoID.setText("");
                    tvModoDataTime.setText("");
                }
            } else {
                // Without isDeleteFlag, the stored selection is kept. The lamp whose id equals
                // "user_lamp_id" refreshes the time and the alias, but "deviceName" isn't
                // rewritten. The loop uses data's size to index the parsed list, and the two sizes
                // match because data was filled from that list.
                int userLampID = Tools.getTagInt(this, "user_lamp_id");
                for (int j = 0; j < data.size(); j++) {
                    if (person.getContent().getUser_lamps().get(j).getId() == userLampID) {
                        userLamps = person.getContent().getUser_lamps().get(j);
                        tvModoDataTime.setText(userLamps.getLast_update_time());
                        String deviceID = userLamps.getLamp_deivce_id();
                        String lampID = deviceID.substring(deviceID.indexOf("-") + 1, deviceID.length());
                        if (userLamps.getComm().equals("魔灯魔豆")) {
                            Tools.setTagString(mContext, "lapmsAlias", userLamps.getComm() + "(" + lampID + ")");
                            tvModoName.setText(userLamps.getComm() + "(" + lampID + ")");
                        } else {
                            tvModoName.setText(userLamps.getComm());
                            Tools.setTagString(mContext, "lapmsAlias", userLamps.getComm());
                        }
                    }
                }
                // If no alias has been stored, the header falls back to "暂无设备".
                if (Tools.getTagString(mContext, "lapmsAlias") == null || (Tools
                    .getTagString(mContext, "lapmsAlias").equals(""))) {
                    tvModoName.setText("暂无设备");
                }
                if (Tools.getTagString(mContext, "deviceName") != null && !(Tools
                    .getTagString(mContext, "deviceName").equals(""))) {
                    tvModoID.setText(Tools.getTagString(mContext, "deviceName").replace("Looker", "Modmodo"));
                } else {
                    tvModoID.setText("");
                }
            }
        } else {
            ll_nodevices_view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @param LookerID
     * @param userLampID
     * @param lapmsAlias
     * @param modoID
     * @param modoBundleTime
     */
    private void selectDevice(String LookerID, int userLampID, String lapmsAlias, String modoID, String modoBundleTime) {
        String deviceName;
        // Builds the Bluetooth name from the display id. "Modmodo-1234" becomes "Looker-1234", and
        // any other prefix is replaced, so "Lamp-99" becomes "Looker-99".
        if (!(LookerID.startsWith("Modmodo-"))) {
            String lampID = LookerID.substring(LookerID.indexOf("-") + 1, LookerID.length());
            deviceName = "Looker-" + lampID;
        } else {
            deviceName = LookerID.replace("Modmodo", "Looker");
        }
        if (MyApplication.getInstance().getDevice() != null) {
            MyApplication.getInstance().setDevice(null);
        }
        // The selection lives only in these tags and the header; nothing is returned. Setting
        // isBundleSuccess makes goBack and the add-device click finish the first entry of
        // listActivity.
        Tools.setTagInt(this, "user_lamp_id", userLampID);

        Tools.setTagString(mContext, "deviceName", deviceName);
        Tools.setTagString(mContext, "lapmsAlias", lapmsAlias);
        tvModoName.setText(lapmsAlias);
        tvModoID.setText(modoID);
        tvModoDataTime.setText(modoBundleTime);
        isBundleSuccess = true;
    }

    /**
     * Row record pairing a list index with the SlideView currently showing it. getView reassigns
     * slideView every time the row is bound.
     */
    public class MessageItem {
        public SlideView slideView;
        public int index;
    }

    /**
     * Holds the row's child views so a recycled row skips the lookups. It is built on the
     * SlideView that wraps the inflated layout.
     */
    public final class ViewHolder {
        public TextView title;
        public TextView text;
        public ImageView iv_signal;
        public ViewGroup deleteHolder;
        public RelativeLayout rl_my_devices;

        ViewHolder(View convertView) {
            title = (TextView)convertView.findViewById(R.id.lis_my_devices_name);
            text = (TextView)convertView.findViewById(R.id.lis_my_devices);
            rl_my_devices = (RelativeLayout)convertView.findViewById(R.id.rl_my_devices);
            deleteHolder = (ViewGroup)convertView.findViewById(R.id.holder);
            iv_signal = (ImageView)convertView.findViewById(R.id.iv_signal);
        }
    }

    /**
     * Draws one row per mMessageItems entry and reads lamp details from data at the same position.
     */
    class MyAdapter extends BaseAdapter {
        String deviceName;
        private LayoutInflater mInflater;
        Person.Content.User_lamps lamp;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
            deviceName = Tools.getTagString(MyDevicesActivity.this, "deviceName");
        }

        @Override
        public int getCount() {
            return mMessageItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mMessageItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each row is a SlideView wrapping the inflated layout, so a recycled convertView can
            // be cast back and its holder read from the tag.
            SlideView slideView = (SlideView)convertView;
            ViewHolder holder;
            if (slideView == null) {
                View itemView = mInflater.inflate(R.layout.list_my_device, null);
                slideView = new SlideView(MyDevicesActivity.this);
                slideView.setContentView(itemView);
                holder = new ViewHolder(slideView);
                slideView.setOnSlideListener(MyDevicesActivity.this);
                slideView.setTag(holder);
            } else {
                holder = (ViewHolder)slideView.getTag();
            }
            MessageItem item = mMessageItems.get(position);
            item.slideView = slideView;
            // shrink closes a row that was left swiped open when its view was recycled for another
            // position.
            item.slideView.shrink();
            lamp = data.get(position);
            String deviceID = lamp.getLamp_deivce_id();
            // Same title rule as the header: after the first '-' comes the suffix, which is
            // appended only for the comment "魔灯魔豆".
            String lampID = deviceID.substring(deviceID.indexOf("-") + 1, deviceID.length());
            if (lamp.getComm().equals("魔灯魔豆")) {
                holder.title.setText(lamp.getComm() + "(" + lampID + ")");
            } else {
                holder.title.setText(lamp.getComm());
            }
            holder.text.setText(lamp.getLamp_deivce_id());

            //信号
            int bluetoothRssi = lamp.getBluetoothRssi();
            // 0 is the starting value set in bindData and means no scan has seen the lamp, so
            // the icon stays hidden.
            holder.iv_signal.setVisibility(View.GONE);
            // Buckets for the absolute rssi: up to 65 shows signal_4, up to 75 signal_3, up to 85
            // signal_2 and up to 95 signal_1. For example, 72 shows signal_3.
            if (bluetoothRssi != 0) {
                holder.iv_signal.setVisibility(View.VISIBLE);
                if (bluetoothRssi <= 65) {
                    holder.iv_signal.setImageDrawable(mContext.getResources().getDrawable(R.drawable.signal_4));
                } else if (bluetoothRssi <= 75) {
                    holder.iv_signal.setImageDrawable(mContext.getResources().getDrawable(R.drawable.signal_3));
                } else if (bluetoothRssi <= 85) {
                    holder.iv_signal.setImageDrawable(mContext.getResources().getDrawable(R.drawable.signal_2));
                } else if (bluetoothRssi <= 95) {
                    holder.iv_signal.setImageDrawable(mContext.getResources().getDrawable(R.drawable.signal_1));
                }
            }
            // A tap on the row body opens MyDevicesInforActivity with the lamp at this position,
            // then finishes this screen.
            holder.rl_my_devices.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(mContext, MyDevicesInforActivity.class);
                    Person.Content.User_lamps lamp = data.get(position);
                    intent.putExtra("User_lamps", lamp);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    MyDevicesActivity.this.finish();
                }
            });

            // 响应删除按钮点击事件
            holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new unbind dialog is built on each tap: sure() sends the request, and
                    // done() only closes the dialog.
                    unbindDialog = new UnbindDialog(mContext);
                    unbindDialog.setOnButtonClickListener(new UnbindDialog.OnButtonClickListener() {

                        @Override
                        public void sure() {
                            if (!MyApplication.isNetworkReady()) {// 如果没网
                                ToolToast.showShort("请检查网络!");
                                unbindDialog.dismiss();
                            } else {
                                // The lamp id is read from data at the row's bound position when
                                // the user confirms, and is kept for the lookup after the reply.
                                final int deviceID = data.get(position).getId();
                                int uid = Tools.getTagInt(mContext, "Uid");
                                // 解除绑定请求
                                final String url = Constants.UNBINDUSERLAMPFULL;
                                Logger.info("解除绑定:" + url);
                                AsyncHttpClient client = new AsyncHttpClient();
                                RequestParams params = new RequestParams();
                                // Form post with "uid" and "lampId" to
                                // Constants.UNBINDUSERLAMPFULL, on a new AsyncHttpClient rather
                                // than the shared MyAsyncHttpClient.
                                params.put("uid", uid);
                                params.put("lampId", deviceID);
                                client.post(url, params, new AsyncHttpResponseHandler() {
                                    @SuppressWarnings("deprecation")
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                        // The server refusing the unbind counts as a failure.
                                        if (UnbindDialog.isRefused(responseBody)) {
                                            ToolToast.showShort("解除绑定失败");
                                            return;
                                        }
                                        // Success closes the dialog, sets isBundleSuccess and
                                        // empties the per-uid cache, so an offline reload can't
                                        // show the removed lamp.
                                        unbindDialog.dismiss();
                                        ToolToast.showShort("解除绑定成功");
                                        isBundleSuccess = true;
                                        int userUid = Tools.getTagInt(mContext, "Uid");
                                        Tools.setTagString(mContext, userUid + "", "");
                                        // This local shadows the field and only records whether
                                        // the removed lamp was the current selection.
                                        boolean isDeleteFlag = false;
                                        // The list can have changed since this row was bound, so
                                        // the unbound lamp is looked up by its id.
                                        int index = -1;
                                        for (int i = 0; i < data.size(); i++) {
                                            if (data.get(i).getId() == deviceID) {
                                                index = i;
                                            }
                                        }
                                        if (index != -1) {// 仍有该台灯时删除对应项
                                            // Unbinding the current lamp clears MyApplication's
                                            // device, resets the tags to -1 and empty strings, and
                                            // sets MyApplication.isConnect to false.
                                            if (data.get(index).getId() == Tools.getTagInt(mContext, "user_lamp_id")) {
                                                //解除绑定选中台灯需要断开蓝牙连接
                                                if (MyApplication.getInstance().getDevice() != null) {
                                                    MyApplication.getInstance().setDevice(null);
                                                }
                                                Tools.setTagInt(MyDevicesActivity.this, "user_lamp_id", -1);
                                                Tools.setTagString(mContext, "deviceName", "");
                                                Tools.setTagString(mContext, "lapmsAlias", "");
                                                MyApplication.isConnect = false;
                                                isDeleteFlag = true;
                                            }
                                            // data, mMessageItems and lampsLookerID are kept
                                            // index-aligned. All must lose the same entry, or rows
                                            // will show the wrong lamp.
                                            data.remove(index);// 逻辑删除
                                            mMessageItems.remove(index);
                                            lampsLookerID.remove(index);
                                            notifyDataSetChanged();//更新列表

                                            // When the last lamp is removed, the list is swapped
                                            // for the empty view.
                                            if (mMessageItems == null || mMessageItems.size() <= 0) {// 无设备
                                                my_devices_item.setVisibility(View.GONE);// 隐藏设备列表
                                                ll_nodevices_view.setVisibility(View.VISIBLE);// 显示无设备提示页面
                                            }

                                            // After the selected lamp is removed, the first
                                            // remaining lamp becomes the selection, as bindData
                                            // does when the screen opens with isDeleteFlag.
                                            if (isDeleteFlag) {
                                                if (data.size() > 0) {//更新选择台灯显示
                                                    Person.Content.User_lamps userLamps = data.get(0);

                                                    Tools.setTagInt(MyDevicesActivity.this, "user_lamp_id",
                                                        userLamps.getId());
                                                    Tools.setTagString(mContext, "deviceName", userLamps.getLamp_deivce_id().replace("Modmodo", "Looker"));
                                                    String deviceID = userLamps.getLamp_deivce_id();
                                                    String lampID = deviceID.substring(deviceID.indexOf("-") + 1,
                                                        deviceID.length());

                                                    if (userLamps.getComm().equals("魔灯魔豆")) {
                                                        Tools.setTagString(mContext, "lapmsAlias", userLamps.getComm() + "(" + lampID + ")");
                                                        tvModoName.setText(userLamps.getComm() + "(" + lampID + ")");
                                                    } else {
                                                        tvModoName.setText(userLamps.getComm());
                                                        Tools.setTagString(mContext, "lapmsAlias", userLamps.getComm());
                                                    }
                                                    tvModoID.setText(userLamps.getLamp_deivce_id().replace("Looker", "Modmodo"));
                                                    tvModoDataTime.setText(userLamps.getLast_update_time());
                                                } else {
                                                    tvModoName.setText("暂无设备");
                                                    tvModoID.setText("");
                                                    tvModoDataTime.setText("");
                                                }
                                            }
                                        }
                                    }

                                    @SuppressWarnings("deprecation")
                                    @Override
                                    public void onFailure(int statusCode, Header[] headers,
                                                          byte[] responseBody, Throwable error) {
                                        // On failure the dialog stays open, so the user can
                                        // confirm again or close it.
                                        ToolToast.showShort("解除绑定失败");
                                    }

                                });
                            }

                        }

                        @Override
                        public void done() {
                            unbindDialog.dismiss();
                        }
                    });
                    // The dialog names the lamp with the same suffix rule as the row title.
                    Person.Content.User_lamps userLamps = data.get(position);
                    String deviceID = userLamps.getLamp_deivce_id();
                    String lampID = deviceID.substring(deviceID.indexOf("-") + 1, deviceID.length());
                    if (userLamps.getComm().equals("魔灯魔豆")) {
                        unbindDialog.setLampName(userLamps.getComm() + "(" + lampID + ")");
                    } else {
                        unbindDialog.setLampName(userLamps.getComm());
                    }
                    unbindDialog.show();
                }

            });
            return slideView;
        }
    }

    @Override
    public void onSlide(View view, int status) {

        // Keeps at most one row open: when a different row reports a slide, the previously open
        // row is shrunk first.
        if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
            mLastSlideViewWithStatusOn.shrink();
        }

        // 2: 滑动展开状态
        if (status == 2) {
            // Only status 2 is recorded; other statuses leave the tracked row unchanged.
            mLastSlideViewWithStatusOn = (SlideView)view;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 销毁时停止扫描
        scanLeDevice(false);
        mLeDevices.clear();
    }

    public void goToBack(View view) {// 左上角的回退
        goBack();
    }

    private void selectDeviceGoBack() {

        // With no lamps left, the first entry of listActivity is finished here, and
        // isBundleSuccess is reset so goBack skips its own finish step.
        if (mMessageItems != null && mMessageItems.size() <= 0) {// 无设备
            if (MyApplication.getInstance().listActivity.size() > 0) {
                isBundleSuccess = false;
                MyApplication.getInstance().listActivity.get(0).finish();
            }
        }
        goBack();
    }

    private void goBack() {
        // After a selection or unbind on this screen, the first activity in listActivity is
        // finished before NMainActivity is started with the right-slide animation.
        if (isBundleSuccess) {
            if (MyApplication.getInstance().listActivity.size() > 0) {
                MyApplication.getInstance().listActivity.get(0).finish();
            }
        }
        Intent myIntent = new Intent(this, NMainActivity.class);
        startActivity(myIntent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through goBack so NMainActivity is started; the event still reaches
        // super.onKeyDown afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

}
