package com.kk.modmodo;

import static com.obrefen.navier.Backend.cmd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.kk.utils.DBHelper;
import com.kk.utils.Tools;
import com.obrefen.navier.Backend;
import com.obrefen.navier.R;
import com.obrefen.navier.ble.MyDevicesActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Before
	public void setUp() {
		assertNotNull(Backend.SERVER);
	}

	/** Makes the account and lamp through the server's requests and stores what sign-in stores. */
	public static void signIn(String phone, String lamp) throws Exception {
		JSONObject login = Backend.account(phone);
		int uid = login.getInt("uid");
		JSONObject bind = cmd("userLamp", "bindLamp", "{\"uid\":" + uid + ",\"lamp_device_id\":\"" + lamp + "\"}");
		Context ctx = RuntimeEnvironment.getApplication();
		Tools.setTagInt(ctx, "Uid", uid);
		Tools.setTagString(ctx, "token", login.getString("token"));
		Tools.setTagString(ctx, "phoneNum", phone);
		Tools.setTagInt(ctx, "user_lamp_id", bind.getJSONObject("content").getInt("id"));
		Tools.setTagString(ctx, "deviceName", lamp);
		Tools.setTagInt(ctx, "code", 0);
	}

	public static String today(String time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " " + time;
	}

	private NMainActivity start(String phone, String lamp) throws Exception {
		signIn(phone, lamp);
		return Robolectric.buildActivity(NMainActivity.class).setup().get();
	}

	private static Fragment tab(NMainActivity a, String tag) {
		return a.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private static WebView report(NMainActivity a) {
		return (WebView) tab(a, "fragment_0").getView().findViewById(R.id.report_web);
	}

	@Test
	public void reportTabShowsTheDaysReportAndStoresIt() throws Exception {
		Backend.SERVER.addStudy("Looker-K1", today("08:00:00"), 25, 1);
		Backend.SERVER.addStudy("Looker-K1", today("19:30:00"), 40, 3);
		final NMainActivity a = start("13800000101", "Looker-K1");
		Backend.waitFor(() -> Tools.getTagInt(a, "code") == 2);
		assertTrue(tab(a, "fragment_0").isVisible() && tab(a, "fragment_1").isHidden());
		WebView wv = report(a);
		shadowOf(wv).getWebViewClient().onPageFinished(wv, shadowOf(wv).getLastLoadedUrl());
		String js = shadowOf(wv).getLastEvaluatedJavascript();
		assertTrue(js, js.startsWith("loadData(") && js.contains("\\\"studyMinutes\\\":65") && js.contains("\\\"warnTimes\\\":4"));
		Cursor c = DBHelper.getInstance(a).querySql("select json from user_lamps_table where uid=? and lamp_id=?",
				new String[]{"" + Tools.getTagInt(a, "Uid"), "" + Tools.getTagInt(a, "user_lamp_id")});
		assertTrue(c.getCount() > 0 && c.getString(0).contains("\"studyTimes\":2"));
		c.close();
	}

	@Test
	public void logLinkOpensTheLogOverTheTabAndBackClosesIt() throws Exception {
		Backend.SERVER.addStudy("Looker-K2", today("10:15:00"), 30, 2);
		final NMainActivity a = start("13800000102", "Looker-K2");
		Backend.waitFor(() -> Tools.getTagInt(a, "code") == 1);
		WebView wv = report(a);
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "modmodo://{\"v\":1,\"a\":2}"));
		Fragment log = tab(a, "LogPos");
		assertEquals(View.GONE, a.findViewById(R.id.bottom_1).getVisibility());
		assertEquals("坐姿日志", ((TextView) log.getView().findViewById(R.id.tv_log)).getText().toString());
		shadowOf(Looper.getMainLooper()).idle();
		String page = shadowOf((WebView) log.getView().findViewById(R.id.log_web)).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("var logType = 1;") && page.contains("\"time\":\"" + today("10:15:00") + "\""));

		a.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(tab(a, "LogPos"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_1).getVisibility());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void withoutStudiesTheLogOnlyToastsAndTabsAndFirstBackKeepTheScreen() throws Exception {
		final NMainActivity a = start("13800000103", "Looker-K3");
		Backend.waitFor(() -> ShadowLog.getLogsForTag("navier").toString().contains("\"studyTimes\":0"));
		WebView wv = report(a);
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "modmodo://{\"v\":1,\"a\":1}");
		assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
		assertNull(tab(a, "LogStudy"));

		a.findViewById(R.id.tab_4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tab(a, "fragment_1").isVisible() && tab(a, "fragment_0").isHidden());
		assertEquals(R.drawable.personal_pressed, shadowOf(((ImageButton) a.findViewById(R.id.btn_4)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.data, shadowOf(((ImageButton) a.findViewById(R.id.btn_1)).getDrawable()).getCreatedFromResId());
		((ViewGroup) tab(a, "fragment_1").getView()).getChildAt(1).performClick();
		assertEquals(MyDevicesActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.tab_2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tab(a, "fragment_1").isVisible());

		a.onBackPressed();
		assertEquals("再按一次确认退出", ShadowToast.getTextOfLatestToast());
		assertTrue(!a.isFinishing());
	}

	@Test
	public void startSendsTheChannelAndAsksForPermissions() throws Exception {
		Tools.setTagString(RuntimeEnvironment.getApplication(), "channelId", "ch-4711");
		NMainActivity a = start("13800000105", "Looker-K5");
		Backend.waitFor(() -> ShadowLog.getLogsForTag("navier").toString().contains("updateChannelIdFull"));
		assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
		assertEquals(4, shadowOf(a).getLastRequestedPermission().requestedPermissions.length);
		a.onRequestPermissionsResult(100, new String[]{"l"}, new int[]{PackageManager.PERMISSION_GRANTED});
		assertNull(ShadowToast.getLatestToast());
		a.onRequestPermissionsResult(100, new String[]{"l"}, new int[]{PackageManager.PERMISSION_DENIED});
		assertEquals("请授权使用该应用所需权限", ShadowToast.getTextOfLatestToast());
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
	}

	@Test
	public void locationOffAsksForSettingsThenChecksForUpdates() throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		NMainActivity a = start("13800000106", "Looker-K6");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ShadowLog.clear();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent settings = shadowOf(a).getNextStartedActivityForResult().intent;
		while (settings.getAction().equals(PackageManager.ACTION_REQUEST_PERMISSIONS)) {
			settings = shadowOf(a).getNextStartedActivityForResult().intent;
		}
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
		assertTrue(!ShadowLog.getLogsForTag("navier").toString().contains("开始更新"));
		shadowOf(a).receiveResult(settings, 0, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowLog.getLogsForTag("navier").toString().contains("开始更新"));
	}
}
