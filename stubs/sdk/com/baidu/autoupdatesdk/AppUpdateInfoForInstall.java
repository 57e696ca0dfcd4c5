/*
 * Stand-in for the update service's AppUpdateInfoForInstall: an update already downloaded. The
 * stand-in keeps none, so it never hands one out.
 */
package com.baidu.autoupdatesdk;

public class AppUpdateInfoForInstall {
	private String installPath;

	public String getInstallPath() {
		return installPath;
	}
}
