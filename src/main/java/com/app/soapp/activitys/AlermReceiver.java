/*
 * Posts status-bar notifications titled with the app name, and formats two-digit time fields by
 * handing them to StringUtil.
 */
package com.app.soapp.activitys;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.app.soruibaoapp.R;
import com.brivitec.common.StringUtil;

/**
 * 报警通知
 */
public class AlermReceiver {

	/**
	 * 在状态栏显示通知，标题为应用名；同一id的新通知替换旧的
	 */
	public static void notify(Context context, String text, int id) {
		// Auto-cancel removes the notification as soon as the user taps it.
		Notification n = new Notification.Builder(context)
				.setSmallIcon(R.drawable.xsxx)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(text).setAutoCancel(true).build();
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(id, n);
	}

	/**
	 * 两位数字，例如 7 得到 "07"
	 */
	public static String getTime(int value) {
		// Pads exactly as StringUtil does, so times shown in notifications match the rest of the
		// screens.
		return StringUtil.getTime(value);
	}
}
