/*
 * Stand-in for the app-store update service (not rebuilt). It answers "no update" unless the
 * system properties update.apk (an apk file) and update.version (a version name other than the
 * app's) offer one, with update.changelog as its change log. cpUpdateDownload copies that file
 * into the app's external files, reporting to the callback on the main thread; once it is there,
 * the check hands it out for install too. cpUpdateInstall starts the install intent for a path.
 */
package com.baidu.autoupdatesdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BDAutoUpdateSDK {
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void cpUpdateCheck(Context context, final CPCheckUpdateCallback callback, boolean silence) {
		String apk = System.getProperty("update.apk", "");
		String version = System.getProperty("update.version", "");
		String current;
		try {
			current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			current = "";
		}
		File file = new File(apk);
		final AppUpdateInfo info = !apk.equals("") && file.isFile() && !version.equals("") && !version.equals(current)
				? new AppUpdateInfo(file.getAbsolutePath(), version, System.getProperty("update.changelog", ""), file.length())
				: null;
		final File downloaded = info == null ? null : target(context, info);
		final AppUpdateInfoForInstall infoForInstall = downloaded != null && downloaded.isFile()
				? new AppUpdateInfoForInstall(downloaded.getAbsolutePath()) : null;
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onCheckUpdateCallback(info, infoForInstall);
			}
		});
	}

	public static void cpUpdateDownload(final Context context, final AppUpdateInfo info, final CPUpdateDownloadCallback callback) {
		callback.onStart();
		new Thread() {
			public void run() {
				final File target = target(context, info);
				try {
					InputStream in = new FileInputStream(info.appPath);
					OutputStream out = new FileOutputStream(target);
					byte[] buffer = new byte[4096];
					long total = info.getAppSize(), sum = 0;
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						sum += len;
						final long received = sum;
						final int percent = total > 0 ? (int) (sum * 100 / total) : 100;
						handler.post(new Runnable() {
							public void run() {
								callback.onPercent(percent, received, info.getAppSize());
							}
						});
					}
					in.close();
					out.close();
					handler.post(new Runnable() {
						public void run() {
							callback.onDownloadComplete(target.getAbsolutePath());
						}
					});
				} catch (final IOException e) {
					handler.post(new Runnable() {
						public void run() {
							callback.onFail(e, e.getMessage());
						}
					});
				}
			}
		}.start();
	}

	private static File target(Context context, AppUpdateInfo info) {
		return new File(context.getExternalFilesDir(null), "update_" + info.getAppVersionName() + ".apk");
	}

	public static void cpUpdateInstall(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
