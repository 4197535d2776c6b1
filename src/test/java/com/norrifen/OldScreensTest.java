package com.norrifen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norrifen.activity.ActivityXTregistSQ;
import com.norrifen.activity.ActivityXTregistSQ2;
import com.norrifen.activity.ActivityXTregistSQ3;
import com.norrifen.activity.GeRenXinXiTiZhongActivity3;
import com.norrifen.activity.LoginActivity;
import com.norrifen.activity.MainTabActivity;
import com.norrifen.activity.XiTongSheZhiActivity;
import com.norrifen.standin.State;
import com.norrifen.utils.LxPreferenceCenter;
import com.norrifen.utils.MD5Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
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

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent next = nextStarted(from, 5000);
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
		waitFor(() -> panel.getVisibility() == View.VISIBLE, 5000); // after its 3 s timer, no session stored
		assertEquals(View.GONE, login.findViewById(R.id.login_background).getVisibility());
		type(login, R.id.login_username, mobile);
		type(login, R.id.password, "secret1");
		click(login, R.id.login_bt);
		Intent next = nextStarted(login, 5000);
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
		waitFor(sq3::isFinishing, 5000);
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
}
