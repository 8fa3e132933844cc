/*
 * Robolectric tests drive the lamp search, add, naming, my-lamps, lamp-details and nearby-lamps
 * screens against simulated Bluetooth LE, location and network state, and a backend reached
 * through Backend. setUp turns on the BLE feature, the adapter, location and GPS, and individual
 * tests switch parts of that off to reach prompts and exits. scan fabricates a device and feeds it
 * to every registered LE scan callback. signIn, bind and lamps create and read server state
 * directly, so signIn must run before bind or lamps because they build their JSON from uid.
 * Screens are inspected through the shadows' started-activity queue, the latest toast or dialog,
 * and rows forced into existence by row.
 */
package com.obrefen.navier.ble;

import static com.obrefen.navier.Backend.cmd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.modmodo.BindActivity;
import com.kk.modmodo.NMainActivity;
import com.kk.utils.DBHelper;
import com.kk.utils.Tools;
import com.obrefen.navier.Backend;
import com.obrefen.navier.MyApplication;
import com.obrefen.navier.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
	/**
	 * Static so that each signIn in the same test run gets a new phone number: 0 gives
	 * "13888020000" and 7 gives "13888020007"; from 10000 on the number grows a digit longer.
	 */
	private static int phones;
	private Application app;
	private BluetoothAdapter adapter;
	private LocationManager location;
	/**
	 * Set by signIn and used both in server command JSON and as the name of the tag holding the
	 * lamp list, which the offline and unbind tests clear or read.
	 */
	private int uid;

	@Before
	public void setUp() {
		// Stops every test early if Backend.SERVER is null.
		assertNotNull(Backend.SERVER);
		app = RuntimeEnvironment.getApplication();
		// Screens check this feature first; screensWithoutBluetoothCloseWithoutCrashing turns it
		// back off.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		// Adapter and location start enabled so screens scan at once; tests that need the enable
		// prompt or the location dialog turn them off afterwards.
		shadowOf(adapter).setEnabled(true);
		location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(location).setLocationEnabled(true);
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	@Test
	public void searchOpensAddWhenALampIsSeen() {
		FindDeviceActivity find = Robolectric.buildActivity(FindDeviceActivity.class).setup().get();
		assertEquals("搜索魔豆中......", text(find, R.id.tv_search_title));
		// The non-Looker name goes first, and started then checks that the next screen started is
		// the add screen, so that device opened nothing.
		scan("Other-1", 50);
		scan("Looker-A1", 50);
		idle(1);
		Intent next = started(find, AddDevicesActivity.class);
		assertTrue(next.getBooleanExtra("myDevicesFlag", false));
		assertEquals("找到设备", ShadowToast.getTextOfLatestToast());
		assertTrue(find.isFinishing());
	}

	@Test
	public void searchWithoutALampOrSkippedGoesToMain() {
		FindDeviceActivity find = Robolectric.buildActivity(FindDeviceActivity.class).setup().get();
		scan("Other-1", 50);
		// Ten seconds with no lamp seen ends the search with a toast and the main screen.
		idle(10);
		assertEquals("未找到设备", ShadowToast.getTextOfLatestToast());
		started(find, NMainActivity.class);

		FindDeviceActivity skipped = Robolectric.buildActivity(FindDeviceActivity.class).setup().get();
		((View) skipped.findViewById(R.id.iv_not_tie_up).getParent()).performClick();
		started(skipped, NMainActivity.class);
		assertTrue(skipped.isFinishing());
	}

	@Test
	public void searchWaitsForLocationAndBluetooth() {
		shadowOf(location).setLocationEnabled(false);
		FindDeviceActivity find = Robolectric.buildActivity(FindDeviceActivity.class).setup().get();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("需要打开定位功能，否则无法添加魔豆", text(find, R.id.tv_search_title));
		// With location off, no scan callback is registered until location comes back; idling 15
		// seconds lets the screen notice and start exactly one scan.
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
		shadowOf(location).setLocationEnabled(true);
		idle(15);
		assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());

		shadowOf(adapter).setEnabled(false);
		FindDeviceActivity off = Robolectric.buildActivity(FindDeviceActivity.class).setup().get();
		// With the adapter off, the screen asks the system to enable Bluetooth instead of
		// scanning.
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(off).getNextStartedActivity().getAction());
	}

	@Test
	public void searchScansOnceBluetoothIsTurnedOnAndTimesOutAfterThePrompt() {
		shadowOf(adapter).setEnabled(false);
		ActivityController<FindDeviceActivity> search = Robolectric.buildActivity(FindDeviceActivity.class).setup();
		Intent prompt = shadowOf(search.get()).getNextStartedActivity();
		// Pause, enable, deliver RESULT_OK and resume follow the lifecycle around the system
		// prompt; the scan must start once, not once per step.
		search.pause();
		shadowOf(adapter).setEnabled(true);
		shadowOf(search.get()).receiveResult(prompt, Activity.RESULT_OK, null);
		search.resume();
		assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
		idle(10);
		assertEquals("未找到设备", ShadowToast.getTextOfLatestToast());
		started(search.get(), NMainActivity.class);
	}

	@Test
	public void screensWithoutBluetoothCloseWithoutCrashing() {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		// Both the BLE feature and adapter support are off, so the add screen finishes during
		// create; destroy then checks that teardown of an unstarted screen does not crash.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		ActivityController<AddDevicesActivity> add = Robolectric.buildActivity(AddDevicesActivity.class).create();
		assertTrue(add.get().isFinishing());
		add.destroy();
		assertEquals("不支持BLE", ShadowToast.getTextOfLatestToast());
		// No active network as well, so the nearby-lamps screen also finishes early; my-lamps runs
		// a full lifecycle under the same conditions.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ActivityController<FindAllDevicesActivity> all = Robolectric.buildActivity(FindAllDevicesActivity.class).create();
		assertTrue(all.get().isFinishing());
		all.destroy();
		Robolectric.buildActivity(MyDevicesActivity.class).setup().pause().stop().destroy();
	}

	@Test
	public void addScansOnceBluetoothIsTurnedOn() {
		shadowOf(adapter).setEnabled(false);
		AddDevicesActivity add = Robolectric.buildActivity(AddDevicesActivity.class).setup().get();
		Intent prompt = shadowOf(add).getNextStartedActivity();
		// Three seconds is the add screen's no-lamp timeout (see
		// addOffersOnlyUnboundLampsAndNeedsAChoice), so while the enable prompt is open that
		// timeout must not start anything.
		idle(3);
		assertNull(shadowOf(add).getNextStartedActivity());
		shadowOf(adapter).setEnabled(true);
		shadowOf(add).receiveResult(prompt, Activity.RESULT_OK, null);
		scan("Looker-B3", 60);
		assertEquals(1, ((ListView) add.findViewById(R.id.lv_address_item)).getAdapter().getCount());
	}

	@Test
	public void addLeftWithBackOpensMainOnlyOnce() {
		AddDevicesActivity add = Robolectric.buildActivity(AddDevicesActivity.class).setup().get();
		add.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		started(add, NMainActivity.class);
		// After back has opened main, the three-second timeout must not open main a second time.
		idle(3);
		assertNull(shadowOf(add).getNextStartedActivity());
	}

	@Test
	public void addKeepsTheCurrentLampWhenTheBindFails() throws Exception {
		View confirm = addWithAChosenLamp("Looker-B2").findViewById(R.id.tv_confirm);
		// The first click runs while the server is down; the confirm view becoming clickable again
		// shows that the failure released it.
		Backend.serverDown(null, () -> {
			confirm.performClick();
			Backend.waitFor(confirm::isClickable);
		});
		// A uid other than the signed-in one makes the second bind fail on the server, and the
		// current lamp, its device and stored record 1000 must stay as they were.
		Tools.setTagInt(app, "Uid", uid + 100000);
		confirm.performClick();
		waitToast("台灯绑定失败");
		assertTrue(confirm.isClickable());
		assertEquals("Looker-OLD", Tools.getTagString(app, "deviceName"));
		assertNull(MyApplication.getInstance().getDevice());
		assertTrue(DBHelper.getInstance(app).isExists(1000));
	}

	@Test
	public void addBindsTheChosenLampAndOpensNaming() throws Exception {
		AddDevicesActivity add = addWithAChosenLamp("Looker-B1");
		// The scanned id "Looker-B1" is shown with the Modmodo- form, and the saved alias becomes
		// "魔灯魔豆(B1)".
		assertEquals("Modmodo-B1", text(add, R.id.device_name));
		add.findViewById(R.id.tv_confirm).performClick();
		Backend.waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
		assertTrue(started(add, BindActivity.class).getBooleanExtra("addDev", false));
		JSONObject lamp = lamps().getJSONObject(0);
		// "lamp_deivce_id" is spelled as the server returns it.
		assertEquals("Looker-B1", lamp.getString("lamp_deivce_id"));
		assertEquals(lamp.getInt("id"), Tools.getTagInt(app, "user_lamp_id"));
		assertEquals("Looker-B1", Tools.getTagString(app, "deviceName"));
		assertEquals("魔灯魔豆(B1)", Tools.getTagString(app, "lapmsAlias"));
		assertEquals("Looker-B1", MyApplication.getInstance().getDevice().getName());
		// A successful bind removes the record stored by addWithAChosenLamp.
		assertFalse(DBHelper.getInstance(app).isExists(1000));
	}

	@Test
	public void storingANewTimeLeavesNoCursorOpen() {
		DBHelper db = DBHelper.getInstance(app);
		// Counts close-guard errors before each insert so that any cursor left unclosed by an
		// insert shows up as a larger count.
		int open = ShadowCloseGuard.getErrors().size();
		db.insertTrunk(2000, 30, 1, "{}");
		assertEquals(open, ShadowCloseGuard.getErrors().size());
		db.insertAngle(2000, 90, "{}");
		assertEquals(open, ShadowCloseGuard.getErrors().size());
	}

	@Test
	public void addOffersOnlyUnboundLampsAndNeedsAChoice() {
		AddDevicesActivity none = Robolectric.buildActivity(AddDevicesActivity.class).setup().get();
		idle(3);
		assertEquals("未找到新设备", ShadowToast.getTextOfLatestToast());
		started(none, NMainActivity.class);

		// lampsLookerID lists lamps already bound, so scanning Looker-B0 adds no row, and with
		// myDevicesFlag false, back returns to my lamps rather than main.
		Intent intent = new Intent(app, AddDevicesActivity.class)
				.putStringArrayListExtra("lampsLookerID", new ArrayList<>(Arrays.asList("Looker-B0")))
				.putExtra("myDevicesFlag", false);
		AddDevicesActivity add = Robolectric.buildActivity(AddDevicesActivity.class, intent).setup().get();
		scan("Looker-B0", 60);
		assertEquals(0, ((ListView) add.findViewById(R.id.lv_address_item)).getAdapter().getCount());
		add.findViewById(R.id.tv_confirm).performClick();
		assertEquals("请选择新添加设备", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.iv_back_devices).performClick();
		started(add, MyDevicesActivity.class);
	}

	@Test
	public void namingSavesTheNameOnTheServerThenOpensMain() throws Exception {
		signIn();
		// Binds on the server and makes that lamp current before the naming screen opens.
		Tools.setTagInt(app, "user_lamp_id", bind("Looker-N1"));
		BindActivity bind = Robolectric.buildActivity(BindActivity.class, new Intent().putExtra("addDev", true)).setup().get();
		((EditText) bind.findViewById(R.id.et_rename)).setText(" 书桌灯 ");
		bind.findViewById(R.id.tv_submit_rename).performClick();
		Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		dialog(R.id.ll_button_one).performClick();
		assertEquals("书桌灯", Tools.getTagString(app, "lapmsAlias"));
		started(bind, NMainActivity.class);
		assertEquals("书桌灯", lamps().getJSONObject(0).getString("comm"));
	}

	@Test
	public void namingRejectsEmptyOrLongNamesAndShowsServerErrors() throws Exception {
		signIn();
		BindActivity bind = Robolectric.buildActivity(BindActivity.class).setup().get();
		EditText name = bind.findViewById(R.id.et_rename);
		// Blank input fails as empty; nine characters fail the length check; eight pass it, but
		// this account has no bound lamp, so the server's "台灯不存在" appears and no dialog opens.
		name.setText("  ");
		bind.findViewById(R.id.tv_submit_rename).performClick();
		assertEquals("设备名不能为空", ShadowToast.getTextOfLatestToast());
		name.setText("123456789");
		bind.findViewById(R.id.tv_submit_rename).performClick();
		assertEquals("设备名长度不能超过八个字符", ShadowToast.getTextOfLatestToast());
		name.setText("12345678");
		bind.findViewById(R.id.tv_submit_rename).performClick();
		waitToast("台灯不存在");
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void myLampsShowSignalsSelectRenameAndUnbind() throws Exception {
		signIn();
		int first = bind("Looker-C1");
		int second = bind("Looker-C2");
		select(first, "Looker-C1");
		MyDevicesActivity my = openMyLamps(2);
		ListView list = my.findViewById(R.id.lv_my_devices_item);
		assertEquals("魔灯魔豆(C1)", text(my, R.id.tv_modo_name));
		scan("Looker-C1", 60);
		scan("Looker-C2", 90);
		// RSSI 60 maps to signal_4 and 90 to signal_1, and rows follow bind order, C1 then C2.
		assertEquals(R.drawable.signal_4, signal(list, 0));
		assertEquals(R.drawable.signal_1, signal(list, 1));

		// Tapping a row's name makes that lamp current and updates the header alias.
		Backend.tap(list, row(list, 1).findViewById(R.id.lis_my_devices_name));
		assertEquals(second, Tools.getTagInt(app, "user_lamp_id"));
		assertEquals("Looker-C2", Tools.getTagString(app, "deviceName"));
		assertEquals("魔灯魔豆(C2)", text(my, R.id.tv_modo_name));

		my.findViewById(R.id.rl_update_device_infor).performClick();
		rename("台灯二");
		assertEquals("台灯二", Tools.getTagString(app, "lapmsAlias"));
		Backend.waitFor(() -> "台灯二".equals(((TextView) row(list, 1).findViewById(R.id.lis_my_devices_name)).getText().toString()));
		// A fresh scan after the rename checks that signals still land on the right rows once the
		// list has reloaded.
		scan("Looker-C1", 60);
		assertEquals(R.drawable.signal_4, signal(list, 0));

		// Lamp C2 is current at this point, so unbinding it moves the current lamp, device name
		// and alias back to C1.
		row(list, 1).findViewById(R.id.holder).performClick();
		assertEquals("台灯二", ((TextView) dialog(R.id.tv_unbind_device_name)).getText().toString());
		unbind();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, lamps().length());
		assertEquals(first, Tools.getTagInt(app, "user_lamp_id"));
		assertEquals("Looker-C1", Tools.getTagString(app, "deviceName"));
		assertEquals("魔灯魔豆(C1)", Tools.getTagString(app, "lapmsAlias"));

		// The find-more control passes the bound ids and myDevicesFlag false to the add screen.
		my.findViewById(R.id.ll_find_modo2).performClick();
		Intent add = started(my, AddDevicesActivity.class);
		assertEquals(Arrays.asList("Looker-C1"), add.getStringArrayListExtra("lampsLookerID"));
		assertFalse(add.getBooleanExtra("myDevicesFlag", true));
	}

	@Test
	public void myLampsOfflineShowTheCachedList() throws Exception {
		signIn();
		bind("Looker-E1");
		// Opening my lamps online first fills the cached list, so the offline screen can show one
		// row; clearing the tag named by uid then leaves the no-devices view.
		openMyLamps(1);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MyDevicesActivity cached = Robolectric.buildActivity(MyDevicesActivity.class).setup().get();
		assertEquals(1, ((ListView) cached.findViewById(R.id.lv_my_devices_item)).getAdapter().getCount());
		Tools.setTagString(app, uid + "", "");
		MyDevicesActivity empty = Robolectric.buildActivity(MyDevicesActivity.class).setup().get();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.ll_nodevices_view).getVisibility());
	}

	@Test
	public void lampListsOutliveAnErrorPageReply() throws Exception {
		signIn();
		// The server answers with an HTML error page; my lamps must fall back to the no-devices
		// view, and the nearby screen must still start scanning.
		Backend.serverDown("<html><head><title>Error</title></head><body>Error</body></html>", () -> {
			MyDevicesActivity my = Robolectric.buildActivity(MyDevicesActivity.class).setup().get();
			Backend.waitFor(() -> my.findViewById(R.id.ll_nodevices_view).getVisibility() == View.VISIBLE);
			Robolectric.buildActivity(FindAllDevicesActivity.class).setup();
			Backend.waitFor(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
		});
	}

	@Test
	public void unbindingALampAlreadyUnboundElsewhereFails() throws Exception {
		signIn();
		bind("Looker-J1");
		select(bind("Looker-J2"), "Looker-J2");
		MyDevicesActivity my = openMyLamps(2);
		// Two detail screens for the same row stand for two places acting on one lamp: the first
		// unbinds it, and the second then fails.
		MyDevicesInforActivity details = openDetails(openMyLamps(2), 0);
		MyDevicesInforActivity elsewhere = openDetails(openMyLamps(2), 0);
		elsewhere.findViewById(R.id.ll_unbind_device).performClick();
		unbind();
		started(elsewhere, MyDevicesActivity.class);
		// Clearing toasts lets waitToast see only the toast from this attempt.
		ShadowToast.reset();
		details.findViewById(R.id.ll_unbind_device).performClick();
		dialog(R.id.ll_unbind_sure).performClick();
		waitToast("解除绑定失败");
		assertNull(shadowOf(details).getNextStartedActivity());

		ShadowToast.reset();
		// The list in my was loaded before the unbind, so row 0 is still the lamp already unbound;
		// the failure must keep both rows.
		ListView list = my.findViewById(R.id.lv_my_devices_item);
		row(list, 0).findViewById(R.id.holder).performClick();
		dialog(R.id.ll_unbind_sure).performClick();
		waitToast("解除绑定失败");
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void lampDetailsRenameAndUnbindTheCurrentLamp() throws Exception {
		signIn();
		int first = bind("Looker-D1");
		int second = bind("Looker-D2");
		select(first, "Looker-D1");
		MyDevicesInforActivity infor = openDetails(openMyLamps(2), 0);
		assertEquals("魔灯魔豆(D1)", text(infor, R.id.tv_devices_name));
		assertEquals("Modmodo-D1", text(infor, R.id.id_manage_version_tv));
		// No lamp is connected in these tests, so the state reads "未连接".
		assertEquals("未连接", text(infor, R.id.tv_device_connect_state));

		infor.findViewById(R.id.ll_update_name).performClick();
		rename("书房");
		assertEquals("书房", Tools.getTagString(app, "lapmsAlias"));
		assertEquals("书房", lamps().getJSONObject(0).getString("comm"));

		infor.findViewById(R.id.ll_unbind_device).performClick();
		unbind();
		// Unbinding the current lamp clears user_lamp_id to -1 and sets isDeleteFlag; my lamps
		// opened with that intent then makes the remaining lamp D2 current.
		assertEquals(-1, Tools.getTagInt(app, "user_lamp_id"));
		Intent back = started(infor, MyDevicesActivity.class);
		assertTrue(back.getBooleanExtra("isDeleteFlag", false));
		MyDevicesActivity my = Robolectric.buildActivity(MyDevicesActivity.class, back).setup().get();
		Backend.waitFor(() -> Tools.getTagInt(app, "user_lamp_id") == second);
		assertEquals("Looker-D2", Tools.getTagString(app, "deviceName"));
		assertEquals("魔灯魔豆(D2)", text(my, R.id.tv_modo_name));
	}

	@Test
	public void unbindingAnotherLampKeepsTheCurrentOne() throws Exception {
		signIn();
		int first = bind("Looker-H1");
		bind("Looker-H2");
		select(first, "Looker-H1");
		MyDevicesInforActivity infor = openDetails(openMyLamps(2), 1);
		infor.findViewById(R.id.ll_unbind_device).performClick();
		unbind();
		Intent back = started(infor, MyDevicesActivity.class);
		// Unbinding a lamp that is not current sends isDeleteFlag false, and the current lamp
		// stays H1.
		assertFalse(back.getBooleanExtra("isDeleteFlag", true));
		Robolectric.buildActivity(MyDevicesActivity.class, back).setup();
		// Waits until my lamps has written the list under the uid tag, so the current-lamp checks
		// run after the reload.
		Backend.waitFor(() -> !Tools.getTagString(app, uid + "").isEmpty());
		assertEquals(first, Tools.getTagInt(app, "user_lamp_id"));
		assertEquals("Looker-H1", Tools.getTagString(app, "deviceName"));
	}

	@Test
	public void nearbyLampChosenBecomesCurrentAndOpensMain() throws Exception {
		signIn();
		int lamp = bind("Looker-F1");
		// Setting a comment on the server first shows that the alias chosen here comes from the
		// server, "客厅", not from the device id.
		cmd("userLamp", "changeLampComment", "{\"uid\":" + uid + ",\"user_lamp_id\":" + lamp + ",\"comment\":\"客厅\"}");
		FindAllDevicesActivity all = Robolectric.buildActivity(FindAllDevicesActivity.class).setup().get();
		assertEquals("周围的魔豆", text(all, R.id.tv_title));
		Backend.waitFor(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty());
		// Rows follow scan order: F9 at 90 gets signal_1 in row 0, and F1 at 50 gets signal_4 in
		// row 1.
		scan("Looker-F9", 90);
		scan("Looker-F1", 50);
		ListView list = all.findViewById(R.id.lv_address_item);
		assertEquals(R.drawable.signal_1, signal(list, 0));
		assertEquals(R.drawable.signal_4, signal(list, 1));
		all.findViewById(R.id.tv_confirm).performClick();
		assertEquals("请选择连接设备", ShadowToast.getTextOfLatestToast());
		// Confirm with no row chosen only toasts; after row 1 is chosen, idle(0) runs the posted
		// step that opens main.
		list.performItemClick(row(list, 1), 1, 1);
		all.findViewById(R.id.tv_confirm).performClick();
		idle(0);
		started(all, NMainActivity.class);
		assertEquals(lamp, Tools.getTagInt(app, "user_lamp_id"));
		assertEquals("客厅", Tools.getTagString(app, "lapmsAlias"));
		assertEquals("Looker-F1", Tools.getTagString(app, "deviceName"));
	}

	@Test
	public void nearbyLampsAreScannedOnceBluetoothIsTurnedOn() throws Exception {
		signIn();
		shadowOf(adapter).setEnabled(false);
		ActivityController<FindAllDevicesActivity> all = Robolectric.buildActivity(FindAllDevicesActivity.class).setup();
		Intent prompt = shadowOf(all.get()).getNextStartedActivity();
		// Each check advances three seconds until the no-nearby toast appears, so the test waits
		// through the scan timeout whatever its length.
		Backend.waitFor(() -> {
			idle(3);
			return "未发现周边魔豆设备".equals(ShadowToast.getTextOfLatestToast());
		});
		all.pause();
		shadowOf(adapter).setEnabled(true);
		shadowOf(all.get()).receiveResult(prompt, Activity.RESULT_OK, null);
		all.resume();
		scan("Looker-F2", 60);
		assertEquals(1, ((ListView) all.get().findViewById(R.id.lv_address_item)).getAdapter().getCount());
	}

	/** Signs in with "Looker-OLD" current and a stored record, opens the add screen and picks the one lamp it scans. */
	private AddDevicesActivity addWithAChosenLamp(String name) throws Exception {
		signIn();
		Tools.setTagString(app, "deviceName", "Looker-OLD");
		// Record 1000 lets the bind tests check whether a successful bind clears stored records.
		DBHelper.getInstance(app).insertTrunk(1000, 30, 1, "{}");
		AddDevicesActivity add = Robolectric.buildActivity(AddDevicesActivity.class).setup().get();
		scan(name, 60);
		ListView list = add.findViewById(R.id.lv_address_item);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(row(list, 0), 0, 0);
		return add;
	}

	private MyDevicesActivity openMyLamps(int count) {
		MyDevicesActivity my = Robolectric.buildActivity(MyDevicesActivity.class).setup().get();
		ListView list = my.findViewById(R.id.lv_my_devices_item);
		// The list fills only after a server reply, so this waits until the adapter exists and has
		// exactly count rows.
		Backend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return my;
	}

	private MyDevicesInforActivity openDetails(MyDevicesActivity my, int position) {
		ListView list = my.findViewById(R.id.lv_my_devices_item);
		Backend.tap(list, row(list, position).findViewById(R.id.rl_my_devices));
		// Tapping rl_my_devices queues the details intent, which is then built into the details
		// screen.
		return Robolectric.buildActivity(MyDevicesInforActivity.class, started(my, MyDevicesInforActivity.class)).setup().get();
	}

	private void signIn() throws Exception {
		String phone = String.format("1388802%04d", phones++);
		JSONObject content = Backend.account(phone);
		uid = content.getInt("uid");
		Tools.setTagInt(app, "Uid", uid);
		Tools.setTagString(app, "token", content.getString("token"));
		Tools.setTagString(app, "phoneNum", phone);
	}

	private int bind(String name) throws Exception {
		// The JSON is built by concatenation, so name must contain no quotes; returns the server
		// id of the new user-lamp record.
		return cmd("userLamp", "bindLamp", "{\"uid\":" + uid + ",\"lamp_device_id\":\"" + name + "\"}").getJSONObject("content").getInt("id");
	}

	private JSONArray lamps() throws Exception {
		return cmd("userLamp", "getLamps", "{\"uid\":" + uid + "}").getJSONObject("content").getJSONArray("user_lamps");
	}

	private void scan(String name, int rssi) {
		// The address comes from the low 24 bits of the name's hash, so a name always maps to the
		// same address; a hash of 0x00ABCDEF gives "00:88:02:AB:CD:EF".
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(String.format("00:88:02:%02X:%02X:%02X",
				(name.hashCode() >> 16) & 255, (name.hashCode() >> 8) & 255, name.hashCode() & 255));
		shadowOf(device).setName(name);
		// Walks a copy so that a callback that stops or restarts scanning does not change the list
		// being iterated.
		for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
			// rssi is passed negated, so scan(name, 60) delivers -60, with an empty scan record.
			callback.onLeScan(device, -rssi, new byte[0]);
		}
		// Runs main-thread work that the callbacks posted.
		idle(0);
	}

	private static View row(ListView list, int position) {
		// A ListView creates its child views only when laid out, so the list is measured and laid
		// out at 480 by 800 first; getChildAt counts only rows created on screen.
		idle(0);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(position);
	}

	private void select(int lamp, String name) {
		Tools.setTagInt(app, "user_lamp_id", lamp);
		Tools.setTagString(app, "deviceName", name);
	}

	private static void rename(String name) {
		((EditText) dialog(R.id.et_devices_update)).setText(name);
		dialog(R.id.tv_devices_update_sure).performClick();
		waitToast("设备名修改成功");
	}

	private static void unbind() {
		dialog(R.id.ll_unbind_sure).performClick();
		waitToast("解除绑定成功");
	}

	private static View dialog(int id) {
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	private static void waitToast(String text) {
		Backend.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static int signal(ListView list, int position) {
		ImageView icon = row(list, position).findViewById(R.id.iv_signal);
		// Gives 0 when the icon is hidden, otherwise the drawable's source resource id.
		return icon.getVisibility() == View.VISIBLE ? shadowOf(icon.getDrawable()).getCreatedFromResId() : 0;
	}

	private static Intent started(Activity from, Class<?> target) {
		// Takes the next entry off the started-activity queue, so repeated calls check later
		// starts; if nothing was started, getComponent throws a NullPointerException.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(target.getName(), next.getComponent().getClassName());
		return next;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void idle(int seconds) {
		// Advances the main looper clock and runs tasks due by then; idle(0) runs only tasks
		// already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}
}
