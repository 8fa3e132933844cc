// Start command's host part: starts the backend stand-in, launches SplashActivity under Robolectric, prints the screen the start opens.
package com.obrefen.navier;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Runs one Robolectric test as a program and uses its result as the exit code.
 */
public class StartApp {
	public static void main(String[] args) {
		// Set before the run, so the Robolectric runner reads it when it starts.
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result result = JUnitCore.runClasses(Run.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		// Exit code 0 on success, 1 if any failure trace was printed.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/**
	 * The Robolectric runner gives this test the Android environment the activities need.
	 */
	@RunWith(RobolectricTestRunner.class)
	public static class Run {
		@Test
		public void start() throws Exception {
			System.out.println("backend stand-in on " + Backend.SERVER.address());
			Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			// Two seconds of clock time for the splash delay, then a wait for the next screen to
			// be started.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			Backend.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
			Intent intent = shadowOf(splash).getNextStartedActivity();
			// Builds the started screen with the same intent, so any extras reach it.
			Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("screen: " + screen.getClass().getName());
			print(screen.getWindow().getDecorView());
		}

		/**
		 * Walks the view tree depth-first and prints every shown TextView, buttons included, whose
		 * text is not empty.
		 */
		private static void print(View view) {
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					print(((ViewGroup) view).getChildAt(i));
				}
			} else if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
				System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
			}
		}
	}
}
