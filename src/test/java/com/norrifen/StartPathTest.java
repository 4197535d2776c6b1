package com.norrifen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.norrifen.activity.LoginActivity2;
import com.norrifen.activity.SplashActivity;
import com.norrifen.activity.WelcomeActivity;
import com.norrifen.utils.LxPreferenceCenter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class StartPathTest extends AppTest {

	@Test
	public void firstRunShowsGuideWhoseButtonsOpenLoginWithType() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent toSplash = nextStarted(welcome, 5000);
		assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());

		SplashActivity splash = launch(SplashActivity.class, toSplash);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) splash.findViewById(R.id.instruction_vp);
		assertEquals(3, pager.getAdapter().getCount());
		splash.findViewById(R.id.relayout_zhu_ce).performClick();
		Intent register = nextStarted(splash, 1000);
		assertEquals(LoginActivity2.class.getName(), register.getComponent().getClassName());
		assertEquals(0, register.getIntExtra("type", -1));
		splash.findViewById(R.id.relayout_deng_lu).performClick();
		assertEquals(1, nextStarted(splash, 1000).getIntExtra("type", -1));

		LoginActivity2 login = launch(LoginActivity2.class, register);
		assertEquals(View.VISIBLE, login.findViewById(R.id.relayout_zhu_ce).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.relayout_deng_lu).getVisibility());
	}

	@Test
	public void laterRunWithoutSessionOpensLogin() {
		LxPreferenceCenter.getInstance().saveIsFirstIntoAPP(RuntimeEnvironment.getApplication(), false);
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
		Intent next = nextStarted(welcome.get(), 5000);
		assertEquals(LoginActivity2.class.getName(), next.getComponent().getClassName());
		LoginActivity2 login = launch(LoginActivity2.class, next);
		assertEquals(View.VISIBLE, login.findViewById(R.id.relayout_deng_lu).getVisibility());
		assertTrue(login.findViewById(R.id.relayout_zhu_ce).getVisibility() != View.VISIBLE);

		// Coming back to the routed screen neither fails nor routes a second time.
		welcome.pause().resume();
		long t = System.currentTimeMillis();
		waitFor(() -> System.currentTimeMillis() > t + 3000, 5000);
		assertNull(shadowOf(welcome.get()).getNextStartedActivity());
	}
}
