/*
 * Tests StartActivity's launch paths. launch builds the activity from the package's launcher
 * intent through to resume, and markLaunchedBefore writes the FIRST flag so that the next launch
 * counts as a later one. A first launch stores that flag, toasts a welcome, starts WelcomeActivity
 * and finishes without loading a page. A later launch loads PAGE into web view id 100. Other tests
 * check the shortcut broadcasts, the shortcut lookup through a launcher favorites provider, and
 * that activity results reach the plugin that asked for them.
 */
package org.solsabex.guahao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.cordova.CordovaPlugin;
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

	/**
	 * setup() runs create, start, post-create, resume and visible, so the returned controller's
	 * activity is already on screen; callers tear it down with destroy().
	 */
	static ActivityController<StartActivity> launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return Robolectric.buildActivity(StartActivity.class, intent).setup();
	}

	/** What the first launch stores, so that the next launch is a later one. */
	static void markLaunchedBefore() {
		// Uses the same null preferences name the assertion in firstLaunchShowsWelcomeOnce reads;
		// commit writes synchronously, so the next launch already sees the flag.
		RuntimeEnvironment.getApplication().getSharedPreferences((String) null, 0).edit().putBoolean("FIRST", false).commit();
	}

	@Test
	public void firstLaunchShowsWelcomeOnce() {
		StartActivity activity = launch().get();
		// The first launch sets FIRST to false itself, which makes the next launch a later one.
		assertFalse(activity.getSharedPreferences((String) null, 0).getBoolean("FIRST", true));
		assertEquals("欢迎使用康桥诊所医疗App", ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		// Finishing on the first launch means nothing was loaded into the web view.
		assertNull(shadowOf((WebView) activity.findViewById(100)).getLastLoadedUrl());

		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
		// Tapping the go-index button sends the user back to StartActivity, which by then finds
		// FIRST false.
		welcome.findViewById(R.id.go_index).performClick();
		assertEquals(StartActivity.class.getName(),
				shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void laterLaunchLoadsThePage() {
		// The first call stores FIRST=false, so only the second launch loads the page.
		launch();
		ActivityController<StartActivity> controller = launch();
		WebView webView = (WebView) controller.get().findViewById(100);
		assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
		// Back is consumed, returning true, and leaves the activity running.
		assertTrue(controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(controller.get().isFinishing());
		controller.destroy();
	}

	/**
	 * Returns the application's broadcasts so far that have the given action, in the order they
	 * were sent.
	 */
	private static List<Intent> broadcasts(String action) {
		List<Intent> sent = new ArrayList<Intent>();
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				sent.add(intent);
			}
		}
		return sent;
	}

	@Test
	public void shortcutIsAskedForOnceAndRemovedByName() {
		StartActivity activity = launch().get();
		// A fresh launch asks the launcher for exactly one shortcut, named after the app and
		// opening StartActivity.
		List<Intent> installs = broadcasts("com.android.launcher.action.INSTALL_SHORTCUT");
		assertEquals(1, installs.size());
		assertEquals(activity.getString(R.string.app_name), installs.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent target = installs.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(StartActivity.class.getName(), target.getComponent().getClassName());

		// A second launch sends no further install request.
		launch().destroy();
		assertEquals(1, broadcasts("com.android.launcher.action.INSTALL_SHORTCUT").size());

		// Removal is matched by the app's name.
		StartActivity.delShortcut(activity);
		Intent uninstall = broadcasts("com.android.launcher.action.UNINSTALL_SHORTCUT").get(0);
		assertEquals(activity.getString(R.string.app_name), uninstall.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
	}

	/** Stands for the launcher's favorites: it holds one shortcut, titled as the app. */
	public static class Favorites extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Only a title lookup for the app's own name gets a row; any other query gets an empty
			// cursor with just the title column.
			MatrixCursor cursor = new MatrixCursor(new String[] { "title" });
			if ("title=?".equals(selection) && getContext().getString(R.string.app_name).equals(selectionArgs[0])) {
				cursor.addRow(new Object[] { selectionArgs[0] });
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@Test
	public void hasShortCutAsksTheLauncherFavorites() {
		// With no provider at that authority, the lookup finds no shortcut; registering Favorites
		// there makes the same call find the app's row.
		assertFalse(StartActivity.hasShortCut(RuntimeEnvironment.getApplication()));
		Robolectric.setupContentProvider(Favorites.class, "com.android.launcher2.settings");
		assertTrue(StartActivity.hasShortCut(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void activityResultReachesThePluginThatAsked() {
		final List<Integer> received = new ArrayList<Integer>();
		CordovaPlugin plugin = new CordovaPlugin() {
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent intent) {
				received.add(requestCode);
				received.add(resultCode);
			}
		};
		// A later launch keeps the activity on screen with its page loaded.
		markLaunchedBefore();
		ActivityController<StartActivity> controller = launch();
		Intent request = new Intent(Intent.ACTION_PICK);
		// This overload takes the plugin that should receive the result along with the request
		// code.
		controller.get().startActivityForResult(plugin, request, 7);
		// Delivers a result for the recorded request; the plugin should get back its own code 7
		// and RESULT_OK, in that order.
		shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, null);
		assertEquals(Arrays.asList(7, Activity.RESULT_OK), received);
		controller.destroy();
	}
}
