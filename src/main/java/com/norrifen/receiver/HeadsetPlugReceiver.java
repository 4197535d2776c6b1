/*
 * Turns headset plug broadcasts that carry a state extra into app broadcasts. An unplug clears
 * BaseActivity.isInsert, saves it and sends the chosen action with flag yes. A plug with a
 * microphone sets isInsert and sends the action with flag no, plus com.weltero.insert. The action
 * depends on whether calibration mode is on. headsetState stops repeated events of the same state
 * from sending twice.
 */
package com.norrifen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norrifen.activity.base.BaseActivity;
import com.norrifen.application.CustomApplication;
import com.norrifen.utils.CommonTools;
import com.norrifen.utils.Logger;
import com.norrifen.utils.LxPreferenceCenter;

public class HeadsetPlugReceiver extends BroadcastReceiver {

	String LOG_TAG = getClass().getName().substring(
			getClass().getName().lastIndexOf(".") + 1);

	/**
	 * Starting at -1 lets the first event of either state through.
	 */
	private int headsetState = -1; // 耳机插入状态，-1刚启动，0拔出，1插入

	CustomApplication xytApplication = null;

	@Override
	public void onReceive(Context context, Intent intent) {

		xytApplication = new CustomApplication();

		if (CommonTools.isCalibrationMode(context)) {// 校准模式
			sendBroadCast(context, intent, "com.weltero.calibrationinsertdevice");
		} else {
			sendBroadCast(context, intent, "com.weltero.insertdevice");
		}
	}

	private void sendBroadCast(Context context, Intent intent,
			String filterString) {
		if (intent.hasExtra("state")) {// 有耳机插入/拔出等
			Logger.log(HeadsetPlugReceiver.class,
					intent.getIntExtra("state", 0) + "=========");
			// A missing state would also read as 0, but this branch runs only after hasExtra found
			// it.
			if (intent.getIntExtra("state", 0) == 0) {// 0为拔出
				if (headsetState != 0) {// 原来为插入状态或刚启动
					headsetState = 0;
					
					if(BaseActivity.isInsert){
					BaseActivity.isInsert=false;
					//存入拔出状态
					LxPreferenceCenter.getInstance().saveIsInsertAndErrorIndex(context, BaseActivity.isInsert, 0);
					// 发送拔出广播
					Intent sendIntent = new Intent();
					sendIntent.putExtra("flag", "yes");
					sendIntent.setAction(filterString);
					context.sendBroadcast(sendIntent);
					Logger.log_w(LOG_TAG, "--- device is plugged out!");}
				}

			} else if (intent.getIntExtra("state", 0) == 1) {// 1为插入
				if (headsetState != 1) {// 原来为拔出状态或刚启动
					// This is set even when no microphone is present, so a later plug event with a
					// microphone is ignored until an unplug comes first.
					headsetState = 1;
					// 获取是否带有麦克
					int micstate = intent.getIntExtra("microphone", 0);// int：
																		// 1代表有麦克插入，0为没有插入

					if (micstate != 0) {// 有插入
						BaseActivity.isInsert = true;
						// 发送插入广播
						Intent sendIntent = new Intent();
						sendIntent.putExtra("flag", "no");
						sendIntent.setAction(filterString);
						context.sendBroadcast(sendIntent);
						Intent sendIntent2 = new Intent();
						sendIntent2.setAction("com.weltero.insert");
						context.sendBroadcast(sendIntent2);
					}

				}
			}
		}
	}
}
