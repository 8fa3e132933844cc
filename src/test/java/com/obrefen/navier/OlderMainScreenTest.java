package com.obrefen.navier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.kk.fragment.TwoFragment;
import com.kk.modmodo.MainScreenTest;
import com.kk.utils.Tools;
import com.obrefen.navier.ble.MyDevicesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OlderMainScreenTest {

	@Before
	public void setUp() {
		assertNotNull(Backend.SERVER);
	}

	/**
	 * The lamp name is "Looker-" plus the number from index 7, e.g. "13800000201" becomes
	 * "Looker-0201"; reportAndStudyLogThenBack relies on this to match the study record it adds.
	 */
	private NMainActivity start(String phone) throws Exception {
		MainScreenTest.signIn(phone, "Looker-" + phone.substring(7));
		return Robolectric.buildActivity(NMainActivity.class).setup().get();
	}

	private static Fragment tab(NMainActivity a, int index) {
		// Index -1 means the study-log fragment; 0 to 2 mean "fragment_0" to "fragment_2".
		return a.getSupportFragmentManager().findFragmentByTag(index < 0 ? "LogStudy" : "fragment_" + index);
	}

	private static void click(NMainActivity a, int id, int shown, int pressed) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly the expected tab must be visible, and the other two hidden.
		for (int i = 0; i < 3; i++) {
			assertEquals(i == shown, tab(a, i).isVisible());
		}
		// The pressed state is read from the resource ID the first child ImageButton's drawable
		// was created from.
		assertEquals(pressed, shadowOf(((ImageButton) ((ViewGroup) a.findViewById(id)).getChildAt(0)).getDrawable()).getCreatedFromResId());
	}

	private static WebView report(NMainActivity a) {
		WebView wv = (WebView) tab(a, 0).getView().findViewById(R.id.report_web);
		// Robolectric does not finish loading pages, so the callback is fired by hand with the
		// last loaded URL.
		shadowOf(wv).getWebViewClient().onPageFinished(wv, shadowOf(wv).getLastLoadedUrl());
		return wv;
	}

	@Test
	public void eachTabShowsItsPageAndPressedIcon() throws Exception {
		NMainActivity a = start("13800000201");
		click(a, R.id.tab_2, 1, R.drawable.camera_pressed);
		assertTrue(tab(a, 1) instanceof TwoFragment);
		click(a, R.id.tab_4, 2, R.drawable.personal_pressed);
		// After leaving the camera tab, its button shows the normal icon again.
		assertEquals(R.drawable.camera, shadowOf(((ImageButton) a.findViewById(R.id.btn_2)).getDrawable()).getCreatedFromResId());
		click(a, R.id.tab_1, 0, R.drawable.data_pressed);
	}

	@Test
	public void recreatedScreenKeepsOneOfEachTab() throws Exception {
		MainScreenTest.signIn("13800000205", "Looker-0205");
		// recreate() restores the fragments, so each tag must still occur exactly once and must
		// not be added a second time.
		NMainActivity a = Robolectric.buildActivity(NMainActivity.class).setup().recreate().get();
		for (int i = 0; i < 3; i++) {
			String tag = "fragment_" + i;
			assertEquals(1, a.getSupportFragmentManager().getFragments().stream().filter(f -> tag.equals(f.getTag())).count());
		}
		click(a, R.id.tab_2, 1, R.drawable.camera_pressed);
	}

	@Test
	public void reportAndStudyLogThenBack() throws Exception {
		// 20 study minutes for lamp Looker-0202, which matches phone 13800000202 through start().
		Backend.SERVER.addStudy("Looker-0202", MainScreenTest.today("07:45:00"), 20, 5);
		final NMainActivity a = start("13800000202");
		Backend.waitFor(() -> Tools.getTagInt(a, "code") == 1);
		WebView wv = report(a);
		// The data reaches the page inside a quoted JavaScript string, hence the escaped quotes
		// around studyMinutes.
		assertTrue(shadowOf(wv).getLastEvaluatedJavascript().contains("\\\"studyMinutes\\\":20"));
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "modmodo://{\"v\":1,\"a\":1}");
		assertEquals("学习日志", ((TextView) tab(a, -1).getView().findViewById(R.id.tv_log)).getText().toString());
		shadowOf(Looper.getMainLooper()).idle();
		String page = shadowOf((WebView) tab(a, -1).getView().findViewById(R.id.log_web)).getLastLoadDataWithBaseURL().data;
		// The log page is loaded as data, and it carries log type 0 and the 20 study minutes.
		assertTrue(page.contains("var logType = 0;") && page.contains("\"study\":20"));
		a.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// Back closes the log fragment first, and no toast appears.
		assertNull(tab(a, -1));
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void failedReportShowsNothingAndTheLogOnlyToasts() throws Exception {
		MainScreenTest.signIn("13800000203", "Looker-0203");
		Tools.setTagInt(RuntimeEnvironment.getApplication(), "user_lamp_id", 999999);
		Tools.setTagInt(RuntimeEnvironment.getApplication(), "code", 5);
		final NMainActivity a = Robolectric.buildActivity(NMainActivity.class).setup().get();
		Backend.waitFor(() -> Tools.getTagInt(a, "code") == 0);
		WebView wv = report(a);
		// When the report fails, no JavaScript is pushed into the page.
		assertNull(shadowOf(wv).getLastEvaluatedJavascript());
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "modmodo://{\"v\":1,\"a\":1}");
		// Without data the log link only shows a toast and adds no log fragment.
		assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
		assertNull(tab(a, -1));
	}

	@Test
	public void lampListLinkLeavesTheScreenAndTheFirstBackOnlyWarns() throws Exception {
		NMainActivity a = start("13800000204");
		a.onBackPressed();
		// The first back only shows a warning toast and leaves the screen open.
		assertEquals("再按一次确认退出", ShadowToast.getTextOfLatestToast());
		assertTrue(!a.isFinishing());
		click(a, R.id.tab_4, 2, R.drawable.personal_pressed);
		((ViewGroup) tab(a, 2).getView()).getChildAt(1).performClick();
		assertEquals(MyDevicesActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
