package com.norrifen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;

import com.norrifen.activity.ActivityTestMain;
import com.norrifen.activity.base.BaseActivity;
import com.norrifen.history.HistDataBloodsugar;
import com.norrifen.history.HistDatabaseImpl;
import com.norrifen.meter.MeterStandIn;
import com.norrifen.standin.State;
import com.norrifen.utils.LxPreferenceCenter;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The measuring job through the meter stand-in: plug-in, steps, result, save, upload and row. */
public class GlucoseTestTest extends MeasuringTest {

	private static void plug(int state) {
		Intent plug = new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state).putExtra("microphone", 1);
		RuntimeEnvironment.getApplication().sendStickyBroadcast(plug);
	}





	@Test
	public void plugInBindsNewMeterThenMeasuresSavesAndUploads() {
		login();
		MeterStandIn.meter("123456789");
		MeterStandIn.reading(126, 0);
		ActivityTestMain test = Robolectric.buildActivity(ActivityTestMain.class).setup().get();
		await(() -> shows(test, R.id.insert_devices), 2000);

		plug(1);
		await(() -> shows(test, R.id.connecting_device), 2000);
		await(() -> shows(test, R.id.insert_paper), 15000);
		assertEquals("123456789", user.deviceid);
		assertEquals("123456789", LxPreferenceCenter.getInstance().getDeviceID(app));

		MeterStandIn.insertStrip();
		await(() -> shows(test, R.id.staxis), 5000);
		MeterStandIn.applyBlood();
		await(() -> shows(test, R.id.rlayout_beida_loading), 5000);
		await(() -> shows(test, R.id.rlayout_beida_result), 5000);
		View result = test.findViewById(R.id.rlayout_beida_result);
		assertEquals("7.0", text(result, R.id.beida_test_result_tv));

		result.findViewById(R.id.radioButton2).performClick();
		assertEquals("餐前", text(result, R.id.beida_test_segment_tv));
		result.findViewById(R.id.llayout_beida_test_main_bottom).performClick();
		runUpload();
		Map<String, Object> rec = records().get(0);
		assertEquals("7.0", rec.get("result"));
		assertEquals(2, rec.get("status"));
		assertEquals("123456789", rec.get("sn"));
		assertEquals(0, rec.get("history"));

		HistDataBloodsugar[] row = new HistDataBloodsugar[1];
		await(() -> (row[0] = HistDatabaseImpl.getInstance(app).getLatestBloodsugar(user.id)) != null
				&& row[0].isUpload == 1, 5000);
		assertEquals(rec.get("itemId"), row[0].itemId);
		assertEquals(7.0f, row[0].testResult, 0.001f);
		assertEquals(2, row[0].testSegment);

		plug(0);
		await(() -> shows(test, R.id.insert_devices), 3000);
		assertFalse(BaseActivity.isInsert);
	}

	private ActivityTestMain pluggedIn() {
		ActivityTestMain test = Robolectric.buildActivity(ActivityTestMain.class).setup().get();
		plug(1);
		return test;
	}

	@Test
	public void boundSinocareMeterReportsItsMemoryReadingAsHistory() {
		login();
		LxPreferenceCenter.getInstance().saveDeviceID(app, "E12345678901");
		MeterStandIn.meter("E12345678901");
		MeterStandIn.inMemory(99);
		ActivityTestMain test = pluggedIn();
		await(() -> shows(test, R.id.rlayout_beida_result), 15000);
		View result = test.findViewById(R.id.rlayout_beida_result);
		assertEquals("5.5", text(result, R.id.beida_test_result_tv));
		assertTrue(ActivityTestMain.isHistory);

		result.findViewById(R.id.radioButton1).performClick();
		result.findViewById(R.id.llayout_beida_test_main_bottom).performClick();
		runUpload();
		assertEquals(1, records().get(0).get("history"));
		assertEquals(1, records().get(0).get("status"));
		assertEquals("5.5", records().get(0).get("result"));
		synchronized (server.state()) {
			assertFalse(server.state().calls.subList(callsMark, server.state().calls.size()).contains("management/bindDevice"));
		}
		assertFalse(MeterStandIn.heard.contains("44"));
	}

	@Test
	public void noMeterAnsweringShowsConnectFailure() {
		login();
		MeterStandIn.silent();
		ActivityTestMain test = pluggedIn();
		await(() -> shows(test, R.id.device_error), 12000);
		assertEquals(app.getString(R.string.connect_fauiler), text(test.findViewById(R.id.device_error), R.id.error_info));
	}

	@Test
	public void errorDigitInSinocareResultFrameShowsStripError() {
		login();
		LxPreferenceCenter.getInstance().saveDeviceID(app, "E12345678901");
		MeterStandIn.meter("E12345678901");
		MeterStandIn.reading(126, 1);
		ActivityTestMain test = pluggedIn();
		await(() -> shows(test, R.id.insert_paper), 10000);
		MeterStandIn.insertStrip();
		await(() -> shows(test, R.id.staxis), 5000);
		MeterStandIn.applyBlood();
		await(() -> shows(test, R.id.device_error), 10000);
		assertEquals(app.getString(R.string.test_result_errpaper), text(test.findViewById(R.id.device_error), R.id.error_info));
		assertTrue(records().isEmpty());
	}

	@Test
	public void unknownErrorDigitInBiolandResultFrameShowsChecksumError() {
		login();
		LxPreferenceCenter.getInstance().saveDeviceID(app, "123456789");
		MeterStandIn.meter("123456789");
		MeterStandIn.reading(55, 4);
		ActivityTestMain test = pluggedIn();
		await(() -> shows(test, R.id.insert_paper), 10000);
		MeterStandIn.insertStrip();
		await(() -> shows(test, R.id.staxis), 5000);
		MeterStandIn.applyBlood();
		await(() -> shows(test, R.id.test_error_result), 10000);
		assertEquals(app.getString(R.string.checksum_error), text(test.findViewById(R.id.test_error_result), R.id.test_error_result_tv));
		assertTrue(records().isEmpty());
	}

	@Test
	public void chargerConnectedBlocksTheTest() {
		login();
		LxPreferenceCenter.getInstance().saveDeviceID(app, "123456789");
		MeterStandIn.meter("123456789");
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
		ActivityTestMain test = pluggedIn();
		String charger = app.getString(R.string.please_remove_charger);
		await(() -> shows(test, R.id.device_error), 5000);
		assertEquals(charger, text(test.findViewById(R.id.device_error), R.id.error_info));
		await(() -> MeterStandIn.heard.contains("44"), 10000);
		MeterStandIn.insertStrip();
		await(() -> MeterStandIn.heard.lastIndexOf("44") > MeterStandIn.heard.indexOf("44") + 2, 10000);
		assertTrue(shows(test, R.id.device_error));
		assertEquals(charger, text(test.findViewById(R.id.device_error), R.id.error_info));
	}

	@Test
	public void meterBoundToAnotherUserIsRefusedWithTheirMobile() {
		State.User other = login();
		other.deviceid = "198765432";
		login();
		MeterStandIn.meter("198765432");
		ActivityTestMain test = pluggedIn();
		await(() -> shows(test, R.id.device_error), 10000);
		assertEquals(app.getString(R.string.device_binded_to_other) + other.mobile + app.getString(R.string.user_service_hotline),
				text(test.findViewById(R.id.device_error), R.id.error_info));
		assertEquals("", LxPreferenceCenter.getInstance().getDeviceID(app));
	}
}
