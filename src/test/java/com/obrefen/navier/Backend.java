package com.obrefen.navier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obrefen.navier.server.BackendServer;

import java.util.concurrent.Callable;

/** The backend stand-in, started once on the port of the navier.server setting, and a wait for its replies. */
public final class Backend {
	public static final BackendServer SERVER = start();

	private static BackendServer start() {
		try {
			String address = System.getProperty("navier.server", "http://localhost:8765");
			return BackendServer.start(Integer.parseInt(address.substring(address.lastIndexOf(':') + 1)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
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
}
