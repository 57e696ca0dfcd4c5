/*
 * Stand-in for the location SDK's LocationClientOption: whether GPS is used and whether the city
 * is looked up.
 */
package com.baidu.location;

public class LocationClientOption {
	boolean openGps = true;
	boolean needAddress;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}
}
