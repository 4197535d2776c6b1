package com.norrifen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.norrifen.activity.MainTabActivity;
import com.norrifen.activity.WenXinTiShiActivity;
import com.norrifen.beida.ActivityAddTestResult;
import com.norrifen.service.MyTimerService2;
import com.norrifen.utils.LxPreferenceCenter;
import com.norrifen.welldoc.ActivityMessageLayout1;
import com.norrifen.welldoc.ActivityMessageLayout2;
import com.norrifen.welldoc.ActivityMessageLayout3;
import com.norrifen.welldoc.ActivityMessageLayout4;
import com.norrifen.welldoc.ActivityMessageLayout5;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The welldoc advice the server gives after an upload, screen by screen, and its limit. */
public class AdviceChainTest extends MeasuringTest {

	private static Map<String, Object> option(int id, String text, String answer) {
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("quiz_id", 600 + id);
		o.put("message_id", 31);
		o.put("option_id", id);
		o.put("option_text", text);
		o.put("response_text", answer);
		return o;
	}

	/** Saves a trial entry on the manual entry screen; returns the screen the upload opens. */
	private Intent saveEntry(ActivityAddTestResult add) {
		add.findViewById(R.id.radioGroup).findViewById(R.id.radioButton2).performClick();
		add.findViewById(R.id.llayout_beida_test_main_bottom).performClick();
		runUpload();
		return nextActivity(5000);
	}

	private ActivityAddTestResult entryScreen() {
		Intent it = new Intent(app, ActivityAddTestResult.class).putExtra("type", "shiyongyixia");
		return Robolectric.buildActivity(ActivityAddTestResult.class, it).setup().get();
	}

	private static <T extends Activity> T open(Class<T> cls, Intent it) {
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return launch(cls, it);
	}

	private Intent clickTo(Activity a, int id) {
		a.findViewById(id).performClick();
		return nextStarted(a, 2000);
	}

	private boolean timerServiceStarted() {
		Intent it;
		while ((it = shadowOf(app).getNextStartedService()) != null) {
			if (MyTimerService2.class.getName().equals(it.getComponent().getClassName())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void sectionOneChainRunsFromFirstScreenThroughTimerToHome() {
		login();
		advise(1, message(11, 0, "你好", null), message(12, 0, "复测提醒", null), message(13, 0, "小结", null));
		Intent first = saveEntry(entryScreen());

		ActivityMessageLayout1 l1 = open(ActivityMessageLayout1.class, first);
		assertEquals("你好", text(l1, R.id.message_layout1_title));
		ActivityMessageLayout2 l2 = open(ActivityMessageLayout2.class, clickTo(l1, R.id.message_layout1_continue));
		assertEquals("复测提醒·", text(l2, R.id.message_layout2_subtitle));
		timerServiceStarted();
		Intent third = clickTo(l2, R.id.message_layout2_starttimer);
		assertTrue(timerServiceStarted());
		assertEquals(1, LxPreferenceCenter.getInstance().getTimerType(app));
		ActivityMessageLayout3 l3 = open(ActivityMessageLayout3.class, third);
		assertEquals("小结", text(l3, R.id.message_layout3_title));
		Intent home = clickTo(l3, R.id.message_layout3_close);
		assertEquals(MainTabActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertEquals(1, LxPreferenceCenter.getInstance().getResultConfirmedFlag(app));
	}

	@Test
	public void recheckScreenShowsTheNextMessagesImage() {
		login();
		Map<String, Object> next = message(22, 0, "小结", null);
		next.put("imageList", Arrays.asList(Collections.singletonMap("image_path", server.base() + "/tang/a.png")));
		advise(7, message(21, 0, "请复测", null), next);
		ActivityMessageLayout4 l4 = open(ActivityMessageLayout4.class, saveEntry(entryScreen()));
		assertTrue(((ImageView) l4.findViewById(R.id.message_layout4_image)).getDrawable() != null);
	}

	@Test
	public void recheckAndQuizSectionsThenDailyLimitNotice() {
		login();
		guidance().dailyLimit = 2;
		advise(7, message(21, 0, "请复测", null));
		advise(4, message(31, 1, "小测验", Arrays.asList(option(1, "A) 保险", "正确答案是B"), option(2, "B) 配对检测", "正确！"))));
		ActivityAddTestResult add = entryScreen();

		ActivityMessageLayout4 l4 = open(ActivityMessageLayout4.class, saveEntry(add));
		assertEquals("请复测", text(l4, R.id.message_layout4_title));
		timerServiceStarted();
		Intent after = clickTo(l4, R.id.message_layout4_btn1);
		assertEquals(MainTabActivity.class.getName(), after.getComponent().getClassName());
		assertTrue(timerServiceStarted());
		assertEquals(2, LxPreferenceCenter.getInstance().getTimerType(app));

		ActivityMessageLayout5 l5 = open(ActivityMessageLayout5.class, saveEntry(add));
		RadioGroup options = (RadioGroup) l5.findViewById(R.id.radiogroup);
		await(() -> options.getChildCount() == 2, 2000);
		options.getChildAt(1).performClick();
		await(() -> l5.findViewById(R.id.wv_answer).getVisibility() == View.VISIBLE, 2000);
		assertEquals(MainTabActivity.class.getName(), clickTo(l5, R.id.message_layout5_close).getComponent().getClassName());

		Intent notice = saveEntry(add);
		assertEquals(WenXinTiShiActivity.class.getName(), notice.getComponent().getClassName());
		assertEquals(0, notice.getIntExtra("type", -1));
		assertEquals(3, records().size());
	}
}
