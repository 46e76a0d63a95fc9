/*
 * Exercises StartActivity's update check and download against an UpdateServer bound to the host
 * and port of url_app. Each test is a later launch in which AsyncTask work runs inline, so the
 * version request finishes during launch and idling the main looper handles its answer.
 * launchAgainst starts a server offering a given version and then launches. A newer version opens
 * the update dialog, whose download button downloads right away on Wi-Fi with storage mounted and
 * otherwise asks first. Download effects show up later, so await polls until they appear, and the
 * server is stopped after each test.
 */
package org.solsabex.guahao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.solsabex.guahao.util.CallMethod;
import org.solsabex.guahao.util.HttpAsyncTask;
import org.solsabex.guahao.util.HttpResult;
import org.solsabex.guahao.util.IConstants;

import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	private final byte[] apkBytes = new byte[2048];
	private File apk;
	private UpdateServer server;

	@Before
	public void laterLaunchWithSynchronousRequests() throws Exception {
		StartActivityTest.markLaunchedBefore();
		// Runs every AsyncTask on the calling thread, so launch returns with the version answer
		// already received.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Starts with no stored session cookie, which sessionCookieIsSentBack needs in order to
		// see a first request that sends none.
		IConstants.pubSessionId = "";
		// A 2048-byte file of known bytes for the server to serve, so the download can be compared
		// byte for byte and its progress reads 2KB/2KB.
		Arrays.fill(apkBytes, (byte) 7);
		apk = File.createTempFile("served", ".apk");
		Files.write(apk.toPath(), apkBytes);
	}

	@After
	public void stopServer() {
		// Tests that stop the server themselves set the field to null so that it is not stopped
		// twice.
		if (server != null) {
			server.stop();
		}
	}

	private StartActivity launchAgainst(String versionName) throws Exception {
		// The notes separate lines with ##; the dialog shows "a##b" as "a", a line break, then "
		// b".
		server = new UpdateServer(RuntimeEnvironment.getApplication().getString(R.string.url_app), versionName, "a##b", apk);
		return launchAndAnswer();
	}

	/** A later launch, with the update check's answer handled. */
	private static StartActivity launchAndAnswer() {
		StartActivity activity = StartActivityTest.launch().get();
		// Handles the version answer posted during launch, which opens the dialog when the offered
		// version is newer.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Polls up to 200 times at 25 ms intervals, about 5 s in all, idling the main looper each
	 * round so posted work runs, and fails if the condition never holds.
	 */
	private static void await(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static String text(AlertDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void newerVersionOpensTheUpdateDialog() throws Exception {
		// 2.0 is newer than the app's own version, which sameVersionOrNoServerOpensNoDialog treats
		// as 1.0.
		launchAgainst("2.0");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("最新版本:2.0", text(dialog, R.id.tv_updateVersion));
		assertEquals("a\n  b", text(dialog, R.id.tv_updateVersionInfo));
		// Cancel closes the dialog without starting a download.
		dialog.findViewById(R.id.btn_cancelDownload).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void sameVersionOrNoServerOpensNoDialog() throws Exception {
		launchAgainst("1.0");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		server.stop();
		server = null;
		// With no server the request fails, yet the launch neither opens a dialog nor finishes the
		// activity.
		StartActivity activity = launchAndAnswer();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void statusOfTheAnswerDecidesTheContent() throws Exception {
		StartActivity activity = launchAgainst("1.0");
		// Status 101 yields the content field; status 100 toasts user_no_login and finishes the
		// activity.
		assertEquals("x", activity.getRsContent("{\"stat\":101,\"content\":\"x\"}"));
		assertFalse(activity.isFinishing());
		activity.getRsContent("{\"stat\":100,\"content\":\"x\"}");
		assertTrue(activity.isFinishing());
		assertEquals(activity.getString(R.string.user_no_login), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sessionCookieIsSentBack() throws Exception {
		launchAgainst("1.0");
		// The first request sent no cookie and was handed a JSESSIONID; the next launch sends it
		// back with ";cookieid=1" appended.
		String session = IConstants.pubSessionId;
		assertTrue(session.startsWith("JSESSIONID="));
		launchAndAnswer();
		assertEquals(Arrays.asList("", session + ";cookieid=1"), server.receivedCookies());
	}

	@Test
	public void newSessionsFromRestartedServersKeepOnlyTheLastOneBehind() throws Exception {
		// Each round starts a fresh server that knows none of the earlier sessions, so every
		// launch is handed a new JSESSIONID.
		for (int i = 0; i < 3; i++) {
			if (server != null) {
				server.stop();
			}
			launchAgainst("1.0");
		}
		// After three servers the stored value has two ;-separated parts, and the last request's
		// cookie began with the second part, the previous server's session: the newest session
		// leads and only one older one trails it.
		String[] cookies = IConstants.pubSessionId.split(";");
		assertEquals(2, cookies.length);
		assertTrue(server.receivedCookies().get(0).startsWith(cookies[1] + ";"));
	}

	/**
	 * Records, in order, what the task's pre and back calls hand it.
	 */
	public static class Target {
		final List<Object> calls = new ArrayList<Object>();

		public void pre() {
			calls.add("pre");
		}

		public void back(HttpResult result, String tag) {
			calls.add(result.getResult());
			calls.add(tag);
		}
	}

	@Test
	public void callMethodListsAreCalledAroundTheRequest() throws Exception {
		StartActivity activity = launchAgainst("1.0");
		Target target = new Target();
		HttpAsyncTask task = new HttpAsyncTask(target,
				activity.getString(R.string.url_app) + activity.getString(R.string.url_getApkVersionInfo), null);
		task.setPreCallMethod(new ArrayList<CallMethod>(Arrays.asList(new CallMethod("pre", target, null))));
		List<Object> parm = new ArrayList<Object>(Arrays.asList("tag"));
		// The back call gets the HttpResult first, then the listed parameters, so the tag lands
		// after the response body.
		task.setBackCallMethod(new ArrayList<CallMethod>(Arrays.asList(new CallMethod("back", target, parm, true))));
		task.execute();
		shadowOf(Looper.getMainLooper()).idle();
		// Three entries in order: "pre", then the response body, then the tag.
		assertEquals(3, target.calls.size());
		assertEquals("pre", target.calls.get(0));
		// The body is the server's stat/content envelope; getRsContent unwraps the content, which
		// holds the version JSON.
		assertTrue(activity.getRsContent((String) target.calls.get(1)).contains("\"versionName\":\"1.0\""));
		assertEquals("tag", target.calls.get(2));
	}

	/**
	 * Sets up a download: an active Wi-Fi network so no confirmation is asked, and mounted
	 * external storage. It also makes the package manager report the given signature for the file
	 * the download will write, while the installed app keeps signature 01.
	 */
	private StartActivity downloadOnWifi(Signature archiveSignature) throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Robolectric can't read an archive's signatures: the test tells the package manager.
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		String packageName = RuntimeEnvironment.getApplication().getPackageName();
		PackageInfo archive = new PackageInfo();
		archive.packageName = packageName;
		archive.signatures = new Signature[] { archiveSignature };
		shadowOf(pm).setPackageArchiveInfo(downloaded().getAbsolutePath(), archive);
		// Because the installed package carries 01, an archive signed 01 matches and one signed 02
		// does not.
		shadowOf(pm).getInternalMutablePackageInfo(packageName).signatures = new Signature[] { new Signature("01") };
		return launchAgainst("2.0");
	}

	private static void download() {
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_download).performClick();
	}

	private static File downloaded() {
		// Where the download is saved: updateApkFile/updated.apk under external storage.
		return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/updateApkFile/updated.apk");
	}

	@Test
	public void downloadOnWifiOpensTheInstallerForAMatchingApk() throws Exception {
		StartActivity activity = downloadOnWifi(new Signature("01"));
		download();
		// Waits until the activity has started something; peek leaves the intent queued for
		// getNextStartedActivity.
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(downloaded().getAbsolutePath(), install.getData().getPath());
		assertArrayEquals(apkBytes, Files.readAllBytes(downloaded().toPath()));
		// 2048 bytes show as 2KB of 2KB once the download is complete.
		assertEquals("(2KB/2KB)", text(ShadowAlertDialog.getLatestAlertDialog(), R.id.tv_curProgress));
	}

	@Test
	public void downloadedApkSignedOtherwiseIsDeleted() throws Exception {
		StartActivity activity = downloadOnWifi(new Signature("02"));
		download();
		await(() -> ShadowToast.showedToast("安装包校验失败，无法完成升级！"));
		// A mismatched signature leaves no file behind and starts no installer.
		assertFalse(downloaded().exists());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void failedDownloadGivesToast() throws Exception {
		StartActivity activity = downloadOnWifi(new Signature("01"));
		// Stopping the server before the click makes the download fail, after which the dialog is
		// dismissed.
		server.stop();
		server = null;
		download();
		await(() -> ShadowToast.showedToast("下载失败，无法完成升级！"));
		assertFalse(activity.ad_dialog.isShowing());
	}

	@Test
	public void offWifiAsksFirstAndNoStorageStopsTheDownload() throws Exception {
		// No Wi-Fi is set up here, so download first opens a confirmation dialog; confirming then
		// fails because external storage is not mounted.
		StartActivity activity = launchAgainst("2.0");
		download();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络类型提示", shadowOf(confirm).getTitle());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> ShadowToast.showedToast("设备没有安装SD卡，不能下载！"));
		assertFalse(activity.ad_dialog.isShowing());
		assertFalse(downloaded().exists());
	}

	@Test
	public void fileSizeIsGivenInTheLargestUnit() throws Exception {
		StartActivity activity = launchAgainst("1.0");
		assertEquals("512B", activity.getFileSize(512));
		assertEquals("2KB", activity.getFileSize(1536));
		assertEquals("1.0MB", activity.getFileSize(1048576));
		assertEquals("1.5MB", activity.getFileSize(1572864));
		assertEquals("1.33MB", activity.getFileSize(1398101));
		assertEquals("2.5GB", activity.getFileSize(2684354560L));
	}
}
