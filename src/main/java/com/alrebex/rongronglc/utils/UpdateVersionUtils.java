/*
 * Checks the server for a newer app version and, if the user agrees, downloads the APK to external
 * storage under a progress dialog, verifies it and hands it to the system installer. updateVersion
 * compares the server's versionCode with the cached version and stores the download URL in
 * Downpath. Accepting the notice dialog opens the download dialog, which starts Download, and a
 * successful download calls installApk. All state is static and shared: getVersion must run before
 * updateVersion, otherwise version is still 0 and any server code above 0 triggers the dialog.
 */
package com.alrebex.rongronglc.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.alrebex.rongronglc.R;
import com.alrebex.rongronglc.base.MyApplication;
import com.alrebex.rongronglc.domain.CheckVersion;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Executor;

import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UpdateVersionUtils {
	private static int version;
	private static String Downpath;
	/**
	 * Evaluated at class load, so sd_path is a fixed file; every download reuses, and with
	 * auto-resume continues, that same file.
	 */
	private static String sdpath = Environment.getExternalStorageDirectory() + "/";
	private static final String sd_path = sdpath +"rongdais/rongdai.apk";
	private static int PoolSize = 3;	// 线程池的大小
	private static final Executor exec = new PriorityExecutor(PoolSize, true);
	/**
	 * Handle to the running download; null until Download first runs, then read by the cancel
	 * button.
	 */
	private static Callback.Cancelable cancelable = null;
	private static Dialog mDownloadDialog;	//下载框
	private static ProgressBar mProgress;
	/**
	 * Reads this app's versionCode and caches it in version; on NameNotFoundException it returns
	 * the previous value, 0 initially.
	 */
	public static int getVersion(){
		//获取包管理器
		PackageManager pm= MyApplication.getApplication().getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(MyApplication.getApplication().getPackageName(), 0);
			 version = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	public static void updateVersion(final Context context){
		RequestParams params = new RequestParams(ConsTants.CHECKVERSION);
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				LogUtils.i(result);
				Gson gson = new Gson();
				CheckVersion checkVersion = gson.fromJson(result, CheckVersion.class);
				String versionCode = checkVersion.getData().getVersionCode();
				// A non-numeric versionCode makes parseInt throw here.
				int version_service = Integer.parseInt(versionCode);
				// Example: installed 12 and server "13" stores the URL and may show the dialog;
				// server "12" only shows the already-latest toast.
				if (version_service > version){
					Downpath = checkVersion.getData().getAppUrl();
					// Once "later" clears IS_UPDATE, later checks in the same process still store
					// the URL but show neither dialog nor toast.
					if (ConsTants.IS_UPDATE){
						showNoticeDialog(context);
					}
				}else {
					MyToastUtils.getShortToastByString(MyApplication.getApplication(), "已经是最新版本");
				}

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				MyToastUtils.getShortToastByString(MyApplication.getApplication(), "检查更新失败");

			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {
			}
		});
	}
	//显示提示更新对话框
	private static void showNoticeDialog(final Context context){
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("软件更新");
		builder.setMessage("检测到新版本，立即更新吗");
		//更新
		builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog(context);
			}
		});
		//稍后更新
		builder.setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ConsTants.IS_UPDATE = false;
			}
		});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	//显示下载对话框
	private static void showDownloadDialog(Context context){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("正在更新");
		//给下载对话框增加进度条
		View v = LayoutInflater.from(context).inflate(R.layout.softupdate_progress, null);
		// Replaced each time the dialog opens; onLoading writes progress to this bar.
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			// Download runs at the end of this method, before the user can tap the button, so
			// cancelable is already set.
			cancelable.cancel();
				mDownloadDialog.dismiss();
			}
		});
		mDownloadDialog = builder.create();
		// Taps outside cannot close it, so only this button or the download callbacks dismiss it.
		mDownloadDialog.setCanceledOnTouchOutside(false);
		mDownloadDialog.show();
		// Started after show so that mDownloadDialog and mProgress exist before any callback uses
		// them.
		Download();
	}

	 //下载
	  private static void Download() {
		RequestParams params = new RequestParams(Downpath);
		// 设置断点续传
		params.setAutoResume(true);
		// Keeps the fixed name sd_path, which installApk reopens by path.
		params.setAutoRename(false);
		params.setCancelFast(true);
		params.setExecutor(exec);

		params.setSaveFilePath(sd_path);
		cancelable = x.http().get(params, new Callback.ProgressCallback<File>() {

		    @Override
		    public void onWaiting() {

		    }

		    @Override
		    public void onStarted() {

		    }

		    @Override
		    public void onLoading(long total, long current, boolean isDownloading) {
				// Example: 2,500,000 of 10,000,000 bytes gives 0.25 × 100 = 25. If total is 0, the
				// division yields NaN or Infinity, which the cast turns into 0 or
				// Integer.MAX_VALUE.
				int progress = (int)((float)current / (float)total * 100);
				mProgress.setProgress(progress);
		    }

		    @Override
		    public void onSuccess(File result) {
		      mDownloadDialog.dismiss();
		      installApk();

		    }

		    @Override
		    public void onError(Throwable ex, boolean isOnCallback) {
				// A user cancel ends in onCancelled, which does nothing, because the cancel button
				// has already dismissed the dialog.
				mDownloadDialog.dismiss();
				MyToastUtils.getShortToastByString(MyApplication.getApplication(), "下载失败");
			}

		    @Override
		    public void onCancelled(Callback.CancelledException cex) {
			}

		    @Override
		    public void onFinished() {
			}
		});

	}

	 //安装
	private static void installApk(){
		File file = new File(sd_path);
		if (!isSignedLikeInstalledApp(file)) {
			// Deleting the rejected file makes the next download start fresh rather than resume
			// it.
			file.delete();
			MyToastUtils.getShortToastByString(MyApplication.getApplication(), "安装包校验失败");
			return;
		}
		Intent intent = new Intent();
		// The intent is started from the application context, not an activity, so Android requires
		// NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(sd_path)), "application/vnd.android.package-archive");
		MyApplication.getApplication().startActivity(intent);
	}

	//校验安装包与当前应用的包名和签名一致
	private static boolean isSignedLikeInstalledApp(File apk) {
		PackageManager pm = MyApplication.getApplication().getPackageManager();
		String packageName = MyApplication.getApplication().getPackageName();
		// Returns null when the file cannot be parsed as an APK.
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
				|| !packageName.equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo installedInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			return installedInfo.signatures != null && Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			// If this app's own package cannot be found, verification fails.
			return false;
		}
	}

}
