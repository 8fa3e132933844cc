/*
 * Robolectric tests of NMainActivity after sign-in cover the report and log web pages, tab
 * switching, the add-student, notice and grade-upgrade dialogs, and the permission and location
 * prompts. signIn creates an account and binds a lamp through server requests, then writes the
 * Tools tags a sign-in leaves, so the main screen can be built directly. Study records, notices
 * and grade dates are seeded on Backend.SERVER before the activity is built. Asynchronous replies
 * are awaited by polling toasts, dialogs, the navier log tag or the code tag. Each test uses its
 * own phone and lamp so server data doesn't overlap.
 */
package com.kk.modmodo;

import static com.obrefen.navier.Backend.cmd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.kk.chart.StudentTest;
import com.kk.engine.MyAsyncHttpClient;
import com.kk.engine.SpecialSolumn;
import com.kk.personal.SubMasterDialog;
import com.kk.personal.UpGradeDialog;
import com.kk.personal.UpGradeDoneDialog;
import com.kk.personal.UpGradeSureDialog;
import com.kk.utils.DBHelper;
import com.kk.utils.Tools;
import com.kk.view.TemplateAlertDialog;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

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

	/**
	 * The current date in the default time zone, a space and the given time; today("08:00:00")
	 * gives today's yyyy-MM-dd followed by 08:00:00, the form the log page is later checked for.
	 */
	public static String today(String time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " " + time;
	}

	private NMainActivity start(String phone, String lamp) throws Exception {
		signIn(phone, lamp);
		return Robolectric.buildActivity(NMainActivity.class).setup().get();
	}

	/**
	 * Fragments are looked up by the tags the activity gives them, such as fragment_0, fragment_1,
	 * LogPos and LogStudy; a tag that isn't present gives null.
	 */
	private static Fragment tab(NMainActivity a, String tag) {
		return a.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private static WebView report(NMainActivity a) {
		return (WebView) tab(a, "fragment_0").getView().findViewById(R.id.report_web);
	}

	@Test
	public void reportTabShowsTheDaysReportAndStoresIt() throws Exception {
		// Two studies today: 25 + 40 = 65 minutes and 1 + 3 = 4 warnings, which the JavaScript
		// sent to the page must carry; the two records give studyTimes 2 in the stored JSON.
		Backend.SERVER.addStudy("Looker-K1", today("08:00:00"), 25, 1);
		Backend.SERVER.addStudy("Looker-K1", today("19:30:00"), 40, 3);
		final NMainActivity a = start("13800000101", "Looker-K1");
		// The code tag reaching 2 is the signal this test waits for before inspecting the page.
		Backend.waitFor(() -> Tools.getTagInt(a, "code") == 2);
		assertTrue(tab(a, "fragment_0").isVisible() && tab(a, "fragment_1").isHidden());
		WebView wv = report(a);
		// onPageFinished is called by hand because the shadow WebView loads nothing; the fragment
		// then evaluates loadData with the report JSON inside a string literal, hence the escaped
		// quotes.
		shadowOf(wv).getWebViewClient().onPageFinished(wv, shadowOf(wv).getLastLoadedUrl());
		String js = shadowOf(wv).getLastEvaluatedJavascript();
		assertTrue(js, js.startsWith("loadData(") && js.contains("\\\"studyMinutes\\\":65") && js.contains("\\\"warnTimes\\\":4"));
		// The report is also cached in user_lamps_table under the uid and lamp id tags written by
		// signIn.
		Cursor c = DBHelper.getInstance(a).querySql("select json from user_lamps_table where uid=? and lamp_id=?",
				new String[]{"" + Tools.getTagInt(a, "Uid"), "" + Tools.getTagInt(a, "user_lamp_id")});
		assertTrue(c.getCount() > 0 && c.getString(0).contains("\"studyTimes\":2"));
		c.close();
	}

	@Test
	public void theFollowUpReportAsksWithTheHourOfTheDayInTheAfternoon() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// Offset = 15 minus the current UTC hour puts local time at 15:xx; at 09 UTC, for example,
		// the offset is +6 and local time is 15:xx.
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(15 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
		try {
			start("13800000110", "Looker-K10");
			// The logged fail: line carries the date and hour of the request, which must match the
			// shifted local hour.
			Backend.waitFor(() -> ShadowLog.getLogsForTag("navier").toString().contains("fail:"));
			String hour = new SimpleDateFormat("yyyy-MM-dd HH").format(new Date());
			assertTrue(ShadowLog.getLogsForTag("navier").toString().contains("fail:" + hour));
		} finally {
			// Restores the default zone so later tests run in the original time zone.
			TimeZone.setDefault(zone);
		}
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
		// Idling the main looper lets the log fragment load its page data before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		String page = shadowOf((WebView) log.getView().findViewById(R.id.log_web)).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("var logType = 1;") && page.contains("\"time\":\"" + today("10:15:00") + "\""));

		// Back removes the log overlay and shows the bar again, without the press-again toast.
		a.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(tab(a, "LogPos"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.bottom_1).getVisibility());
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void withoutStudiesTheLogOnlyToastsAndTabsAndFirstBackKeepTheScreen() throws Exception {
		final NMainActivity a = start("13800000103", "Looker-K3");
		// With no studies seeded, wait for the logged reply with studyTimes 0 before following a
		// link.
		Backend.waitFor(() -> ShadowLog.getLogsForTag("navier").toString().contains("\"studyTimes\":0"));
		WebView wv = report(a);
		// a:1 with no data only shows a toast and adds no LogStudy fragment.
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "modmodo://{\"v\":1,\"a\":1}");
		assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
		assertNull(tab(a, "LogStudy"));

		// tab_4 shows fragment_1, hides fragment_0 and swaps the button drawables; the second
		// child of its view opens MyDevicesActivity.
		a.findViewById(R.id.tab_4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tab(a, "fragment_1").isVisible() && tab(a, "fragment_0").isHidden());
		assertEquals(R.drawable.personal_pressed, shadowOf(((ImageButton) a.findViewById(R.id.btn_4)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.data, shadowOf(((ImageButton) a.findViewById(R.id.btn_1)).getDrawable()).getCreatedFromResId());
		((ViewGroup) tab(a, "fragment_1").getView()).getChildAt(1).performClick();
		assertEquals(MyDevicesActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// tab_2 leaves fragment_1 visible.
		a.findViewById(R.id.tab_2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tab(a, "fragment_1").isVisible());

		// A first back press on the main screen only shows the press-again toast and keeps the
		// activity running.
		a.onBackPressed();
		assertEquals("再按一次确认退出", ShadowToast.getTextOfLatestToast());
		assertTrue(!a.isFinishing());
	}

	@Test
	public void withoutAStudentTheMainScreenOffersToAddOne() throws Exception {
		// Starts from fresh student storage so this account has no student and the add prompt
		// appears.
		StudentTest.freshStorage();
		NMainActivity a = start("13800000107", "Looker-K7");
		Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SubMasterDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_sub_master_write).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		// Submitting with an empty name is refused with a toast before any request.
		edit.findViewById(R.id.tv_student_submit).performClick();
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.et_student_name)).setText("周小安");
		edit.findViewById(R.id.iv_student_head).performClick();
		// The camera option is chosen and StudentTest.answer is called twice with null; after
		// that, submit still adds the student.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo_camera).performClick();
		StudentTest.answer(a, null);
		StudentTest.answer(a, null);
		edit.findViewById(R.id.tv_student_submit).performClick();
		Backend.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		// The student is read back by uid; the entered name is stored split into lastName and
		// firstName.
		JSONObject student = StudentTest.student(Tools.getTagInt(a, "Uid"));
		assertEquals("周小安", student.getString("lastName") + student.getString("firstName"));
	}

	@Test
	public void noticesShowOneAfterAnotherAndAreMarkedPopped() throws Exception {
		signIn("13800000108", "Looker-K8");
		int uid = Tools.getTagInt(RuntimeEnvironment.getApplication(), "Uid");
		// A student is added first; without one, the add-student prompt appears instead, as the
		// previous test shows.
		StudentTest.addStudent(uid, "吴小青", 0, 3);
		// The two notices appear in the order added, one with one button and one with two; closing
		// each marks it popped, so the unpopped list ends up empty.
		Backend.SERVER.addNotice("13800000108", "开学通知", "新学期作业服务已开放", "知道了");
		Backend.SERVER.addNotice("13800000108", "活动", "邀请好友得礼券", "取消", "去看看");
		Robolectric.buildActivity(NMainActivity.class).setup();
		Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TemplateAlertDialog);
		assertEquals("开学通知", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_button_one).performClick();
		Backend.waitFor(() -> "活动".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString()));
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_cancel).performClick();
		Backend.waitFor(() -> new JSONObject(StudentTest.request("/task/unpopped/" + uid, null, null)).getJSONObject("content")
				.getJSONArray("tasks").length() == 0);
		// The grade check still runs after the notices, but with no grade date seeded it must not
		// offer an upgrade.
		Backend.waitFor(() -> ShadowLog.getLogsForTag("navier").toString().contains("getGradeAlert"));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog() instanceof UpGradeDialog);
	}

	@Test
	public void aGradeSetLastSchoolYearAsksForTheUpgradeAndStoresIt() throws Exception {
		signIn("13800000109", "Looker-K9");
		int uid = Tools.getTagInt(RuntimeEnvironment.getApplication(), "Uid");
		StudentTest.addStudent(uid, "郑小北", 1, 3);
		// Grade date 366 days back: 366 × 86,400,000 ms; the student added at grade 3 is asked
		// about grade 4, stored as 4 on confirm, and the done dialog leads to UpGradeSureDialog.
		Backend.SERVER.setGradeSet("13800000109", System.currentTimeMillis() - 366L * 86400000L);
		Robolectric.buildActivity(NMainActivity.class).setup();
		Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpGradeDialog);
		assertEquals("郑同学是否已升至四年级?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_up_grade)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_submit).performClick();
		Backend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpGradeDoneDialog);
		assertEquals(4, StudentTest.student(uid).getInt("grade"));
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof UpGradeSureDialog);
	}

	@Test
	public void aGradeAlertWithTheServerDownReportsTheFailure() throws Exception {
		final List<String> failures = new ArrayList<String>();
		// Handler on the main looper that records each message as its what value and errorMessage
		// extra.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				failures.add(msg.what + " " + msg.getData().getString("errorMessage"));
			}
		};
		// With the server down, the grade request delivers what 104 with the network error text to
		// the handler.
		Backend.serverDown(null, () -> {
			SpecialSolumn.getGradeAlert(MyAsyncHttpClient.getInstance(), 1, handler);
			Backend.waitFor(() -> !failures.isEmpty());
		});
		assertEquals("[104 网络异常,请检查网络]", failures.toString());
	}

	@Test
	public void startSendsTheChannelAndAsksForPermissions() throws Exception {
		// A preset channel id makes start send updateChannelIdFull, seen in the navier log.
		Tools.setTagString(RuntimeEnvironment.getApplication(), "channelId", "ch-4711");
		NMainActivity a = start("13800000105", "Looker-K5");
		Backend.waitFor(() -> ShadowLog.getLogsForTag("navier").toString().contains("updateChannelIdFull"));
		// Start asks for four permissions with request code 1; results are then fed with code 100,
		// where a grant is silent and a denial toasts and opens app settings.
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
		// With both GPS and network providers off, start shows a dialog whose positive button
		// leads to location settings.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		NMainActivity a = start("13800000106", "Looker-K6");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Log cleared so the checks below see only what follows the dialog click.
		ShadowLog.clear();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent settings = shadowOf(a).getNextStartedActivityForResult().intent;
		// Permission requests are also started for a result; they are skipped to reach the
		// settings intent.
		while (settings.getAction().equals(PackageManager.ACTION_REQUEST_PERMISSIONS)) {
			settings = shadowOf(a).getNextStartedActivityForResult().intent;
		}
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
		assertTrue(!ShadowLog.getLogsForTag("navier").toString().contains("开始更新"));
		// The update check waits for the settings result: nothing is logged before it, and the
		// message appears once the result arrives.
		shadowOf(a).receiveResult(settings, 0, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowLog.getLogsForTag("navier").toString().contains("开始更新"));
	}
}
