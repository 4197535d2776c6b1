package com.norrifen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.norrifen.standin.StandInServer;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Runs tests inside the host with the server stand-in, which the app reaches through its setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final StandInServer server = startServer();

	private static StandInServer startServer() {
		StandInServer s = StandInServer.start(0);
		System.setProperty("norrifen.server", s.base());
		return s;
	}

	/**
	 * Runs in the host before the first application is made, so the server is up and the setting
	 * set before the app's Constants reads it (the application's onCreate loads Constants).
	 */
	@BeforeClass
	public static void serverBeforeApplication() {
	}

	/** Lets the main looper run (and real time pass) until the condition holds. */
	protected static void waitFor(BooleanSupplier done, long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("not reached in " + millis + " ms");
	}

	/** Waits for the activity to start another one and returns that intent. */
	protected static Intent nextStarted(Activity from, long millis) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, millis);
		return next[0];
	}

	/** Starts the activity that an intent names, as the system would. */
	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}
}
