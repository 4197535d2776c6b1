package com.norrifen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.norrifen.activity.CeLiangJiLuActivity;
import com.norrifen.activity.WenXinTiShiActivity;
import com.norrifen.entities.UserInfor;
import com.norrifen.history.HistDataBloodsugar;
import com.norrifen.history.HistDatabaseImpl;
import com.norrifen.history.HistListView;
import com.norrifen.history.HistRecordsRsp.HistRecordsItem;
import com.norrifen.standin.RecordsPaths;
import com.norrifen.standin.State;
import com.norrifen.utils.ConstantDefine;
import com.norrifen.utils.LxPreferenceCenter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RecordsTest extends AppTest {
	private static final long MIN = 60 * 1000L;
	private static int users;
	private State.User user;

	/** Registers a user with the stand-in and keeps the session as the app's login does. */
	@Before
	public void login() {
		// The host makes the application (and so reads Constants.SERVER) before this class starts the
		// stand-in; point the app's base paths at the stand-in so no call leaves for the code's host.
		ConstantDefine.basePath = server.base() + "/frontend/";
		ConstantDefine.H5basePath = server.base() + "/tang/";
		String session;
		synchronized (server.state()) {
			user = server.state().register("1390000" + (1000 + users++), "pw");
			session = server.state().newSession(user);
		}
		Context c = app();
		LxPreferenceCenter.getInstance().saveUserId(c, user.id);
		LxPreferenceCenter.getInstance().saveUserAssion(c, session);
		UserInfor.userid = user.id;
		UserInfor.assionid = session;
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private Map<String, Object> onServer(long time, int status, String result) {
		synchronized (server.state()) {
			return RecordsPaths.add(server.state(), user, time, status, result, "");
		}
	}

	private List<String> calls() {
		synchronized (server.state()) {
			return new ArrayList<String>(server.state().calls);
		}
	}

	/** Runs the main looper, its clock moving on, until the condition holds. */
	private static void until(BooleanSupplier done) {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.getAsBoolean()) return;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("not reached");
	}

	private static List<HistRecordsItem> shown(CeLiangJiLuActivity a) {
		HistListView list = (HistListView) a.findViewById(R.id.histRecordslist);
		ListAdapter adapter = list.getAdapter();
		List<HistRecordsItem> items = new ArrayList<HistRecordsItem>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object o = adapter.getItem(i);
			if (o instanceof HistRecordsItem) items.add((HistRecordsItem) o);
		}
		return items;
	}

	@Test
	public void firstVisitPagesThroughAllRecordsAndShowsThem() {
		long now = System.currentTimeMillis();
		for (int i = 0; i < 35; i++) {
			onServer(now - (i + 1) * 60 * MIN, 1 + i % 5, String.valueOf(5.0 + i / 10.0));
		}
		WenXinTiShiActivity tip = launch(WenXinTiShiActivity.class, new Intent());
		tip.findViewById(R.id.tv_wen_xin_ti_shi_bt).performClick();
		CeLiangJiLuActivity list = launch(CeLiangJiLuActivity.class, nextStarted(tip, 1000));
		until(() -> shown(list).size() == 35 && calls().contains("test/syncTestRecords"));
		List<String> calls = calls();
		assertEquals(2, calls.stream().filter("test/getAllRecords"::equals).count());
		assertEquals(5.0f, shown(list).get(0).result, 0.001);
		assertEquals(1, LxPreferenceCenter.getInstance().getIsNotUpdateTestRecord(app()));
	}
}
