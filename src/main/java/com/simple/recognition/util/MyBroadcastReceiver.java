/*
 * Starts the application's shared location service each time a broadcast arrives, using an option
 * chosen by the "from" extra. The listener copies every usable fix into Config's latitude,
 * longitude and city. Once a city that is not empty and not the text "null" comes in, the listener
 * removes itself, stops the service, unregisters the receiver held in Common.bcr and clears that
 * field.
 */
package com.simple.recognition.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.idl.face.example.Config;
import com.baidu.idl.face.example.ExampleApplication;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.service.LocationService;

/** 自定义广播接收器 */
public class MyBroadcastReceiver extends BroadcastReceiver {
    public static final String LOCATION = "LOCATION";
    private LocationService locationService;
    private Context context;
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		// The listener is added on every broadcast before the service starts, so fixes arrive only
		// after this point.
		locationService = ((ExampleApplication) context.getApplicationContext()).locationService;
        //注册监听
        locationService.registerListener(mListener);
		// A missing extra reads as 0 and selects the default option. 1 selects getOption(), and
		// any other value leaves whatever option was set last.
		int type = intent.getIntExtra("from", 0);
        if (type == 0) {
            locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        } else if (type == 1) {
            locationService.setLocationOption(locationService.getOption());
        }
		locationService.start();
	}
	
	// 定位结果回调
			private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {
					if (null != location && location.getLocType() != BDLocation.TypeServerError) {
						Config.latitude = location.getLatitude()+"";//纬度
						Config.longitude = location.getLongitude()+"";//经度
						Config.city = location.getCity();
						if(Config.city != null){
							// Location is tracked only until a real city name appears; a fix with
							// no city keeps the service running for later fixes.
							if(!Config.city.equals("") && Config.city != null && !Config.city.equals("null")){
								//注销监听
				                locationService.unregisterListener(mListener); //注销掉监听
				                //停止服务
				                locationService.stop();
				                // The context saved in onReceive is used here because this
				                // callback runs later, outside onReceive.
				                context.unregisterReceiver(Common.bcr);
				                Common.bcr=null;
							}
						}
						if (location.getLocType() == BDLocation.TypeServerError) {
							Common.messageInfoContent(context, "服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
						} else if (location.getLocType() == BDLocation.TypeNetWorkException) {
							Common.messageInfoContent(context, "网络不同导致定位失败，请检查网络是否通畅");
						} else if (location.getLocType() == BDLocation.TypeCriteriaException) {
							Common.messageInfoContent(context, "无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
						}
				       }
			}
			};
}
