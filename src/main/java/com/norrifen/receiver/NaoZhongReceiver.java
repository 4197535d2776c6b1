/*
 * Handles a medication reminder alarm. It reads the name, time and type extras, lowers the stored
 * count of today's reminders by one, shows a custom notification, then broadcasts the time so the
 * reminder screen can update that entry. The notification body is wrapped by hand. A copy of the
 * notification layout is inflated only to read paddings, margins and text size, and initContent
 * uses these to insert line breaks before the text goes into RemoteViews.
 */
package com.norrifen.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.norrifen.R;
import com.norrifen.activity.MainTabActivity;
import com.norrifen.utils.LxPreferenceCenter;
import com.norrifen.utils.SMLog;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/****************************************************************
 **@Title NaoZhongReceiver
 *@Description 今日用药提醒推送消息接收
 ***********************************************************************/
public class NaoZhongReceiver extends BroadcastReceiver {

	private NotificationManager notificationManager;
	/**
	 * linearLayout and contentTxt are assigned in pushMessageShowNaoZhong from the inflated
	 * measuring view and read by initContent, so initContent must run only after that assignment.
	 */
	private LinearLayout linearLayout;
	private TextView contentTxt;

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onReceive(Context context, Intent intent) {
		SimpleDateFormat dateformat1 = new SimpleDateFormat("HH:mm:ss");
		dateformat1.format(new Date());
		
		String name = intent.getStringExtra("name");
		String time = intent.getStringExtra("time");
		
		// Type defaults to 1 and is also the notification id, so a new reminder of the same type
		// replaces the one still shown.
		int type = intent.getIntExtra("type", 1);
		
		SMLog.i("NaoZhongReceiver" + " time : " + time + " name: " + name);
		
		//今日用药提醒个数减一
		LxPreferenceCenter.getInstance().saveJinRiTiXingGeShu(context, LxPreferenceCenter.getInstance().getJinRiTiXingGeShu(context) - 1);

		pushMessageShowNaoZhong(context, time, name, type);
		
		// 通知今日用药提醒界面更新对应时间的状态
		Intent jinRiYongYaoTiXingGengXin = new Intent("com.norrifen.yongyaotixing_receiver");
		// Only the time is sent, so the receiving screen finds the entry by its time.
		jinRiYongYaoTiXingGengXin.putExtra("time", time);
		context.sendBroadcast(jinRiYongYaoTiXingGengXin);
	}
	
	/************************************************************
	 * 
	 * @Description 自定义通知
	 * @param context
	 * @param time
	 * @param name
	 * @param type
	 ***********************************************************/
	@SuppressWarnings("deprecation")
	private void pushMessageShowNaoZhong(Context context, String time, String name, int type) {
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		String ctitle = "今日用药提醒 "+ time;
		// name becomes the body and must not be null, since initContent calls toCharArray on it.
		String ctext = name;
		long when = System.currentTimeMillis();

		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = ctext;
		notification.when = when;
		// 点击后自动清除
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// 通知声音
		notification.sound = Uri.parse("android.resource://"
				+ context.getPackageName() + "/2131034112");
		/* 加载布局，用于测量文字宽度 */
		View view = View.inflate(context, R.layout.mynotification, null);
		linearLayout = (LinearLayout) view.findViewById(R.id.linearlayout);
		contentTxt = (TextView) view.findViewById(R.id.notifi_content);
		
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.mynotification);
		remoteViews.setTextViewText(R.id.notifi_title, ctitle);
		remoteViews.setTextViewText(R.id.notifi_content, this
				.initContent(context, ctext));
		notification.contentView = remoteViews;

		/* when click notification trigger event */
		Intent notificationIntent = new Intent(context, MainTabActivity.class);
		notificationIntent
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The post time in milliseconds, cast to int, serves as the request code, so each
		// notification gets its own PendingIntent instead of reusing one.
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				(int) when, notificationIntent,
				Intent.FLAG_ACTIVITY_NEW_TASK);

		notification.contentIntent = contentIntent;

		notificationManager.notify(type, notification);
	}
	
	/******************************************************************
	 *@param context
	 *@param text
	 *@return String
	 *@describe 一条通知中拆分内容
	 *******************************************************************/
	private String initContent(Context context, String text) {
		// Builds the body by greedy wrapping. The available width is the screen width minus 70,
		// minus the outer layout's paddings and margins and the text view's paddings. Characters
		// are measured one at a time with a Paint set to the text view's text size, rounded down.
		char[] srcChar = text.toCharArray();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		double width = dm.widthPixels
				- 70// 70=该条通知左右两边的距离
				- linearLayout.getPaddingLeft()
				- linearLayout.getPaddingRight()
				- ((LinearLayout.LayoutParams) linearLayout.getLayoutParams()).leftMargin
				- ((LinearLayout.LayoutParams) linearLayout.getLayoutParams()).rightMargin;
		// Rounding down makes hzWidth a whole number, so its formatted string parses as an
		// Integer. For a text size of 40.7, both hzWidth and fixWidth are 40.
		double hzWidth = Math.floor(contentTxt.getTextSize());
		double fixWidth = Integer.valueOf(new DecimalFormat("0").format(hzWidth));
		double leftPadding = contentTxt.getPaddingLeft();
		double rightPadding = contentTxt.getPaddingRight();
		double textScaleX = contentTxt.getTextScaleX();
		width = width - leftPadding - rightPadding;
		new DecimalFormat("0").format(hzWidth);
		float value = 0;
		Paint paint = new Paint();
		paint.setTextSize((int) fixWidth);
		paint.setAntiAlias(true);
		String temp = "";
		for (int i = 0; i < srcChar.length; i++) {
			// Each character adds its measured width plus textScaleX. A new line starts once less
			// than half a text size is left. Example: width 990, size 40, 40 px glyphs: after 23
			// characters value is 943 and 47 > 20 remains. The 24th brings 984, leaving 6, so it
			// moves to a new line and the count restarts at that character's width.
			value += paint.measureText(srcChar, i, 1) + textScaleX;
			if (width - value > hzWidth / 2) {
				temp += srcChar[i];
			} else {
				// The character that did not fit starts the new line, so its width alone becomes
				// the running total.
				value = paint.measureText(srcChar, i, 1) + (float) textScaleX;
				temp += "\n" + srcChar[i];
			}
		}

		return temp;
	}

}
