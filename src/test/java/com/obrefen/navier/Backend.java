package com.obrefen.navier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.kk.utils.Tag;
import com.obrefen.navier.server.BackendServer;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** The backend stand-in, started once on the port of the navier.server setting, and a wait for its replies. */
public final class Backend {
	public static final BackendServer SERVER = start();

	private static BackendServer start() {
		try {
			return BackendServer.start(port());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static int port() {
		String address = System.getProperty("navier.server", "http://localhost:8765");
		return Integer.parseInt(address.substring(address.lastIndexOf(':') + 1));
	}

	/** What a test does while the stand-in is down. */
	public interface Steps {
		void run() throws Exception;
	}

	/** Runs the steps with the stand-in stopped, then starts it again; with a page given, its port answers every request with that page. */
	public static void serverDown(String page, Steps steps) throws Exception {
		int port = port();
		SERVER.stop();
		HttpServer other = page == null ? null : HttpServer.create(new InetSocketAddress("localhost", port), 0);
		if (other != null) {
			other.createContext("/", exchange -> {
				byte[] body = page.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			});
			other.start();
		}
		try {
			steps.run();
		} finally {
			if (other != null) {
				other.stop(0);
			}
			SERVER.listen(port);
		}
	}

	/** Posts a command to the server as the app does and returns its reply. */
	public static JSONObject cmd(String main, String sub, String content) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(Tag.URL).openConnection();
		http.setDoOutput(true);
		http.getOutputStream().write(("{\"main_cmd\":\"" + main + "\",\"sub_cmd\":\"" + sub + "\",\"content\":" + content + "}").getBytes("UTF-8"));
		return new JSONObject(new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}

	/** An account made through the server's SMS sign-in; its login content (uid, token). */
	public static JSONObject account(String phone) throws Exception {
		cmd("userLogin", "requestSmsVerifyCode", "{\"phoneNum\":\"" + phone + "\"}");
		return cmd("userLogin", "login", "{\"phoneNum\":\"" + phone + "\",\"verifyCode\":\"" + SERVER.lastSmsCode(phone) + "\"}").getJSONObject("content");
	}

	/** Runs the main looper until the condition holds (replies arrive on other threads). */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					fail("timed out");
				}
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A finger's tap on the middle of target, sent to root as the window sends it, so whatever lies on top takes it. */
	public static void tap(View root, View target) {
		float x = target.getWidth() / 2f, y = target.getHeight() / 2f;
		for (View v = target; v != root; v = (View) v.getParent()) {
			x += v.getLeft() - ((View) v.getParent()).getScrollX();
			y += v.getTop() - ((View) v.getParent()).getScrollY();
		}
		root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
