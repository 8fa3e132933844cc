/*
 * Robolectric tests that drive the student profile screen (UpdateStudentInfoActivity) and the
 * pay-success flow on NMainActivity's second tab against Backend.SERVER. signIn creates an account
 * and stores its uid, token and phone under the tag keys the app reads, and the screens then load
 * over HTTP while Backend.waitFor polls for results. answer returns results for photo requests,
 * and the tests check each outcome both on screen and by fetching the stored student through
 * request.
 */
package com.kk.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.kk.utils.Tools;
import com.kk.view.PaySucceedDialog;
import com.kk.view.Wheel2View;
import com.obrefen.navier.Backend;
import com.obrefen.navier.MyApplication;
import com.obrefen.navier.NMainActivity;
import com.obrefen.navier.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import javax.imageio.ImageIO;

/** The student's profile screen and the pay-success / add-student dialogs of TwoFragment. */
@RunWith(RobolectricTestRunner.class)
public class StudentTest {

	/**
	 * Reading Backend.SERVER triggers Backend's static initialization before any test body runs.
	 */
	@Before
	public void setUp() {
		Backend.SERVER.toString();
		freshStorage();
		// Glide's singleton outlives the test's application, with any load left from an earlier test; each test starts a fresh one.
		com.bumptech.glide.Glide.tearDown();
	}

	/** Mounted external storage for a test that takes photos through FileProvider. */
	public static void freshStorage() {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// FileProvider keeps the roots of the first test's storage directory in a static cache.
		ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(android.support.v4.content.FileProvider.class, "sCache").clear();
	}

	@Test
	public void profileFromPanelCreatesStudent() throws Exception {
		// signIn returns the account's uid, which is used later to read the stored student back
		// over HTTP.
		int uid = signIn("13800001001", true, false);
		NMainActivity main = panel();
		Backend.waitFor(() -> main.findViewById(R.id.rl_right_image_view).getVisibility() == View.VISIBLE);
		// The click starts UpdateStudentInfoActivity; profile takes it from the started-activity
		// queue and builds it with that same intent.
		main.findViewById(R.id.rl_right_image_view).performClick();
		UpdateStudentInfoActivity a = profile(main);
		// The right-hand label shows this text once the profile reply is handled; clicking the
		// right view then turns on edit mode, shown by the save row.
		Backend.waitFor(() -> "编辑".equals(text(a, R.id.tv_right_text)));
		a.findViewById(R.id.rl_right_view).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_save_view).getVisibility());
		((EditText) a.findViewById(R.id.et_name)).setText("王小明");
		// The sex wheel is set to index 1 and confirmed, and the server later stores gender 0.
		a.findViewById(R.id.rl_sex_view).performClick();
		((Wheel2View) a.findViewById(R.id.view_wheel)).setSelection(1);
		a.findViewById(R.id.rl_wv_ok).performClick();
		a.findViewById(R.id.rl_area_view).performClick();
		// Confirming the area popup without changes keeps its default, which the province, city
		// and district assertion checks.
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "确定");
		a.findViewById(R.id.rl_camera_view).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo_camera).performClick();
		// answer is called twice: the first call takes the camera request and the second takes the
		// crop request after it, whose outputX of 480 is also the width written to its output.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, answer(a, null).getAction());
		assertEquals(480, answer(a, null).getIntExtra("outputX", 0));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "kk_head/kk_student_ble.jpg").exists());
		a.findViewById(R.id.rl_save_view).performClick();
		// Saving is asynchronous; the success toast shows that the server has the update.
		Backend.waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject student = student(uid);
		// Only the joined lastName and firstName are checked, so any split works as long as it
		// joins back to the typed name.
		assertEquals("王小明", student.getString("lastName") + student.getString("firstName"));
		assertEquals(0, student.getInt("gender"));
		assertEquals("广东省深圳市南山区", student.getString("province") + student.getString("city") + student.getString("district"));
		assertEquals(View.GONE, a.findViewById(R.id.rl_save_view).getVisibility());
		a.findViewById(R.id.iv_left_goback).performClick();
		// This is com.kk.modmodo.NMainActivity, a different class from the imported
		// com.obrefen.navier one.
		assertEquals(com.kk.modmodo.NMainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void storedStudentIsShownAndSavedWithNewTextbookAndGalleryPhoto() throws Exception {
		int uid = signIn("13800001002", true, false);
		// addStudent's gender 0, grade 3 and textbook ids 2, 3 and 4 give the labels checked next;
		// the last label shows the screen is not yet in edit mode.
		addStudent(uid, "李小红", 0, 3);
		UpdateStudentInfoActivity a = Robolectric.buildActivity(UpdateStudentInfoActivity.class).setup().get();
		ImageView avatar = a.findViewById(R.id.iv_student_icon);
		waitForStudent(a, "李小红");
		assertEquals("女|浙江省杭州市西湖区|三年级|苏教版|北师大版|沪教版|修改", text(a, R.id.tv_sex) + "|" + text(a, R.id.tv_area) + "|"
				+ text(a, R.id.tv_grade) + "|" + text(a, R.id.tv_ch_text) + "|" + text(a, R.id.tv_mh_text) + "|" + text(a, R.id.tv_eh_text) + "|" + text(a, R.id.tv_right_text));
		a.findViewById(R.id.rl_right_view).performClick();
		// Index 6 on the math textbook wheel is its seventh entry, which the next assertion checks
		// by name.
		a.findViewById(R.id.rl_mh_view).performClick();
		((Wheel2View) a.findViewById(R.id.view_wheel)).setSelection(6);
		a.findViewById(R.id.rl_wv_ok).performClick();
		assertEquals("浙教版", text(a, R.id.tv_mh_text));
		a.findViewById(R.id.rl_grade_view).performClick();
		// The grade dialog is left unanswered, so the saved grade stays 3.
		assertTrue(ShadowDialog.getLatestDialog() instanceof com.kk.personal.GradeDialog);
		a.findViewById(R.id.rl_save_view).performClick();
		Backend.waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject student = student(uid);
		// Element 1 of txBooks is the book changed through the math row.
		assertEquals("浙教版", student.getJSONArray("txBooks").getJSONObject(1).getJSONObject("textbook").getString("name"));
		assertEquals(3, student.getInt("grade"));

		// Kept to prove that the gallery photo replaces the avatar loaded from the server.
		Drawable loaded = avatar.getDrawable();
		a.findViewById(R.id.rl_right_view).performClick();
		a.findViewById(R.id.rl_camera_view).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo_gallery).performClick();
		// The first answer returns the 800 by 600 gallery file as data; the second answers the
		// crop request, whose input is a content Uri and not the file Uri.
		answer(a, picked());
		assertEquals("content", answer(a, null).getData().getScheme());
		assertTrue(avatar.getDrawable() != loaded);
		// The back key leads to the same screen as the back arrow in the first test.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(com.kk.modmodo.NMainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void gradeOutsideOneToNineShowsNoGrade() throws Exception {
		// Grade 0 leaves the grade text empty, while the Chinese textbook label still appears.
		addStudent(signIn("13802300001", true, false), "周小安", 1, 0);
		UpdateStudentInfoActivity a = Robolectric.buildActivity(UpdateStudentInfoActivity.class).setup().get();
		waitForStudent(a, "周小安");
		assertEquals("|苏教版", text(a, R.id.tv_grade) + "|" + text(a, R.id.tv_ch_text));
	}

	@Test
	public void textbookRowOffersTheLocalListWhenTheServerIsDown() throws Exception {
		Backend.serverDown(null, () -> {
			UpdateStudentInfoActivity a = Robolectric.buildActivity(UpdateStudentInfoActivity.class).setup().get();
			// Waiting for any toast lets the failed profile fetch finish before edit mode is
			// turned on.
			Backend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			a.findViewById(R.id.rl_right_view).performClick();
			// Index 6 on the Chinese textbook wheel still resolves to a name with no reply
			// available, so the list comes from the app itself.
			a.findViewById(R.id.rl_ch_view).performClick();
			((Wheel2View) a.findViewById(R.id.view_wheel)).setSelection(6);
			a.findViewById(R.id.rl_wv_ok).performClick();
			assertEquals("浙教版", text(a, R.id.tv_ch_text));
		});
	}

	@Test
	public void saveNeedsNameSexAreaAndAvatar() throws Exception {
		signIn("13800001003", false, false);
		UpdateStudentInfoActivity a = Robolectric.buildActivity(UpdateStudentInfoActivity.class).setup().get();
		Backend.waitFor(() -> "编辑".equals(text(a, R.id.tv_right_text)));
		a.findViewById(R.id.rl_sex_view).performClick();
		// Outside edit mode, the sex row opens no selection panel.
		assertEquals(View.GONE, a.findViewById(R.id.rl_select_view).getVisibility());
		a.findViewById(R.id.rl_right_view).performClick();
		// Save checks name, sex, area and avatar in that order, and stops at the first empty field
		// with that field's own toast.
		a.findViewById(R.id.rl_save_view).performClick();
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_name)).setText("张三");
		a.findViewById(R.id.rl_save_view).performClick();
		assertEquals("性别不能为空", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.rl_sex_view).performClick();
		// Confirming the wheel without moving it takes index 0.
		a.findViewById(R.id.rl_wv_ok).performClick();
		assertEquals("男", text(a, R.id.tv_sex));
		a.findViewById(R.id.rl_save_view).performClick();
		assertEquals("地区不能为空", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.rl_area_view).performClick();
		// Cancelling the area popup shows its own toast and sets no area; the popup is then opened
		// again and confirmed.
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "取消");
		assertEquals("已取消", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.rl_area_view).performClick();
		click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "确定");
		a.findViewById(R.id.rl_save_view).performClick();
		assertEquals("头像不能为空", ShadowToast.getTextOfLatestToast());
		// A failed save stays in edit mode.
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_save_view).getVisibility());
	}

	@Test
	public void unknownAccountGetsErrorToast() throws Exception {
		// A uid with no account behind it makes the profile request fail, and the toast shows the
		// same text KKCommWrapper sends for a failed request.
		Tools.setTagInt(MyApplication.gainContext(), "Uid", 999999);
		UpdateStudentInfoActivity a = Robolectric.buildActivity(UpdateStudentInfoActivity.class).setup().get();
		Backend.waitFor(() -> "网络出错，请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("修改", text(a, R.id.tv_right_text));
	}

	@Test
	public void paySuccessWithoutStudentAddsOneThroughCameraAndRefetches() throws Exception {
		int uid = signIn("13800001004", true, true);
		NMainActivity main = panel();
		// With paid and opening set, the panel shows this label and makes ll_open_wait clickable.
		Backend.waitFor(() -> "补充资料".equals(text(main, R.id.tv_stu_data)));
		View wait = main.findViewById(R.id.ll_open_wait);
		assertTrue(wait.isShown() && wait.isClickable());
		wait.performClick();
		// No student exists yet, so submitting the pay dialog opens the add-student dialog, which
		// confirmPay returns.
		Dialog edit = confirmPay(false);
		edit.findViewById(R.id.tv_student_submit).performClick();
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.et_student_name)).setText("赵小雨");
		edit.findViewById(R.id.tv_student_submit).performClick();
		assertEquals("头像不能为空", ShadowToast.getTextOfLatestToast());
		edit.findViewById(R.id.iv_student_head).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo_camera).performClick();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, answer(main, null).getAction());
		// This dialog crops to 340 pixels wide, not to the profile screen's 480.
		assertEquals(340, answer(main, null).getIntExtra("outputX", 0));
		((Spinner) edit.findViewById(R.id.sp_student_grade)).setSelection(2);
		// Spinner position 2 is stored as grade 3, and gender 1 is stored without any sex being
		// chosen.
		edit.findViewById(R.id.tv_student_submit).performClick();
		Backend.waitFor(() -> "服务开通中...".equals(text(main, R.id.tv_stu_data)));
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// After success the dialog is dismissed and the wait row stops taking clicks.
		assertFalse(edit.isShowing() || wait.isClickable());
		assertEquals(3, student(uid).getInt("grade"));
		assertEquals(1, student(uid).getInt("gender"));
	}

	@Test
	public void paySuccessWithStudentOpensProfileAndGalleryFeedsEditDialog() throws Exception {
		int uid = signIn("13800001005", true, true);
		NMainActivity main = panel();
		Backend.waitFor(() -> "补充资料".equals(text(main, R.id.tv_stu_data)));
		main.findViewById(R.id.ll_open_wait).performClick();
		Dialog edit = confirmPay(false);
		edit.findViewById(R.id.iv_student_head).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo_gallery).performClick();
		// The picked 800 by 600 file goes to the crop request; its 340-pixel outputX sets the
		// width of the file answer writes, and so the bitmap width checked below.
		answer(main, picked());
		answer(main, null);
		Drawable head = ((ImageView) edit.findViewById(R.id.iv_student_head)).getDrawable();
		assertEquals(340, ((android.graphics.drawable.BitmapDrawable) head).getBitmap().getWidth());

		// Once a student exists on the server, confirmPay(true) waits for the dialog to learn of
		// it, and submitting opens the profile screen instead of a dialog.
		addStudent(uid, "孙小军", 1, 5);
		main.findViewById(R.id.ll_open_wait).performClick();
		confirmPay(true);
		assertEquals(UpdateStudentInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * When student is true, polls the dialog's private isStudentFlag until it reads true before
	 * submitting. Returns the newest dialog, which is the pay dialog itself if submitting opened
	 * none.
	 */
	private static Dialog confirmPay(boolean student) {
		PaySucceedDialog pay = (PaySucceedDialog) ShadowDialog.getLatestDialog();
		if (student) {
			Backend.waitFor(() -> ReflectionHelpers.<Boolean>getField(pay, "isStudentFlag"));
		}
		pay.findViewById(R.id.rl_submit).performClick();
		assertFalse(pay.isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Selects tab_2 and drains the main looper so the tab's pending work has run before the caller
	 * looks up views.
	 */
	private static NMainActivity panel() {
		NMainActivity main = Robolectric.buildActivity(NMainActivity.class).setup().get();
		main.findViewById(R.id.tab_2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static UpdateStudentInfoActivity profile(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(UpdateStudentInfoActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(UpdateStudentInfoActivity.class, next).setup().get();
	}

	/** Plays the system's part for the last started camera, gallery or crop: writes its output, returns RESULT_OK. */
	public static Intent answer(Activity a, Uri picked) throws Exception {
		// getNextStartedActivity removes the intent from the queue, so each call answers the next
		// request in turn.
		Intent request = shadowOf(a).getNextStartedActivity();
		if (picked == null) {
			// Camera and crop requests get a JPEG written to their output Uri, outputX wide (640
			// when the extra is absent) and 480 high; a gallery answer writes nothing and returns
			// the picked Uri as data.
			write(request.getParcelableExtra(MediaStore.EXTRA_OUTPUT), request.getIntExtra("outputX", 640), 480);
		}
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
		return request;
	}

	/** A photo in the gallery, as a file Uri. */
	private static Uri picked() throws Exception {
		File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/pick.jpg");
		picked.getParentFile().mkdirs();
		write(Uri.fromFile(picked), 800, 600);
		return Uri.fromFile(picked);
	}

	/**
	 * Encodes a blank w by h JPEG and writes it through the content resolver, so both file and
	 * content Uris work.
	 */
	private static void write(Uri uri, int w, int h) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", bytes);
		OutputStream out = new FileOutputStream(RuntimeEnvironment.getApplication().getContentResolver().openFileDescriptor(uri, "w").getFileDescriptor());
		out.write(bytes.toByteArray());
		out.close();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean click(View v, String text) {
		// Searches depth-first: the first TextView whose text matches exactly is clicked and true
		// stops the search; false means no match was found.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v.performClick();
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (click(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	private static int signIn(String phone, boolean paid, boolean opening) throws Exception {
		// Backend.account supplies the uid and token; storing them with the phone under the app's
		// tag keys makes the screens act as this account.
		JSONObject content = Backend.account(phone);
		Tools.setTagString(MyApplication.gainContext(), "phoneNum", phone);
		Tools.setTagInt(MyApplication.gainContext(), "Uid", content.getInt("uid"));
		Tools.setTagString(MyApplication.gainContext(), "token", content.getString("token"));
		Backend.SERVER.setPaid(phone, paid);
		Backend.SERVER.setOpening(phone, opening);
		return content.getInt("uid");
	}

	/** The replies and the photo can arrive while setup() runs, so this waits for the name and for addStudent's 480-pixel photo itself. */
	private static void waitForStudent(UpdateStudentInfoActivity a, String name) {
		ImageView avatar = a.findViewById(R.id.iv_student_icon);
		// 480 is the width of the avatar that addStudent uploads.
		Backend.waitFor(() -> name.equals(text(a, R.id.et_name)) && avatar.getDrawable().getIntrinsicWidth() == 480);
	}

	/** Adds a student as another device would: the multipart upload to /user/{uid}/student. */
	public static void addStudent(int uid, String name, int gender, int grade) throws Exception {
		// Names and values alternate: fields[0] is a part name and fields[1] its value.
		String[] fields = {"name", name, "gender", "" + gender, "grade", "" + grade, "province", "浙江省", "city", "杭州市", "district", "西湖区",
				"chBook", "2", "mtBook", "3", "enBook", "4"};
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int i = 0; i < fields.length; i += 2) {
			// Each part is a boundary line, a disposition header, a blank line, the value and a
			// CRLF.
			body.write(("--kk\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
		}
		BufferedImage img = new BufferedImage(480, 480, BufferedImage.TYPE_INT_RGB);
		body.write("--kk\r\nContent-Disposition: form-data; name=\"avatar\"; filename=\"a.jpg\"\r\n\r\n".getBytes(StandardCharsets.UTF_8));
		ImageIO.write(img, "jpg", body);
		// The closing boundary ends with two dashes.
		body.write("\r\n--kk--\r\n".getBytes(StandardCharsets.UTF_8));
		request("/user/" + uid + "/student", "multipart/form-data; boundary=kk", body.toByteArray());
	}

	public static JSONObject student(int uid) throws Exception {
		// The same path without a body makes a GET, and the student sits under content.student.
		return new JSONObject(request("/user/" + uid + "/student", null, null)).getJSONObject("content").getJSONObject("student");
	}

	public static String request(String path, String type, byte[] body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(Backend.SERVER.address() + path).openConnection();
		// setDoOutput switches HttpURLConnection to POST; without a body the request is a GET and
		// type goes unused.
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", type);
			conn.getOutputStream().write(body);
		}
		// The \A delimiter makes the whole reply a single token; an empty reply throws
		// NoSuchElementException.
		return new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}
}
