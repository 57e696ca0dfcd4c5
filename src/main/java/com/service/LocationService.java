/*
 * Wraps a single LocationClient with null-checked listener registration and start and stop calls
 * that can be repeated safely. Two options are built lazily and cached. The GPS-enabled default is
 * applied in the constructor. The network-only one takes effect only once it is passed to
 * setLocationOption.
 */
package com.service;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位服务，封装LocationClient
 */
public class LocationService {
	private LocationClient client;
	private LocationClientOption defaultOption, option;

	public LocationService(Context context) {
		client = new LocationClient(context);
		client.setLocOption(getDefaultLocationClientOption());
	}

	/** 注册定位监听 */
	public boolean registerListener(BDAbstractLocationListener listener) {
		if (listener == null) {
			return false;
		}
		client.registerLocationListener(listener);
		return true;
	}

	/** 注销定位监听 */
	public void unregisterListener(BDAbstractLocationListener listener) {
		if (listener != null) {
			client.unRegisterLocationListener(listener);
		}
	}

	/** 设置定位参数，定位中时先停止 */
	public boolean setLocationOption(LocationClientOption option) {
		if (option == null) {
			return false;
		}
		// Changing the option stops a running client and does not restart it, so the caller must
		// call start again before the new option is used.
		if (client.isStarted()) {
			client.stop();
		}
		client.setLocOption(option);
		return true;
	}

	/** 默认定位参数：GPS与网络定位，需要地址 */
	public LocationClientOption getDefaultLocationClientOption() {
		if (defaultOption == null) {
			defaultOption = new LocationClientOption();
			defaultOption.setOpenGps(true);
			defaultOption.setIsNeedAddress(true);
		}
		return defaultOption;
	}

	/** 自定义定位参数：仅网络定位，需要地址 */
	public LocationClientOption getOption() {
		if (option == null) {
			option = new LocationClientOption();
			option.setOpenGps(false);
			option.setIsNeedAddress(true);
		}
		return option;
	}

	public void start() {
		// Guarding on isStarted makes repeated start or stop calls do nothing extra.
		if (!client.isStarted()) {
			client.start();
		}
	}

	public void stop() {
		if (client.isStarted()) {
			client.stop();
		}
	}
}
