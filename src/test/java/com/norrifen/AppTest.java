package com.norrifen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.norrifen.standin.StandInServer;

import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Runs tests inside the host with the server stand-in, which the app reaches through its setting. */
@RunWith(HostRunner.class)
public abstract class AppTest {
	protected static final StandInServer server = StandInServer.shared();

	/**
	 * Lets the main looper run (and real time pass) until the condition holds. The time given is
	 * what a quiet machine needs; a loaded one gets three times as long.
	 */
	protected static void waitFor(BooleanSupplier done, long millis) {
		long end = System.currentTimeMillis() + 3 * millis;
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

	/**
	 * Sets the default time zone to one where it is about noon now, so that a test's times later
	 * or earlier today hold at any hour.
	 */
	protected static void aboutNoon() {
		long offset = 720 - System.currentTimeMillis() / 60000 % 1440;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+",
				Math.abs(offset) / 60, Math.abs(offset) % 60)));
	}

	/** Waits for the activity to start another one and returns that intent. */
	protected static Intent nextStarted(Activity from, long millis) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, millis);
		return next[0];
	}

	/** The next start of a service of that class, passing over the other services started before it. */
	protected static Intent nextStartedService(Class<?> cls) {
		Intent it;
		do {
			it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!cls.getName().equals(it.getComponent().getClassName()));
		return it;
	}

	/** Starts the activity that an intent names, as the system would. */
	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
