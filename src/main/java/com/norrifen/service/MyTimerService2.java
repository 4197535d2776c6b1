/*
 * Runs a countdown whose start time and timer type come from preferences, and ticks once a second
 * on the main-thread handler. onStart works out the remaining time, builds a GMT formatter and a
 * media player, and schedules the first tick. Each setTimerInfo call formats the remaining time
 * and sends it as message 15000 to the shared ConstantDefine.broadcastHandler, then subtracts 1000
 * ms and reschedules itself. At zero it updates ConstantDefine fields, plays the sound and shows a
 * system-alert dialog whose button stops the service. onDestroy cancels ticks, releases the
 * player, dismisses the dialog and sends message 15001.
 */
package com.norrifen.service;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.norrifen.R;
import com.norrifen.utils.ConstantDefine;
import com.norrifen.utils.LxPreferenceCenter;
import com.norrifen.utils.SMLog;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class MyTimerService2 extends Service {


	TextView showTimerContent;
	String contentText = "";
	/**
	 * Remaining milliseconds; lowered by 1000 on each tick and copied to
	 * ConstantDefine.timerCurrentmillisecond.
	 */
	long timerMillisecond = 0;
	Runnable runnable = null;
	SimpleDateFormat dateFormate = null;
	MediaPlayer mediaPlayer;//铃声播放
	/**
	 * Message 0 runs one tick, but the countdown itself is driven by posting runnable rather than
	 * by messages.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){//广播数据到界面
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				setTimerInfo();
				break;
			default:
				break;
			}
		};
	};
	Dialog dialog = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startId) {
		// 通过计时器启动时间
		super.onStart(intent, startId);
		Log.i("timeServer", "start timeserver");
		SMLog.i("start timeserver");
		long startTimerTime =LxPreferenceCenter.getInstance().getStartTimerMillisecond(getApplicationContext());// 开始定时的时间
		int timeType = LxPreferenceCenter.getInstance().getTimerType(getApplicationContext());// 定时时间类型 1 为15分钟 2为3小时
		// If the type is neither 1 nor 2 this stays 0, so the in-range test below fails for any
		// start time not in the future and the service stops.
		long timeTypeTime = 0;
		String formatStr = "";
		if (timeType == 1) {
			timeTypeTime = ConstantDefine.fifteenMinutesToMilliseconds;
			formatStr = ConstantDefine.dateFormate1;
		} else if (timeType == 2) {
			timeTypeTime = ConstantDefine.ThreeHoursToMilliseconds;
			formatStr = ConstantDefine.dateFormate2;
		}
		long currentTime = System.currentTimeMillis();
		if (currentTime - startTimerTime < timeTypeTime) {// 如果还在定时时间内
			// Example: with a period of 900000 ms and 100000 ms already elapsed since the start,
			// 800000 ms remain.
			timerMillisecond = timeTypeTime - (currentTime - startTimerTime);
			dateFormate = new SimpleDateFormat(formatStr);
	        // GMT+0 makes a duration formatted as a date show without the device offset, so 800000
	        // ms reads 00:13:20 under an HH:mm:ss style pattern.
	        dateFormate.setTimeZone(TimeZone.getTimeZone("GMT+0"));
			// A restart releases the previous player before creating a new one.
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.reminder2);
				// Cancels any tick still queued from an earlier start, so two countdown chains do
				// not run together.
				handler.removeCallbacks(runnable);
				runnable = new Runnable() {
					@Override
					public void run() {
						setTimerInfo();
					}
				};
				handler.postDelayed(runnable, 1000);
		}else{
			// 不在定时时间内
			stopCurrService();
		}
	}

	/**
	 * @Description: 设置提醒的dialog
	 */
	public void setDialog() {
		// The dialog uses the service context; the system-alert window type set below is what lets
		// it appear without an activity.
		dialog = new Dialog(this);
		View currentView = View.inflate(getApplicationContext(), R.layout.dialog_celiang_read_ok,null);
		dialog.setContentView(currentView);
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(0));
		showTimerContent = (TextView) currentView.findViewById(R.id.showTimerContent);
		// Shows the current time, which is the moment the countdown ended.
		showTimerContent.setText("在" + ConstantDefine.dateFormate3.format(System.currentTimeMillis()) +",您有一个需要重新测试的提醒");
		Button recheckNowBtn = (Button) currentView.findViewById(R.id.recheck_now_btn);
		recheckNowBtn.setText("确认");
		recheckNowBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Stopping the service runs onDestroy, which sends message 15001.
				stopSelf();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}


	/**
	 * @Description: 唤醒锁屏并且解锁
	 */

	@SuppressWarnings("deprecation")
	public void wakeUpAndUnlock(Context context) {
		KeyguardManager manager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		KeyguardManager.KeyguardLock keyguardLock = manager.newKeyguardLock("unLock");
		// 解锁
		keyguardLock.disableKeyguard();
		// 获取电源管理器
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");

		// 点亮屏幕
		wakeLock.acquire();
		// 释放
		wakeLock.release();
	}

	/**
	 * Sends the value before decrementing, so the first message shows the full remaining time.
	 */
	public void setTimerInfo() {
		String timerStr = dateFormate.format(timerMillisecond);
		Handler broadcastHandler = ConstantDefine.broadcastHandler;
		Message message = new Message();
		message.what = 15000;
		message.obj = timerStr;
		Log.i("timeServer", timerStr);
		if (broadcastHandler != null) {
			broadcastHandler.sendMessage(message);
		}
		timerMillisecond -= 1000;
		ConstantDefine.timerCurrentmillisecond = timerMillisecond;
		// At zero there is no further post; the counter is reset to ConstantDefine.longTimeOfTimer
		// and the state flag set to 2.
		if (timerMillisecond <= 0) {
			ConstantDefine.isNotStartTimer = 2;
			timerMillisecond = ConstantDefine.longTimeOfTimer;
			setRingAndClick();
			setDialog();
			if (runnable != null) {
				handler.removeCallbacks(runnable);
			}
		}else{
			// This postDelayed is the only thing that repeats the tick.
			handler.postDelayed(runnable, 1000);
		}
	}

	public void setRingAndClick() {
		try {
			// Playback errors are caught and printed so that the dialog is still shown afterwards.
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void stopCurrService(){
		stopSelf();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopSelf();
		Handler broadcastHandler = ConstantDefine.broadcastHandler;
		if (handler != null && runnable != null) {
			handler.removeCallbacks(runnable);
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Message 15001 tells the UI that the timer ended, whether by expiry, by confirmation or
		// because the start time was out of range.
		Message message = new Message();
		message.what = 15001;
		if (broadcastHandler != null) {
			broadcastHandler.sendMessage(message);
		}
		Log.i("timeServer", "停止定时服务");
		
	}
}
