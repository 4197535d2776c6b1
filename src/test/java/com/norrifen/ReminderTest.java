package com.norrifen;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norrifen.activity.LoginActivity2;
import com.norrifen.activity.MainTabActivity;
import com.norrifen.activity.ZhangHaoSheZhiActivity;
import com.norrifen.entities.UserInfor;
import com.norrifen.receiver.NaoZhongReceiver;
import com.norrifen.receiver.XueTangJianCeFangAnNaoZhongReceiver;
import com.norrifen.service.MyTimerService2;
import com.norrifen.service.PushService;
import com.norrifen.standin.ReminderPaths;
import com.norrifen.standin.State;
import com.norrifen.utils.AlarmManagerUtil;
import com.norrifen.utils.ConstantDefine;
import com.norrifen.utils.LxPreferenceCenter;
import com.pelmetro.concurrent.util.DatabaseManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Medication and test-plan alarms, their notifications, logout, boot and the re-test countdown. */
public class ReminderTest extends AppTest {
	private static int nextMobile = (int) (System.nanoTime() % 100000000L);

	private final Context app = RuntimeEnvironment.getApplication();
	private final LxPreferenceCenter prefs = LxPreferenceCenter.getInstance();
	private final AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	private State.User user;

	/** The tests' times 23:56 to 23:59 are later today, 00:00 earlier. */
	@Before
	public void atNoon() {
		aboutNoon();
	}

	/** A user registered on the server, with the session saved as the app's login saves it. */
	private void logIn() {
		String session;
		synchronized (server.state()) {
			user = server.state().register(String.format("137%08d", nextMobile++ % 100000000), "x");
			session = server.state().newSession(user);
		}
		prefs.saveUserId(app, user.id);
		prefs.saveUserAssion(app, session);
		UserInfor.showGuide = new HashMap<String, Integer>(user.guides);
		UserInfor.showGuide.replaceAll((guide, show) -> 1); // guides seen
	}

	/**
	 * Writes a plan's dose times ("HH:mm", switch 1/0 pairs) into tiXing as MainTabActivity does
	 * after medicine/getMedicinePlans, for a plan that repeats daily and started today.
	 */
	private void planToday(String planId, String name, Object... timesAndSwitches) {
		DatabaseManager.getInstance().executeQuery(db -> {
			ContentValues values = new ContentValues();
			values.put("tiXingMedicinePlanId", planId);
			values.put("tiXingMedicineId", "10" + planId);
			values.put("tiXingMedicineName", name);
			values.put("tiXingChxOne", 0);
			values.put("tiXingShowImageView", 0);
			values.put("tiXingFuJiaXinXi", "");
			values.put("tiXingChongFuZhouQi", "1,1,1,1,1,1,1");
			values.put("tiXingJiLuShiJian", new SimpleDateFormat("yyyy.MM.dd").format(new Date()));
			values.put("tiXingTiJiao", 0);
			for (int i = 0; i < timesAndSwitches.length; i += 2) {
				values.put("tiXingMeiRiYongYaoShiJian", (String) timesAndSwitches[i]);
				values.put("tiXingChxTwo", (Integer) timesAndSwitches[i + 1]);
				values.put("tiXingJiLiang", 1);
				db.insert("tiXing", null, values);
			}
		});
	}

	/** Runs MainTabActivity's next step after writing tiXing, getTiXing, and waits for it. */
	private void rebuildTodaysReminders() throws Exception {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).get();
		Method getTiXing = MainTabActivity.class.getDeclaredMethod("getTiXing");
		getTiXing.setAccessible(true);
		getTiXing.invoke(main);
		CountDownLatch done = new CountDownLatch(1);
		DatabaseManager.getInstance().executeQueryAsynchronousTask(db -> done.countDown());
		assertTrue(done.await(5, SECONDS));
	}

	private List<ScheduledAlarm> alarms() {
		return shadowOf(am).getScheduledAlarms();
	}

	private static long todayAt(int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 2);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** Sends the alarm's PendingIntent, as the system does when it goes off. */
	private static void fire(ScheduledAlarm alarm) throws Exception {
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Notification notification(int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	private String text(Notification n, int id) {
		View v = n.contentView.apply(app, new FrameLayout(app));
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private void assertReminder(Notification n, String title, String content) {
		assertEquals(title, text(n, R.id.notifi_title));
		assertEquals(content, text(n, R.id.notifi_content).replace("\n", ""));
		assertEquals(content, n.tickerText);
		assertEquals(2131034112, R.raw.reminder2);
		assertEquals("android.resource://com.norrifen/" + R.raw.reminder2, n.sound.toString());
		assertEquals(MainTabActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void doseTimeIsScheduledAndItsAlarmNotifiesAndCounts() throws Exception {
		logIn();
		planToday("1", "二甲双胍", "23:59", 1);
		planToday("2", "阿卡波糖", "23:59", 1);
		rebuildTodaysReminders();

		assertEquals(1, alarms().size());
		ScheduledAlarm alarm = alarms().get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(todayAt(23, 59), alarm.triggerAtTime);
		assertEquals(NaoZhongReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertEquals(1, prefs.getJinRiTiXingGeShu(app));

		fire(alarm);
		assertReminder(notification(2359), "今日用药提醒 23:59", "二甲双胍,阿卡波糖");
		assertEquals(0, prefs.getJinRiTiXingGeShu(app));
		Intent refresh = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "com.norrifen.yongyaotixing_receiver".equals(i.getAction())).findFirst().get();
		assertEquals("23:59", refresh.getStringExtra("time"));
	}

	@Test
	public void plansGoneFromTheServerLoseTheirAlarmsWhenTheHomeScreenLoads() throws Exception {
		logIn();
		planToday("1", "二甲双胍", "23:59", 1);
		rebuildTodaysReminders();
		assertEquals(1, alarms().size());
		Robolectric.buildActivity(MainTabActivity.class, new Intent().putExtra("needUpdate", 1)).setup();
		waitFor(() -> alarms().isEmpty(), 10000);
	}

	@Test
	public void switchedOffAndPastTimesAreNotScheduled() throws Exception {
		logIn();
		planToday("1", "二甲双胍", "00:00", 1, "23:58", 0, "23:59", 1);
		rebuildTodaysReminders();

		assertEquals(1, alarms().size());
		assertEquals(todayAt(23, 59), alarms().get(0).triggerAtTime);
		assertEquals(1, prefs.getJinRiTiXingGeShu(app));
	}

	/** A two-week test plan that started 8 days ago (on yesterday's weekday), so today is in its 2nd week. */
	private ReminderPaths.Week storeTestPlan() {
		Calendar start = Calendar.getInstance();
		start.add(Calendar.DAY_OF_MONTH, -8);
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		int startDay = start.get(Calendar.DAY_OF_WEEK) - 1;
		synchronized (server.state()) {
			ReminderPaths.TestPlan plan = ReminderPaths.plan(server.state(), user);
			plan.type = 2;
			plan.startDate = start.getTimeInMillis();
			ReminderPaths.Week first = new ReminderPaths.Week(), second = new ReminderPaths.Week();
			first.days[today][3] = 1;
			first.alertTimes[3] = "23:57";
			second.days[today][0] = 1; // past
			second.days[today][1] = 1;
			second.days[startDay][2] = 1; // another weekday
			second.alertTimes[0] = "00:00";
			second.alertTimes[1] = "23:59";
			second.alertTimes[2] = "23:58";
			plan.weeks.add(first);
			plan.weeks.add(second);
			return second;
		}
	}

	@Test
	public void testPlanAlarmTakesTodaysSlotsOfTheCurrentWeek() throws Exception {
		logIn();
		ReminderPaths.Week week = storeTestPlan();
		ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
		waitFor(() -> alarms().size() > 0, 5000);
		assertEquals(1, alarms().size());
		ScheduledAlarm alarm = alarms().get(0);
		assertEquals(todayAt(23, 59), alarm.triggerAtTime);
		assertEquals(XueTangJianCeFangAnNaoZhongReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		fire(alarm);
		assertReminder(notification(23590), "您在23:59有一个用药检测方案提醒", "嘿，到时间测血糖咯，坚持就能看见进步哦！");

		synchronized (server.state()) {
			week.alertTimes[1] = "23:56"; // the plan changed
		}
		main.pause().resume();
		waitFor(() -> alarms().size() == 1 && alarms().get(0).triggerAtTime == todayAt(23, 56), 5000);
		synchronized (server.state()) {
			ReminderPaths.plan(server.state(), user).needAlert = 0;
		}
		main.pause().resume();
		waitFor(() -> alarms().isEmpty(), 5000);
	}

	@Test
	public void logoutClearsBothKindsOfAlarms() throws Exception {
		logIn();
		planToday("1", "二甲双胍", "23:59", 1);
		rebuildTodaysReminders();
		storeTestPlan();
		AlarmManagerUtil.getXueTangJianCeFangAnNaoZhongList(app);
		waitFor(() -> alarms().size() == 2, 5000);

		ZhangHaoSheZhiActivity settings = launch(ZhangHaoSheZhiActivity.class, new Intent(app, ZhangHaoSheZhiActivity.class));
		settings.findViewById(R.id.tv_tui_chu_deng_lu).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
		assertTrue(alarms().isEmpty());
		assertEquals(LoginActivity2.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", prefs.getUserAssion(app));
	}

	@Test
	public void bootSetsTenMinuteAlarmThatStartsPushService() throws Exception {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, alarms().size());
		ScheduledAlarm alarm = alarms().get(0);
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
		assertEquals(10 * 60 * 1000, alarm.interval);

		fire(alarm);
		assertEquals(PushService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	/** Runs the timer service that BroadcastTimer started, as the system would. */
	private ServiceController<MyTimerService2> timerService() {
		shadowOf(Looper.getMainLooper()).idle();
		return Robolectric.buildService(MyTimerService2.class, nextStartedService(MyTimerService2.class)).create().startCommand(0, 1);
	}

	private void saveCountdown(int type, long startedMsAgo) {
		prefs.saveStartTimerMillisecond(app, System.currentTimeMillis() - startedMsAgo);
		prefs.saveTimerType(app, type);
	}

	@Test
	public void countdownTicksOnTheHomePageAndEndsWithReminder() throws Exception {
		logIn();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		saveCountdown(2, 0);
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get(); // its home page sends BroadcastTimer
		ServiceController<MyTimerService2> threeHours = timerService();
		View panel = main.findViewById(R.id.timer_linear);
		TextView time = main.findViewById(R.id.timer_txt);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals("02:59:59", time.getText().toString());

		saveCountdown(1, 15 * 60 * 1000 - 2900);
		app.sendBroadcast(new Intent("com.weltero.service.BroadcastTimer"));
		ServiceController<MyTimerService2> fifteenMinutes = timerService();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().filterEquals(ConstantDefine.intent));
		threeHours.destroy(); // stopped, as the system does
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, panel.getVisibility());
		for (int left = 2; left >= 0; left--) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(View.VISIBLE, panel.getVisibility());
			assertEquals("00:00:0" + left, time.getText().toString());
		}
		TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.showTimerContent);
		assertTrue(content.getText().toString().matches("在\\d\\d:\\d\\d,您有一个需要重新测试的提醒"));
		assertEquals(2, ConstantDefine.isNotStartTimer);
		Field ring = MyTimerService2.class.getDeclaredField("mediaPlayer");
		ring.setAccessible(true);
		ShadowMediaPlayer player = shadowOf((MediaPlayer) ring.get(fifteenMinutes.get()));
		assertEquals(R.raw.reminder2, player.getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		ShadowDialog.getLatestDialog().findViewById(R.id.recheck_now_btn).performClick();
		assertTrue(shadowOf(fifteenMinutes.get()).isStoppedBySelf());
	}
}
