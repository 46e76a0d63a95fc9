/*
 * Starts the Cordova web app and runs a self-update flow. onCreate sends a first run to a welcome
 * activity. Otherwise it loads the bundled index page and requests version info through
 * HttpAsyncTask, naming getVersionBack as the callback. If the server's version is higher, an
 * update dialog leads to a Wi-Fi check. A worker thread then downloads the APK to external
 * storage. That thread shares progress, curLength, length and the cancel flag through fields and
 * reports to a main-thread Handler with message codes 0 to 3. Code 0 installs the file only if its
 * package name and signatures match this app.
 */
package org.solsabex.guahao;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.solsabex.guahao.util.HttpAsyncTask;
import org.solsabex.guahao.util.HttpResult;
import org.solsabex.guahao.util.IConstants;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主Activity负责加载页面
 *
 */

public class StartActivity extends CordovaActivity 
{
	/**
	 * Used as the preferences file name for the first-run flag.
	 */
	private static final String SHARE_APP_TAG=null;
	CordovaWebView cwv;
	JSONObject latestVersionInfo;
	LinearLayout ll_startPage;
	/**
	 * Server base URL, set in onCreate only on non-first runs; it prefixes both the version-info
	 * path and the APK download path.
	 */
	String appURL = "";
	/**
	 * Set by the download dialog's cancel button and checked by the download loop after each
	 * write.
	 */
	private boolean isInterceptDownload = false;// 是否中断下载
	private TextView tv_curProgress;// 下载进度
	/**
	 * Written by the download thread and read by the handler for message 1; length is the
	 * Content-Length from the connection.
	 */
	private int progress = 0, curLength = 0, length = 0;// 进度值,当前下载量,文件大小
	private ProgressDialog progressDialog;//进度框
	private ProgressBar pb_downloadBar;
	
	/**
	 * ad_dialog is dismissed by its cancel button, by the download thread's catch blocks and by
	 * message 3.
	 */
	public AlertDialog ad_dialog, ad_update_remind;//下载窗口 ，升级提醒窗口

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		super.init();
		// Called on every launch, but it broadcasts only once, guarded by its own preference file.
		addShortcutToDesktop(this);

		//            判断程序是否第一次运行
		SharedPreferences setting = getSharedPreferences(SHARE_APP_TAG, MODE_PRIVATE);
		// Defaults to true, so a missing key counts as a first run.
		Boolean user_first = setting.getBoolean("FIRST", true); 
		if(user_first)
		{    //第一次
			// commit() writes synchronously, so the flag is stored before the activity finishes.
			setting.edit().putBoolean("FIRST", false).commit();
			Toast.makeText(StartActivity.this, "欢迎使用康桥诊所医疗App",Toast.LENGTH_LONG).show();
			Intent intent = new Intent();
			intent.setClass(StartActivity.this, WelcomeActivity.class);
			startActivity(intent);
			// On a first run no page is loaded and no update check is made; the welcome activity
			// takes over.
			finish();
		}else{
			startApp();
			//            检查更新
			appURL = getString(R.string.url_app);
			// The request is asynchronous and startApp has already begun loading, so any update
			// dialog appears over the loaded page.
			String url = appURL + getString(R.string.url_getApkVersionInfo);
			HttpAsyncTask asyncTask = new HttpAsyncTask(StartActivity.this, url, null);
			asyncTask.setCallBackMethod("getVersionBack");
			asyncTask.execute();
		}
	}
	
		
	public void startApp(){
		// Page bundled in the APK's assets, also reloaded after a declined, cancelled or failed
		// update.
		String url="file:///android_asset/www/m_health/html/index.html";
		super.loadUrl(url);
	}
	
	public void getVersionBack(HttpResult result) {
		try {
			closeProgressDialog();
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
			// The installed versionName must parse as a double such as "1.2"; a name like "1.2.3"
			// throws, and the catch below skips the check without a message.
			double versionName=Double.parseDouble(pi.versionName);
			String content = getRsContent(result.getResult());
			if(content != null && !"".equals(content)) {
				latestVersionInfo = new JSONObject(content);
				// The dialog shows only when the server value, default 0, is strictly greater: 1.3
				// against 1.2 shows it, 1.2 against 1.2 does not. As doubles, 1.10 is less than
				// 1.9.
				if(latestVersionInfo.optJSONObject("version") != null 
						&& latestVersionInfo.optJSONObject("version").optDouble("versionName", 0) > versionName) {
					showUpdateDialog();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showUpdateDialog() {
		try{
			String versionName = latestVersionInfo.optJSONObject("version").optString("versionName");
			String updateInfo = "";
			JSONObject versionInfo = latestVersionInfo.optJSONObject("versionInfo");
			if(versionInfo != null) {
				// The server's own newlines are dropped and "##" marks a line break: "a##b"
				// becomes "a", a newline, two spaces, then "b".
				updateInfo = versionInfo.optString("update_content", "").replaceAll("\n", "").replaceAll("##", "\n  ");
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View updateView = LayoutInflater.from(this).inflate(R.layout.update_remind, null);

			TextView tv_updateVersion = (TextView)updateView.findViewById(R.id.tv_updateVersion);
			tv_updateVersion.setText("最新版本:" + versionName);
			
			//更新内容
			TextView tv_updateVersionInfo = (TextView)updateView.findViewById(R.id.tv_updateVersionInfo);
			tv_updateVersionInfo.setText(updateInfo);
			
			Button btn_download = (Button)updateView.findViewById(R.id.btn_download);
			btn_download.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(StartActivity.this.ad_update_remind != null && StartActivity.this.ad_update_remind.isShowing()) {
						StartActivity.this.ad_update_remind.dismiss();
					}
					showDownloadDialog();
				}
			});
			Button btn_cancelDownload = (Button)updateView.findViewById(R.id.btn_cancelDownload);
			btn_cancelDownload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//若当前创建对话框不为空,则取消之  
					if(StartActivity.this.ad_update_remind != null && StartActivity.this.ad_update_remind.isShowing()) {
						StartActivity.this.ad_update_remind.dismiss();
					}
				}
			});

			
			builder.setView(updateView);
			// Not cancelable, so the back key cannot dismiss it and the user must press one of its
			// two buttons.
			ad_update_remind = builder.setCancelable(false).create();
			ad_update_remind.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void showDownloadDialog() {
		try {
			// Any active network other than Wi-Fi asks the user to confirm before downloading.
			if(!isAppointedNetwork(this, ConnectivityManager.TYPE_WIFI)) {
				new AlertDialog.Builder(this).setTitle("网络类型提示").setMessage("您当前不是在WIFI的网络环境下，下载将消耗您的手机流量，是否继续下载？")
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						downloadApk();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startApp();
					}
				}).setCancelable(false).show();
			} else {
				downloadApk();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void downloadApk() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View v = LayoutInflater.from(this).inflate(R.layout.update_progress, null);

		// Kept in fields because the handler updates these views for messages 0 and 1.
		pb_downloadBar = (ProgressBar) v.findViewById(R.id.pb_update_progress);
		tv_curProgress = (TextView) v.findViewById(R.id.tv_curProgress);
		
		Button btn_downloadCancel = (Button) v.findViewById(R.id.btn_downloadCancel);
		btn_downloadCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StartActivity.this.ad_dialog != null && StartActivity.this.ad_dialog.isShowing()) {
					StartActivity.this.ad_dialog.dismiss();
				}
				
				// The loop sees this after its next write and stops without sending message 0, so
				// nothing is installed; the partial file is closed and left on disk.
				isInterceptDownload = true;
				startApp();
			}
		});
		builder.setView(v);
		ad_dialog = builder.setCancelable(false).create();
		ad_dialog.show();// 显示对话框
		
		// The network transfer runs off the UI thread, and all results come back through handler
		// messages.
		Thread downLoadThread = new Thread(downApkRunnable);
		downLoadThread.start();
		
	}

	/**
	 * 下载类
	 */
	private Runnable downApkRunnable = new Runnable() {
		@Override
		public void run() {
			// The worker thread gets a Looper, which is quit before Looper.loop() at the end, so the
			// thread ends when the download ends or fails.
			if (Looper.myLooper() == null) {
				Looper.prepare();  
		    }
			try {
				//判断SD卡是否存在，并且是否具有读写权限  
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					// mkdir creates only the last directory; the storage root exists once the
					// state is MEDIA_MOUNTED.
					File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/updateApkFile/");
					String apkPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/updateApkFile/updated.apk" ;
					if(!file.exists()) {
						file.mkdir();
					}
					File apkFile = new File(apkPath);
					// downloadURL is read from the top level of the version JSON, not from its
					// "version" object, and is appended to appURL.
					URL url = new URL(appURL + latestVersionInfo.optString("downloadURL"));
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					// 5 * 60000 ms is five minutes, and it limits only the connect step.
					conn.setConnectTimeout(5 * 60000);
					conn.connect();
					length = conn.getContentLength();
					InputStream is = conn.getInputStream();

					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					// A fixed buffer is filled in turns, so the file never has to fit in memory.
					byte[] buf = new byte[1024];
					while(true) {
						int numRead = is.read(buf);
						count += numRead;
						curLength = count;
						// Float division avoids integer truncation to 0: 512000 of 1024000 bytes
						// gives 0.5 * 100 = 50.
						progress = (int) (((float) count / length) * 100);
						// Sent after every read, so the views refresh once per chunk of at most
						// 1024 bytes.
						handler.sendEmptyMessage(1);
						// read returns -1 at end of stream; message 0 then triggers installation
						// on the UI thread.
						if (numRead <= 0) {
							handler.sendEmptyMessage(0);
							break;
						}
						fos.write(buf, 0, numRead);
						if(isInterceptDownload) {
							break;
						}
					}// 点击取消就停止下载.
					fos.close();
					is.close();
					conn.disconnect();
				} else {
					handler.sendEmptyMessage(3);
				}
			} catch (MalformedURLException e) {
				ad_dialog.dismiss();//下载失败  
				handler.sendEmptyMessage(2);
				e.printStackTrace();
			} catch (IOException e) {
				ad_dialog.dismiss();//下载失败
				handler.sendEmptyMessage(2);
				e.printStackTrace();
			}catch (Exception e) {
				ad_dialog.dismiss();//下载失败
				handler.sendEmptyMessage(2);
				e.printStackTrace();
			}
			Looper.myLooper().quit();
			Looper.loop();//开始循环处理
		}
	};

	/**
	 * 处理类
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes: 0 download finished, 1 progress, 2 failure, 3 no external storage.
			switch(msg.what){
			case 0:
				// 隐藏当前下载进度框
				pb_downloadBar.setVisibility(View.INVISIBLE);
				// 下载完成，安装下载目录的apk
				installApk();
				break;
			case 1:
				pb_downloadBar.setProgress(progress);
				try {
					// Formats the fields last written by the worker, e.g. "(512KB/1000KB)".
					tv_curProgress.setText("("+getFileSize(curLength)+"/"+getFileSize(length)+")");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				// 下载失败，直接进入主页
				Toast.makeText(StartActivity.this,"下载失败，无法完成升级！" , Toast.LENGTH_LONG ).show();
				// ad_dialog is not dismissed here because the worker's catch blocks already did so
				// before sending 2.
				startApp();
				break;
			case 3:
				ad_dialog.dismiss();//下载失败
				// 没有SD卡，无法下载
				Toast.makeText(StartActivity.this,"设备没有安装SD卡，不能下载！" , Toast.LENGTH_LONG ).show();
				startApp();
				break;
			default:
				break;
			}
		}
	};
	
	public String getFileSize(long length) throws Exception
    {
        String result = "";
        // Thresholds are binary powers: below 1024 bytes in B, below 1 MiB rounded KB, otherwise
        // MB or GB cut, not rounded, to at most two decimals, e.g. 1572864 gives "1.5MB".
        if (length < Math.pow(2, 10))
        {
            result = length + "B";
        }
        else if (length < Math.pow(2, 20))
        {
            // Rounds to the nearest KB: 1536 bytes gives Math.round(1.5) = 2, shown as "2KB".
            result = Math.round(length / Math.pow(2, 10)) + "KB";
        }
        else if (length < Math.pow(2, 30))
        {
            String tmp = Double.valueOf((length / Math.pow(2, 20))).toString();
            // Math.min handles strings with fewer than two decimals, such as "1.5", where
            // indexOf(".") + 3 would pass the end.
            result = tmp.substring(0, Math.min(tmp.length(), tmp.indexOf(".") + 3)) + "MB";
        }
        else
        {
            String tmp = Double.valueOf((length / Math.pow(2, 30))).toString();
            result = tmp.substring(0, Math.min(tmp.length(), tmp.indexOf(".") + 3)) + "GB";
        }
        return result;
    }

	/**
	 * 安装Apk方法
	 */
	private void installApk() {
		// 获取当前sdcard存储路径
		File apkFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/updateApkFile/updated.apk");
		// A download cut off before its file was created leaves nothing to install.
		if (!apkFile.exists()) {
			Toast.makeText(StartActivity.this, "文件不存在！", Toast.LENGTH_LONG).show();
			startApp();
			return;
		}
		// A file that does not match is deleted so it is not reused, and the app falls back to the
		// start page.
		if (!isSignedLikeThisApp(apkFile)) {
			apkFile.delete();
			Toast.makeText(StartActivity.this, "安装包校验失败，无法完成升级！", Toast.LENGTH_LONG).show();
			startApp();
			return;
		}
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		startActivity(i);
	}

	private boolean isSignedLikeThisApp(File apk) {
		try {
			PackageManager pm = getPackageManager();
			// Returns null for a file that is not a readable APK, and that counts as a failed
			// check.
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares every certificate in order, so a different or reordered set
			// fails, as does an archive with no signatures; any exception also yields false.
			return archive.signatures != null && archive.signatures.length > 0
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
    public String getRsContent(String rs) throws JSONException {
    	// Input that is not a JSON object throws JSONException to the caller, where
    	// getVersionBack's catch absorbs it.
    	JSONObject rsObject = new JSONObject(rs);
    	int stat = rsObject.optInt("stat", 0);
    	String content = rsObject.optString("content", "");
    	// Stat 0 or HTTP_ERROR returns the content; a missing stat is read as 0. HTTP_ERROR has the
    	// value of APP_LOGIN_ERROR_TIMEOUT, so the timeout toast below is never reached.
    	if(stat == 0 || stat == IConstants.HTTP_ERROR) {
    		return content;
    	} else {
    		if(stat == IConstants.APP_LOGIN_ERROR_NOLOGIN){
    			// Finishes the activity, then shows the toast, and the content is still returned
    			// to the caller.
    			finish();
    			Toast.makeText(StartActivity.this, getString(R.string.user_no_login), Toast.LENGTH_SHORT).show();
    		} else if(stat == IConstants.APP_LOGIN_ERROR_TIMEOUT){
        		Toast.makeText(StartActivity.this, getString(R.string.user_login_time_out), Toast.LENGTH_SHORT).show();
    		}
    		return content;
    	}
    }
    
    /**
     * 设置全屏
     */
	public void setFullscreen() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		// requestWindowFeature only works before content is set, so this must run before the web
		// view is attached.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
    private static void addShortcutToDesktop(Context context) {
    	SharedPreferences preferences = context.getSharedPreferences("shortcut", Context.MODE_PRIVATE);
    	String hasShortCut = preferences.getString("hasShortCut", "");
    	// The flag is stored before the broadcast is sent, so a broadcast the launcher ignores is
    	// not retried.
    	if("".equals(hasShortCut)) {//没有添加过快捷方式
	    	preferences.edit().putString("hasShortCut", "1").commit();
    		Intent shortcut = new Intent(
    		"com.android.launcher.action.INSTALL_SHORTCUT");
    		Intent shortcutIntent = context.getPackageManager()
    		.getLaunchIntentForPackage(context.getPackageName());
    		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
    		// If the label lookup fails, title stays null and the shortcut is still sent without a
    		// name.
    		String title = null;
    		try {
    			final PackageManager pm = context.getPackageManager();
    			title = pm.getApplicationLabel(
    					pm.getApplicationInfo(context.getPackageName(),
    							PackageManager.GET_META_DATA))
    							.toString();
    		} catch (Exception e) {
    		}
    		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
    		// Asks the launcher not to add a second icon with the same name.
    		shortcut.putExtra("duplicate", false);
    		context.sendBroadcast(shortcut);
    	}
    }
    /*
     * 查找当前应用程序是否已经存在快捷方式
     */
    public static boolean hasShortCut(Context context) {
    	boolean result = false;
    	String title = null;
    	try {
    		final PackageManager pm = context.getPackageManager();
    		title = pm.getApplicationLabel(
    				pm.getApplicationInfo(context.getPackageName(),
    						PackageManager.GET_META_DATA))
    						.toString();
    	} catch (Exception e) {
    	}
    	final String uriStr;
    	// Launcher settings provider URIs differ before and after FROYO (API 8).
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
    		uriStr = "content://com.android.launcher.settings/favorites?notify=true";
    	} else {
    		uriStr = "content://com.android.launcher2.settings/favorites?notify=true";
    	}
    	final Uri CONTENT_URI = Uri.parse(uriStr);
    	System.out.println("title: " + title);
    	final Cursor c = context.getContentResolver().query(CONTENT_URI, null,
    			"title=?", new String[] { title }, null);
    	System.out.println("c: " + c);
    	// True only when some favorites row has a title equal to the app label; a null cursor or
    	// zero rows gives false.
    	if (c != null && c.getCount() > 0) {
    		result = true;
    	}
    	if (c != null) {
    		c.close();
    	}
    	return result;
    }
    /**
     * 删除桌面快捷图标
     * @param context
     */
	public static void delShortcut(Context context) { 
		// Uses the same label and launch intent that addShortcutToDesktop put in the install
		// broadcast.
		Intent shortcut = new Intent( 
				"com.android.launcher.action.UNINSTALL_SHORTCUT"); 
		//快捷方式名称 
		String title = null;
		try {
			final PackageManager pm = context.getPackageManager();
			title = pm.getApplicationLabel(
					pm.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA))
							.toString();
		} catch (Exception e) {
		}
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title); 
		Intent shortcutIntent = context.getPackageManager(). 
				getLaunchIntentForPackage(context.getPackageName()); 
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent); 
		context.sendBroadcast(shortcut); 
	} 
    public boolean isAppointedNetwork(Context ctx, int appointedNetType) {
    	ConnectivityManager connMgr = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
    	// No active network counts as a mismatch, so offline users also get the mobile-data
    	// prompt.
    	return null != networkInfo && networkInfo.getType() == appointedNetType;
    }
    
	/*
	 * 显示进度框
	 */
	public void showProgressDialog(String strTip) {
		// One ProgressDialog is reused; closeProgressDialog cancels it but keeps the instance.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle(strTip);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public void closeProgressDialog() {
		// Does nothing when no dialog was created, since getVersionBack calls this whether or not
		// one was shown.
		if (null != progressDialog) {
			progressDialog.cancel();
		}
	}
    
	/**
	 * 提示
	 * @param ctx
	 * @param str
	 */
	public void showToastShort(Context ctx,String str)
	{
		Toast.makeText(ctx, str, Toast.LENGTH_SHORT).show();
	}
	public void showToastLong(Context ctx,String str)
	{
		Toast.makeText(ctx, str, Toast.LENGTH_LONG).show();
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The back key is consumed here and not passed on to the Cordova activity's key handling.
    	if(keyCode == KeyEvent.KEYCODE_BACK) {//捕捉返回键
    		return true;
    	}
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	try {
    		// activityResultCallback comes from CordovaActivity; if it is null or throws, the
    		// exception is caught and the default handling runs.
    		activityResultCallback.onActivityResult(requestCode, resultCode, intent);
    	}catch(Exception e) {
    		e.printStackTrace();
    		super.onActivityResult(requestCode, resultCode, intent);
    	}
    }

	@Override
	protected void onPause() {
		super.onPause();
		// JPush is told of each pause after Cordova's own handling.
		JPushInterface.onPause(getActivity());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// JPush is told of each resume after Cordova's own handling.
		JPushInterface.onResume(getActivity());
	}
}
