/*
 * Stand-in for the app-store update service's AppUpdateInfo: the offered version, its change log
 * and the apk it comes from.
 */
package com.baidu.autoupdatesdk;

public class AppUpdateInfo {
	final String appPath;
	private final String versionName, changeLog;
	private final long size;

	AppUpdateInfo(String appPath, String versionName, String changeLog, long size) {
		this.appPath = appPath;
		this.versionName = versionName;
		this.changeLog = changeLog;
		this.size = size;
	}

	public String getAppVersionName() {
		return versionName;
	}

	public String getAppChangeLog() {
		return changeLog;
	}

	public long getAppSize() {
		return size;
	}

	/** Size of a patch; the stand-in offers whole apks only. */
	public long getAppPathSize() {
		return 0;
	}
}
