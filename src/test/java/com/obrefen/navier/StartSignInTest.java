package com.obrefen.navier;

import static com.obrefen.navier.Backend.account;
import static com.obrefen.navier.Backend.cmd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.kk.modmodo.NewActivity;
import com.kk.utils.Tag;
import com.kk.utils.Tools;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartSignInTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		assertNotNull(Backend.SERVER);
	}

	/**
	 * Waits until something has been started, then consumes that intent and returns its class
	 * name.
	 */
	public static String next(Activity activity) {
		Backend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private Activity splash() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Two seconds of clock time pass the splash delay before the route is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return splash;
	}

	@Test
	public void firstStartStoresTheFlagAndOpensTheIntroPagerWhoseLastPageLeadsToSignIn() {
		Activity splash = splash();
		// The first start stores the ISFIRST flag as 1.
		assertEquals(1, Tools.getTagInt(ctx, Tag.ISFIRST, 0));
		assertEquals(NewActivity.class.getName(), next(splash));
		assertTrue(splash.isFinishing());

		NewActivity intro = Robolectric.buildActivity(NewActivity.class).setup().get();
		ViewPager pager = (ViewPager) intro.findViewById(R.id.vp_new);
		Button start = (Button) intro.findViewById(R.id.btn_start);
		assertEquals(5, pager.getAdapter().getCount());
		pager.setCurrentItem(3);
		// The start button stays hidden until the last of the five pages, index 4.
		assertEquals(View.GONE, start.getVisibility());
		pager.setCurrentItem(4);
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		assertEquals(com.kk.modmodo.LoginActivity.class.getName(), next(intro));
		assertTrue(intro.isFinishing());
	}

	@Test
	public void introKeepsTheStartButtonOnTheLastPageWhenTheUserComesBack() {
		ActivityController<NewActivity> intro = Robolectric.buildActivity(NewActivity.class).setup();
		((ViewPager) intro.get().findViewById(R.id.vp_new)).setCurrentItem(4);
		// Leaving the screen and coming back must not hide the button on the last page again.
		intro.pause().stop().restart().start().resume();
		assertEquals(View.VISIBLE, intro.get().findViewById(R.id.btn_start).getVisibility());
	}

	@Test
	public void laterStartSignsInWithTheStoredTokenOrFallsBackToSignIn() throws Exception {
		JSONObject login = account("13500000001");
		Tools.setTagInt(ctx, Tag.ISFIRST, 1);
		Tools.setTagInt(ctx, "Uid", login.getInt("uid"));
		Tools.setTagString(ctx, "token", login.getString("token"));
		// A valid stored token skips sign-in and goes to the device search.
		assertEquals(FindDeviceActivity.class.getName(), next(splash()));

		Tools.setTagString(ctx, "token", "stale");
		assertEquals(LoginActivity.class.getName(), next(splash()));
	}

	@Test
	public void laterStartWithTheServerDownGoesOnToTheDeviceSearch() throws Exception {
		Tools.setTagInt(ctx, Tag.ISFIRST, 1);
		// With no page given, nothing answers on the port, and the start still goes on to the
		// device search.
		Backend.serverDown(null, () -> assertEquals(FindDeviceActivity.class.getName(), next(splash())));
	}

	@Test
	public void olderSignInWithAnSmsCodeStoresTheAccountAndOpensTheDeviceSearch() throws Exception {
		String phone = "13500000002";
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText number = (EditText) login.findViewById(R.id.et_phone_number);
		Button gain = (Button) login.findViewById(R.id.btn_gain_smscode);
		number.setText(phone);
		gain.performClick();
		// The code button is disabled as soon as it is clicked.
		assertFalse(gain.isEnabled());
		Backend.waitFor(() -> Backend.SERVER.lastSmsCode(phone) != null);
		// After the code arrives, the button's label counts down from 59 seconds.
		Backend.waitFor(() -> gain.getText().toString().equals("59秒后重新获取"));

		((EditText) login.findViewById(R.id.et_msm_password)).setText(Backend.SERVER.lastSmsCode(phone));
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(FindDeviceActivity.class.getName(), next(login));
		assertTrue(login.isFinishing());
		assertEquals(phone, Tools.getTagString(ctx, "phoneNum"));
		// The stored uid and token must pass the server's token check, which returns error_code 0.
		JSONObject reply = cmd("userLogin", "tokenLogin", "{\"uid\":" + Tools.getTagInt(ctx, "Uid")
				+ ",\"token\":\"" + Tools.getTagString(ctx, "token") + "\"}");
		assertEquals(0, reply.getInt("error_code"));
	}

	@Test
	public void olderSignInChecksTheNumberTheNetworkAndTheCode() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText number = (EditText) login.findViewById(R.id.et_phone_number);
		View gain = login.findViewById(R.id.btn_gain_smscode);
		gain.performClick();
		assertEquals("请输入大陆的手机号码", ShadowToast.getTextOfLatestToast());
		// Ten digits, one short of a full number, give a different toast, and the button stays
		// enabled.
		number.setText("1350000000");
		gain.performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		assertTrue(gain.isEnabled());
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, a valid number gets the network toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		number.setText("13500000003");
		gain.performClick();
		assertEquals("请先开启网络", ShadowToast.getTextOfLatestToast());

		login.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入手机验证码", ShadowToast.getTextOfLatestToast());
		// Values set beforehand that a failed sign-in must leave as they are.
		Tools.setTagInt(ctx, "Uid", 10001);
		Tools.setTagString(ctx, "token", "kept");
		((EditText) login.findViewById(R.id.et_msm_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		// The wrong-code reply comes from the server, so the test waits for its toast.
		Backend.waitFor(() -> "请输入正确的验证码".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertEquals(10001, Tools.getTagInt(ctx, "Uid"));
		assertEquals("kept", Tools.getTagString(ctx, "token"));
	}

	@Test
	public void olderSignInAgreementLinkOpensTheAgreementWhoseBackReturns() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.tv_service).performClick();
		Intent about = shadowOf(login).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		// Opening the agreement finishes the sign-in screen.
		assertTrue(login.isFinishing());
		AboutActivity page = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back on the agreement page starts the sign-in screen again and finishes the page.
		assertEquals(LoginActivity.class.getName(), next(page));
		assertTrue(page.isFinishing());
	}
}
