/*
 * Robolectric tests drive the sign-in, set-password, forgotten-password, reset and help screens by
 * typing into fields and clicking views. They then check the toasts, dialogs and started
 * activities that result. Accounts and lamps are prepared through requests to Backend.SERVER, and
 * its last SMS code per phone lets a test type the real verification code. login() builds a
 * sign-in screen and clears out what it starts at launch, and smsSignIn runs the whole SMS-code
 * path. Each test uses its own phone number so server state from another test doesn't collide, and
 * stored values are read back as Tools tags on the application context.
 */
package com.kk.modmodo;

import static com.obrefen.navier.Backend.account;
import static com.obrefen.navier.Backend.cmd;
import static com.obrefen.navier.StartSignInTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.kk.utils.Tools;
import com.obrefen.navier.Backend;
import com.obrefen.navier.R;
import com.obrefen.navier.ble.FindDeviceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Application context shared with the activities under test, so Tools tags they write can be
	 * read here and tags can be preset before a click.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Every test sends requests to Backend.SERVER, so a test stops here rather than running
		// with no server.
		assertNotNull(Backend.SERVER);
	}

	/** Sign-in screen, past its permission request and Bluetooth prompt. */
	private LoginActivity login() {
		// setup() takes the activity through create, start and resume, so whatever it starts on
		// launch is already queued when the loop below runs.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		List<String> prompts = new ArrayList<String>();
		// Drains every queued started intent, so later getNextStartedActivity calls see only what
		// the test itself triggers; collecting actions into a list means the order of the two
		// prompts is not assumed.
		for (Intent prompt; (prompt = shadowOf(login).getNextStartedActivity()) != null; ) {
			prompts.add(prompt.getAction());
		}
		assertTrue(prompts.contains(BluetoothAdapter.ACTION_REQUEST_ENABLE));
		assertTrue(prompts.contains(PackageManager.ACTION_REQUEST_PERMISSIONS));
		return login;
	}

	/** An account with this password and these lamps, made through the server's requests. */
	private static void user(String phone, String password, String... lamps) throws Exception {
		// The password is set without any screen: forgetPwd is sent with the last SMS code the
		// server recorded for this phone, after account(phone) has supplied the uid.
		int uid = account(phone).getInt("uid");
		cmd("userLogin", "forgetPwd", "{\"phoneNum\":\"" + phone + "\",\"verifyCode\":\"" + Backend.SERVER.lastSmsCode(phone)
				+ "\",\"password\":\"" + password + "\"}");
		// Lamps are bound in argument order; with no lamp ids given, the account has a password
		// and no lamp.
		for (String lamp : lamps) {
			cmd("userLamp", "bindLamp", "{\"uid\":" + uid + ",\"lamp_device_id\":\"" + lamp + "\"}");
		}
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Types the phone, requests a code, waits until the server holds a new code for this phone,
	 * types that code, taps sign-in and returns what next reports for the screen opened.
	 */
	private static String smsSignIn(LoginActivity login, String phone) {
		type(login, R.id.et_phone, phone);
		// String.valueOf turns a missing earlier code into "null", so the comparison in the wait
		// below still works for a phone that never had a code.
		String before = Backend.SERVER.lastSmsCode(phone);
		login.findViewById(R.id.btn_gain_smscode).performClick();
		// A reply left over from an earlier test may show the same toast: wait for this code too.
		Backend.waitFor(() -> "获取验证码成功，请查看短信".equals(ShadowToast.getTextOfLatestToast())
				&& !String.valueOf(before).equals(Backend.SERVER.lastSmsCode(phone)));
		// The code is read from the server, so the test types exactly the code that was issued.
		type(login, R.id.et_msm_password, Backend.SERVER.lastSmsCode(phone));
		login.findViewById(R.id.btn_login).performClick();
		return next(login);
	}

	@Test
	public void smsSignInOfANewAccountSetsAPasswordPastThePermissionAndBluetoothPrompts() {
		// First the permission denial path, then SMS sign-in of an unused number, which leads to
		// SetPassWordActivity; the password set there must then work for password sign-in.
		LoginActivity login = login();
		assertTrue(Arrays.asList(shadowOf(login).getLastRequestedPermission().requestedPermissions)
				.contains(Manifest.permission.ACCESS_FINE_LOCATION));
		// Request code 100 with a single denied result takes the denial path; the toast and the
		// settings intent follow without waiting.
		login.onRequestPermissionsResult(100, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
				new int[]{PackageManager.PERMISSION_DENIED});
		assertEquals("请授权使用该应用所需权限", ShadowToast.getTextOfLatestToast());
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(login).getNextStartedActivity().getAction());

		assertEquals(SetPassWordActivity.class.getName(), smsSignIn(login, "13600000001"));
		assertEquals("13600000001", Tools.getTagString(ctx, "phoneNumber"));

		// Built without the intent sign-in started, so this screen runs with no extras.
		SetPassWordActivity set = Robolectric.buildActivity(SetPassWordActivity.class).setup().get();
		assertEquals("设置密码", ((TextView) set.findViewById(R.id.tv_title)).getText().toString());
		// Mismatched entries must keep the screen open with a toast; once both match, the click
		// moves on to FindDeviceActivity.
		type(set, R.id.et_reset_match, "set123");
		type(set, R.id.et_reset_pwd, "set124");
		set.findViewById(R.id.btn_reset_pwd).performClick();
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		assertFalse(set.isFinishing());
		type(set, R.id.et_reset_pwd, "set123");
		set.findViewById(R.id.btn_reset_pwd).performClick();
		assertEquals(FindDeviceActivity.class.getName(), next(set));

		// A second sign-in screen checks that the new password is accepted by the password panel.
		LoginActivity again = login();
		type(again, R.id.et_pwd_phone, "13600000001");
		type(again, R.id.et_pwd_password, "set123");
		again.findViewById(R.id.btn_pwd_login).performClick();
		assertEquals(FindDeviceActivity.class.getName(), next(again));
	}

	@Test
	public void smsSignInOfAnAccountWithAPasswordAndNoLampOpensTheDeviceSearch() throws Exception {
		// With a password already set and no lamp bound, SMS sign-in goes straight to the device
		// search instead of SetPassWordActivity.
		user("13600000002", "abc123");
		assertEquals(FindDeviceActivity.class.getName(), smsSignIn(login(), "13600000002"));
	}

	@Test
	public void smsSignInChecksTheNumberTheCodeAndTheNetwork() {
		LoginActivity login = login();
		View signIn = login.findViewById(R.id.btn_login);
		// A typed code alone enables the button even without a phone number; the click then
		// reports the missing number.
		type(login, R.id.et_msm_password, "1");
		assertTrue(signIn.isEnabled());
		signIn.performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_phone, "13600000003");
		// An empty code disables the button, but performClick still runs the click listener, so
		// the missing-code check and its toast are reached.
		type(login, R.id.et_msm_password, "");
		assertFalse(signIn.isEnabled());
		signIn.performClick();
		assertEquals("请输入手机验证码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_msm_password, "123456");
		// Preset uid and token must survive a rejected code, showing that a failed sign-in doesn't
		// overwrite stored credentials.
		Tools.setTagInt(ctx, "Uid", 4711);
		Tools.setTagString(ctx, "token", "kept");
		signIn.performClick();
		Backend.waitFor(() -> "请输入正确的验证码".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertEquals(4711, Tools.getTagInt(ctx, "Uid"));
		assertEquals("kept", Tools.getTagString(ctx, "token"));

		// With no active network the code request fails at once with a toast, and the button stays
		// enabled for a retry.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		login.findViewById(R.id.btn_gain_smscode).performClick();
		assertEquals("请先开启网络", ShadowToast.getTextOfLatestToast());
		assertTrue(login.findViewById(R.id.btn_gain_smscode).isEnabled());
	}

	@Test
	public void passwordSignInStoresTheAccountAndItsLastLampAndOpensTheMainScreen() throws Exception {
		// Two lamps are bound; after password sign-in to NMainActivity, the stored deviceName,
		// lamp alias and user_lamp_id are checked.
		user("13600000004", "abc123", "Looker-41", "AB-42");
		LoginActivity login = login();
		type(login, R.id.et_pwd_phone, "13600000004");
		type(login, R.id.et_pwd_password, "abc123");
		login.findViewById(R.id.btn_pwd_login).performClick();
		assertEquals(NMainActivity.class.getName(), next(login));
		assertEquals("Looker-42", Tools.getTagString(ctx, "deviceName"));
		assertEquals("魔灯魔豆", Tools.getTagString(ctx, "lapmsAlias"));
		assertTrue(Tools.getTagInt(ctx, "user_lamp_id") > 0);
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndEnablesTheButtonAgain() throws Exception {
		user("13600000005", "abc123");
		LoginActivity login = login();
		View button = login.findViewById(R.id.btn_pwd_login);
		// With only a password typed, the phone check fires first and nothing is sent.
		type(login, R.id.et_pwd_password, "abc124");
		button.performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_pwd_phone, "13600000005");
		button.performClick();
		// The button is disabled while the request is out and enabled again once the server's
		// error toast has arrived.
		assertFalse(button.isEnabled());
		Backend.waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(button.isEnabled());
		assertFalse(login.isFinishing());
	}

	@Test
	public void passwordPanelSwitchesTogglesVisibilityClearsAndEnablesByLength() {
		LoginActivity login = login();
		// The two sign-in panels; the tv_pwd_login and tv_message_login links swap which one is
		// GONE.
		View sms = login.findViewById(R.id.ll_idf_code), pwd = login.findViewById(R.id.ll_pwd_login);
		login.findViewById(R.id.tv_pwd_login).performClick();
		assertEquals(View.GONE, sms.getVisibility());
		assertEquals(View.VISIBLE, pwd.getVisibility());

		EditText password = (EditText) login.findViewById(R.id.et_pwd_password);
		// Enabling goes by length: five characters leave the password button disabled, six enable
		// it.
		password.setText("abc12");
		assertFalse(login.findViewById(R.id.btn_pwd_login).isEnabled());
		password.setText("abc123");
		assertTrue(login.findViewById(R.id.btn_pwd_login).isEnabled());
		// The eye icon toggles the field between the visible-password type and the masked
		// text-password type.
		login.findViewById(R.id.iv_pwd_visible).performClick();
		assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
		login.findViewById(R.id.iv_pwd_visible).performClick();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());

		// The clear icon is INVISIBLE for an empty phone field, appears once text is typed and
		// hides again after clearing.
		View clear = login.findViewById(R.id.iv_pwd_clear_phone);
		assertEquals(View.INVISIBLE, clear.getVisibility());
		type(login, R.id.et_pwd_phone, "136");
		assertEquals(View.VISIBLE, clear.getVisibility());
		clear.performClick();
		assertEquals("", ((EditText) login.findViewById(R.id.et_pwd_phone)).getText().toString());
		assertEquals(View.INVISIBLE, clear.getVisibility());

		login.findViewById(R.id.tv_message_login).performClick();
		assertEquals(View.VISIBLE, sms.getVisibility());
		assertEquals(View.GONE, pwd.getVisibility());
		type(login, R.id.et_phone, "13600000006");
		// A code request disables the button and clearing the phone re-enables it; the final wait
		// lets this request's toast land in this test rather than as a leftover in a later one.
		login.findViewById(R.id.btn_gain_smscode).performClick();
		assertFalse(login.findViewById(R.id.btn_gain_smscode).isEnabled());
		login.findViewById(R.id.iv_clear_login).performClick();
		assertEquals("", ((EditText) login.findViewById(R.id.et_phone)).getText().toString());
		assertTrue(login.findViewById(R.id.btn_gain_smscode).isEnabled());
		Backend.waitFor(() -> "获取验证码成功，请查看短信".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void forgottenPasswordOfAnUnknownNumberOffersSmsSignIn() {
		// Built without an intent; a ten-digit number fails the format check locally, before any
		// request.
		ForgetPassWordActivity forget = Robolectric.buildActivity(ForgetPassWordActivity.class).setup().get();
		type(forget, R.id.et_phone_forget, "1360000000");
		forget.findViewById(R.id.btn_forget_smscode).performClick();
		assertEquals("手机号码输入有误", ShadowToast.getTextOfLatestToast());
		type(forget, R.id.et_phone_forget, "13600000007");
		forget.findViewById(R.id.btn_forget_smscode).performClick();
		// The dialog is built from the server's reply about this number, so the test waits for it
		// before reading its message and buttons.
		Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新账户请先使用短信验证码登录", shadowOf(dialog).getMessage().toString());
		assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertEquals("前往登录", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// The positive button opens LoginActivity and finishes the forgotten-password screen.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class.getName(), next(forget));
		assertTrue(forget.isFinishing());
	}

	@Test
	public void forgottenPasswordChecksTheCodeAndResetsAMatchingPasswordOfDigitsAndLetters() throws Exception {
		user("13600000008", "old123");
		LoginActivity login = login();
		// The intent started by the forgotten-password link is used to build the next screen, so
		// any extras it carries reach it.
		login.findViewById(R.id.tv_forget_pwd).performClick();
		Intent opened = shadowOf(login).getNextStartedActivity();
		ForgetPassWordActivity forget = Robolectric.buildActivity(ForgetPassWordActivity.class, opened).setup().get();
		type(forget, R.id.et_phone_forget, "13600000008");
		forget.findViewById(R.id.btn_forget_smscode).performClick();
		Backend.waitFor(() -> "获取验证码成功，请查看短信".equals(ShadowToast.getTextOfLatestToast()));
		String code = Backend.SERVER.lastSmsCode("13600000008");
		// A wrong code is six digits sure to differ from the real one: 000001 if the issued code
		// is 000000, else 000000. The toast is checked without waiting, so this check happens
		// locally.
		type(forget, R.id.et_forget_password, code.equals("000000") ? "000001" : "000000");
		forget.findViewById(R.id.btn_forget).performClick();
		assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
		type(forget, R.id.et_forget_password, code);
		forget.findViewById(R.id.btn_forget).performClick();
		// The correct code starts the reset screen with the phone and the code as extras, which
		// the reset request needs.
		Intent reset = shadowOf(forget).getNextStartedActivity();
		assertEquals("13600000008", reset.getStringExtra("phoneNumLocal"));
		assertEquals(code, reset.getStringExtra("verifyCode"));

		// Built from the started intent so it has the phone and code. It checks that the entries
		// match first, then that the password mixes digits and letters (newabc has no digit);
		// new123 passes and opens FindDeviceActivity.
		ResetPassWordActivity page = Robolectric.buildActivity(ResetPassWordActivity.class, reset).setup().get();
		type(page, R.id.et_reset_match, "new123");
		type(page, R.id.et_reset_pwd, "new124");
		page.findViewById(R.id.btn_reset_pwd).performClick();
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		type(page, R.id.et_reset_match, "newabc");
		type(page, R.id.et_reset_pwd, "newabc");
		page.findViewById(R.id.btn_reset_pwd).performClick();
		assertEquals("密码是数字和字母的组合", ShadowToast.getTextOfLatestToast());
		type(page, R.id.et_reset_match, "new123");
		type(page, R.id.et_reset_pwd, "new123");
		page.findViewById(R.id.btn_reset_pwd).performClick();
		assertEquals(FindDeviceActivity.class.getName(), next(page));
		assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void passwordResetWithAWrongCodeShowsTheServersMessage() throws Exception {
		user("13600000010", "old123");
		// The intent carries a code that differs from the server's, so only the server can reject
		// it; the screen must stay open with the server's message.
		String wrong = Backend.SERVER.lastSmsCode("13600000010").equals("000000") ? "000001" : "000000";
		Intent reset = new Intent().putExtra("phoneNumLocal", "13600000010").putExtra("verifyCode", wrong);
		ResetPassWordActivity page = Robolectric.buildActivity(ResetPassWordActivity.class, reset).setup().get();
		type(page, R.id.et_reset_match, "new123");
		type(page, R.id.et_reset_pwd, "new123");
		page.findViewById(R.id.btn_reset_pwd).performClick();
		Backend.waitFor(() -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(page.isFinishing());
	}

	@Test
	public void helpAndAgreementPagesGoBackWhereTheyCameFrom() {
		LoginActivity login = login();
		// The help link opens MsmReceiveActivity, whose back arrow returns to LoginActivity.
		login.findViewById(R.id.tv_not_idf_code).performClick();
		Intent help = shadowOf(login).getNextStartedActivity();
		MsmReceiveActivity page = Robolectric.buildActivity(MsmReceiveActivity.class, help).setup().get();
		page.findViewById(R.id.iv_left_goback).performClick();
		assertEquals(LoginActivity.class.getName(), next(page));

		// Opened from ForgetPassWordActivity, the same help page returns there on the back key, so
		// the target depends on where it was opened from.
		ForgetPassWordActivity forget = Robolectric.buildActivity(ForgetPassWordActivity.class).setup().get();
		forget.findViewById(R.id.tv_forget_idf_code).performClick();
		page = Robolectric.buildActivity(MsmReceiveActivity.class, shadowOf(forget).getNextStartedActivity()).setup().get();
		page.onBackPressed();
		assertEquals(ForgetPassWordActivity.class.getName(), next(page));

		// The service link opens AboutActivity without finishing the sign-in screen; the
		// agreement's back icon finishes it and starts LoginActivity.
		login.findViewById(R.id.tv_service).performClick();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		assertFalse(login.isFinishing());
		about.findViewById(R.id.iv_back_login_service_agreement).performClick();
		assertEquals(LoginActivity.class.getName(), next(about));
		assertTrue(about.isFinishing());
	}
}
