/*
 * On the boot-completed broadcast, schedules a repeating wakeup alarm that sends a broadcast to
 * PushReceiver every ten minutes, starting at once.
 */
package com.norrifen.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 开机广播
 */
public class BootBroadcast extends BroadcastReceiver {
	private final String ACTION_BOOT = "android.intent.action.BOOT_COMPLETED";
	@Override
	public void onReceive(Context context, Intent intent) {
		//收到开机广播后启动定时广播
		if (ACTION_BOOT.equals(intent.getAction())) {
			startBroadCast(context);
		}
	}
	public void startBroadCast(Context context) {
		Intent i = new Intent(context, PushReceiver.class);
		i.setAction("com.weltero.receiver.action");
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 and the same action yield a matching PendingIntent on each call, so the
		// cancel below clears any alarm set earlier and a restart does not stack alarms.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, i, 0 );
		long firstime = SystemClock.elapsedRealtime();
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime, 10*60*1000, sender);
	}
}
