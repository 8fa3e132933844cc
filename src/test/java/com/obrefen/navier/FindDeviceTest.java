/*
 * Robolectric tests for the lamp search screen, driven through a shadowed Bluetooth adapter. Each
 * test builds FindDeviceActivity, feeds fake advertisements into every registered LE scan callback
 * through scan(), then moves the main looper's clock with idle() so that delayed steps run. What
 * is checked afterwards: the stored device name, the application's device, the toast and the next
 * started activity. setUp makes a phone with BLE and Bluetooth on, and single tests change that
 * before building the screen.
 */
package com.obrefen.navier;

import static org.junit.Assert.assertEquals;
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
import android.os.Looper;
import android.view.View;

import com.kk.utils.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FindDeviceTest {
	/**
	 * Shared application, used for preferences and the package manager shadow.
	 */
	private Application app;
	/**
	 * Adapter whose shadow holds the scan callbacks that scan() calls.
	 */
	private BluetoothAdapter adapter;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// BLE support and an enabled adapter are the baseline; the no-Bluetooth and prompt tests
		// turn them off before building the activity.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
	}

	@Test
	public void olderSearchStoresTheFirstLampAndOpensMain() {
		// setup() runs the lifecycle to resume, so the scan callback is already registered when
		// scan() is called.
		FindDeviceActivity find = Robolectric.buildActivity(FindDeviceActivity.class).setup().get();
		scan("Other-1");
		scan("Looker-G1");
		assertEquals("Looker-G1", Tools.getTagString(app, "deviceName"));
		assertEquals("Looker-G1", MyApplication.getInstance().getDevice().getName());
		// One second after the lamp is seen, nothing has been started yet; the toast and
		// NMainActivity only appear after a further second.
		idle(1);
		assertNull(shadowOf(find).getNextStartedActivity());
		idle(1);
		assertEquals("找到设备", ShadowToast.getTextOfLatestToast());
		assertEquals(NMainActivity.class.getName(), shadowOf(find).getNextStartedActivity().getComponent().getClassName());
		// Opening the main screen also finishes the search screen.
		assertTrue(find.isFinishing());
	}

	@Test
	public void olderSearchWithoutALampOrSkippedOpensMain() {
		FindDeviceActivity find = Robolectric.buildActivity(FindDeviceActivity.class).setup().get();
		scan("Other-1");
		// Ten idle seconds with only a non-lamp device seen end the search with the not-found
		// toast.
		idle(10);
		assertEquals("未找到设备", ShadowToast.getTextOfLatestToast());
		assertEquals(NMainActivity.class.getName(), shadowOf(find).getNextStartedActivity().getComponent().getClassName());

		ActivityController<FindDeviceActivity> search = Robolectric.buildActivity(FindDeviceActivity.class).setup();
		FindDeviceActivity skipped = search.get();
		((View) skipped.findViewById(R.id.iv_not_tie_up).getParent()).performClick();
		assertEquals(NMainActivity.class.getName(), shadowOf(skipped).getNextStartedActivity().getComponent().getClassName());
		assertTrue(skipped.isFinishing());
		// Destroying the skipped screen and idling another ten seconds proves that no delayed
		// start fires after the skip.
		search.pause().stop().destroy();
		idle(10);
		assertNull(shadowOf(skipped).getNextStartedActivity());
	}

	@Test
	public void olderSearchOpensMainOnceWhenTheLampAdvertisesTwiceBeforeTheScanStops() throws Exception {
		FindDeviceActivity find = Robolectric.buildActivity(FindDeviceActivity.class).setup().get();
		// A fixed address, since this test does not go through scan().
		BluetoothDevice lamp = ShadowBluetoothDevice.newInstance("00:88:02:00:00:08");
		shadowOf(lamp).setName("Looker-G8");
		BluetoothAdapter.LeScanCallback callback = shadowOf(adapter).getSingleLeScanCallback();
		// The system delivers packets off the main thread, so both come before the main thread stops the scan.
		for (int i = 0; i < 2; i++) {
			// Each packet is delivered from its own thread, and join() makes both finish before
			// any main-looper work runs.
			Thread packet = new Thread(() -> callback.onLeScan(lamp, -60, new byte[0]));
			packet.start();
			packet.join();
		}
		idle(2);
		// The first start is NMainActivity, and the following null shows that the second packet
		// did not start it again.
		assertEquals(NMainActivity.class.getName(), shadowOf(find).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(find).getNextStartedActivity());
	}

	@Test
	public void olderSearchOnAPhoneWithoutBluetoothOnlyCloses() {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		// Both the feature flag and the adapter support are switched off, so neither check can
		// pass.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		ActivityController<FindDeviceActivity> search = Robolectric.buildActivity(FindDeviceActivity.class).setup();
		assertEquals("不支持BLE", ShadowToast.getTextOfLatestToast());
		assertTrue(search.get().isFinishing());
		// The controller is driven to destroy so the finishing screen is torn down.
		search.pause().stop().destroy();
	}

	@Test
	public void olderSearchScansOnceBluetoothIsTurnedOnAtThePrompt() {
		shadowOf(adapter).setEnabled(false);
		FindDeviceActivity find = Robolectric.buildActivity(FindDeviceActivity.class).setup().get();
		// With the adapter off, setup asks for Bluetooth through startActivityForResult instead of
		// scanning.
		Intent prompt = shadowOf(find).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.getAction());
		// Four seconds spent at the prompt before the answer comes back.
		idle(4);
		shadowOf(adapter).setEnabled(true);
		// Answering RESULT_OK after the adapter is on is what lets the scan begin.
		shadowOf(find).receiveResult(prompt, Activity.RESULT_OK, null);
		// The lamp is still accepted eight seconds after the prompt returns.
		idle(8);
		scan("Looker-G9");
		assertEquals("Looker-G9", Tools.getTagString(app, "deviceName"));
		idle(2);
		assertEquals("找到设备", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Sends one advertisement with this name to every callback currently registered, then runs the
	 * main-thread work that is due now.
	 */
	private void scan(String name) {
		// The last two address bytes come from the name's hash, e.g. hash 0x1234 gives (0x1234 >>
		// 8) & 255 = 0x12 and 0x1234 & 255 = 0x34, so "00:88:02:00:12:34"; different names usually
		// get different devices.
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(String.format("00:88:02:00:%02X:%02X",
				(name.hashCode() >> 8) & 255, name.hashCode() & 255));
		shadowOf(device).setName(name);
		// Iterates over a copy, so a callback that stops the scan and unregisters itself does not
		// change the collection while it is being iterated.
		for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
			callback.onLeScan(device, -60, new byte[0]);
		}
		idle(0);
	}

	/**
	 * Advances the main looper's clock by the given seconds and runs every task due by then; zero
	 * runs only tasks that are already due.
	 */
	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}
}
