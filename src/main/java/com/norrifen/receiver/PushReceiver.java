package com.norrifen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norrifen.service.PushService;
import com.norrifen.utils.SMLog;

/**
 * Receives the repeating 10-minute alarm set by BootBroadcast and starts PushService, which checks
 * the server for new attention data and today's tasks.
 */
public class PushReceiver extends BroadcastReceiver {
	public static final String ACTION = "com.weltero.receiver.action";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION.equals(intent.getAction())) {
			SMLog.i("PushReceiver start PushService");
			context.startService(new Intent(context, PushService.class));
		}
	}
}
