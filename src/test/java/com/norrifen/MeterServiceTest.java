package com.norrifen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norrifen.activity.ActivityTestMain;
import com.norrifen.activity.MyXueTangYiActivityFromGeRen;
import com.norrifen.activity.TianJiaFuWu;
import com.norrifen.activity.TianJiaFuWuFromGeRen;
import com.norrifen.activity.TianJiaFuWuFromWoDeXueTangYi;
import com.norrifen.activity.TianJiaFuWuQueDing;
import com.norrifen.activity.TianJiaFuWuQueDingFromGeRen;
import com.norrifen.activity.TianJiaXueTangYi;
import com.norrifen.activity.TianJiaXueTangYiFromGeRen;
import com.norrifen.activity.YanZhengXueTangYi;
import com.norrifen.activity.YanZhengXueTangYiFromGeRen;
import com.norrifen.beida.ActivityAddTestResult;
import com.norrifen.entities.UserInfor;
import com.norrifen.model.ModelMySheBeiLieBiao;
import com.norrifen.model.ModelShouQuanMa;
import com.norrifen.model.ModelWoDeXueTangYi;
import com.norrifen.standin.State;
import com.norrifen.utils.LxPreferenceCenter;
import com.norrifen.view.CustomDialog2;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Meters and services (添加血糖仪, 验证血糖仪, 我的血糖仪, 添加服务) against the stand-in, whose meter
 * kinds and service codes come from stubs/host/com/norrifen/standin/devices.txt.
 */
public class MeterServiceTest extends AppTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private String userId, session;

	// ---- one test per job

	@Test
	public void otherMeterIsAddedAtOnceAndABoughtCodeBindsToTheSerialTheServerGave() throws Exception {
		login("13900000101"); // owns SM12B001 and SM03B001 in devices.txt
		TianJiaXueTangYi list = launch(TianJiaXueTangYi.class, new Intent());
		Intent toVerify = tapMeter(list, "三诺安稳血糖仪");
		String sn = myDevices().getJSONObject(0).getString("deviceSN");
		assertEquals(sn, toVerify.getStringExtra("sn"));
		assertEquals(5, LxPreferenceCenter.getInstance().getDefaultSheBei(app).getType());

		YanZhengXueTangYi verify = launch(YanZhengXueTangYi.class, toVerify);
		Intent toService = nextStarted(verify, 2000);
		assertEquals(sn, toService.getStringExtra("sn"));
		TianJiaFuWu service = launch(TianJiaFuWu.class, toService);
		settle(() -> service.findViewById(R.id.llinear_shou_quan_ma_list).getVisibility() == View.VISIBLE);
		ListView codes = (ListView) service.findViewById(R.id.lv_tian_jia_fu_wu);
		assertEquals(2, codes.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			if ("SM12B001".equals(((ModelShouQuanMa) codes.getAdapter().getItem(i)).getCode())) {
				codes.getAdapter().getView(i, null, codes).findViewById(R.id.chx_xan_zhong).performClick();
			}
		}
		service.findViewById(R.id.tv_tian_jia_fu_wu_title_confirm).performClick();
		Intent toDone = nextStarted(service, 5000);
		assertEquals(sn, servicesInUse().getJSONObject(0).getString("Sn"));

		TianJiaFuWuQueDing done = launch(TianJiaFuWuQueDing.class, toDone);
		assertEquals("授权码: SM12B001", text(done, R.id.tv_shou_quan_ma));
		assertEquals("服务类型: 安康12个月血糖服务包", text(done, R.id.tv_fu_wu_lei_xing));
		done.findViewById(R.id.tv_tian_jia_fu_wu_que_ding_title_confirm).performClick();
		// the result goes back up the chain to the list, which opens manual entry
		passBack(done, service, toDone);
		passBack(service, verify, toService);
		passBack(verify, list, toVerify);
		assertEquals(ActivityAddTestResult.class.getName(), nextStarted(list, 1000).getComponent().getClassName());
		assertTrue(list.isFinishing());
	}

	@Test
	public void shenMinMeterGoesToTheServicePageWhereATypedCodeBindsToItsSerial() throws Exception {
		login("13900000102");
		TianJiaXueTangYi list = launch(TianJiaXueTangYi.class, new Intent());
		Intent toService = tapMeter(list, "深敏血糖仪");
		JSONObject meter = myDevices().getJSONObject(0);
		assertEquals(0, meter.getInt("deviceType"));
		assertEquals(meter.getString("deviceSN"), toService.getStringExtra("sn"));
		assertEquals("深敏血糖仪", LxPreferenceCenter.getInstance().getDefaultSheBei(app).getName());

		TianJiaFuWu service = launch(TianJiaFuWu.class, toService);
		settle(() -> service.findViewById(R.id.llinear_shou_quan_ma_list).getVisibility() == View.GONE);
		service.findViewById(R.id.llinear_shou_quan_ma).performClick();
		enter("SM06A001", "确定");
		Intent toDone = nextStarted(service, 5000);
		assertEquals(meter.getString("deviceSN"), servicesInUse().getJSONObject(0).getString("Sn"));
		assertEquals(6, toDone.getIntExtra("Months", -1));
		assertTrue(LxPreferenceCenter.getInstance().getMyServices(app));

		TianJiaFuWuQueDing done = launch(TianJiaFuWuQueDing.class, toDone);
		done.findViewById(R.id.tv_tian_jia_fu_wu_que_ding_title_confirm).performClick();
		passBack(done, service, toDone);
		passBack(service, list, toService);
		assertEquals(ActivityTestMain.class.getName(), nextStarted(list, 1000).getComponent().getClassName());
	}

	@Test
	public void rocheMeterIsVerifiedByTheSerialNumberTyped() throws Exception {
		login("13900000103");
		TianJiaXueTangYi list = launch(TianJiaXueTangYi.class, new Intent());
		Intent toVerify = tapMeter(list, "罗氏卓越血糖仪");
		assertEquals(0, myDevices().length()); // nothing added before the serial number
		YanZhengXueTangYi verify = launch(YanZhengXueTangYi.class, toVerify);
		assertEquals("罗氏卓越血糖仪", text(verify, R.id.tv_name));
		verify.findViewById(R.id.tv_sn).performClick();
		enter("RC2024A7", "确定");
		Intent toService = nextStarted(verify, 5000);

		assertEquals("RC2024A7", toService.getStringExtra("sn"));
		JSONObject meter = myDevices().getJSONObject(0);
		assertEquals(1, meter.getInt("deviceType"));
		ModelMySheBeiLieBiao saved = LxPreferenceCenter.getInstance().getDefaultSheBei(app);
		assertEquals(meter.getString("deviceId"), saved.getDeviceId());
		assertEquals("RC2024A7", saved.getDeviceSN());
	}

	@Test
	public void myMetersShowTheServiceDaysAndATapSetsTheDefault() throws Exception {
		login("13900000104");
		String sn = addMeter(2, "");
		addMeter(1, "RC99");
		assertEquals(1, post("api/Order/BindProductService", "UserId=" + userId + "&Sn=" + sn + "&Code=SM12A001").getInt("Code"));

		MyXueTangYiActivityFromGeRen mine = launch(MyXueTangYiActivityFromGeRen.class, new Intent());
		ListView lv = (ListView) mine.findViewById(R.id.lv_my_xue_tang_yi);
		settle(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2
				&& mine.findViewById(R.id.tv_sheng_yu_tian_shu_value).getVisibility() == View.VISIBLE);
		int days = Integer.parseInt(text(mine, R.id.tv_sheng_yu_tian_shu_value).replace("天", ""));
		assertTrue(days >= 365 && days <= 366);
		assertEquals(View.GONE, mine.findViewById(R.id.tv_zan_wu_fu_wu).getVisibility());
		assertEquals("目前默认测试血糖仪为: 未选择", text(mine, R.id.tv_mo_ren_xue_tang_yi));

		lv.performItemClick(null, 1, 1);
		assertEquals("RC99", LxPreferenceCenter.getInstance().getDefaultSheBei(app).getDeviceSN());
		assertEquals("目前默认测试血糖仪为:罗氏卓越血糖仪", text(mine, R.id.tv_mo_ren_xue_tang_yi));
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(find(notice.getWindow().getDecorView(), "你的默认测试血糖仪已改为罗氏卓越血糖仪") != null);
	}

	@Test
	public void deletingTheDefaultMeterAsksFirstAndMovesTheDefaultOn() throws Exception {
		login("13900000105");
		addMeter(2, "");
		addMeter(0, "");
		MyXueTangYiActivityFromGeRen mine = launch(MyXueTangYiActivityFromGeRen.class, new Intent());
		ListView lv = (ListView) mine.findViewById(R.id.lv_my_xue_tang_yi);
		settle(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		lv.performItemClick(null, 0, 0); // 三诺 becomes the default
		ShadowDialog.getLatestDialog().dismiss();

		click(lv.getAdapter().getView(0, null, lv), "删除");
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(find(ask.getWindow().getDecorView(), "你删除的血糖仪是默认血糖仪，确定删除吗？") != null);
		click(ask.getWindow().getDecorView(), "删除");
		settle(() -> myDevices().length() == 1 && lv.getAdapter().getCount() == 1);
		assertEquals("删除血糖仪成功", ShadowToast.getTextOfLatestToast());
		assertEquals("深敏血糖仪", LxPreferenceCenter.getInstance().getDefaultSheBei(app).getName());
		assertEquals("目前默认测试血糖仪为:深敏血糖仪", text(mine, R.id.tv_mo_ren_xue_tang_yi));

		click(lv.getAdapter().getView(0, null, lv), "删除"); // the new default: asked again
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
		settle(() -> myDevices().length() == 0
				&& mine.findViewById(R.id.relayout_mei_you_xue_tang_yi).getVisibility() == View.VISIBLE);
		assertFalse(LxPreferenceCenter.getInstance().getMyDevices(app));
	}

	@Test
	public void addingFromMyMetersHidesOwnedKindsAndReturnsToTheListWithTheNewDefault() throws Exception {
		login("13900000106");
		addMeter(2, "");
		ActivityController<MyXueTangYiActivityFromGeRen> c = Robolectric.buildActivity(MyXueTangYiActivityFromGeRen.class).setup();
		MyXueTangYiActivityFromGeRen mine = c.get();
		ListView lv = (ListView) mine.findViewById(R.id.lv_my_xue_tang_yi);
		settle(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		mine.findViewById(R.id.llayout_tian_jia_xue_tang_yi).performClick();
		Intent toAdd = nextStarted(mine, 1000);

		c.pause();
		TianJiaXueTangYiFromGeRen add = launch(TianJiaXueTangYiFromGeRen.class, toAdd);
		assertEquals(View.GONE, add.findViewById(R.id.relayout_tian_jia_xue_tang_yi_bottom).getVisibility());
		Intent toVerify = tapMeter(add, "深敏血糖仪");
		String sn = toVerify.getStringExtra("sn");
		assertEquals(myDevices().getJSONObject(1).getString("deviceSN"), sn);
		YanZhengXueTangYiFromGeRen verify = launch(YanZhengXueTangYiFromGeRen.class, toVerify);
		Intent toService = nextStarted(verify, 1000);
		assertEquals(sn, toService.getStringExtra("sn"));
		TianJiaFuWuFromGeRen service = launch(TianJiaFuWuFromGeRen.class, toService);
		service.findViewById(R.id.llayout_shouye_yongyao_fangan_bottom_hu_lue).performClick();
		passBack(service, verify, toService);
		passBack(verify, add, toVerify);
		passBack(add, mine, toAdd);
		c.resume();
		settle(() -> lv.getAdapter().getCount() == 2);
		assertEquals("深敏血糖仪", LxPreferenceCenter.getInstance().getDefaultSheBei(app).getName());
		assertEquals("目前默认测试血糖仪为:深敏血糖仪", text(mine, R.id.tv_mo_ren_xue_tang_yi));
	}

	// ---- the checks the code makes

	@Test
	public void emptyOrInvalidSerialNumberIsRefusedAndTheDialogStays() throws Exception {
		login("13900000107");
		YanZhengXueTangYi verify = launch(YanZhengXueTangYi.class, roche());
		verify.findViewById(R.id.tv_sn).performClick();
		CustomDialog2 dialog = enter("", "确定");
		assertEquals("输入的SN号不合法", ShadowToast.getTextOfLatestToast());
		enter("RC-20 24", "确定");
		assertEquals("输入的SN号不合法", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(0, myDevices().length());
		click(dialog.getWindow().getDecorView(), "取消");
		assertFalse(dialog.isShowing());
	}

	@Test
	public void serialNumberAlreadyBoundIsRefusedByTheServer() throws Exception {
		login("13900000108");
		addMeter(1, "RC2024B1");
		login("13900000109");
		YanZhengXueTangYi verify = launch(YanZhengXueTangYi.class, roche());
		verify.findViewById(R.id.tv_sn).performClick();
		enter("RC2024B1", "确定");
		settle(() -> "该SN号已被使用".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, myDevices().length());
		assertNull(shadowOf(verify).getNextStartedActivity());
	}

	@Test
	public void unknownOrUsedCodeIsRefused() throws Exception {
		login("13900000110");
		TianJiaFuWuFromWoDeXueTangYi service = launch(TianJiaFuWuFromWoDeXueTangYi.class,
				new Intent().putExtra("sn", "").putExtra("name", ""));
		service.findViewById(R.id.llinear_shou_quan_ma).performClick();
		enter("", "确定");
		assertEquals("请输入授权码", ShadowToast.getTextOfLatestToast());
		enter("NOSUCH01", "确定");
		settle(() -> "授权码输入错误".equals(ShadowToast.getTextOfLatestToast()));

		service.findViewById(R.id.llinear_shou_quan_ma).performClick();
		enter("SM03A001", "确定");
		assertEquals(TianJiaFuWuQueDingFromGeRen.class.getName(), nextStarted(service, 5000).getComponent().getClassName());
		assertEquals("", servicesInUse().getJSONObject(0).getString("Sn")); // on the account
		ShadowToast.reset();
		service.findViewById(R.id.llinear_shou_quan_ma).performClick();
		enter("SM03A001", "确定");
		settle(() -> "授权码输入错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, servicesInUse().length());
	}

	@Test
	public void withoutNetworkNothingIsAskedOfTheServer() throws Exception {
		login("13900000111");
		YanZhengXueTangYi verify = launch(YanZhengXueTangYi.class, roche());
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		int before = calls().size();
		TianJiaXueTangYi list = launch(TianJiaXueTangYi.class, new Intent());
		assertEquals(app.getString(R.string.network_not_connected), ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) list.findViewById(R.id.lv_xue_tang_yi)).getAdapter().getCount());
		verify.findViewById(R.id.tv_sn).performClick();
		CustomDialog2 dialog = enter("RC2024C1", "确定");
		assertTrue(dialog.isShowing());
		assertEquals(2, ShadowToast.shownToastCount());
		idle();
		List<String> asked = calls().subList(before, calls().size());
		assertFalse(asked.contains("device/getDevices") || asked.contains("device/addDevice"));
	}

	// ---- helpers

	/** A user registered in the stand-in and logged in as LoginActivity2 leaves it. */
	private void login(String mobile) {
		State s = server.state();
		synchronized (s) {
			State.User u = s.register(mobile, "e10adc3949ba59abbe56e057f20f883e");
			userId = u.id;
			session = s.newSession(u);
		}
		LxPreferenceCenter.getInstance().saveUserId(app, userId);
		LxPreferenceCenter.getInstance().saveUserAssion(app, session);
		UserInfor.showGuide.put("deviceGuide", 1);
	}

	private static Intent roche() {
		return new Intent().putExtra("type", 1).putExtra("name", "罗氏卓越血糖仪");
	}

	/** Waits for the meter list, taps the named kind and returns the screen it opens. */
	private Intent tapMeter(Activity screen, String name) {
		ListView lv = (ListView) screen.findViewById(R.id.lv_xue_tang_yi);
		settle(() -> lv.getAdapter().getCount() > 0);
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			assertFalse("试用".equals(((ModelWoDeXueTangYi) a.getItem(i)).getName()));
			if (name.equals(((ModelWoDeXueTangYi) a.getItem(i)).getName())) {
				lv.performItemClick(null, i, i);
				return nextStarted(screen, 5000);
			}
		}
		throw new AssertionError(name + " not listed");
	}

	/** Types into the latest CustomDialog2 and presses one of its buttons. */
	private static CustomDialog2 enter(String text, String button) {
		CustomDialog2 d = (CustomDialog2) ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_sn)).setText(text);
		click(d.getWindow().getDecorView(), button);
		return d;
	}

	/** Hands the child's result to the parent that started it, as the system does. */
	private static void passBack(Activity child, Activity parent, Intent request) {
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}


	private static void click(View root, String text) {
		View v = find(root, text);
		if (v == null) throw new AssertionError("no " + text);
		v.performClick();
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Like waitFor, but lets the app's delayed messages fall due too. */
	private static void settle(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 24000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (done.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("not reached");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private static List<String> calls() {
		synchronized (server.state()) {
			return new ArrayList<String>(server.state().calls);
		}
	}

	/** The stand-in's answer, as the app would get it. */
	private JSONObject get(String path, String query) {
		return http("GET", server.base() + "/frontend/" + path + "?sessionid=" + session + "&userid=" + userId + query, null);
	}

	private JSONObject post(String path, String body) {
		return http("POST", server.base() + "/" + path, body);
	}

	private String addMeter(int type, String sn) {
		try {
			JSONObject o = get("device/addDevice", "&deviceType=" + type + "&deviceSN=" + URLEncoder.encode(sn, "UTF-8") + "&needVerify=false");
			assertTrue(o.getBoolean("success"));
			return o.getString("deviceSN");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private JSONArray myDevices() {
		try {
			return get("device/getMyDevices", "").getJSONArray("devices");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private JSONArray servicesInUse() {
		try {
			return post("api/Order/GetMyProductServiceUse", "UserId=" + userId + "&CustomerId=0&PageIndex=1&PageSize=10000")
					.getJSONArray("Result");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static JSONObject http(String method, String url, String body) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setRequestMethod(method);
			if (body != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
			}
			InputStream in = c.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;) out.write(b, 0, n);
			return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
