package com.obrefen.navier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.kk.personal.VersionFeaturesActivity;
import com.kk.utils.Tools;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class QuestionSearchTest {
	private static final String FEATURES = System.getProperty("navier.server") + "/modmodo_intro/character_k8.html";
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		assertTrue(Backend.SERVER != null);
	}

	/**
	 * Writes a black JPEG of the given size under external storage, creating the folder first.
	 */
	private static void jpeg(String path, int width, int height) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
	}

	/**
	 * Sets the active network (null means offline) and returns the previous one, so a test can
	 * switch back.
	 */
	private NetworkInfo network(NetworkInfo info) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo old = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(info);
		return old;
	}

	private static int width(Activity activity, int id) {
		// Width of the bitmap shown in the ImageView with the given ID.
		return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void photoIsUploadedAndTheAnswerShownAndStored() throws Exception {
		jpeg("kk_crop/kk_crop.jpg", 400, 300);
		jpeg("kk_head/kk_head.jpg", 80, 80);
		final MyQuestionDetailActivity activity = Robolectric.buildActivity(MyQuestionDetailActivity.class).setup().get();
		// The screen shows images at a quarter of their width: the 400-wide photo becomes 100 and
		// the 80-wide head becomes 20.
		assertEquals(100, width(activity, R.id.iv_images));
		assertEquals(20, width(activity, R.id.iv_ques_head));

		final ShadowWebView web = shadowOf(activity.wView);
		// The answer arrives on another thread, so the test waits until the web view has loaded
		// data.
		Backend.waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
		assertTrue(web.getLastLoadDataWithBaseURL().data.contains("rkjqwje.jpg ("));
		assertEquals(1, Tools.getTagInt(context, "is_figured_out"));
		// The page shown is also stored under "afanti", and is_figured_out is set to 1.
		assertEquals(web.getLastLoadDataWithBaseURL().data, Tools.getTagString(context, "afanti"));
		assertEquals(View.GONE, activity.findViewById(R.id.iv_no_answer).getVisibility());

		activity.findViewById(R.id.iv_back_camera).performClick();
		assertEquals(NMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void offlineSearchShowsNoAnswer() {
		network(null);
		MyQuestionDetailActivity activity = Robolectric.buildActivity(MyQuestionDetailActivity.class).setup().get();
		// Offline, the search ends with a toast and the no-answer image, and loads no page.
		assertEquals("没有网络搜不到题目哦", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_no_answer).getVisibility());
		assertNull(shadowOf(activity.wView).getLastLoadDataWithBaseURL());
	}

	@Test
	public void searchWithoutACropPhotoShowsNoAnswer() {
		// Without the crop file, the search shows the no-answer image.
		new File(Environment.getExternalStorageDirectory(), "kk_crop/kk_crop.jpg").delete();
		MyQuestionDetailActivity activity = Robolectric.buildActivity(MyQuestionDetailActivity.class).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_no_answer).getVisibility());
	}

	/** Result polls served once the app has stopped polling: none for 50 idle rounds of the main looper. */
	private static int settledPolls() {
		// seen[0] is the last poll count and seen[1] the number of rounds in a row without change;
		// starting at -1 makes the first round always count as a change.
		int[] seen = {-1, 0};
		Backend.waitFor(() -> {
			// Each waitFor round idles the looper and sleeps 20 ms, so 50 unchanged rounds mean
			// about a second with no poll; counts 7, 7, 7 give streaks 0, 1, 2.
			seen[1] = Backend.SERVER.polls() == seen[0] ? seen[1] + 1 : 0;
			seen[0] = Backend.SERVER.polls();
			return seen[1] == 50;
		});
		return seen[0];
	}

	/** A search for a photo that the partner cannot solve; its polls have not started yet. */
	private static ActivityController<MyQuestionDetailActivity> unsolvedSearch() throws Exception {
		// A small photo, with the server set to answer every poll as unsolved.
		jpeg("kk_crop/kk_crop.jpg", 40, 30);
		Backend.SERVER.setUnsolved(true);
		return Robolectric.buildActivity(MyQuestionDetailActivity.class).setup();
	}

	@After
	public void tearDown() {
		// Clears the unsolved flag for the next test, whatever this one left behind.
		Backend.SERVER.setUnsolved(false);
	}

	@Test
	public void unsolvedPhotoIsPolledThirtyTimesOnEachResume() throws Exception {
		int start = Backend.SERVER.polls();
		ActivityController<MyQuestionDetailActivity> search = unsolvedSearch();
		Backend.waitFor(() -> search.get().findViewById(R.id.iv_no_answer).getVisibility() == View.VISIBLE);
		// The first pass adds 31 to the server's poll count.
		assertEquals(start + 31, settledPolls());
		search.pause().resume();
		// Resuming starts a new pass, which adds another 31, to 62 in total.
		Backend.waitFor(() -> Backend.SERVER.polls() > start + 31);
		assertEquals(start + 62, settledPolls());
	}

	@Test
	public void backWhilePollingStopsThePolls() throws Exception {
		int start = Backend.SERVER.polls();
		ActivityController<MyQuestionDetailActivity> search = unsolvedSearch();
		// Waits until polling has clearly begun before pressing back.
		Backend.waitFor(() -> Backend.SERVER.polls() >= start + 3);
		search.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		int back = Backend.SERVER.polls();
		search.pause().stop().destroy();
		// At most one poll that was already on its way may arrive after the back key.
		assertTrue(settledPolls() <= back + 1);
	}

	@Test
	public void featuresPageIsLoadedAndBackOpensMain() throws Exception {
		VersionFeaturesActivity activity = Robolectric.buildActivity(VersionFeaturesActivity.class).setup().get();
		assertEquals(FEATURES, shadowOf(activity.wView).getLastLoadedUrl());
		HttpURLConnection page = (HttpURLConnection) new URL(FEATURES).openConnection();
		assertEquals(200, page.getResponseCode());
		assertTrue(page.getContentType().startsWith("text/html"));
		assertTrue(new String(page.getInputStream().readAllBytes(), "UTF-8").contains("<title>功能介绍</title>"));
		assertEquals(View.GONE, activity.findViewById(R.id.rl_refresh_version).getVisibility());

		activity.onBackPressed();
		// Back opens the main screen class from the com.kk.modmodo package, not the one in this
		// package.
		assertEquals(com.kk.modmodo.NMainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void offlineFeaturesShowRefreshAndATapRetries() {
		NetworkInfo online = network(null);
		VersionFeaturesActivity activity = Robolectric.buildActivity(VersionFeaturesActivity.class).setup().get();
		// Offline, nothing is loaded and the refresh view is shown.
		assertNull(shadowOf(activity.wView).getLastLoadedUrl());
		View refresh = activity.findViewById(R.id.rl_refresh_version);
		assertEquals(View.VISIBLE, refresh.getVisibility());

		network(online);
		// Once the network is back, a tap on the refresh view loads the page and hides the view.
		refresh.performClick();
		assertEquals(FEATURES, shadowOf(activity.wView).getLastLoadedUrl());
		assertEquals(View.GONE, activity.findViewById(R.id.rl_refresh_version).getVisibility());
	}
}
