package com.norrifen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.norrifen.activity.ActivityTestMain;
import com.norrifen.activity.base.BaseActivity;
import com.norrifen.device.DeviceController;
import com.norrifen.entities.UserInfor;
import com.norrifen.service.XTUpdateService;
import com.norrifen.standin.State;
import com.norrifen.standin.TestPaths;
import com.norrifen.utils.LxPreferenceCenter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared steps of the measuring tests (glucose test, manual entry, advice, beida). */
public abstract class MeasuringTest extends AppTest {
	private static int users = 0;
	protected final Application app = RuntimeEnvironment.getApplication();
	protected State.User user;
	protected int callsMark;

	@Before
	public void freshProcess() {
		BaseActivity.isInsert = false;
		ActivityTestMain.isPower = false;
		ActivityTestMain.isTestResultEnter = false;
		ActivityTestMain.mCurrViewGroup = null;
		// The test screen's endless animations would otherwise post frames faster than the
		// host's clock moves; one frame a second is plenty for a test.
		ValueAnimator.setFrameDelay(1000);
	}

	@After
	public void unplug() {
		DeviceController.getInstance(app, null).stopRun();
	}

	/** Registers a user on the server and keeps its session as the app's login does. */
	protected State.User login() {
		State s = server.state();
		String sid;
		synchronized (s) {
			user = s.register("1390000" + String.format("%04d", ++users), "pw");
			sid = s.newSession(user);
			callsMark = s.calls.size();
		}
		LxPreferenceCenter p = LxPreferenceCenter.getInstance();
		p.saveUserId(app, user.id);
		p.saveUserAssion(app, sid);
		p.saveUserMobile(app, user.mobile);
		p.saveDeviceID(app, user.deviceid);
		UserInfor.userid = user.id;
		UserInfor.assionid = sid;
		UserInfor.showGuide = new HashMap<String, Integer>(user.guides);
		return user;
	}

	protected List<Map<String, Object>> records() {
		synchronized (server.state()) {
			return server.state().data(user, "records", ArrayList::new);
		}
	}

	protected TestPaths.Guidance guidance() {
		synchronized (server.state()) {
			return TestPaths.guidance(server.state(), user);
		}
	}

	/** waitFor with the host clock moving along, so delayed posts come due as in real time. */
	static void await(BooleanSupplier done, long millis) {
		long end = System.currentTimeMillis() + 3 * millis;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("not reached in " + millis + " ms");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The next activity started by anything in the app (a service included). */
	protected Intent nextActivity(long millis) {
		Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, millis);
		return next[0];
	}

	/**
	 * Runs the upload service the screen started, as the system would, and waits for the record;
	 * nextActivity then gives what the upload opens.
	 */
	protected void runUpload() {
		int before = records().size();
		while (shadowOf(app).getNextStartedActivity() != null) {
			// screens opened before the upload are not its outcome
		}
		Robolectric.buildService(XTUpdateService.class, nextStartedService(XTUpdateService.class)).create().startCommand(0, 1);
		await(() -> records().size() > before, 5000);
	}

	/** One advice message as the welldoc service words it ($BG: the reading). */
	protected static Map<String, Object> message(int id, int type, String title, List<Map<String, Object>> quiz) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("messageId", id);
		m.put("messageTitleId", 0);
		m.put("messageType", type);
		m.put("messageTitle", title);
		m.put("messageSubTitle", title + "·");
		m.put("messageContent", "<p>" + title + " $BG</p>");
		m.put("imageList", new ArrayList<Object>());
		m.put("quizInfoList", quiz);
		return m;
	}

	@SafeVarargs
	/** Advice the user's service (set on by this call) gives with the next upload. */
	protected final void advise(int sectionStatus, Map<String, Object>... messages) {
		Map<String, Object> t = new LinkedHashMap<String, Object>();
		t.put("sectionId", 70 + sectionStatus);
		t.put("sectionStatus", sectionStatus);
		t.put("messageBeans", Arrays.asList(messages));
		guidance().service = true;
		guidance().waiting.add(t);
	}

	protected static boolean shows(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}


	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
