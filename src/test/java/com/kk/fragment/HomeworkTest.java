/*
 * Robolectric tests for the homework panel on NMainActivity's second tab and for
 * MyAssignmentActivity's subject lists, run against Backend.SERVER with accounts from
 * MainScreenTest.signIn and orders from addOrder. panel waits for the panel's replies by reading
 * the "navier" log tag, asks again when a request fails, and returns the view of the fragment
 * tagged fragment_1. The tests check labels, drawable resources and the intents that clicks start;
 * the last test drives the adapter directly to cover row reuse.
 */
package com.kk.fragment;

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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kk.adapter.MyAssignmentAdapter;
import com.kk.bean.Orders;
import com.kk.chart.MyAssignmentActivity;
import com.kk.modmodo.MainScreenTest;
import com.kk.utils.Tools;
import com.obrefen.navier.Backend;
import com.obrefen.navier.NMainActivity;
import com.obrefen.navier.R;
import com.views.swipe.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeworkTest {
	/**
	 * Texts the app logs under the "navier" tag as the panel's replies arrive; panel waits until
	 * every one of them has appeared.
	 */
	private static final String[] REPLIES = {"StudentInfo:", "unreadOrderCountFull:", "reportCountFull:", "summaryOfTodayFull:",
			"summaryOfTodayFullNew:", "freeStatus:", "userProductsFull:", "查看是否用户已经绑定微信"};
	/**
	 * The activity under test, set by panel or by the English-list test; click reads started
	 * intents from it.
	 */
	private Activity a;

	@Before
	public void setUp() {
		// Reading the field starts Backend's static initialization, and the assertion fails the
		// test at once if it is null.
		assertNotNull(Backend.SERVER);
	}

	/** The older main screen on its homework tab, once all the panel's replies are in. */
	private View panel() {
		final ActivityController<NMainActivity> screen = Robolectric.buildActivity(NMainActivity.class).setup();
		a = screen.get();
		a.findViewById(R.id.tab_2).performClick();
		// The lambda is polled until it returns true, so each pass must settle on true or false.
		Backend.waitFor(() -> {
			String logs = ShadowLog.getLogsForTag("navier").toString();
			// The panel's five requests share one client, and loopj shares one HttpContext among them; httpclient 4.x
			// then at times fails one with "Connection has been shut down". The panel asks again on every return.
			if (logs.contains("Connection has been shut down")) {
				// Clearing the logs keeps the same failure text from matching on the next poll.
				ShadowLog.reset();
				screen.pause().resume();
				return false;
			}
			for (String reply : REPLIES) {
				if (!logs.contains(reply)) {
					return false;
				}
			}
			return true;
		});
		// Runs pending main-thread work so the fragment's view reflects every reply.
		shadowOf(Looper.getMainLooper()).idle();
		return ((NMainActivity) a).getSupportFragmentManager().findFragmentByTag("fragment_1").getView();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int pie(View v, int id) {
		// Gives the resource id the drawable was created from, for comparison with R.drawable
		// constants.
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private Intent click(View v, int id) {
		v.findViewById(id).performClick();
		// Null when the click starts no activity, as when the network is off.
		return shadowOf(a).getNextStartedActivity();
	}

	private static String screen(Intent intent) {
		// Keeps the part after the last dot, so com.kk.chart.MyAssignmentActivity becomes
		// MyAssignmentActivity.
		return intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	@Test
	public void unpaidPanelShowsTodayAndNotOpened() throws Exception {
		MainScreenTest.signIn("13800000301", "Looker-0301");
		Backend.SERVER.addOrder("13800000301", 2, 2, "B", 5, 1, 2);
		Backend.SERVER.addOrder("13800000301", 3, 0, "", 0, 0, 1);
		View v = panel();
		assertEquals(View.VISIBLE, v.findViewById(R.id.ll_server_colse).getVisibility());
		assertEquals(View.VISIBLE, v.findViewById(R.id.ll_correct_ok).getVisibility());
		// Each subject label reflects its own orders: Chinese has none, math one, and English one
		// still awaiting review.
		assertEquals("语 · 等待上传", text(v, R.id.tv_ch_check));
		assertEquals("数 · 1份作业", text(v, R.id.tv_math_check));
		assertEquals("英 · 等待批改", text(v, R.id.tv_en_check));
		assertEquals(R.drawable.math_b, pie(v, R.id.math_pie_chart));
		assertEquals(R.drawable.eng_c, pie(v, R.id.en_pie_chart));
		assertEquals("去绑定", text(v, R.id.tv_bind_wx));
		assertEquals("OpenServerActivity", screen(click(v, R.id.ll_open_now)));
	}

	@Test
	public void paidPanelShowsDaysLeftAndTheGuideOnce() throws Exception {
		MainScreenTest.signIn("13800000302", "Looker-0302");
		Backend.SERVER.setPaid("13800000302", true);
		// Flag 0 makes the guide show; two taps hide it and store 1.
		Tools.setTagInt(RuntimeEnvironment.getApplication(), "view_flag", 0);
		View v = panel();
		assertEquals("今日作业", text(v, R.id.tv_title));
		assertEquals("剩余 30天", text(v, R.id.tv_vip_days));
		assertEquals(View.VISIBLE, v.findViewById(R.id.iv_first_view).getVisibility());
		// While the guide covers the panel, these entries take no clicks.
		assertFalse(v.findViewById(R.id.ll_vip_renew).isClickable() || v.findViewById(R.id.ll_my_assignment).isClickable());
		v.findViewById(R.id.rl_view_show).performClick();
		assertEquals(View.VISIBLE, v.findViewById(R.id.iv_two_view).getVisibility());
		v.findViewById(R.id.rl_view_show).performClick();
		assertEquals(View.GONE, v.findViewById(R.id.iv_two_view).getVisibility());
		assertEquals(1, Tools.getTagInt(a, "view_flag"));
		assertTrue(v.findViewById(R.id.ll_vip_renew).isClickable() && v.findViewById(R.id.ll_my_assignment).isClickable());
		Backend.tap(v, v.findViewById(R.id.ll_ch_click));
		assertEquals("MyAssignmentActivity", screen(shadowOf(a).getNextStartedActivity()));
		Intent renew = click(v, R.id.ll_open_now);
		assertEquals("RenewActivity", screen(renew));
		// daysLeft carries the same 30 days as the label.
		assertEquals(30, renew.getIntExtra("daysLeft", -1));
	}

	@Test
	public void entriesOpenTheirScreens() throws Exception {
		MainScreenTest.signIn("13800000303", "Looker-0303");
		View v = panel();
		String mine = "MyAssignmentActivity", index = "indexMyAssignment";
		// Each row holds a view id, the expected screen, and then an extra key and value;
		// two-element rows check only the screen. The subject rows give indexMyAssignment 0, 1 and
		// 2.
		Object[][] entries = {{R.id.ll_ch_click, mine, index, 0}, {R.id.ll_math_click, mine, index, 1}, {R.id.ll_eng_click, mine, index, 2},
				{R.id.ll_my_assignment, mine, index, 0}, {R.id.ll_vip_renew, "RenewActivity", "daysLeft", 0},
				{R.id.ll_wx_bind, "WeChatActivity", "bindWxFlag", true}, {R.id.iv_work_play, "PlanDemoVideoActivity", "videoUrl",
				"https://media.example/wxapp/adVideo.mp4"}, {R.id.ll_submit_work, "SubWorkActivity"}, {R.id.ll_learn_report, "LearnReportActivity"},
				{R.id.ll_error_collect, "WrongTitleActivity"}, {R.id.ll_kk_teacher, "ConversationActivity"}, {R.id.ll_kk_gift, "GiftVoucherActivity"},
				{R.id.ll_camera_solve, "HistoryActivity"}, {R.id.iv_left_goback, "ShareActivity"}};
		for (Object[] entry : entries) {
			Intent intent = click(v, (Integer) entry[0]);
			assertEquals(entry[1], screen(intent));
			// entry.length == 2 short-circuits before entry[3] is read.
			assertTrue(entry.length == 2 || entry[3].equals(intent.getExtras().get((String) entry[2])));
		}
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the renew click starts nothing and shows a toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(null, click(v, R.id.ll_vip_renew));
		assertEquals("请开启网络", ShadowToast.getTextOfLatestToast());
	}

	private MyAssignmentActivity list(int index) {
		// indexMyAssignment picks the tab: 0 is Chinese, 1 math and 2 English, matching the
		// panel's subject rows.
		return Robolectric.buildActivity(MyAssignmentActivity.class, new Intent().putExtra("indexMyAssignment", index)).setup().get();
	}

	private static int rows(XListView lv) {
		// XListView wraps its adapter with a header and a footer, so the wrapped count is the
		// order rows alone.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void mathListPagesByTenAndRefreshes() throws Exception {
		MainScreenTest.signIn("13800000304", "Looker-0304");
		// With twelve orders, the first page holds 10, the footer loads the last 2, and a third
		// click finds no more.
		for (int i = 0; i < 12; i++) {
			Backend.SERVER.addOrder("13800000304", 2, 2, "A", 3, 0, 1);
		}
		final XListView lv = (XListView) list(1).findViewById(R.id.lv_xlistview);
		Backend.waitFor(() -> rows(lv) == 10);
		// The footer is the adapter's last position, and its first child takes the load-more
		// click.
		ViewGroup footer = (ViewGroup) lv.getAdapter().getView(lv.getCount() - 1, null, lv);
		footer.getChildAt(0).performClick();
		Backend.waitFor(() -> rows(lv) == 12);
		footer.getChildAt(0).performClick();
		assertEquals("暂无更多数据...", ShadowToast.getTextOfLatestToast());

		Backend.SERVER.addOrder("13800000304", 2, 1, "", 0, 0, 1);
		// A pull-down from y 10 to 400 triggers a refresh, which reloads only the first page, so
		// 13 orders show as 10 rows.
		for (int[] move : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
			lv.onTouchEvent(MotionEvent.obtain(0, 0, move[0], 10, move[1], 0));
		}
		Backend.waitFor(() -> rows(lv) == 10);
		// Position 0 is the header, so position 1 is the newest order, the one just added.
		assertEquals("正在批改", text(lv.getAdapter().getView(1, null, lv), R.id.tv_assignment_state));
	}

	@Test
	public void englishTapsFollowTheReviewStateAndEmptyMathShowsTheEmptyView() throws Exception {
		MainScreenTest.signIn("13800000305", "Looker-0305");
		Backend.SERVER.addOrder("13800000305", 3, 3, "A", 6, 0, 1);
		Backend.SERVER.addOrder("13800000305", 3, 2, "B", 4, 2, 1);
		Backend.SERVER.addOrder("13800000305", 3, 1, "", 0, 0, 1);
		Backend.SERVER.addOrder("13800000305", 3, 0, "", 0, 0, 1);
		a = list(2);
		final XListView lv = (XListView) a.findViewById(R.id.lv_xlistview);
		Backend.waitFor(() -> rows(lv) == 4);
		// The first two rows show toasts about the review; the later rows open the details screen
		// with an order whose reviewStatus is position - 1, so row 3 gives 2.
		shadowOf(lv).performItemClick(1);
		assertEquals("等待老师批改，请稍后..", ShadowToast.getTextOfLatestToast());
		shadowOf(lv).performItemClick(2);
		assertEquals("正在批改，请稍后..", ShadowToast.getTextOfLatestToast());
		for (int position = 3; position <= 4; position++) {
			shadowOf(lv).performItemClick(position);
			Intent details = shadowOf(a).getNextStartedActivity();
			assertEquals("AssignmentDetailsActivity", screen(details));
			assertEquals(position - 1, ((Orders) details.getSerializableExtra("Orders")).getReviewStatus());
		}

		// The math tab is fragment 1; with no math orders it shows the empty view and hides the
		// list.
		a.findViewById(R.id.tv_math).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final View math = ((MyAssignmentActivity) a).getSupportFragmentManager().getFragments().get(1).getView();
		Backend.waitFor(() -> math.findViewById(R.id.ll_no_assignment).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, math.findViewById(R.id.lv_xlistview).getVisibility());
	}

	@Test
	public void recycledRowDropsTheNewReplyBadgeOfAnOrderWithoutReplies() {
		// Left unclosed so that each order can end with or without an unreads array.
		String order = "{\"createTime\":\"2026-03-02 18:30:00\",\"pagesCount\":1,\"recheckStatus\":-1";
		MyAssignmentAdapter adapter = new MyAssignmentAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(
				new Gson().fromJson(order + ",\"unreads\":[{\"user1\":true,\"num\":2}]}", Orders.class),
				new Gson().fromJson(order + "}", Orders.class)));
		View row = adapter.getView(0, null, null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_new_reply).getVisibility());
		// The row from position 0 is reused for the order without unreads, so its badge must be
		// hidden again.
		assertEquals(View.GONE, adapter.getView(1, row, null).findViewById(R.id.tv_new_reply).getVisibility());
	}
}
