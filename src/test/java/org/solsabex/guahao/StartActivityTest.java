package org.solsabex.guahao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	static final String PAGE = "file:///android_asset/www/m_health/html/index.html";

	static ActivityController<StartActivity> launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return Robolectric.buildActivity(StartActivity.class, intent).setup();
	}

	@Test
	public void firstLaunchShowsWelcomeOnce() {
		StartActivity activity = launch().get();
		assertFalse(activity.getSharedPreferences((String) null, 0).getBoolean("FIRST", true));
		assertEquals("欢迎使用康桥诊所医疗App", ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertNull(shadowOf((WebView) activity.findViewById(100)).getLastLoadedUrl());

		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
		welcome.findViewById(R.id.go_index).performClick();
		assertEquals(StartActivity.class.getName(),
				shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void laterLaunchLoadsThePage() {
		launch();
		ActivityController<StartActivity> controller = launch();
		WebView webView = (WebView) controller.get().findViewById(100);
		assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
		assertTrue(controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(controller.get().isFinishing());
		controller.destroy();
	}
}
