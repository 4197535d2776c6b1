package com.norrifen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norrifen.activity.ActivityXTregistSQ;
import com.norrifen.activity.ActivityXTregistSQ2;
import com.norrifen.activity.ActivityXTregistSQ3;
import com.norrifen.activity.GeRenXinXiTiZhongActivity3;
import com.norrifen.activity.LoginActivity;
import com.norrifen.activity.MainTabActivity;
import com.norrifen.activity.XiTongSheZhiActivity;
import com.norrifen.activity.YongYaoJiLuActivity;
import com.norrifen.fragment.FragmentPage4;
import com.norrifen.fragment.FragmentPage5;
import com.norrifen.fragment.FragmentPageTest;
import com.norrifen.meter.MeterStandIn;
import com.norrifen.model.ModelYongYaoJiLu;
import com.norrifen.standin.State;
import com.norrifen.utils.LxPreferenceCenter;
import com.norrifen.utils.MD5Utils;
import com.sample.audiodevice.MainActivity;
import com.sample.audiodevice.filehelper.CacheUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Screens of other versions, started by the host as nothing in the program starts them. */
public class OldScreensTest extends AppTest {
	private static int nextMobile = (int) (System.nanoTime() % 100000000L);

	private final Context app = RuntimeEnvironment.getApplication();
	private final LxPreferenceCenter prefs = LxPreferenceCenter.getInstance();

	private static String mobile() {
		return String.format("137%08d", nextMobile++ % 100000000);
	}

	private static State.User serverUser(String mobile) {
		synchronized (server.state()) {
			return server.state().users.get(mobile);
		}
	}




	private static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent next = nextStarted(from, 10000);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return launch(cls, next);
	}

	@Test
	public void oldLoginShowsPanelThenLogsInToMain() {
		String mobile = mobile();
		synchronized (server.state()) {
			server.state().register(mobile, MD5Utils.getMD5Str("secret1"));
		}
		LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
		View panel = login.findViewById(R.id.login_context);
		waitFor(() -> panel.getVisibility() == View.VISIBLE, 10000); // after its 3 s timer, no session stored
		assertEquals(View.GONE, login.findViewById(R.id.login_background).getVisibility());
		type(login, R.id.login_username, mobile);
		type(login, R.id.password, "secret1");
		click(login, R.id.login_bt);
		Intent next = nextStarted(login, 10000);
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("needUpdate", 0));
		synchronized (server.state()) {
			assertEquals(serverUser(mobile), server.state().sessions.get(prefs.getUserAssion(app)));
		}
		assertEquals(mobile, prefs.getUserMobile(app));
	}

	@Test
	public void oldRegisterChainCreatesAccountAndLogsIn() {
		String mobile = mobile();
		ActivityXTregistSQ sq = launch(ActivityXTregistSQ.class,
				new Intent(app, ActivityXTregistSQ.class).putExtra("register_from", "register"));
		type(sq, R.id.regist_mobile_et, mobile);
		click(sq, R.id.login_bt);
		ActivityXTregistSQ2 sq2 = follow(sq, ActivityXTregistSQ2.class);
		assertEquals(app.getString(R.string.old_regist_alert2) + mobile, text(sq2, R.id.regist_alert2));
		type(sq2, R.id.regist_authkey_et, "x");
		click(sq2, R.id.login_bt);
		assertEquals(app.getString(R.string.enter_correct_verification), ShadowToast.getTextOfLatestToast());
		synchronized (server.state()) {
			type(sq2, R.id.regist_authkey_et, server.state().codes.get(mobile));
		}
		click(sq2, R.id.login_bt);
		ActivityXTregistSQ3 sq3 = follow(sq2, ActivityXTregistSQ3.class);
		type(sq3, R.id.regist_username_et, "小明");
		type(sq3, R.id.regist_password_et, "secret1");
		click(sq3, R.id.login_bt);
		waitFor(sq3::isFinishing, 10000);
		assertEquals(app.getString(R.string.register_success), ShadowToast.getTextOfLatestToast());
		State.User u = serverUser(mobile);
		assertEquals(MD5Utils.getMD5Str("secret1"), u.password);
		synchronized (server.state()) {
			assertEquals(u, server.state().sessions.get(prefs.getUserAssion(app)));
		}
	}

	@Test
	public void systemSettingsLogsOut() {
		prefs.saveUserAssion(app, "s1");
		XiTongSheZhiActivity settings = launch(XiTongSheZhiActivity.class, new Intent(app, XiTongSheZhiActivity.class));
		assertTrue(((CheckBox) settings.findViewById(R.id.chx_jie_shou_tui_song_xiao_ix)).isChecked()); // stored: on
		click(settings, R.id.tv_tui_chu_deng_lu);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
		assertEquals("", prefs.getUserAssion(app));
		assertTrue(settings.isFinishing());
	}

	@Test
	public void dateKeypadReturnsTypedDate() {
		GeRenXinXiTiZhongActivity3 keypad = launch(GeRenXinXiTiZhongActivity3.class,
				new Intent(app, GeRenXinXiTiZhongActivity3.class).putExtra("tianJiaRiQi", "2015.07.25"));
		assertEquals("5", text(keypad, R.id.tv_ri_two));
		click(keypad, R.id.tv_delete);
		click(keypad, R.id.tv_delete);
		click(keypad, R.id.tv_confirm); // day slots empty
		assertEquals("请输入正确日期", ShadowToast.getTextOfLatestToast());
		click(keypad, R.id.tv_one);
		click(keypad, R.id.tv_three);
		click(keypad, R.id.tv_nine); // all slots full: ignored
		click(keypad, R.id.tv_confirm);
		assertEquals(1, shadowOf(keypad).getResultCode());
		assertEquals("2015.07.13", shadowOf(keypad).getResultIntent().getStringExtra("tianJiaRiQi"));
	}

	/** An intake record as the server keeps it (medicine/getMedicineTakes answers these). */
	private static Map<String, Object> take(String itemId, String time, int status) {
		Map<String, Object> t = new LinkedHashMap<String, Object>();
		t.put("itemId", itemId);
		t.put("medicineId", "101");
		t.put("medicineName", "二甲双胍");
		t.put("takeDate", "2015.07.25");
		t.put("takeTime", time);
		t.put("quantity", 2);
		t.put("takeMemo", "");
		t.put("status", status);
		t.put("updated", 1000L);
		return t;
	}

	@Test
	public void intakeRecordsListsServerRecords() {
		State.User u;
		String session;
		synchronized (server.state()) {
			u = server.state().register(mobile(), MD5Utils.getMD5Str("secret1"));
			session = server.state().newSession(u);
			List<Map<String, Object>> takes = server.state().data(u, "takes", ArrayList::new);
			takes.add(take("T1", "08:00", 0));
			takes.add(take("T2", "12:30", 0));
			takes.add(take("T3", "18:00", 1)); // not a kept record
		}
		prefs.saveUserId(app, u.id);
		prefs.saveUserAssion(app, session);
		YongYaoJiLuActivity records = launch(YongYaoJiLuActivity.class, new Intent(app, YongYaoJiLuActivity.class));
		ListAdapter list = ((ListView) records.findViewById(R.id.lv_yong_yao_ji_lu)).getAdapter();
		waitFor(() -> list.getCount() > 0, 10000);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			ModelYongYaoJiLu m = (ModelYongYaoJiLu) list.getItem(i);
			rows.append(m.getType()).append(m.getType() == 0 ? m.getYongYaoTakeDate() : m.getType() == 1
					? m.getYongYaoTakeTime() : m.getYongYaoItemId()).append(' ');
		}
		assertEquals("02015.07.25 112:30 2T2 108:00 2T1 ", rows.toString()); // newest first, under date and time
	}

	@Test
	public void oldHomeTestPageSwitchesBetweenItsInsertScreens() {
		MainTabActivity host = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		for (Class<?> page : new Class<?>[] {FragmentPage4.class, FragmentPage5.class}) { // the five tabs it was written for
			MainTabActivity.mTabHost.addTab(MainTabActivity.mTabHost.newTabSpec(page.getSimpleName()).setIndicator(page.getSimpleName()), page, null);
		}
		host.getSupportFragmentManager().beginTransaction().add(R.id.realtabcontent, new FragmentPageTest()).commit();
		shadowOf(Looper.getMainLooper()).idle();
		View device = host.findViewById(R.id.relayout_layout_fragment1_insert_device);
		View paper = host.findViewById(R.id.relayout_layout_fragment1_insert_paper);
		assertEquals(View.VISIBLE, device.getVisibility());
		assertEquals(View.GONE, paper.getVisibility());
		click(host, R.id.btn_show);
		assertEquals(View.GONE, device.getVisibility());
		assertEquals(View.VISIBLE, paper.getVisibility());
	}

	@Test
	public void driverTestScreenShowsMeterAnswersAndUploadsItsRecording() throws Exception {
		MeterStandIn.meter("123456789");
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity driver = screen.get();
		TextView received = driver.findViewById(R.id.recvtext);
		click(driver, R.id.cmd3);
		assertEquals(app.getString(R.string.insert_device), ShadowToast.getTextOfLatestToast());
		app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
		waitFor(() -> "123456789".equals(received.getText().toString()), 10000); // checkmeterid: its serial number
		click(driver, R.id.cmd3);
		waitFor(() -> "2000".equals(received.getText().toString()), 10000); // 44: status word, strip out
		assertEquals("[checkmeterid, 44]", MeterStandIn.heard.toString());

		File idle = new File(CacheUtil.getSavePath("idlerec.txt"));
		idle.getParentFile().mkdirs();
		Files.write(idle.toPath(), "55aa01".getBytes(StandardCharsets.UTF_8));
		click(driver, R.id.uploadidlefile);
		waitFor(() -> {
			synchronized (server.state()) {
				return server.state().voiceFiles.containsValue("55aa01\r\n");
			}
		}, 5000);
		screen.pause().stop().destroy();
	}
}
