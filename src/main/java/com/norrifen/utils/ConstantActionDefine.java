/*
 * Holds the Intent action strings the app uses to send and match broadcasts. Most are app-defined,
 * covering device insertion, main and calibration screen pause and resume, the timer broadcast and
 * calibration start. Four are the platform's own actions for battery change, headset plug, media
 * button and audio becoming noisy, so receivers filtering on them get system broadcasts.
 */
package com.norrifen.utils;

/**
 * intent 的action 存储
 *
 */
public class ConstantActionDefine {

	//插入设备action
	public static final String ACTION_INSERT_DEVICE="com.weltero.insertdevice";
	//ACTIVITY_MAIN暂停
	public static final String ACTIVITY_MAIN_PAUSE="com.weltero.activity.pause";
	//ACTIVITY_MAIN再继续
	public static final String ACTIVITY_MAIN_RESUME="com.weltero.activity.resume";
	//定时器广播
	public static final String ACTION_BROADCAST_TIMER="com.weltero.service.BroadcastTimer";
	//电量变化的Action
	public static final String ACTION_BATTERY_CHANGED = "android.intent.action.BATTERY_CHANGED";
	//耳机插拔的Action
	public static final String ACTION_HEADSET_PLUG = "android.intent.action.HEADSET_PLUG";
	//监听耳机上的按钮操作
	public static final String ACTION_MEDIA_BUTTON = "android.intent.action.MEDIA_BUTTON";
	//当用户断开了耳机，音频输出从耳机转到外部扬声器的时候会发出此action的广播。
	//增加对拔出耳机动作的监听 
    public final static String ACTION_AUDIO_NOISY_BUTTON = "android.media.AUDIO_BECOMING_NOISY";
	
    
    
    //校准时插入设备action
  	public static final String ACTIVITY_STANDARD_INSERTDEVICE="com.weltero.calibrationinsertdevice";
    /**
     * Calibration-screen pause, the counterpart of ACTIVITY_STANDARD_RESUME below, as
     * ACTIVITY_MAIN_PAUSE pairs with ACTIVITY_MAIN_RESUME.
     */
    public static final String ACTIVITY_STANDARD_PAUSE="com.weltero.activity.calibrationpause";
  	//校准界面再继续
  	public static final String ACTIVITY_STANDARD_RESUME="com.weltero.activity.calibrationresume";
  	
  	
  	//校准
  	public static final String ACTIVITY_MAIN_CALIBRATION="com.weltero.test.calibration";
	
}
