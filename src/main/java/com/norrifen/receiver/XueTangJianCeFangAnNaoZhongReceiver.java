/*
 * Shows a custom notification for a blood glucose monitoring plan reminder when its alarm
 * broadcast arrives, using the name, time and type extras. Unlike the medication reminder, it
 * changes no stored count and sends no follow-up broadcast. The body text is wrapped by hand. A
 * copy of the notification layout is inflated only to read sizes, and initContent inserts line
 * breaks before the text goes into RemoteViews.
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

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/******************************************************************/
/**@Title XueTangJianCeFangAnNaoZhongReceiver
 *@Description 设置,血糖监测方案提醒
 ***********************************************************************/
public class XueTangJianCeFangAnNaoZhongReceiver extends BroadcastReceiver {

	private NotificationManager notificationManager;
	/**
	 * Assigned in pushMessageShowNaoZhong and read by initContent, so initContent must be called
	 * after that assignment.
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
		
		// Defaults to 1 and is used as the notification id, so reminders of one type replace each
		// other.
		int type = intent.getIntExtra("type", 1);
		
		pushMessageShowNaoZhong(context, time, name, type);
		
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
		String ctitle = "您在"+ time + "有一个用药检测方案提醒";
		// name must not be null, because initContent calls toCharArray on it.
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
		// The post time cast to int serves as the request code, which keeps each notification's
		// PendingIntent separate.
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
		// Wraps text by measuring one character at a time with a Paint at the text view's
		// whole-number text size. The width limit is the screen width less 70 and the layout's and
		// text view's paddings and margins. Example: screen 720, no outer spacing, text paddings
		// 0, size 30, textScaleX 1, glyphs 30 px. Width is 650. After 20 characters, value is 620
		// and 30 > 15 remains. The 21st brings 651, leaving less than 15, so it starts a new line.
		char[] srcChar = text.toCharArray();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		double width = dm.widthPixels
				- 70// 70=该条通知左右两边的距离
				- linearLayout.getPaddingLeft()
				- linearLayout.getPaddingRight()
				- ((LinearLayout.LayoutParams) linearLayout.getLayoutParams()).leftMargin
				- ((LinearLayout.LayoutParams) linearLayout.getLayoutParams()).rightMargin;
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
			value += paint.measureText(srcChar, i, 1) + textScaleX;
			// A character stays on the line only while more than half a text size is still free
			// after it.
			if (width - value > hzWidth / 2) {
				temp += srcChar[i];
			} else {
				// The wrapped character alone starts the new running total.
				value = paint.measureText(srcChar, i, 1) + (float) textScaleX;
				temp += "\n" + srcChar[i];
			}
		}

		return temp;
	}

}
