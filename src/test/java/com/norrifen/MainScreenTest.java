package com.norrifen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.norrifen.activity.ActivityJSWebview;
import com.norrifen.activity.DangQianBanBenHaoActivity;
import com.norrifen.activity.FanKuiActivity;
import com.norrifen.activity.GeRenSheZhiActivity;
import com.norrifen.activity.GuanYuShenMinXueTang;
import com.norrifen.activity.LoginActivity2;
import com.norrifen.activity.MainTabActivity;
import com.norrifen.activity.MiMaXiuGaiActivity;
import com.norrifen.activity.MiMaXiuGaiActivity2;
import com.norrifen.activity.MyXueTangYiActivityFromGeRen;
import com.norrifen.activity.TianJiaXueTangYi;
import com.norrifen.activity.WelcomeActivity;
import com.norrifen.activity.WodeXinxiActivity;
import com.norrifen.activity.YongHuXieYiActivity;
import com.norrifen.activity.YongYaoActivity;
import com.norrifen.activity.ZhangHaoSheZhiActivity;
import com.norrifen.activity.ZhangHaoXiuGaiActivity;
import com.norrifen.activity.ZhangHaoXiuGaiActivity2;
import com.norrifen.entities.UserInfor;
import com.norrifen.fragment.FragmentPage2;
import com.norrifen.receiver.BootBroadcast;
import com.norrifen.receiver.PushReceiver;
import com.norrifen.service.PushService;
import com.norrifen.standin.RecordsPaths;
import com.norrifen.standin.State;
import com.norrifen.utils.ConstantDefine;
import com.norrifen.utils.Constants;
import com.norrifen.utils.LxPreferenceCenter;
import com.norrifen.utils.MD5Utils;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTest {

	private static final AtomicInteger next = new AtomicInteger();
	private final Context app = RuntimeEnvironment.getApplication();
	private final LxPreferenceCenter prefs = LxPreferenceCenter.getInstance();

	/** Registers a user with the stand-in and stores the session as LoginActivity2 does. */
	private State.User login(String password) {
		String mobile = "1390000" + String.format("%04d", next.incrementAndGet());
		State s = server.state();
		State.User u;
		String session;
		synchronized (s) {
			u = s.register(mobile, MD5Utils.getMD5Str(password));
			session = s.newSession(u);
		}
		prefs.saveUserId(app, u.id);
		prefs.saveUserAssion(app, session);
		prefs.saveUserMobile(app, mobile);
		prefs.saveIsFirstIntoAPP(app, false);
		prefs.saveUserNameAndPwd(app, mobile, password, session);
		new BootBroadcast().startBroadCast(app);
		UserInfor.showGuide = new HashMap<String, Integer>();
		for (String g : State.GUIDES) {
			UserInfor.showGuide.put(g, 1);
		}
		return u;
	}

	/** Fires the poll alarm that login set, as the system would, and runs the PushService its receiver starts. */
	private void poll() throws Exception {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
			// services the screens started before the alarm are not its outcome
		}
		for (ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			if (PushReceiver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
				a.operation.send();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.buildService(PushService.class, nextStartedService(PushService.class)).create().startCommand(0, 1);
	}

	private static <T> List<T> data(State.User u, String key) {
		synchronized (server.state()) {
			return server.state().data(u, key, java.util.ArrayList::new);
		}
	}

	private MainTabActivity main() {
		return launch(MainTabActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				MainTabActivity.class).putExtra("needUpdate", 1));
	}



	private static String started(Activity from) {
		return nextStarted(from, 1000).getComponent().getClassName();
	}

	private static void waitToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	@Test
	public void tabsSwitchAndMenuToggles() {
		login("123456");
		MainTabActivity main = main();
		assertEquals(3, MainTabActivity.mTabHost.getTabWidget().getTabCount());
		assertEquals(0, MainTabActivity.mTabHost.getCurrentTab());
		MainTabActivity.mTabHost.getTabWidget().getChildTabViewAt(1).performClick();
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("糖讯") != null, 2000);
		assertEquals(1, MainTabActivity.mTabHost.getCurrentTab());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("糖讯") instanceof FragmentPage2);
		assertEquals(ConstantDefine.H5basePath + FragmentPage2.ROUTE + "?userid=" + prefs.getUserId(main)
				+ "&sessionid=" + prefs.getUserAssion(main) + "&version=v2",
				shadowOf((WebView) main.findViewById(R.id.realtabcontent).findViewById(R.id.webView)).getLastLoadedUrl());
		MainTabActivity.mTabHost.getTabWidget().getChildTabViewAt(0).performClick();
		waitFor(() -> main.findViewById(R.id.llinear_viewpager1_top_geren_celiang) != null, 2000);

		assertNotNull(main.findViewById(R.id.relayout_shezhi)); // MenuFragment sits in menu_frame
		assertFalse(main.getSlidingMenu().isMenuShowing());
		click(main, R.id.llinear_viewpager1_top_geren_celiang);
		assertTrue(main.getSlidingMenu().isMenuShowing());
		main.slidingMenuToggle();
		assertFalse(main.getSlidingMenu().isMenuShowing());
	}

	private static Map<String, Object> plan(long recordDate) {
		Map<String, Object> take = new LinkedHashMap<String, Object>();
		take.put("takeTime", "08:00");
		take.put("alert", 1);
		take.put("quantity", 1);
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		p.put("medicinePlanId", "p1");
		p.put("medicineId", "1001");
		p.put("medicineName", "二甲双胍片");
		p.put("quantity", 1);
		p.put("repeatTypes", java.util.Arrays.asList(1, 1, 1, 1, 1, 1, 1));
		p.put("takeTimes", Collections.singletonList(take));
		p.put("prescriptionDate", recordDate);
		p.put("recordDate", recordDate);
		p.put("takeMemo", "");
		return p;
	}

	@Test
	public void resumeFetchesAndHomeShowsLatestMeasurementAndCatchUp() {
		State.User u = login("123456");
		long time = System.currentTimeMillis() - 3600000;
		synchronized (server.state()) {
			RecordsPaths.add(server.state(), u, time, 1, "6.2", "");
		}
		Map<String, Object> device = new LinkedHashMap<String, Object>();
		device.put("deviceType", 1);
		device.put("deviceName", "深敏血糖仪");
		device.put("deviceId", "d1");
		device.put("deviceSN", "SN001");
		device.put("imgUrl", "");
		data(u, "devices").add(device);
		data(u, "plans").add(plan(time - 5 * 24 * 3600000L));
		synchronized (server.state()) {
			server.state().<Map<String, Object>>data(u, "systemConfig", LinkedHashMap::new).put("autoCommit", 0);
		}

		org.robolectric.android.controller.ActivityController<MainTabActivity> c = Robolectric.buildActivity(
				MainTabActivity.class, new Intent().putExtra("needUpdate", 1)).setup();
		MainTabActivity main = c.get();
		waitFor(() -> "6.2".equals(((TextView) main.findViewById(R.id.tv_viewpager1_middle_xuetang_value)).getText().toString()), 5000);
		assertEquals(View.VISIBLE, main.findViewById(R.id.relayout_circle_data).getVisibility());
		assertEquals("1", ((TextView) main.findViewById(R.id.tv_viewpager1_bottom_right_clcs_value)).getText().toString());
		waitFor(() -> prefs.getDefaultSheBei(main) != null && prefs.getZiDongJiLuCheckBox(main) == 0
				&& Constants.listFangAn.size() == 1 && Constants.listAllMedicine.size() == 9, 5000);
		assertEquals("SN001", prefs.getDefaultSheBei(main).deviceSN);
		assertEquals("二甲双胍片", Constants.listFangAn.get(0).getYaoPin());

		// Plans started 5 days ago and nothing taken since: the catch-up question (4 days).
		c.pause().resume();
		String ask = main.getString(R.string.thirty_days_nei_not_have_yong_yao_ji_lu, 4);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ask.equals(((TextView) ShadowDialog
				.getLatestDialog().findViewById(R.id.dialog_title_tv)).getText().toString()), 5000);
		assertEquals("1", ((TextView) main.findViewById(R.id.tv_viewpager2_bottom_right_yyfa_value)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel_btn).performClick();
		Intent record2 = nextStarted(main, 1000);
		assertEquals(YongYaoActivity.class.getName(), record2.getComponent().getClassName());
		assertTrue(record2.getBooleanExtra("dialog", false));
	}

	@Test
	public void medicationGuideShowsOnceAndIsStored() {
		State.User u = login("123456");
		UserInfor.showGuide.put("medicineRecordGuide", 0);
		Map<String, Object> take = new LinkedHashMap<String, Object>();
		take.put("medicineName", "二甲双胍片");
		take.put("time", System.currentTimeMillis() - 3600000);
		data(u, "takes").add(take);
		MainTabActivity main = main();
		waitFor(() -> main.rlZhidao3.getVisibility() == View.VISIBLE, 5000);
		View first = main.findViewById(R.id.iv_zhidao_yongyao1);
		first.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 300, 100, 0));
		first.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, 250, 100, 0));
		assertEquals(View.GONE, main.rlZhidao3.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.zhidao_yongyao2).getVisibility());
		click(main, R.id.iv_zhidao_ikonw2);
		assertEquals(View.GONE, main.findViewById(R.id.zhidao_yongyao2).getVisibility());
		waitFor(() -> {
			synchronized (server.state()) {
				return u.guides.get("medicineRecordGuide") == 1;
			}
		}, 5000);
	}

	@Test
	public void homeEntriesAndTodaysTaskOpenTheirParts() throws Exception {
		State.User u = login("123456");
		Map<String, Object> task = new LinkedHashMap<String, Object>();
		task.put("taskUrl", server.base() + "/tang/index.html#@survey");
		data(u, "tasks").add(task);
		MainTabActivity main = main();
		click(main, R.id.llinear_view_clxt);
		assertEquals(TianJiaXueTangYi.class.getName(), started(main));
		click(main, R.id.llinear_view_yy);
		assertEquals(YongYaoActivity.class.getName(), started(main));
		click(main, R.id.llinear_view_jcfa);
		assertEquals(ConstantDefine.H5basePath + "index.html#@detection", nextStarted(main, 1000).getStringExtra("url"));
		click(main, R.id.llinear_view_crl);
		assertEquals(ConstantDefine.H5basePath + "index.html#@heatSearch", nextStarted(main, 1000).getStringExtra("url"));

		View label = main.findViewById(R.id.tv_jin_ri_ren_wu);
		assertEquals(View.GONE, label.getVisibility());
		poll();
		waitFor(() -> label.getVisibility() == View.VISIBLE, 5000);
		label.performClick();
		assertEquals(task.get("taskUrl"), nextStarted(main, 1000).getStringExtra("url"));
	}

	@Test
	public void menuEntriesOpenTheirScreens() {
		login("123456");
		MainTabActivity main = main();
		int[] h5 = { R.id.relayout_dangan, R.id.relayout_dingdan, R.id.relayout_fuwu, R.id.relayout_shangcheng,
				R.id.relayout_shoucang, R.id.relayout_changjianwenti, R.id.relayout_gongju };
		String[] routes = { "myArchives", "orderList", "myService", "shopPage", "myCollection", "commonProblem",
				"leftTools" };
		for (int i = 0; i < h5.length; i++) {
			click(main, h5[i]);
			Intent web = nextStarted(main, 1000);
			assertEquals(ActivityJSWebview.class.getName(), web.getComponent().getClassName());
			assertEquals(ConstantDefine.H5basePath + "index.html#@" + routes[i], web.getStringExtra("url"));
		}
		click(main, R.id.relayout_icon_and_ni_cheng);
		assertEquals(WodeXinxiActivity.class.getName(), started(main));
		click(main, R.id.relayout_fankui);
		assertEquals(FanKuiActivity.class.getName(), started(main));
		click(main, R.id.relayout_telephone);
		assertEquals("tel:400-000-0000", nextStarted(main, 1000).getDataString());
		main.getSlidingMenu().showMenu(false);
		click(main, R.id.relayout_wodexuetangyi);
		assertEquals(MyXueTangYiActivityFromGeRen.class.getName(), started(main));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(main.getSlidingMenu().isMenuShowing());
		click(main, R.id.relayout_shezhi);
		assertEquals(GeRenSheZhiActivity.class.getName(), started(main));

		GeRenSheZhiActivity settings = Robolectric.buildActivity(GeRenSheZhiActivity.class).setup().get();
		click(settings, R.id.relayout_zhang_hao_she_zhi);
		assertEquals(ZhangHaoSheZhiActivity.class.getName(), started(settings));
		click(settings, R.id.relayout_dang_qian_ban_ben_hao);
		DangQianBanBenHaoActivity version = launch(DangQianBanBenHaoActivity.class, nextStarted(settings, 1000));
		assertTrue(((TextView) version.findViewById(R.id.tv_cur_version)).getText().toString().startsWith("安测助手"));
		click(settings, R.id.relayout_yong_hu_xie_yi);
		YongHuXieYiActivity protocol = launch(YongHuXieYiActivity.class, nextStarted(settings, 1000));
		assertEquals("file:///android_asset/userProtocol.html",
				shadowOf((WebView) protocol.findViewById(R.id.webview)).getLastLoadedUrl());
		click(settings, R.id.relayout_guan_yu_shen_min_xue_tang);
		GuanYuShenMinXueTang about = launch(GuanYuShenMinXueTang.class, nextStarted(settings, 1000));
		assertEquals("file:///android_asset/guanYuShenMinXueTang.html",
				shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void logoutReturnsToLoginAndClearsTheSession() {
		login("123456");
		ZhangHaoSheZhiActivity account = Robolectric.buildActivity(ZhangHaoSheZhiActivity.class).setup().get();
		click(account, R.id.tv_tui_chu_deng_lu);
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.dialog_ok_btn).performClick();
		assertEquals(LoginActivity2.class.getName(), started(account));
		assertEquals("", prefs.getUserAssion(app));
		assertEquals("0", prefs.getLastGetFangAnDate(app));
		assertTrue(account.isFinishing());
	}

	@Test
	public void changeMobileMovesTheAccountToTheNewNumber() {
		State.User u = login("123456");
		String newMobile = "1380000" + String.format("%04d", next.incrementAndGet());
		ZhangHaoSheZhiActivity account = Robolectric.buildActivity(ZhangHaoSheZhiActivity.class).setup().get();
		click(account, R.id.relayout_zhang_hu_xiu_gai);
		Intent toChange = nextStarted(account, 1000);
		ZhangHaoXiuGaiActivity change = launch(ZhangHaoXiuGaiActivity.class, toChange);
		type(change, R.id.et_new_phone_number, newMobile);
		click(change, R.id.tv_huo_qu_yan_zheng_ma);
		String[] code = new String[1];
		waitFor(() -> (code[0] = codeFor(newMobile)) != null, 5000);
		// the screen has the code once it has kept it
		waitFor(() -> prefs.getValidateCodes(app, UserInfor.phoneNumber, "validate_register").contains(code[0]), 5000);
		type(change, R.id.et_input_valide_code, code[0]);
		click(change, R.id.tv_zhang_hao_xiu_gai_confirm);
		Intent done = nextStarted(change, 5000);
		assertEquals(ZhangHaoXiuGaiActivity2.class.getName(), done.getComponent().getClassName());
		synchronized (server.state()) {
			assertTrue(server.state().users.get(newMobile) == u);
		}
		assertEquals(newMobile, prefs.getUserMobile(app));

		ZhangHaoXiuGaiActivity2 ok = launch(ZhangHaoXiuGaiActivity2.class, done);
		click(ok, R.id.tv_zhang_hao_xiu_gai_confirm);
		shadowOf(change).receiveResult(done, shadowOf(ok).getResultCode(), shadowOf(ok).getResultIntent());
		assertTrue(change.isFinishing());
		shadowOf(account).receiveResult(toChange, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
		assertEquals(newMobile, ((TextView) account.findViewById(R.id.tv_username)).getText().toString());
	}

	private static String codeFor(String mobile) {
		synchronized (server.state()) {
			return server.state().codes.get(mobile);
		}
	}

	@Test
	public void changeMobileWithAnotherCodeIsRefused() {
		State.User u = login("123456");
		String newMobile = "1380000" + String.format("%04d", next.incrementAndGet());
		ZhangHaoXiuGaiActivity change = Robolectric.buildActivity(ZhangHaoXiuGaiActivity.class).setup().get();
		type(change, R.id.et_new_phone_number, newMobile);
		click(change, R.id.tv_huo_qu_yan_zheng_ma);
		waitFor(() -> codeFor(newMobile) != null, 5000);
		type(change, R.id.et_input_valide_code, "x" + codeFor(newMobile));
		click(change, R.id.tv_zhang_hao_xiu_gai_confirm);
		assertEquals(change.getString(R.string.enter_correct_verification), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(change).getNextStartedActivity());
		synchronized (server.state()) {
			assertEquals(u, server.state().users.get(u.mobile));
			assertFalse(server.state().users.containsKey(newMobile));
		}
	}

	@Test
	public void changePasswordThenSilentLoginStillWorks() {
		State.User u = login("123456");
		MiMaXiuGaiActivity change = Robolectric.buildActivity(MiMaXiuGaiActivity.class).setup().get();
		type(change, R.id.et_old_code, "123456");
		type(change, R.id.et_new_code, "654321");
		type(change, R.id.et_new_code_confirm, "654321");
		click(change, R.id.tv_mi_ma_xiu_gai_confirm);
		assertEquals(MiMaXiuGaiActivity2.class.getName(), nextStarted(change, 5000).getComponent().getClassName());
		assertEquals(MD5Utils.getMD5Str("654321"), u.password);

		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(MainTabActivity.class.getName(), nextStarted(welcome, 8000).getComponent().getClassName());
	}

	@Test
	public void wrongOldPasswordIsReported() {
		State.User u = login("123456");
		MiMaXiuGaiActivity change = Robolectric.buildActivity(MiMaXiuGaiActivity.class).setup().get();
		type(change, R.id.et_old_code, "111111");
		type(change, R.id.et_new_code, "654321");
		type(change, R.id.et_new_code_confirm, "654321");
		click(change, R.id.tv_mi_ma_xiu_gai_confirm);
		waitToast("旧密码错误");
		assertEquals(MD5Utils.getMD5Str("123456"), u.password);
		assertNull(shadowOf(change).getNextStartedActivity());
	}

	@Test
	public void feedbackIsSent() {
		State.User u = login("123456");
		FanKuiActivity feedback = Robolectric.buildActivity(FanKuiActivity.class).setup().get();
		type(feedback, R.id.et_feed_back, "测量很方便");
		click(feedback, R.id.tv_fa_song);
		waitToast("发送成功");
		assertTrue(feedback.isFinishing());
		List<Map<String, Object>> sent = data(u, "messages");
		assertEquals("测量很方便", sent.get(0).get("message"));
		assertEquals("0000000000000000", sent.get(0).get("receiverId"));
	}

	@Test
	public void emptyFeedbackIsNotSent() {
		State.User u = login("123456");
		FanKuiActivity feedback = Robolectric.buildActivity(FanKuiActivity.class).setup().get();
		click(feedback, R.id.tv_fa_song);
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
		assertTrue(data(u, "messages").isEmpty());
	}

	@Test
	public void tab2DotFollowsTheStandIn() throws Exception {
		State.User u = login("123456");
		data(u, "attentions").add("new record of a followed user");
		MainTabActivity main = main();
		View dot = MainTabActivity.mTabHost.getTabWidget().getChildTabViewAt(2).findViewById(R.id.iv_reddot);
		assertEquals(View.GONE, dot.getVisibility());
		poll();
		waitFor(() -> dot.getVisibility() == View.VISIBLE, 5000);

		data(u, "attentions").clear();
		Robolectric.buildService(PushService.class, new Intent().putExtra("reloadnewmessage", 1)).create()
				.startCommand(0, 2);
		waitFor(() -> dot.getVisibility() == View.GONE, 5000);
		assertEquals(Collections.emptyList(), data(u, "attentions"));
	}
}
