package com.norrifen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.andexert.calendarlistview.library.DayPickerView;
import com.norrifen.activity.AddNewMedicineActivity;
import com.norrifen.activity.AddNewMedicineFenLeiActivityNormal;
import com.norrifen.activity.AddNewMedicineFenLeiActivitySearch;
import com.norrifen.activity.AddNewMedicineFromTianJiaYongYaoJiLu;
import com.norrifen.activity.CheckTimeActivity;
import com.norrifen.activity.ChongFuZhouQiActivity;
import com.norrifen.activity.InputKeyBoardJiLiangPianActivity;
import com.norrifen.activity.InputKeyBoardJiLiangUActivity;
import com.norrifen.activity.MainTabActivity;
import com.norrifen.activity.InputKeyBoardTianJiaYongYaoJiLuYongYaoShiJianActivity;
import com.norrifen.activity.InputKeyBoardTianJiaYongYaoShiJianActivity;
import com.norrifen.activity.ModifyYongYaoFangAnActivity;
import com.norrifen.activity.TianJiaJiLuActiivty;
import com.norrifen.activity.XiuGaiYongYaoJiLu;
import com.norrifen.activity.YongYaoActivity;
import com.norrifen.entities.UserInfor;
import com.norrifen.model.ModelYongYaoJiLu;
import com.norrifen.standin.State;
import com.norrifen.utils.Constants;
import com.norrifen.utils.LxPreferenceCenter;
import com.pelmetro.concurrent.util.DatabaseManager;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Medication: plans, today's intake, history records, the catalogue and the home page's catch-up. */
public class MedicationTest extends AppTest {

	private static int nextMobile;
	private final Context app = RuntimeEnvironment.getApplication();
	private State.User user;
	private String session;
	private final Map<String, Integer> guides = new java.util.HashMap<String, Integer>();
	private final List<ActivityController<MainTabActivity>> mains = new ArrayList<ActivityController<MainTabActivity>>();

	@Before
	public void logIn() {
		synchronized (server.state()) {
			user = server.state().register(String.format("137%08d", nextMobile++ + System.nanoTime() % 10000000L), "x");
			session = server.state().newSession(user);
		}
		LxPreferenceCenter.getInstance().saveUserId(app, user.id);
		LxPreferenceCenter.getInstance().saveUserAssion(app, session);
		guides.putAll(UserInfor.showGuide);
		for (String g : State.GUIDES) {
			UserInfor.showGuide.put(g, 1);
		}
		call("management/setSystemConfig", "autoCommit", "0");
		Constants.listFangAn.clear();
		Constants.mTiXingNaoZhongList.clear();
	}

	/**
	 * The guide flags are the process's; other tests find them as they were. Answers still on
	 * their way to the screens of this test land here, not in the next test.
	 */
	@After
	public void leaveAsFound() {
		long t = System.currentTimeMillis();
		waitFor(() -> System.currentTimeMillis() > t + 1000, 5000);
		for (ActivityController<MainTabActivity> c : mains) {
			c.pause().stop().destroy();
		}
		UserInfor.showGuide.clear();
		UserInfor.showGuide.putAll(guides);
		Constants.listFangAn.clear();
		Constants.mTiXingNaoZhongList.clear();
	}

	// ---- plans

	@Test
	public void addPlanWithTwoTimesFromThePlansTab() {
		YongYaoActivity yy = open(0);
		click(yy, R.id.llayout_shouye_yongyao_fangan_bottom);
		child(yy, ModifyYongYaoFangAnActivity.class, m -> {
			child(m, head(m, R.id.relayout_modify_yongyao_fangan_yaopin), AddNewMedicineFenLeiActivityNormal.class,
					n -> child(n, n.findViewById(R.id.relayout_medicine_koufujiangtangyao), AddNewMedicineActivity.class, a -> {
						ListView lv = (ListView) a.findViewById(R.id.lv_add_new_medicine);
						lv.performItemClick(null, 1, 1); // 格列美脲片
					}));
			assertEquals("格列美脲片", text(head(m, R.id.tv_modify_yongyao_fangan_name)));
			child(m, head(m, R.id.relayout_modify_yongyao_fangan_jiliang), InputKeyBoardJiLiangPianActivity.class, k -> keys(k, "02"));
			assertEquals("2片", text(head(m, R.id.tv_modify_yongyao_fangan_jiliang_value)));
			child(m, head(m, R.id.relayout_modify_yongyao_fangan_chongfuzhouqi), ChongFuZhouQiActivity.class, c -> {
				click(c, R.id.relayout_meizhouri); // Sunday off, the rest on
				click(c, R.id.tv_confirm);
			});
			child(m, foot(m, R.id.relayout_modify_yongyao_fangan_yongyaoshijian), InputKeyBoardTianJiaYongYaoShiJianActivity.class, k -> keys(k, "2000"));
			child(m, foot(m, R.id.relayout_modify_yongyao_fangan_yongyaoshijian), InputKeyBoardTianJiaYongYaoShiJianActivity.class, k -> keys(k, "0800"));
			foot(m, R.id.tv_save_fang_an).performClick();
		});
		waitFor(() -> plans().size() == 1 && listCount(yy, R.id.lv_shouye_yongyao_fangan) == 1, 20000);
		Map<String, Object> plan = plans().get(0);
		assertEquals("1002", plan.get("medicineId"));
		assertEquals(2, plan.get("quantity"));
		assertEquals(List.of(0, 1, 1, 1, 1, 1, 1), plan.get("repeatTypes"));
		assertEquals("[{takeTime=08:00, alert=0, quantity=2}, {takeTime=20:00, alert=0, quantity=2}]", String.valueOf(plan.get("takeTimes")));
		// Mirrored into tiXing, one row per time.
		waitFor(() -> count("select * from tiXing where tiXingMedicineId = ?", "1002") == 2, 20000);
	}

	@Test
	public void editPlanChangesATimeAndDeleteInTheEditorRemovesIt() {
		seedPlan("1001", "08:00", "20:00");
		YongYaoActivity yy = open(1);
		ListView list = (ListView) yy.findViewById(R.id.lv_shouye_yongyao_fangan);
		list.performItemClick(null, 0, 0);
		child(yy, ModifyYongYaoFangAnActivity.class, m -> {
			ListView times = (ListView) m.findViewById(R.id.lv_mei_ri_yong_yao_shi_jian);
			layout(m);
			times.performItemClick(times.getChildAt(1), 1, 1); // upper half of 08:00
			child(m, InputKeyBoardTianJiaYongYaoShiJianActivity.class, k -> {
				for (int i = 0; i < 4; i++) {
					click(k, R.id.tv_delete); // clears the prefilled 08:00
				}
				keys(k, "0930");
			});
			foot(m, R.id.tv_save_gai_fang_an).performClick();
		});
		waitFor(() -> String.valueOf(plans().get(0).get("takeTimes")).contains("09:30")
				&& count("select * from tiXing where tiXingMeiRiYongYaoShiJian = ?", "09:30") == 1, 20000);
		waitFor(() -> count("select * from tiXing") == 2, 20000);

		list.performItemClick(null, 0, 0);
		child(yy, ModifyYongYaoFangAnActivity.class, m -> foot(m, R.id.tv_shan_chu_gai_fang_an).performClick());
		waitFor(() -> plans().isEmpty() && count("select * from tiXing") == 0, 20000);
	}

	@Test
	public void swipeDeleteOfAPlanAsksThenDeletesIt() {
		seedPlan("4001", "21:00");
		YongYaoActivity yy = open(1);
		ListView plans = (ListView) yy.findViewById(R.id.lv_shouye_yongyao_fangan);
		ImageView kind = (ImageView) plans.getAdapter().getView(0, null, plans).findViewById(R.id.iv_shouye_yongyao_fangan_listview_item_left);
		assertEquals(R.drawable.icon_jiangzhiyao, shadowOf(kind.getDrawable()).getCreatedFromResId()); // 4xxx: lipid
		swipeMenu(plans, 0);
		dialogButton(R.id.dialog_ok_btn);
		waitFor(() -> plans().isEmpty() && listCount(yy, R.id.lv_shouye_yongyao_fangan) == 0, 20000);
		assertEquals("删除用药方案成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void autoRecordSwitchIsStoredAndDisablesTodaysConfirm() {
		seedPlan("1001", "08:00");
		int asked = calls("management/getSystemConfig");
		YongYaoActivity yy = open(1);
		// The main screen and this one each load the setting; their answers must be in first.
		waitFor(() -> calls("management/getSystemConfig") >= asked + 2, 20000);
		long t = System.currentTimeMillis();
		waitFor(() -> System.currentTimeMillis() > t + 1000, 5000);
		click(yy, R.id.chx_zi_dong_ji_lu);
		waitFor(() -> Integer.valueOf(1).equals(config().get("autoCommit")), 20000);
		waitFor(() -> LxPreferenceCenter.getInstance().getZiDongJiLuCheckBox(app) == 1, 20000);
		click(yy, R.id.tv_shouye_yongyao_tixing);
		TextView confirm = (TextView) yy.findViewById(R.id.tv_relayout_shouye_yongyao_tixing_bottom);
		assertEquals("已开启自动确认用药", text(confirm));
		assertTrue(!confirm.isClickable());
	}

	// ---- today

	@Test
	public void confirmTodayRecordsEveryDoseOfToday() {
		seedPlan("2001", "07:00", "19:00");
		YongYaoActivity yy = open(1);
		click(yy, R.id.tv_shouye_yongyao_tixing);
		waitFor(() -> listCount(yy, R.id.lv_shouye_yongyao_queren) == 2, 20000);
		assertEquals(2, listCount(yy, R.id.lv_shouye_yongyao_tixing));
		click(yy, R.id.relayout_jin_ri_yongyaoqueren);
		click(yy, R.id.tv_relayout_shouye_yongyao_tixing_bottom);
		waitFor(() -> takes().size() == 2, 20000);
		String today = new SimpleDateFormat("yyyy.MM.dd").format(new java.util.Date());
		assertEquals(today, takes().get(0).get("takeDate"));
		waitFor(() -> listCount(yy, R.id.lv_shouye_yongyao_queren) == 0, 20000);
		assertEquals(today, LxPreferenceCenter.getInstance().getIsTodayPressedQueRenYongYao(app));
	}

	@Test
	public void reminderRefreshChangesTodaysListsOnTheMainThread() throws Exception {
		seedPlan("2001", "07:00", "19:00");
		YongYaoActivity yy = open(1);
		click(yy, R.id.tv_shouye_yongyao_tixing);
		waitFor(() -> listCount(yy, R.id.lv_shouye_yongyao_queren) == 2, 20000);
		DatabaseManager.getInstance().executeQuery((SQLiteDatabase db) -> db.delete("tiXing", null, null));
		app.sendBroadcast(new Intent("com.norrifen.yongyaotixing_receiver"));
		shadowOf(Looper.getMainLooper()).idle();
		CountDownLatch rebuilt = new CountDownLatch(1);
		DatabaseManager.getInstance().executeQueryAsynchronousTask(db -> rebuilt.countDown());
		rebuilt.await();
		ListView shown = (ListView) yy.findViewById(R.id.lv_shouye_yongyao_queren);
		shown.layout(0, 0, shown.getWidth(), shown.getHeight() + 1); // a layout pass: its rows are as it last heard
		waitFor(() -> listCount(yy, R.id.lv_shouye_yongyao_queren) == 0 && listCount(yy, R.id.lv_shouye_yongyao_tixing) == 0, 5000);
	}

	// ---- history

	@Test
	public void historyPlusSavesATickedPlanMedicineAndATemporaryOne() {
		seedPlan("1001", "08:00");
		YongYaoActivity yy = open(1);
		click(yy, R.id.tv_shouye_yongyao_lishi);
		click(yy, R.id.llinear_yongyaojilu_add);
		child(yy, TianJiaJiLuActiivty.class, t -> {
			child(t, t.findViewById(R.id.relayout_yongyaojilu_yongyaoriqi), CheckTimeActivity.class, c -> pickDay(c, -1));
			child(t, t.findViewById(R.id.relayout_yongyaojilu_yongyaoshijian), InputKeyBoardTianJiaYongYaoJiLuYongYaoShiJianActivity.class, k -> keys(k, "0815"));
			child(t, t.findViewById(R.id.llayout_shouye_yongyao_fangan_bottom), AddNewMedicineFenLeiActivityNormal.class,
					n -> child(n, n.findViewById(R.id.relayout_medicine_jiangyayao), AddNewMedicineActivity.class, a -> {
						((ListView) a.findViewById(R.id.lv_add_new_medicine)).performItemClick(null, 0, 0); // 苯磺酸氨氯地平片
						child(a, AddNewMedicineFromTianJiaYongYaoJiLu.class, d -> {
							child(d, d.findViewById(R.id.relayout_tianjiayaopin_jiliang), InputKeyBoardJiLiangPianActivity.class, k -> keys(k, "01"));
							((EditText) d.findViewById(R.id.et_add_fujiaxinxi)).setText("临时");
							click(d, R.id.tv_medicine_confirm);
						});
					}));
			ListView plansList = (ListView) t.findViewById(R.id.lv_changyongyaowu);
			layout(t);
			plansList.performItemClick(plansList.getChildAt(0), 0, 0);
			t.findViewById(R.id.tv_yongyaojilu_confirm).performClick();
		});
		waitFor(() -> takes().size() == 2 && listCount(yy, R.id.lv_yong_yao_ji_lu) == 4, 20000);
		assertEquals("[1001 08:15 1 , 3001 08:15 1 临时]", takes().stream()
				.map(m -> m.get("medicineId") + " " + m.get("takeTime") + " " + m.get("quantity") + " " + m.get("takeMemo")).toList().toString());
		waitFor(() -> count("select * from yongYao") == 2, 20000);
		// The temporary medicine has no plan yet: the offer to make one opens the plan editor with it.
		assertEquals(app.getString(R.string.create_new_fang_an), text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title_tv)));
		dialogButton(R.id.dialog_ok_btn);
		Intent editor = nextStarted(yy, 2000);
		assertEquals("苯磺酸氨氯地平片", editor.getStringExtra("yaoPinName"));
	}

	@Test
	public void editHistoryRecordUpdatesItOnTheServer() {
		seedTake("2002", "2026.01.02", "09:00");
		YongYaoActivity yy = open(0);
		click(yy, R.id.tv_shouye_yongyao_lishi);
		waitFor(() -> listCount(yy, R.id.lv_yong_yao_ji_lu) == 3 && count("select * from listAllMedicine") > 0, 20000);
		Constants.listAllMedicine.clear(); // the unit then comes from the stored catalogue
		ListView history = (ListView) yy.findViewById(R.id.lv_yong_yao_ji_lu);
		history.performItemClick(null, 2, 2);
		child(yy, XiuGaiYongYaoJiLu.class, x -> {
			assertEquals("1U", text(x.findViewById(R.id.tv_xiu_gai_yong_yao_ji_lu_jiliang_value)));
			child(x, x.findViewById(R.id.relayout_xiu_gai_yong_yao_ji_lu_jiliang), InputKeyBoardJiLiangUActivity.class, k -> keys(k, "003"));
			((EditText) x.findViewById(R.id.et_modify_fujiaxinxi)).setText("饭后");
			click(x, R.id.tv_xiu_gai_yong_yao_ji_lu_title_confirm);
		});
		waitFor(() -> Integer.valueOf(3).equals(takes().get(0).get("quantity")), 20000);
		assertEquals("饭后", takes().get(0).get("takeMemo"));
	}

	@Test
	public void swipeDeleteOfAHistoryRecordRemovesItAndItsHeaders() {
		seedTake("3001", "2026.01.02", "09:00");
		seedTake("3002", "2026.01.03", "09:00");
		seedTake("3003", "2026.01.04", "09:00");
		YongYaoActivity yy = open(0);
		click(yy, R.id.tv_shouye_yongyao_lishi);
		waitFor(() -> listCount(yy, R.id.lv_yong_yao_ji_lu) == 9, 20000);
		ListView list = (ListView) yy.findViewById(R.id.lv_yong_yao_ji_lu);
		swipeMenu(list, 2); // the newest two, the second before the first one's reply
		swipeMenu(list, 5);
		waitFor(() -> takes().size() == 1 && listCount(yy, R.id.lv_yong_yao_ji_lu) == 3, 20000);
		assertEquals("3001", takes().get(0).get("medicineId"));
		assertEquals("3001", ((ModelYongYaoJiLu) list.getAdapter().getItem(2)).getYongYaoMedicineId());
		swipeMenu(list, 2);
		waitFor(() -> takes().isEmpty() && listCount(yy, R.id.lv_yong_yao_ji_lu) == 0, 20000);
		assertEquals(View.VISIBLE, yy.findViewById(R.id.relayout_shouye_yongyao_lishi_no_data).getVisibility());
	}

	// ---- catalogue

	@Test
	public void searchFindsAMedicineByNameForANewPlan() {
		YongYaoActivity yy = open(0);
		click(yy, R.id.llayout_shouye_yongyao_fangan_bottom);
		ModifyYongYaoFangAnActivity m = launch(ModifyYongYaoFangAnActivity.class, nextStarted(yy, 2000));
		child(m, head(m, R.id.relayout_modify_yongyao_fangan_yaopin), AddNewMedicineFenLeiActivityNormal.class,
				n -> child(n, n.findViewById(R.id.iv_medicine_history_ok_iv), AddNewMedicineFenLeiActivitySearch.class, s -> {
					AutoCompleteTextView box = (AutoCompleteTextView) s.findViewById(R.id.actv_yongyao_search);
					box.requestFocus();
					box.setText("甘精");
					waitFor(() -> box.getAdapter().getCount() == 1, 20000);
					TextView row = (TextView) box.getAdapter().getView(0, null, (ViewGroup) box.getParent());
					box.getOnItemClickListener().onItemClick(null, row, 0, 0);
				}));
		assertEquals("甘精胰岛素注射液", text(head(m, R.id.tv_modify_yongyao_fangan_name)));
		// Its unit is U, so the dose keypad is the three-digit one.
		head(m, R.id.relayout_modify_yongyao_fangan_jiliang).performClick();
		assertEquals(InputKeyBoardJiLiangUActivity.class.getName(), nextStarted(m, 2000).getComponent().getClassName());
	}

	// ---- home page catch-up

	@Test
	public void catchUpOnTheHomePageRecordsTheMissedDaysAndOpensHistory() {
		Calendar start = Calendar.getInstance();
		start.add(Calendar.DATE, -4);
		seedPlan("1001", start.getTimeInMillis(), new int[] {1, 1, 1, 1, 1, 1, 1}, "08:00");
		ActivityController<MainTabActivity> c = main(1);
		c.pause().resume(); // the medication page counts the plans on its next resume
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 20000);
		assertEquals("您有3天没有记录用药，是否补录？", text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title_tv)));
		dialogButton(R.id.dialog_ok_btn);
		Intent history = nextStarted(c.get(), 20000);
		assertEquals(YongYaoActivity.class.getName(), history.getComponent().getClassName());
		assertEquals(2, history.getIntExtra("visiable", -1));
		assertEquals(4, takes().size()); // the plan's start day and the three days after it
	}

	// ---- checks the editors make

	@Test
	public void planEditorRefusesNoTimeAllDaysOffAndAnInvalidMemo() {
		main(0); // loads the catalogue
		ModifyYongYaoFangAnActivity m = launch(ModifyYongYaoFangAnActivity.class, new Intent(app, ModifyYongYaoFangAnActivity.class).putExtra("yaoPinName", "阿托伐他汀钙片"));
		foot(m, R.id.tv_save_fang_an).performClick();
		assertEquals("请先输入重复周期再确定", ShadowToast.getTextOfLatestToast());
		child(m, head(m, R.id.relayout_modify_yongyao_fangan_chongfuzhouqi), ChongFuZhouQiActivity.class, c -> {
			for (int id : new int[] {R.id.relayout_meizhouri, R.id.relayout_meizhouyi, R.id.relayout_meizhouer, R.id.relayout_meizhousan,
					R.id.relayout_meizhousi, R.id.relayout_meizhouwu, R.id.relayout_meizhouliu}) {
				click(c, id);
			}
			click(c, R.id.tv_confirm);
		});
		foot(m, R.id.tv_save_fang_an).performClick();
		assertEquals("请先输入重复周期再确定", ShadowToast.getTextOfLatestToast());
		child(m, head(m, R.id.relayout_modify_yongyao_fangan_chongfuzhouqi), ChongFuZhouQiActivity.class, c -> {
			click(c, R.id.relayout_meizhouyi);
			click(c, R.id.tv_confirm);
		});
		foot(m, R.id.tv_save_fang_an).performClick();
		assertEquals("请先添加用药时间再确定", ShadowToast.getTextOfLatestToast());
		((EditText) foot(m, R.id.et_modify_fujiaxinxi)).setText("饭后 1片!");
		foot(m, R.id.tv_save_fang_an).performClick();
		assertEquals("只能输入数字、字母和汉字", ShadowToast.getTextOfLatestToast());
		assertTrue(!m.isFinishing());
	}

	@Test
	public void intakeEditorClampsAFutureDateAndRefusesAPartialTime() {
		TianJiaJiLuActiivty t = launch(TianJiaJiLuActiivty.class, new Intent(app, TianJiaJiLuActiivty.class));
		child(t, t.findViewById(R.id.relayout_yongyaojilu_yongyaoriqi), CheckTimeActivity.class, c -> pickDay(c, 1));
		assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(new java.util.Date()), text(t.findViewById(R.id.tv_yongyaojilu_yongyaoriqi_value)));
		assertEquals("请选择今天之前的日期", ShadowToast.getTextOfLatestToast());
		click(t, R.id.relayout_yongyaojilu_yongyaoshijian);
		Activity k = launch(InputKeyBoardTianJiaYongYaoJiLuYongYaoShiJianActivity.class, nextStarted(t, 2000));
		keys(k, "093");
		assertEquals("请输入正确的分钟时间", ShadowToast.getTextOfLatestToast());
		assertTrue(!k.isFinishing());
	}

	// ---- helpers

	/** The main screen as login opens it, once it has the catalogue and the plans. */
	private ActivityController<MainTabActivity> main(int plans) {
		ActivityController<MainTabActivity> c = Robolectric.buildActivity(MainTabActivity.class,
				new Intent(app, MainTabActivity.class).putExtra("needUpdate", 1)).setup();
		mains.add(c);
		// The first call of a run waits while the host loads the HTTP client.
		waitFor(() -> Constants.listAllMedicine.size() > 0 && Constants.listFangAn.size() == plans
				&& server.state().calls.contains("medicine/getMedicinePlans"), 60000);
		return c;
	}

	/** YongYaoActivity opened by the home page's 用药 button, once its plans have arrived. */
	private YongYaoActivity open(int plans) {
		MainTabActivity main = main(plans).get();
		click(main, R.id.llinear_view_yy);
		YongYaoActivity yy = launch(YongYaoActivity.class, nextStarted(main, 2000));
		waitFor(() -> listCount(yy, R.id.lv_shouye_yongyao_fangan) == plans, 20000);
		return yy;
	}

	/** Clicks v, then runs the screen it started and hands its result back. */
	private static <T extends Activity> void child(Activity from, View v, Class<T> cls, Consumer<T> act) {
		v.performClick();
		child(from, cls, act);
	}

	/** Runs the screen that from started last, lets act work in it, and hands its result back. */
	private static <T extends Activity> void child(Activity from, Class<T> cls, Consumer<T> act) {
		Intent started = nextStarted(from, 2000);
		assertEquals(cls.getName(), started.getComponent().getClassName());
		T screen = launch(cls, started);
		act.accept(screen);
		assertTrue(cls.getSimpleName() + " did not finish", screen.isFinishing());
		shadowOf(from).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		waitFor(() -> true, 0);
	}


	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** A view of the list's header (the plan editor's head). */
	private static View head(Activity m, int id) {
		ListView lv = (ListView) m.findViewById(R.id.lv_mei_ri_yong_yao_shi_jian);
		return lv.getAdapter().getView(0, null, lv).findViewById(id);
	}

	/** A view of the list's footer (the plan editor's foot). */
	private static View foot(Activity m, int id) {
		ListView lv = (ListView) m.findViewById(R.id.lv_mei_ri_yong_yao_shi_jian);
		return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).findViewById(id);
	}

	private static int listCount(Activity a, int id) {
		return ((ListView) a.findViewById(id)).getAdapter().getCount();
	}

	/** Types the digits on a keypad and confirms. */
	private static void keys(Activity k, String digits) {
		int[] ids = {R.id.tv_zero, R.id.tv_one, R.id.tv_two, R.id.tv_three, R.id.tv_four, R.id.tv_five, R.id.tv_six,
				R.id.tv_seven, R.id.tv_eight, R.id.tv_nine};
		for (char c : digits.toCharArray()) {
			click(k, ids[c - '0']);
		}
		click(k, R.id.tv_confirm);
	}

	/** Taps the day `days` from today in the date picker. */
	private static void pickDay(CheckTimeActivity c, int days) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, days);
		String title = day.get(Calendar.YEAR) + "年" + (day.get(Calendar.MONTH) + 1) + "月";
		DayPickerView picker = (DayPickerView) c.findViewById(R.id.pickerView);
		for (int i = 0; i < picker.getAdapter().getCount(); i++) {
			ViewGroup month = (ViewGroup) picker.getAdapter().getView(i, null, picker);
			if (title.equals(text(month.getChildAt(0)))) {
				for (int r = 2; r < month.getChildCount(); r++) {
					ViewGroup row = (ViewGroup) month.getChildAt(r);
					for (int d = 0; d < row.getChildCount(); d++) {
						if (Integer.valueOf(day.get(Calendar.DAY_OF_MONTH)).equals(row.getChildAt(d).getTag())) {
							row.getChildAt(d).performClick();
							return;
						}
					}
				}
			}
		}
		throw new AssertionError("no day " + title + day.get(Calendar.DAY_OF_MONTH));
	}

	/** Opens the swipe menu of the row and taps its first item (删除). */
	private static void swipeMenu(ListView list, int position) {
		ViewGroup row = (ViewGroup) list.getAdapter().getView(position, null, list);
		((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
	}

	private static void dialogButton(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(id).performClick();
	}

	private static void layout(Activity a) {
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 2000);
	}

	private static int count(String sql, String... args) {
		int[] n = new int[1];
		DatabaseManager.getInstance().executeQuery((SQLiteDatabase db) -> {
			Cursor c = db.rawQuery(sql, args);
			n[0] = c.getCount();
			c.close();
		});
		return n[0];
	}

	// ---- the stand-in's stores for this user

	private List<Map<String, Object>> plans() {
		synchronized (server.state()) {
			return new ArrayList<Map<String, Object>>(server.state().data(user, "plans", ArrayList::new));
		}
	}

	private List<Map<String, Object>> takes() {
		synchronized (server.state()) {
			return new ArrayList<Map<String, Object>>(server.state().data(user, "takes", ArrayList::new));
		}
	}

	private static int calls(String path) {
		synchronized (server.state()) {
			return java.util.Collections.frequency(server.state().calls, path);
		}
	}

	private Map<String, Object> config() {
		synchronized (server.state()) {
			return server.state().data(user, "systemConfig", java.util.HashMap::new);
		}
	}

	private void seedPlan(String medicineId, String... times) {
		seedPlan(medicineId, System.currentTimeMillis(), new int[] {1, 1, 1, 1, 1, 1, 1}, times);
	}

	/** A plan stored through the stand-in's own path, dose 1 at each time, reminders on. */
	private void seedPlan(String medicineId, long start, int[] days, String... times) {
		StringBuilder t = new StringBuilder("[");
		for (String time : times) {
			t.append(t.length() > 1 ? "," : "").append("{\"takeTime\":\"").append(time).append("\",\"alert\":1,\"quantity\":1}");
		}
		String repeat = java.util.Arrays.toString(days).replaceAll("[\\[\\] ]", "");
		call("medicine/addMedicinePlan", "medicineId", medicineId, "quantity", "1", "repeatTypes", repeat, "takeTimes", t + "]",
				"prescriptionDate", String.valueOf(start), "recordDate", String.valueOf(start), "takeMemo", "");
	}

	private void seedTake(String medicineId, String date, String time) {
		call("medicine/commitMedicineTake", "medicines", "[{\"medicineId\":\"" + medicineId + "\",\"takeDate\":\"" + date
				+ "\",\"takeTime\":\"" + time + "\",\"quantity\":1,\"takeMemo\":\"\"}]");
	}

	private String call(String path, String... kv) {
		try {
			StringBuilder q = new StringBuilder("sessionid=" + session);
			for (int i = 0; i < kv.length; i += 2) {
				q.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			}
			try (InputStream in = new URL(server.base() + "/frontend/" + path + "?" + q).openStream()) {
				String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				assertTrue(reply, reply.contains("\"success\":true"));
				return reply;
			}
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}
}
