package com.norrifen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.norrifen.activity.ActivityYinDaoYeUserProtocol;
import com.norrifen.activity.LoginActivity2;
import com.norrifen.activity.MainTabActivity;
import com.norrifen.activity.WangJiMiMa;
import com.norrifen.activity.WelcomeActivity;
import com.norrifen.entities.UserInfor;
import com.norrifen.request.ICallBackRequst;
import com.norrifen.standin.State;
import com.sample.audiodevice.uploadaudio.IUpdateData;
import com.norrifen.utils.Constants;
import com.norrifen.utils.HttpLoadDataTask;
import com.norrifen.utils.LxPreferenceCenter;
import com.norrifen.utils.MD5Utils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {
	private static int nextMobile = (int) (System.nanoTime() % 100000000L);

	private final Context app = RuntimeEnvironment.getApplication();
	private final LxPreferenceCenter prefs = LxPreferenceCenter.getInstance();

	/** A fresh 11-digit mobile, registered on the server with the password when one is given. */
	private static String user(String password) {
		String mobile = String.format("139%08d", nextMobile++ % 100000000);
		if (password != null) {
			synchronized (server.state()) {
				server.state().register(mobile, MD5Utils.getMD5Str(password));
			}
		}
		return mobile;
	}

	private static State.User serverUser(String mobile) {
		synchronized (server.state()) {
			return server.state().users.get(mobile);
		}
	}

	private static String serverCode(String mobile) {
		synchronized (server.state()) {
			return server.state().codes.get(mobile);
		}
	}

	/** Waits until the screen has kept the code the server sent for the mobile. */
	private void codeKept(String mobile, String key) {
		waitFor(() -> serverCode(mobile) != null
				&& prefs.getValidateCodes(app, mobile, key).contains(serverCode(mobile)), 5000);
	}

	private static List<String> calls() {
		synchronized (server.state()) {
			return new ArrayList<String>(server.state().calls);
		}
	}



	private static void waitToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	private LoginActivity2 loginScreen(int type) {
		return launch(LoginActivity2.class, new Intent(app, LoginActivity2.class).putExtra("type", type));
	}

	/** Drives the login panel and returns the screen it starts. */
	private Intent logIn(String mobile, String password) {
		LoginActivity2 login = loginScreen(1);
		type(login, R.id.login_username, mobile);
		type(login, R.id.password, password);
		click(login, R.id.login_bt);
		return nextStarted(login, 5000);
	}

	private static void assertMainTab(Intent next) {
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("needUpdate", 0));
	}

	@Test
	public void loginSavesSessionAndOpensMain() {
		String mobile = user("secret1");
		assertMainTab(logIn(mobile, "secret1"));
		assertEquals(app.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());

		State.User u = serverUser(mobile);
		String session = prefs.getUserAssion(app);
		synchronized (server.state()) {
			assertEquals(u, server.state().sessions.get(session));
		}
		assertEquals(u.id, prefs.getUserId(app));
		assertEquals(u.name, prefs.getUserName(app));
		assertEquals(mobile, prefs.getUserMobile(app));
		assertEquals(1, prefs.getLoginTime(app));
		assertFalse(prefs.getIsFirstIntoAPP(app));
		SharedPreferences info = app.getSharedPreferences("user_info", 0);
		assertEquals(mobile, info.getString("moble", ""));
		assertEquals(MD5Utils.getMD5Str("secret1"), info.getString("password", ""));
		assertEquals(session, info.getString("sessionid", ""));
	}

	@Test
	public void wrongPasswordAndUnknownNumberAreRefused() {
		String mobile = user("secret1");
		LoginActivity2 login = loginScreen(1);
		type(login, R.id.login_username, mobile);
		type(login, R.id.password, "secret2");
		click(login, R.id.login_bt);
		waitToast(login.getString(R.string.login_password_wrong));
		type(login, R.id.login_username, user(null));
		click(login, R.id.login_bt);
		waitToast(login.getString(R.string.login_err_not_register));
		type(login, R.id.password, "");
		click(login, R.id.login_bt);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		assertTrue(login.findViewById(R.id.login_bt).isEnabled());
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void registerWithCodeAndProtocolReturnsToLogin() {
		String mobile = user(null);
		LoginActivity2 login = loginScreen(0);
		type(login, R.id.login_username1, mobile);
		click(login, R.id.tv_huo_qu_yan_zheng_ma);
		TextView resend = login.findViewById(R.id.tv_huo_qu_yan_zheng_ma);
		waitFor(() -> !resend.isClickable(), 5000); // countdown running
		assertTrue(resend.getText().toString().matches("\\d+" + login.getString(R.string.get_verification)));

		click(login, R.id.tv_zhu_ce_protocol);
		Intent toProtocol = nextStarted(login, 1000);
		assertEquals(ActivityYinDaoYeUserProtocol.class.getName(), toProtocol.getComponent().getClassName());
		ActivityYinDaoYeUserProtocol protocol = launch(ActivityYinDaoYeUserProtocol.class, toProtocol);
		assertEquals("file:///android_asset/userProtocol.html",
				shadowOf((WebView) protocol.findViewById(R.id.webview)).getLastLoadedUrl());
		click(protocol, R.id.chx_show);
		click(protocol, R.id.tv_back);
		assertTrue(protocol.isFinishing());
		shadowOf(login).receiveResult(toProtocol, shadowOf(protocol).getResultCode(), shadowOf(protocol).getResultIntent());
		assertTrue(((android.widget.CheckBox) login.findViewById(R.id.chx_show)).isChecked());

		codeKept(mobile, "validate_register");
		type(login, R.id.et_yan_zheng_ma, serverCode(mobile));
		type(login, R.id.password1, "secret1");
		click(login, R.id.login_bt1);
		waitToast(login.getString(R.string.register_success));
		assertEquals(View.VISIBLE, login.findViewById(R.id.relayout_deng_lu).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.relayout_zhu_ce).getVisibility());
		assertEquals(mobile, ((TextView) login.findViewById(R.id.login_username)).getText().toString());
		assertEquals(MD5Utils.getMD5Str("secret1"), serverUser(mobile).password);
	}

	@Test
	public void registerRefusals() {
		LoginActivity2 login = loginScreen(0);
		type(login, R.id.login_username1, user("secret1"));
		click(login, R.id.tv_huo_qu_yan_zheng_ma);
		waitToast(login.getString(R.string.mobile_already_registered));

		String mobile = user(null);
		type(login, R.id.login_username1, mobile);
		click(login, R.id.tv_huo_qu_yan_zheng_ma);
		codeKept(mobile, "validate_register");
		type(login, R.id.et_yan_zheng_ma, serverCode(mobile));
		type(login, R.id.password1, "secret1");
		click(login, R.id.login_bt1);
		waitToast("请先同意示例用户协议再注册");
		click(login, R.id.chx_show);
		type(login, R.id.password1, "12345");
		click(login, R.id.login_bt1);
		waitToast(login.getString(R.string.password_format_err));
		type(login, R.id.password1, "secret1");
		type(login, R.id.et_yan_zheng_ma, "x" + serverCode(mobile));
		click(login, R.id.login_bt1);
		waitToast(login.getString(R.string.enter_correct_verification));
		assertEquals(null, serverUser(mobile));

		// back later, a new code is sent; the first one, still kept on the phone, is typed
		String first = serverCode(mobile);
		LoginActivity2 again = loginScreen(0);
		type(again, R.id.login_username1, mobile);
		click(again, R.id.tv_huo_qu_yan_zheng_ma);
		waitFor(() -> !first.equals(serverCode(mobile)), 5000);
		codeKept(mobile, "validate_register");
		click(again, R.id.chx_show);
		type(again, R.id.et_yan_zheng_ma, first);
		type(again, R.id.password1, "secret1");
		int asked = calls().size();
		click(again, R.id.login_bt1);
		waitFor(() -> calls().subList(asked, calls().size()).contains("user/regist"), 5000);
		assertEquals(null, serverUser(mobile));
	}

	@Test
	public void forgotPasswordSetsNewPasswordForLogin() {
		String mobile = user("secret1");
		LoginActivity2 login = loginScreen(1);
		click(login, R.id.findpassword);
		WangJiMiMa forgot = launch(WangJiMiMa.class, nextStarted(login, 1000));
		type(forgot, R.id.userMobile_et, mobile);
		click(forgot, R.id.reSend);
		codeKept(mobile, "validate_findpassword");
		String code = serverCode(mobile);

		type(forgot, R.id.userpassword_et, "newpass1");
		type(forgot, R.id.et_yan_zheng_ma, "x" + code); // code mismatch
		click(forgot, R.id.login_bt1);
		waitToast(forgot.getString(R.string.enter_correct_verification));
		assertEquals(MD5Utils.getMD5Str("secret1"), serverUser(mobile).password);

		type(forgot, R.id.et_yan_zheng_ma, code);
		click(forgot, R.id.login_bt1);
		waitFor(forgot::isFinishing, 5000);
		assertEquals(forgot.getString(R.string.reset_pass_success), ShadowToast.getTextOfLatestToast());
		assertMainTab(logIn(mobile, "newpass1"));
	}

	@Test
	public void welcomeWithStoredSessionLogsInSilently() {
		String mobile = user("secret1");
		logIn(mobile, "secret1");
		String oldSession = prefs.getUserAssion(app);

		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertMainTab(nextStarted(welcome, 5000));
		assertNotEquals(oldSession, prefs.getUserAssion(app));
		synchronized (server.state()) {
			assertEquals(serverUser(mobile), server.state().sessions.get(prefs.getUserAssion(app)));
		}
	}

	@Test
	public void offlineLaunchesCountUntilTenThenLogIn() {
		String mobile = user("secret1");
		logIn(mobile, "secret1");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		UserInfor.username = "";
		prefs.saveLoginTime(app, 9);

		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent next = nextStarted(welcome, 5000);
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("needUpdate", 0));
		assertEquals(10, prefs.getLoginTime(app));
		assertEquals(serverUser(mobile).name, UserInfor.username);

		int calls = calls().size();
		welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertMainTab(nextStarted(welcome, 5000));
		assertEquals("user/login", calls().get(calls));
		assertEquals(1, prefs.getLoginTime(app));
	}

	/** A call that carries the session, as the app's later requests do (user/validateSession). */
	private static ICallBackRequst sessionCall(String session) {
		return new ICallBackRequst() {
			public String getInfor() {
				return "{\"sessionid\":\"" + session + "\"}";
			}

			public Constants.FunctionTagTable getNetTag() {
				return Constants.FunctionTagTable.VALIDATE_SESSION;
			}
		};
	}

	@Test
	public void expiredSessionLogsInAgainOrSendsToLogin() {
		String mobile = user("secret1");
		logIn(mobile, "secret1");
		String stale = prefs.getUserAssion(app);
		synchronized (server.state()) {
			server.state().sessions.remove(stale); // the server lost it
		}
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		String[] error = new String[1];
		IUpdateData callback = new IUpdateData() {
			public void updateUi(Object o) {
			}

			public void handleErrorData(String info) {
				error[0] = info;
			}
		};
		new HttpLoadDataTask(screen, callback, false).execute(sessionCall(stale));
		waitFor(() -> !stale.equals(prefs.getUserAssion(app)), 5000);
		assertEquals(screen.getString(R.string.get_data_fail_try_again), error[0]);
		String renewed = prefs.getUserAssion(app);
		assertEquals(renewed, app.getSharedPreferences("user_info", 0).getString("sessionid", ""));
		synchronized (server.state()) {
			assertEquals(serverUser(mobile), server.state().sessions.remove(renewed));
			serverUser(mobile).password = MD5Utils.getMD5Str("changed1"); // changed elsewhere
		}
		new HttpLoadDataTask(screen, callback, false).execute(sessionCall(renewed));
		assertEquals(LoginActivity2.class.getName(), nextStarted(screen, 5000).getComponent().getClassName());
	}
}
