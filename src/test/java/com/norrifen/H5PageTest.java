package com.norrifen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabHost;

import com.norrifen.activity.ActivityJSWebview;
import com.norrifen.activity.CeLiangJiLuGraphActivity;
import com.norrifen.activity.MainTabActivity;
import com.norrifen.activity.MyXueTangYiActivityFromGeRen;
import com.norrifen.activity.TianJiaFuWu;
import com.norrifen.activity.TianJiaFuWuFromGeRen;
import com.norrifen.activity.TianJiaFuWuFromWoDeXueTangYi;
import com.norrifen.activity.WenXinTiShiActivity;
import com.norrifen.lib.WVJBWebViewClient;
import com.norrifen.service.PushService;
import com.norrifen.standin.State;
import com.norrifen.utils.ConstantDefine;
import com.norrifen.utils.LxPreferenceCenter;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

/** The H5 screens: every entry opens its page with the session, and the page's bridge calls act. */
@Config(shadows = H5PageTest.TabsWithIndicators.class)
public class H5PageTest extends AppTest {

	/** Robolectric's TabHost puts each tab indicator into itself; here it goes into the TabWidget. */
	@Implements(TabHost.class)
	public static class TabsWithIndicators extends ShadowTabHost {
		@Implementation
		@Override
		protected void addTab(TabHost.TabSpec spec) {
			super.addTab(spec);
			View indicator = Shadow.<ShadowTabHost.ShadowTabSpec>extract(spec).getIndicatorAsView();
			((ViewGroup) indicator.getParent()).removeView(indicator);
			getTabWidget().addView(indicator);
		}
	}

	/** Runs AppTest's static set-up (server, norrifen.server) before the first app loads Constants. */
	@BeforeClass
	public static void serverBeforeApp() {
	}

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
	}

	private String page(String route) {
		return ConstantDefine.H5basePath + "index.html#@" + route + "?userid=" + userId + "&sessionid="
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

	private static MainTabActivity main() {
		return Robolectric.buildActivity(MainTabActivity.class).setup().get();
	}

	/** The page's callHandler(handler, data, callback) as the bridge receives it. */
	private static void fromPage(WebView w, String handler, String data) {
		((WVJBWebViewClient) shadowOf(w).getWebViewClient()).receive("{\"handlerName\":\"" + handler
				+ "\",\"data\":" + data + ",\"callbackId\":\"js_cb_1\"}");
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the page finish loading (which injects the bridge) and returns the last message it got. */
	private static JSONObject sentToPage(WebView w) throws Exception {
		shadowOf(w).getWebViewClient().onPageFinished(w, shadowOf(w).getLastLoadedUrl());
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
}
