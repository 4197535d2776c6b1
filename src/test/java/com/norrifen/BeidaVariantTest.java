package com.norrifen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.norrifen.activity.MainTabActivity;
import com.norrifen.beida.ActivityBeidaLoading;
import com.norrifen.beida.ActivityBeidaResult;
import com.norrifen.beida.ActivityBeidaTestMain;
import com.norrifen.meter.MeterStandIn;
import com.norrifen.utils.Constants;
import com.norrifen.welldoc.ActivityMessageLayout3;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The beida variant (Constants.beida): the meter's memory read over the cable, saved as a batch. */
public class BeidaVariantTest extends MeasuringTest {

	@Before
	public void beidaBuild() {
		Constants.beida = true;
	}

	@After
	public void plainBuild() {
		Constants.beida = false;
	}

	/** Taps 测量 and runs the loading screen it opens until it returns its result. */
	private ActivityBeidaTestMain measure() {
		ActivityBeidaTestMain main = Robolectric.buildActivity(ActivityBeidaTestMain.class).setup().get();
		main.findViewById(R.id.llayout_beida_test_main_bottom).performClick();
		ShadowActivity.IntentForResult toLoading = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ActivityBeidaLoading.class.getName(), toLoading.intent.getComponent().getClassName());
		ActivityBeidaLoading loading = Robolectric.buildActivity(ActivityBeidaLoading.class, toLoading.intent).setup().get();
		await(loading::isFinishing, 20000);
		shadowOf(main).receiveResult(toLoading.intent, shadowOf(loading).getResultCode(), shadowOf(loading).getResultIntent());
		return main;
	}

	@Test
	public void meterMemoryIsReadSavedAsBatchAndAdvised() {
		login();
		MeterStandIn.meter("123456789");
		MeterStandIn.inMemory(189);
		advise(3, message(41, 0, "保持得很好", null));
		app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));

		ActivityBeidaTestMain main = measure();
		ActivityBeidaResult result = launch(ActivityBeidaResult.class, nextStarted(main, 2000));
		assertEquals("10.5", text(result, R.id.beida_test_result_tv));
		assertEquals("随机", text(result, R.id.beida_test_segment_tv));
		result.findViewById(R.id.radioButton2).performClick();
		assertEquals("餐前", text(result, R.id.beida_test_segment_tv));
		result.findViewById(R.id.llayout_beida_test_main_bottom).performClick();
		runUpload();
		Map<String, Object> rec = records().get(0);
		assertEquals("10.5", rec.get("result"));
		assertEquals(2, rec.get("status"));
		assertEquals(1, rec.get("history"));

		Intent advice = nextActivity(5000);
		assertEquals(ActivityMessageLayout3.class.getName(), advice.getComponent().getClassName());
		ActivityMessageLayout3 l3 = launch(ActivityMessageLayout3.class, advice);
		l3.findViewById(R.id.message_layout3_close).performClick();
		assertEquals(MainTabActivity.class.getName(), nextStarted(l3, 2000).getComponent().getClassName());
	}

	@Test
	public void withoutMeterOnTheCableTheScreenSaysSo() {
		login();
		MeterStandIn.silent();
		ActivityBeidaTestMain main = measure();
		assertEquals("我们暂未检测到您的血糖仪，请您使用专用连接线连接并点击\"测量\"", text(main, R.id.chat_content));
	}
}
