package com.norrifen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrifen.activity.CeLiangJiLuActivity;
import com.norrifen.activity.CeLiangJiLuGraphActivity;
import com.norrifen.activity.SelectCalendarTimeActivity;
import com.norrifen.activity.WenXinTiShiActivity;
import com.norrifen.entities.UserInfor;
import com.norrifen.history.HistDataBloodsugar;
import com.norrifen.history.HistDatabaseImpl;
import com.norrifen.history.HistListView;
import com.norrifen.history.HistRecordsRsp.HistRecordsItem;
import com.norrifen.model.ModelTestRecordPerDay;
import com.norrifen.standin.RecordsPaths;
import com.norrifen.standin.State;
import com.norrifen.utils.DateTools;
import com.norrifen.utils.LxPreferenceCenter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class RecordsTest extends AppTest {
	private static final long MIN = 60 * 1000L;
	private static int users;
	private State.User user;
	private int firstCall;

	/** Registers a user with the stand-in and keeps the session as the app's login does. */
	@Before
	public void login() {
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
		firstCall = calls().size();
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
			List<String> all = server.state().calls;
			return new ArrayList<String>(all.subList(firstCall, all.size()));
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

	/** A row the app keeps locally, as the test screen's upload leaves it. */
	private HistDataBloodsugar local(String itemId, long time, int segment, float result, int isUpload) {
		HistDataBloodsugar d = new HistDataBloodsugar(itemId, user.id, result, segment, time, 0, null, isUpload, "", 0, 0);
		HistDatabaseImpl.getInstance(app()).addHistDataBloodsugar(d);
		return d;
	}

	/** Both an uploaded local row and its server record. */
	private Map<String, Object> synced(long time, int segment, String result) {
		Map<String, Object> r = onServer(time, segment, result);
		local((String) r.get("itemId"), time, segment, Float.parseFloat(result), 1);
		return r;
	}

	/** The full download done earlier, with the sync cursor at the given time. */
	private void visitedBefore(long lastUpdateTime) {
		LxPreferenceCenter.getInstance().saveIsNotUpdateTestRecord(app(), 1);
		LxPreferenceCenter.getInstance().saveLastUpdateTime(lastUpdateTime, app());
	}

	private Object serverField(Map<String, Object> r, String key) {
		synchronized (server.state()) {
			return r.get(key);
		}
	}

	private CeLiangJiLuActivity openList() {
		return launch(CeLiangJiLuActivity.class, new Intent(app(), CeLiangJiLuActivity.class));
	}

	/** The list row showing the value, after the list has been laid out. */
	private static View row(CeLiangJiLuActivity a, String value) {
		HistListView list = (HistListView) a.findViewById(R.id.histRecordslist);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			TextView t = (TextView) v.findViewById(R.id.tvHistBloodsugarValue);
			if (t != null && value.equals(t.getText().toString())) return v;
		}
		throw new AssertionError("no row " + value);
	}

	private static void touch(View v, float[][] points) {
		long t0 = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t0, t0 + 10 * i, action, points[i][0], points[i][1], 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	private static List<Float> values(CeLiangJiLuActivity a) {
		List<Float> out = new ArrayList<Float>();
		for (HistRecordsItem it : shown(a)) out.add(it.result);
		return out;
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

	@Test
	public void laterVisitTakesOnlyChangesSinceTheLastSync() {
		long now = System.currentTimeMillis();
		synced(now - 120 * MIN, 1, "5.5");
		Map<String, Object> gone = synced(now - 60 * MIN, 2, "6.5");
		visitedBefore(now - MIN);
		synchronized (server.state()) {
			gone.put("deleted", 1);
			gone.put("updated", now);
		}
		onServer(now - 30 * MIN, 3, "7.5");
		CeLiangJiLuActivity list = openList();
		until(() -> values(list).equals(Arrays.asList(7.5f, 5.5f)));
		assertEquals(Arrays.asList("test/syncTestRecords"), calls());
	}

	@Test
	public void pullPushesLocalDeleteNewResultAndSlotChange() {
		long now = System.currentTimeMillis();
		Map<String, Object> moved = synced(now - 180 * MIN, 1, "5.5");
		Map<String, Object> dropped = synced(now - 120 * MIN, 2, "6.5");
		visitedBefore(now);
		local((String) moved.get("itemId"), now - 180 * MIN, 3, 5.5f, 3);
		local((String) dropped.get("itemId"), now - 120 * MIN, 2, 6.5f, 2);
		local("0", now - 10 * MIN, 5, 6.2f, 0);
		CeLiangJiLuActivity list = openList();
		until(() -> values(list).equals(Arrays.asList(6.2f, 5.5f)));

		HistListView lv = (HistListView) list.findViewById(R.id.histRecordslist);
		touch(lv, new float[][] {{100, 5}, {100, 20}, {100, 60}, {100, 150}, {100, 300}, {100, 450}, {100, 450}});
		HistDatabaseImpl db = HistDatabaseImpl.getInstance(app());
		until(() -> db.getBloodsugarForNotUpload(user.id).isEmpty() && db.getBloodsugarForNotSync(user.id, "2").isEmpty()
				&& db.getBloodsugarForNotSync(user.id, "3").isEmpty());
		assertEquals(3, serverField(moved, "status"));
		assertEquals(1, serverField(dropped, "deleted"));
		Map<String, Object> added;
		synchronized (server.state()) {
			added = RecordsPaths.records(server.state(), user).get(2);
		}
		assertEquals("6.2", added.get("result"));
		assertEquals(added.get("itemId"), db.getBloodsugar(user.id, now - 10 * MIN).itemId);
	}

	@Test
	public void swipeLeftThenDeleteRemovesTheRecordHereAndOnTheServer() {
		long now = System.currentTimeMillis();
		Map<String, Object> kept = synced(now - 120 * MIN, 1, "5.5");
		Map<String, Object> deleted = synced(now - 60 * MIN, 2, "6.5");
		visitedBefore(now);
		CeLiangJiLuActivity list = openList();
		until(() -> values(list).size() == 2);

		View row = row(list, "6.5");
		touch(row.findViewById(R.id.layoutHistBloodsugarRecord), new float[][] {{300, 30}, {220, 30}, {120, 30}, {100, 30}});
		assertEquals(View.VISIBLE, row.findViewById(R.id.layoutHistBloodsugarDelete).getVisibility());
		row.findViewById(R.id.ivHistBloodsugarDelete).performClick();
		until(() -> Integer.valueOf(1).equals(serverField(deleted, "deleted"))
				&& HistDatabaseImpl.getInstance(app()).getBloodsugar(user.id, now - 60 * MIN) == null);
		assertEquals(Arrays.asList(5.5f), values(list));
		assertEquals(0, serverField(kept, "deleted"));
		pick(list.findViewById(R.id.dropDownMenu), 0, 0);
		assertEquals(Arrays.asList(5.5f), values(list));
	}

	@Test
	public void deletingARowWithAnUnsyncedSlotChangeDeletesItOnTheServer() {
		long now = System.currentTimeMillis();
		Map<String, Object> r = synced(now - 60 * MIN, 1, "6.5");
		visitedBefore(now);
		local((String) r.get("itemId"), now - 60 * MIN, 3, 6.5f, 3);
		CeLiangJiLuActivity list = openList();
		until(() -> values(list).size() == 1);

		View row = row(list, "6.5");
		touch(row.findViewById(R.id.layoutHistBloodsugarRecord), new float[][] {{300, 30}, {220, 30}, {120, 30}, {100, 30}});
		row.findViewById(R.id.ivHistBloodsugarDelete).performClick();
		until(() -> Integer.valueOf(1).equals(serverField(r, "deleted"))
				&& HistDatabaseImpl.getInstance(app()).getBloodsugar(user.id, now - 60 * MIN) == null);
	}

	@Test
	public void storedRowKeepsTheMeterSerialNumber() {
		long t = System.currentTimeMillis() - 10 * MIN;
		HistDatabaseImpl db = HistDatabaseImpl.getInstance(app());
		db.addHistDataBloodsugar(new HistDataBloodsugar("0", user.id, 6.2f, 5, t, 0, null, 0, "123456789", 0, 0));
		assertEquals("123456789", db.getBloodsugar(user.id, t).sn);
	}

	@Test
	public void tappingARowAndASlotChangesTheSegment() {
		long now = System.currentTimeMillis();
		Map<String, Object> r = synced(now - 60 * MIN, 1, "5.5");
		visitedBefore(now);
		CeLiangJiLuActivity list = openList();
		until(() -> values(list).size() == 1);

		View row = row(list, "5.5");
		touch(row.findViewById(R.id.layoutHistBloodsugarRecord), new float[][] {{200, 30}, {200, 30}});
		assertEquals(View.VISIBLE, row.findViewById(R.id.layHistSegmentSelect).getVisibility());
		row.findViewById(R.id.btnAfterEat).performClick();
		assertEquals("餐后", ((TextView) row.findViewById(R.id.tvHistBloodsugarSegment)).getText().toString());
		until(() -> Integer.valueOf(3).equals(serverField(r, "status"))
				&& HistDatabaseImpl.getInstance(app()).getBloodsugar(user.id, now - 60 * MIN).isUpload == 1);
		assertEquals(3, HistDatabaseImpl.getInstance(app()).getBloodsugar(user.id, now - 60 * MIN).testSegment);
	}

	/** Opens a column of a DropDownMenu and picks a row, as a user does. */
	private static void pick(View menu, int column, int row) {
		((ViewGroup) menu).getChildAt(column).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) popup.getContentView().findViewById(com.mivolio.dropdownmenu.R.id.lv_menu);
		items.performItemClick(items.getAdapter().getView(row, null, items), row, row);
	}

	@Test
	public void filterBySlotAndLevelKeepsBoth() {
		long now = System.currentTimeMillis();
		visitedBefore(now);
		local("1", now - 30 * MIN, 1, 5.0f, 1);
		local("2", now - 60 * MIN, 1, 12.0f, 1);
		local("3", now - 90 * MIN, 3, 5.0f, 1);
		CeLiangJiLuActivity list = openList();
		until(() -> values(list).size() == 3);
		View menu = list.findViewById(R.id.dropDownMenu);
		pick(menu, 0, 1); // 空腹
		assertEquals(Arrays.asList(5.0f, 12.0f), values(list));
		pick(menu, 1, 5); // 达标
		assertEquals(Arrays.asList(5.0f), values(list));
		pick(menu, 0, 0); // 全部时段, still 达标
		assertEquals(Arrays.asList(5.0f, 5.0f), values(list));
	}

	/** The chart screen as the list's chart link opens it, over the given local records. */
	private CeLiangJiLuGraphActivity openChart(int records) {
		CeLiangJiLuActivity list = openList();
		until(() -> values(list).size() == records);
		list.findViewById(R.id.llinear_main_graph).performClick();
		return launch(CeLiangJiLuGraphActivity.class, nextStarted(list, 1000));
	}

	/** Lets the WebView's page finish loading, as the WebView reports it, and returns what the app then loads. */
	private static String pageLoaded(WebView web) {
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		return shadowOf(web).getLastLoadedUrl();
	}

	/** The count in a doughnut entry name ("正常\n2次\n50.0%"), 0 when the entry is absent. */
	private static int share(String url, String label) {
		Matcher m = Pattern.compile(Pattern.quote(label) + "\\D*?(\\d+)次").matcher(url);
		return m.find() ? Integer.parseInt(m.group(1)) : 0;
	}

	private static int points(String url) {
		return url.split("\\[\"", -1).length - 1;
	}

	private static List<String> table(CeLiangJiLuGraphActivity g) {
		StickyListHeadersListView sl = (StickyListHeadersListView) g.findViewById(R.id.lv_celiang_graph_tubiao);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < sl.getAdapter().getCount(); i++) {
			ModelTestRecordPerDay d = (ModelTestRecordPerDay) sl.getAdapter().getItem(i);
			rows.add(d.getTime() + " " + d.getValueKongfu() + "|" + d.getValueCanqian() + "|" + d.getValueCanhou() + "|"
					+ d.getValueShuiqian() + "|" + d.getValueSuiji());
		}
		return rows;
	}

	/** Opens the calendar from a date field and returns what it is started with. */
	private static Intent calendar(CeLiangJiLuGraphActivity g, int field) {
		g.findViewById(field).performClick();
		Intent calendar = nextStarted(g, 1000);
		assertEquals(SelectCalendarTimeActivity.class.getName(), calendar.getComponent().getClassName());
		return calendar;
	}

	/** Picks a day in the calendar as its day list reports a tap, and hands its result back. */
	private static void chooseDate(CeLiangJiLuGraphActivity g, int field, String date) {
		Intent calendar = calendar(g, field);
		SelectCalendarTimeActivity picker = launch(SelectCalendarTimeActivity.class, calendar);
		String[] ymd = date.split("-");
		picker.onDayOfMonthSelected(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
		assertTrue(picker.isFinishing());
		shadowOf(g).receiveResult(calendar, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	@Test
	public void chartCountsAndTabulatesTheChosenDaysAndDrawsTheCurve() {
		aboutNoon(); // the two newest records are today's
		long now = System.currentTimeMillis(), day = 24 * 60 * MIN;
		visitedBefore(now);
		local("1", now - MIN, 1, 5.0f, 1); // 达标
		local("2", now - 2 * MIN, 2, 8.0f, 1); // 超标
		local("3", now - 3 * day, 3, 20.0f, 1); // 超高血糖
		local("4", now - 3 * day - MIN, 3, 6.0f, 1); // 达标
		local("5", now - 10 * day, 1, 3.0f, 1); // 低血糖
		CeLiangJiLuGraphActivity g = openChart(5);
		String today = DateTools.getCurrentDate();
		assertEquals(DateTools.getFormatDateAdd(new Date(), -7, "yyyy-MM-dd"),
				((TextView) g.findViewById(R.id.tv_celiang_start_time)).getText().toString());

		WebView doughnut = (WebView) g.findViewById(R.id.wv_celiang_graph_huan_tu);
		String url = pageLoaded(doughnut);
		assertTrue(url, url.startsWith("javascript:loadData("));
		assertEquals(Arrays.asList(1, 2, 1), Arrays.asList(share(url, "很高"), share(url, "正常"), share(url, "偏高")));
		String d3 = DateTools.transferLongToDate("MM-dd", now - 3 * day);
		assertEquals(Arrays.asList(today.substring(5) + " 5.0|8.0|||", d3 + " ||20.0||"), table(g));

		chooseDate(g, R.id.tv_celiang_start_time, DateTools.getFormatDateAdd(new Date(), -12, "yyyy-MM-dd"));
		assertEquals(2, share(shadowOf(doughnut).getLastLoadedUrl(), "很高"));
		assertEquals(3, table(g).size());

		g.findViewById(R.id.tv_celiang_graph_quxian).performClick();
		assertEquals(View.VISIBLE, g.findViewById(R.id.relayout_celiang_graph_quxian_middle_and_bottom).getVisibility());
		WebView curve = (WebView) g.findViewById(R.id.wv_celiang_graph_quxian);
		url = pageLoaded(curve);
		assertEquals(2, points(url));
		assertTrue(url, url.endsWith("','1','" + DateTools.getDateTomorrow(today) + "')"));
		g.findViewById(R.id.celiang_button_seven).performClick();
		assertEquals(4, points(shadowOf(curve).getLastLoadedUrl()));
		pick(g.findViewById(R.id.dropDownMenu), 0, 1); // 空腹
		assertEquals(1, points(shadowOf(curve).getLastLoadedUrl()));

		g.findViewById(R.id.ll_celiang_graph_mubiao).performClick();
		assertTrue(nextStarted(g, 1000).getStringExtra("url").endsWith("index.html#@myTarget"));
	}

	@Test
	public void emptyRangeGivesNoDataAndALaterDayIsRefused() {
		long now = System.currentTimeMillis();
		visitedBefore(now);
		local("1", now - 10 * 24 * 60 * MIN, 1, 5.0f, 1);
		CeLiangJiLuGraphActivity g = openChart(1);
		WebView doughnut = (WebView) g.findViewById(R.id.wv_celiang_graph_huan_tu);
		assertEquals("javascript:loadData('[]')", pageLoaded(doughnut));
		assertEquals(0, table(g).size());

		String today = DateTools.getCurrentDate();
		// The calendar offers no later day; the screen checks the date itself as well.
		shadowOf(g).receiveResult(calendar(g, R.id.tv_celiang_end_time), 1,
				new Intent().putExtra("selectTime", DateTools.getDateTomorrow(today)));
		assertEquals("选择时间不能大于当前日期", ShadowToast.getTextOfLatestToast());
		assertEquals(today, ((TextView) g.findViewById(R.id.tv_celiang_end_time)).getText().toString());
		assertEquals("javascript:loadData('[]')", shadowOf(doughnut).getLastLoadedUrl());
	}
}
