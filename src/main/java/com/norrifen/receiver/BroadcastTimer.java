/*
 * Restarts MyTimerService2 on each broadcast: stops the service through the intent stored in
 * ConstantDefine.intent if there is one, then stores a fresh intent there and starts the service
 * with it.
 */
package com.norrifen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norrifen.service.MyTimerService2;
import com.norrifen.utils.ConstantDefine;
import com.norrifen.utils.SMLog;

/******************************************************************/
/**@Title BroadcastTimer
 *@Description 开机广播接收，启动十五三十分钟服务
 ***********************************************************************/
public class BroadcastTimer extends BroadcastReceiver {

	MyTimerService2 myTimerService2 = null;

	@Override
	public void onReceive(Context context, Intent arg1) {
		SMLog.i("开机广播接收，启动十五三十分钟服务");
		if (ConstantDefine.intent != null) {
			context
					.stopService(ConstantDefine.intent);
		}
		// Keeping this intent lets the next broadcast stop the same service before starting it
		// again.
		ConstantDefine.intent = new Intent();
		ConstantDefine.intent.setClass(context,
				MyTimerService2.class);
		context.startService(ConstantDefine.intent);
	}
}
