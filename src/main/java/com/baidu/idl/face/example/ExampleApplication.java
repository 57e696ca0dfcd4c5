/*
 * Creates one location service per process at start-up, bound to the application context so it
 * outlives any activity.
 */
package com.baidu.idl.face.example;

import android.app.Application;

import com.service.LocationService;

public class ExampleApplication extends Application {
	public LocationService locationService;

	@Override
	public void onCreate() {
		super.onCreate();
		// 定位服务，由MyBroadcastReceiver启动
		locationService = new LocationService(getApplicationContext());
	}
}
