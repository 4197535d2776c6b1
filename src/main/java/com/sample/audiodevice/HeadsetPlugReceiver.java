package com.sample.audiodevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HeadsetPlugReceiver extends BroadcastReceiver {

	/**
	 * -1 so that the first plug or unplug is reported. The value lives in this instance only, so
	 * repeats are suppressed only while the same receiver instance handles the events.
	 */
	private int headsetState = -1;

	@Override
	public void onReceive(Context context, Intent intent) {
		String message = "com.weltero.insertdecice";
		sendBroadCast(context, intent, message);
	}

	private void sendBroadCast(Context context, Intent intent, String message) {

		Intent intent1;
		// Broadcasts only on a change of state. An unplug sends flag "no". A plug with a
		// microphone sends "yes" and then "com.weltero.insert". A plug without one records state 1 but
		// sends nothing, so a later plug with a microphone stays silent until an unplug.
		if (intent.hasExtra("state")) {
			if (intent.getIntExtra("state", 0) == 0) {
				if (headsetState != 0) {
					headsetState = 0;
					intent1 = new Intent();
					intent1.putExtra("flag", "no");
					intent1.setAction(message);
					context.sendBroadcast(intent1);
				}
			} else if (intent.getIntExtra("state", 0) == 1) {
				if (headsetState != 1) {
					headsetState = 1;
					int micState = intent.getIntExtra("microphone", 0);
					if (micState != 0) {
						intent1 = new Intent();
						intent1.putExtra("flag", "yes");
						intent1.setAction(message);
						context.sendBroadcast(intent1);

						Intent intent2 = new Intent();
						intent2.setAction("com.weltero.insert");
						context.sendBroadcast(intent2);
					}
				}
			}
		}
	}

}
