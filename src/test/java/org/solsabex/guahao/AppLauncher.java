package org.solsabex.guahao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import updateserver.UpdateServer;

/**
 * The app's start command (see README): Robolectric is Android's host here, and this class plays
 * the launcher. On a fresh install it starts StartActivity, follows the activity that starts,
 * then launches the app a second time against the update-server stand-in, and prints what each
 * launch shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	/**
	 * Counts of toasts and broadcasts already printed. Robolectric's lists keep growing over both
	 * launches in this one test, so show() prints only what is new since the last call.
	 */
	private int toastsShown, broadcastsSent;

	@Test
	public void launchTwice() throws Exception {
		// The server must be up before the first launch, because the update check runs at launch.
		// The update tests treat "2.0" as newer than the app, so it draws the update dialog.
		UpdateServer server = new UpdateServer(RuntimeEnvironment.getApplication().getString(R.string.url_app),
				"2.0", "修复已知问题##优化挂号页面", new File("target/guahao-resources.apk"));
		try {
			System.out.println("== first launch");
			follow(StartActivityTest.launch().get());
			System.out.println("== second launch");
			follow(StartActivityTest.launch().get());
		} finally {
			// Stopping in finally frees the port even when a launch throws.
			server.stop();
		}
	}

	/** Shows an activity, then starts and shows each activity it asks for, as Android would. */
	private void follow(Activity activity) throws Exception {
		while (activity != null) {
			// A page that is on screen checks for updates: wait up to 5 s for the answer to show.
			boolean checking = !activity.isFinishing() && activity.findViewById(100) != null;
			for (int i = 0; checking && i < 100 && ShadowAlertDialog.getLatestDialog() == null; i++) {
				Thread.sleep(50);
				// The sleep lets the background request finish, and idle() then runs what it
				// posted to the main thread, such as the dialog.
				shadowOf(Looper.getMainLooper()).idle();
			}
			show(activity);
			// getNextStartedActivity consumes the intent, so each started activity is followed
			// once, and null ends the loop.
			Intent next = shadowOf(activity).getNextStartedActivity();
			// The activity is built with the intent that asked for it, so it sees that intent's
			// extras; setup() takes it through create, start and resume.
			activity = next == null ? null : (Activity) Robolectric
					.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
		}
	}

	private void show(Activity activity) {
		System.out.println("activity: " + activity.getClass().getSimpleName()
				+ (activity.isFinishing() ? " (finishing)" : " (on screen)"));
		if (ShadowToast.shownToastCount() > toastsShown) {
			toastsShown = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
		for (; broadcastsSent < broadcasts.size(); broadcastsSent++) {
			Intent broadcast = broadcasts.get(broadcastsSent);
			System.out.println("broadcast: " + broadcast.getAction() + " " + broadcast.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		}
		View webView = activity.findViewById(100);
		if (webView instanceof WebView) {
			System.out.println("web view: " + shadowOf((WebView) webView).getLastLoadedUrl());
		} else {
			System.out.println("screen: " + texts(activity.getWindow().getDecorView()));
		}
		Dialog dialog = ShadowAlertDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog: " + texts(dialog.getWindow().getDecorView()));
		}
	}

	/**
	 * Depth-first, every TextView (a Button too) adds its text in brackets, e.g. "[a] [b] ". A
	 * view that is neither a TextView nor a ViewGroup adds "".
	 */
	private static String texts(View view) {
		if (view instanceof TextView) {
			return "[" + ((TextView) view).getText() + "] ";
		}
		StringBuilder texts = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts.toString();
	}
}
