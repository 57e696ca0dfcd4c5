/*
 * Acts only on a tapped notification, forwarding its extras to either the launch screen or the
 * message detail screen.
 */
package com.simple.recognition.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.simple.recognition.activity.LogoActivity;
import com.simple.recognition.activity.MessageJPushDetailsActivity;

/**
 * 推送接收器：用户点击通知时打开消息详情
 */
public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			return;
		}
		Intent i = new Intent();
		i.putExtras(intent.getExtras());
		// A receiver has no activity task to join, so startActivity from here needs the new-task
		// flag.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 社保中心列表未加载说明应用未运行，先经启动页初始化再显示消息
		if (Common.arrIns.isEmpty()) {
			Common.isNotRunJPush = true;
			i.setClass(context, LogoActivity.class);
		} else {
			i.setClass(context, MessageJPushDetailsActivity.class);
		}
		context.startActivity(i);
	}
}
