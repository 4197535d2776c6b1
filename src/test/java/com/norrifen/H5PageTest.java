package com.norrifen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norrifen.activity.ActivityJSWebview;
import com.norrifen.activity.MainTabActivity;
import com.norrifen.activity.MyXueTangYiActivityFromGeRen;
import com.norrifen.activity.TianJiaFuWu;
import com.norrifen.activity.TianJiaFuWuFromGeRen;
import com.norrifen.activity.TianJiaFuWuFromWoDeXueTangYi;
import com.norrifen.activity.WenXinTiShiActivity;
import com.norrifen.entities.UserInfor;
import com.norrifen.lib.WVJBWebViewClient;
import com.norrifen.service.PushService;
import com.norrifen.standin.State;
import com.norrifen.utils.ConstantDefine;
import com.norrifen.utils.LxPreferenceCenter;

import billing.BillingStandIn;

import java.util.Collections;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The H5 screens: every entry opens its page with the session, and the page's bridge calls act. */
public class H5PageTest extends AppTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private String session;
	private String userId;

	@Before
	public void logIn() {
		State.User u;
		synchronized (server.state()) {
			u = server.state().register("139" + (System.nanoTime() % 100000000), "pw");
			session = server.state().newSession(u);
		}
		userId = u.id;
		LxPreferenceCenter.getInstance().saveIsFirstIntoAPP(app, false);
		LxPreferenceCenter.getInstance().saveUserId(app, userId);
		LxPreferenceCenter.getInstance().saveUserAssion(app, session);
		for (String g : State.GUIDES) {
			UserInfor.showGuide.put(g, 1); // as login fills it: every guide already seen
		}
	}

	private String page(String route) {
		return server.base() + "/tang/index.html#@" + route + "?userid=" + userId + "&sessionid="
				+ session + "&version=v2";
	}

	private static WebView webOf(View root) {
		return (WebView) root.findViewById(R.id.webView);
	}

	private static WebView webOf(Activity a) {
		return (WebView) a.findViewById(R.id.webView);
	}

	/** Opens the web screen that an entry started; returns it. */
	private static ActivityJSWebview web(Intent started) {
		assertEquals(ActivityJSWebview.class.getName(), started.getComponent().getClassName());
		return launch(ActivityJSWebview.class, started);
	}

	private static String loaded(Intent started) {
		return shadowOf(webOf(web(started))).getLastLoadedUrl();
	}

	private ActivityJSWebview web(String route) {
		return web(new Intent(app, ActivityJSWebview.class).putExtra("url",
				ConstantDefine.H5basePath + "index.html#@" + route));
	}

	/** The main screen once its home page shows the latest measurement, as a user finds it. */
	private static MainTabActivity main() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "notify".equals(i.getAction())), 5000);
		return main;
	}

	/** The page's callHandler(handler, data, callback) as the bridge receives it. */
	private static void fromPage(WebView w, String handler, String data) {
		((WVJBWebViewClient) shadowOf(w).getWebViewClient()).receive("{\"handlerName\":\"" + handler
				+ "\",\"data\":" + data + ",\"callbackId\":\"js_cb_1\"}");
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The page has loaded: the bridge is injected and messages for the page go out. */
	private static void pageFinished(WebView w) {
		shadowOf(w).getWebViewClient().onPageFinished(w, shadowOf(w).getLastLoadedUrl());
	}

	/** The last message the bridge sent to the page. */
	private static JSONObject sentToPage(WebView w) throws Exception {
		String js = shadowOf(w).getLastEvaluatedJavascript();
		String prefix = "WebViewJavascriptBridge._handle(";
		assertTrue(js, js.startsWith(prefix));
		String text = (String) new JSONTokener(js.substring(prefix.length(), js.length() - 2)).nextValue();
		return new JSONObject(text);
	}

	private static Intent nextService() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
	}

	@Test
	public void menuRowsOpenTheirPagesWithTheSession() {
		MainTabActivity main = main();
		int[] rows = {R.id.relayout_dangan, R.id.relayout_dingdan, R.id.relayout_fuwu, R.id.relayout_shangcheng,
				R.id.relayout_shoucang, R.id.relayout_changjianwenti, R.id.relayout_gongju};
		String[] routes = {"myArchives", "orderList", "myService", "shopPage", "myCollection", "commonProblem",
				"leftTools"};
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			assertEquals(page(routes[i]), loaded(nextStarted(main, 1000)));
		}
	}

	@Test
	public void homeAndTabsLoadTheirPagesWithTheSession() {
		MainTabActivity main = main();
		assertEquals(page("homeRecommend"), shadowOf(webOf(main)).getLastLoadedUrl());
		String[] tabs = {"糖讯", "关注"};
		String[] routes = {"tangxun", "guanzhu"};
		for (int i = 0; i < tabs.length; i++) {
			MainTabActivity.mTabHost.getTabWidget().getChildTabViewAt(i + 1).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			View tab = main.getSupportFragmentManager().findFragmentByTag(tabs[i]).getView();
			assertEquals(page(routes[i]), shadowOf(webOf(tab)).getLastLoadedUrl());
		}
	}

	@Test
	public void shareOpensTheShareSheetWithTitleAndLink() {
		ActivityJSWebview web = web("myCollection");
		fromPage(webOf(web), "shareHandler", "{\"title\":\"控糖食谱\",\"link\":\"http://h5.example/a\",\"imgUrl\":\"\"}");
		Intent chooser = nextStarted(web, 1000);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("控糖食谱\nhttp://h5.example/a", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void pageOfAnotherSiteGetsNoBridge() {
		WebView w = webOf(web("myCollection"));
		WebViewClient client = shadowOf(w).getWebViewClient();
		client.onPageStarted(w, shadowOf(w).getLastLoadedUrl(), null);
		client.onPageStarted(w, "http://h5.example/a", null); // a link the user followed
		client.onPageFinished(w, "http://h5.example/a");
		assertEquals(null, shadowOf(w).getLastEvaluatedJavascript());
		client.onPageStarted(w, shadowOf(w).getLastLoadedUrl(), null); // back on the app's own page
		pageFinished(w);
		assertTrue(shadowOf(w).getLastEvaluatedJavascript().contains("WebViewJavascriptBridgeReady"));
	}

	@Test
	public void sideslipTogglesTheMainScreenMenuAndAnswersOk() throws Exception {
		MainTabActivity main = main();
		WebView home = webOf(main);
		pageFinished(home);
		fromPage(home, "sideslipHandler", "{}");
		assertTrue(main.getSlidingMenu().isMenuShowing());
		JSONObject reply = sentToPage(home);
		assertEquals("js_cb_1", reply.getString("responseId"));
		assertEquals("ok", reply.getString("responseData"));
		fromPage(home, "sideslipHandler", "{}");
		assertFalse(main.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void weChatAndAlipayAreAnsweredUnpaidToThePage() throws Exception {
		WebView w = webOf(web("orderList"));
		pageFinished(w);
		fromPage(w, "payHandler", "{\"pay_type\":\"1\",\"orderId\":\"W-17\",\"attach\":\"svc\"}");
		JSONObject call = sentToPage(w);
		assertEquals("payHandler", call.getString("handlerName"));
		assertEquals("W-17", call.getJSONObject("data").getString("orderId"));
		assertEquals("unpaid", call.getJSONObject("data").getString("status"));

		fromPage(w, "payHandler", "{\"pay_type\":\"2\",\"out_trade_no\":\"A-18\",\"attach\":\"svc\","
				+ "\"total_fee\":\"99\",\"body\":\"年卡\"}");
		JSONObject data = sentToPage(w).getJSONObject("data");
		assertEquals("A-18", data.getString("out_trade_no"));
		assertEquals("unpaid", data.getString("status"));

		BillingStandIn.setPaidForTest(true);
		try {
			fromPage(w, "payHandler", "{\"pay_type\":\"1\",\"orderId\":\"W-19\",\"attach\":\"svc\"}");
			assertEquals("paid", sentToPage(w).getJSONObject("data").getString("status"));
		} finally {
			BillingStandIn.setPaidForTest(false);
		}
	}

	@Test
	public void closeFinishesTheWebScreenButNotTheMainScreen() {
		ActivityJSWebview web = web("myService");
		fromPage(webOf(web), "closewebviewHandler", "{}");
		assertTrue(web.isFinishing());
		assertEquals(PushService.class.getName(), nextService().getComponent().getClassName());

		MainTabActivity main = main();
		fromPage(webOf(main), "closewebviewHandler", "{}");
		assertFalse(main.isFinishing());
	}

	@Test
	public void closeToMyDeviceOpensTheMeterScreen() {
		ActivityJSWebview web = web("shopPage");
		fromPage(webOf(web), "closewebviewHandler", "{\"to\":\"mydevice\"}");
		assertTrue(web.isFinishing());
		assertEquals(MyXueTangYiActivityFromGeRen.class.getName(),
				nextStarted(web, 1000).getComponent().getClassName());
	}

	@Test
	public void openWebviewOpensTheNewPageWithTheSession() {
		ActivityJSWebview web = web("myArchives");
		fromPage(webOf(web), "openwebviewHandler", "{\"url\":\"index.html#@myTarget\"}");
		assertEquals(page("myTarget"), loaded(nextStarted(web, 1000)));
	}

	@Test
	public void fullScreenHidesAndShowsTheTabs() {
		MainTabActivity main = main();
		MainTabActivity.mTabHost.getTabWidget().getChildTabViewAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		WebView news = webOf(main.getSupportFragmentManager().findFragmentByTag("糖讯").getView());
		fromPage(news, "webviewlayoutHandler", "{\"fullScreen\":true}");
		assertEquals(View.GONE, MainTabActivity.mTabHost.getVisibility());
		fromPage(news, "webviewlayoutHandler", "{\"fullScreen\":false}");
		assertEquals(View.VISIBLE, MainTabActivity.mTabHost.getVisibility());
		// a web screen's page hides them too; BACK closes that screen and shows them again
		ActivityJSWebview web = web("heatSearch");
		fromPage(webOf(web), "webviewlayoutHandler", "{\"fullScreen\":true}");
		assertEquals(View.GONE, MainTabActivity.mTabHost.getVisibility());
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(web.isFinishing());
		assertEquals(View.VISIBLE, MainTabActivity.mTabHost.getVisibility());
	}

	@Test
	public void reloadNewMessageStartsPushServiceToReload() {
		ActivityJSWebview web = web("guanzhu");
		fromPage(webOf(web), "reloadnewmessageHandler", "{}");
		Intent started = nextService();
		assertEquals(PushService.class.getName(), started.getComponent().getClassName());
		assertEquals(1, started.getIntExtra("reloadnewmessage", 0));
	}

	@Test
	public void editedMonitoringPlanReReadsTheAlarms() {
		ActivityJSWebview web = web("detection");
		int before = plansAsked();
		fromPage(webOf(web), "monitoringProgramEditedHandler", "{}");
		waitFor(() -> plansAsked() == before + 1, 5000);
	}

	private static int plansAsked() {
		synchronized (server.state()) {
			return Collections.frequency(server.state().calls, "management/getMyTestPlanV2");
		}
	}

	@Test
	public void noticeShopLinkOpensTheShop() {
		WenXinTiShiActivity notice = launch(WenXinTiShiActivity.class,
				new Intent(app, WenXinTiShiActivity.class).putExtra("type", 1));
		notice.findViewById(R.id.tv_wen_xin_ti_shi_bt).performClick();
		assertEquals(page("shopPage"), loaded(nextStarted(notice, 1000)));
	}

	@Test
	public void serviceScreensBuyLinksOpenTheShop() {
		Class<?>[] screens = {TianJiaFuWu.class, TianJiaFuWuFromGeRen.class, TianJiaFuWuFromWoDeXueTangYi.class};
		for (Class<?> c : screens) {
			@SuppressWarnings("unchecked")
			Activity a = launch((Class<Activity>) c, new Intent(app, c).putExtra("sn", "SN1").putExtra("name", "深敏血糖仪"));
			a.findViewById(R.id.llayout_shouye_yongyao_fangan_bottom_li_ji_gou_mai).performClick();
			assertEquals(c.getName(), page("shopPage"), loaded(nextStarted(a, 1000)));
		}
		// My meter → add a meter; the add screens answer forward=2 for "buy".
		MyXueTangYiActivityFromGeRen meters = launch(MyXueTangYiActivityFromGeRen.class,
				new Intent(app, MyXueTangYiActivityFromGeRen.class));
		meters.findViewById(R.id.llayout_tian_jia_xue_tang_yi).performClick();
		shadowOf(meters).receiveResult(nextStarted(meters, 1000), 1, new Intent().putExtra("forward", 2));
		assertEquals(page("shopPage"), loaded(nextStarted(meters, 1000)));
	}
}
