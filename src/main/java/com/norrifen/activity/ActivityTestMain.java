/*
 * Runs the main measuring screen. One layout holds several panels: insert device, insert paper,
 * drop blood, loading, result, error, low battery, connecting and put-out-paper. The goto methods
 * switch panels by hiding the one in mCurrViewGroup and showing the next. TestDeviceInsertReceiver
 * and mPowerReceiver handle the device, pause/resume, battery and media-button broadcasts; they
 * update static flags such as isInsert, isPaused and isPower, start or stop the DeviceController
 * and post messages to viewHandler. The chosen time segment (mTestTimeIndex) and the pending
 * reading (bloodsugarData) live in static fields and LxPreferenceCenter, and a save click hands
 * them to XTUpdateService. onCreate runs initView before initData, and onDestroy unregisters the
 * receivers, stops the controller and clears the static references.
 */
package com.norrifen.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.animation.ObjectAnimator;
import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.application.CustomApplication;
import com.norrifen.beida.ActivityAddTestResult;
import com.norrifen.controller.TestActivityFlowController;
import com.norrifen.controller.TestActivityViewHandler;
import com.norrifen.device.DeviceController;
import com.norrifen.entities.Testentity;
import com.norrifen.history.HistDataBloodsugar;
import com.norrifen.receiver.BroadcastTimer;
import com.norrifen.receiver.HeadsetPlugReceiver;
import com.norrifen.service.XTUpdateService;
import com.norrifen.utils.CommonTools;
import com.norrifen.utils.ConstantDefine;
import com.norrifen.utils.Constants;
import com.norrifen.utils.DeviceUtil;
import com.norrifen.utils.Logger;
import com.norrifen.utils.LxPreferenceCenter;
import com.norrifen.utils.SMLog;
import com.norrifen.utils.TestUtil;
import com.norrifen.view.Step4View;
import com.norrifen.view.TimeButtonView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/*主测量界面*/
@SuppressLint("HandlerLeak")
public class ActivityTestMain extends FrameActivity
{
	/**
	 * The panel now shown. Every goto method compares against it to skip a switch to the same
	 * panel and hides it before showing the next; onDestroy resets it to null.
	 */
	public static View mCurrViewGroup = null;//当前界面
	// mInsertDevices插入设备界面；mInsertPaper插入试纸界面；
	// mStaxis滴血界面；mTestResult(结果界面)
	public static android.app.Activity activityTestMain;
	/**
	 * Filled by findViewById in initView and nulled in onDestroy, so goto calls only work between
	 * those two points.
	 */
	public static ViewGroup mInsertDevices = null, mInsertPaper = null, mStaxis = null, mLowPower = null,
			mTestResult = null, mTestCompleted = null, mConnecting = null, mErrorPrompt = null;
	
	/**
	 * Set by mPowerReceiver to true when the battery intent's plugged extra is non-zero, whatever
	 * the plug type.
	 */
	public static boolean isPower = false; // 是否充电

	/**
	 * Narrower than isPower: which plug types count depends on Constants.CHECK_USB_CHARGER (see
	 * mPowerReceiver).
	 */
	public static boolean isCharging = false;
	
	public static ImageView test_main_addresult_iv2 = null;
	public static TextView pleaseDropWater_tv = null;
	/**
	 * True on the drop-blood, testing and result panels; the insert-device and insert-paper panels
	 * set it back to false.
	 */
	public static boolean isInTest = false;
	public static TimeButtonView mMoringButton = null, mBeforeEatButton = null, mAfterButton = null,
			mBeforeSleepButton = null,mSelectedButton = null;
	/**
	 * Wall-clock milliseconds of the last device power-off, written by the pause power-off and by
	 * removal; read by powerOnOnResume and getPowerOnDelayTime.
	 */
	public static long mPoweroffTime = 0L;
	public static Timer timer2;
	/**
	 * Selected time segment. 0 means none is chosen and blocks saving in normal mode; the time
	 * buttons set 1 to 4 and the result radio group sets 1 to 5. On removal it is stored with the
	 * test time and then reset to 0.
	 */
	public static int mTestTimeIndex = 0;
	
	/** 保存被测用户的血糖数据 **/
	public static HistDataBloodsugar bloodsugarData =null ;
	public static int msgStatus = 0;
	
	/*设置是否可点击时间段*/
	public static boolean isTimeCanClick = false;
	/**
	 * Set as soon as a pause power-off is scheduled and cleared by powerOnOnResume. The delayed
	 * power-off rechecks it, so a resume within the delay cancels the power-off.
	 */
	public static boolean isPaused = false;
	/**
	 * True once the device has actually been powered off, by a pause or by removal;
	 * powerOnOnResume only restarts things while it is set.
	 */
	public static boolean isPausePowerOff = false;
	
	public static boolean isDecreaseVolume = false;
	public static boolean isDecreaseMoreVolume = false;
	public static boolean isDecreaseVeryMoreVolume = false;
	public static int VOLUME_NORMAL_VALUE = 0;
	public static int VOLUME_DECREASE_VALUE = 2;
	
	public static boolean mErrorUploading = false;
	public static String INIT_CMD_HEAD = "77";
	public static boolean mDeviceInitialed = false;
	
	/**
	 * Added to mPoweroffTime to get the earliest power-on time; with 0 the device may be powered
	 * on again at once.
	 */
	public static final int PWROFF_MIN_TIME = 0;
	public static final int HISTROY_RESULT = 1;

	public static final int HISTORY_RESULT = 100;//历史测试返回结果
	public static final int NOW_RESULT = 101;//刚才测试返回结果
	public static final int TEST_RESULT = 0;//返回结果

	public static final int TITLE_ICON_HALF_ALPHA = 100;
	/**
	 * Simple name of the runtime class: a class whose full name ends in ".ActivityTestMain" gives
	 * "ActivityTestMain".
	 */
	String LOG_TAG = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1);
	public static TextView result;
	public static TextView state;
	public static TextView segment;
		
	public static AudioManager mAudioManager; // 音量控制
	public Handler handler; 

	/**
	 * The 30-second battery timer; startTime replaces it and cancelTime cancels and drops it.
	 */
	java.util.Timer timer;// 30秒刷新

	TextView showTimerContent;
	public static long secondsForTimer = 0;
	public static String testStatus = "";
	public static long testTime = 0; 
	public static ImageView mLeftButton ;
	public static LinearLayout mRightButton ;
	public static Button resultBtn;
	
	public static float dgree = 0.0f;
	public static int bloodresult = 0 ; 
	public static boolean isHistory = false;
	public static String pre_time = "";
	public static MediaPlayer mediaPlayer = null;
	public static DecimalFormat df = new DecimalFormat("#####0.0");

	public static TextView title;
	/**
	 * Error codes already recorded in this device session. processAbnormal uses them so each code
	 * is saved once, loadLastAbnormal seeds them from preferences, and clearLastAbnormal empties
	 * them on removal.
	 */
	public static ArrayList<Integer> mPaperErrorsReported;
	public static ArrayList<Integer> mDeviceErrorsReported;
	
	public static boolean isGotoInsertPaper = true;
	Dialog dialog = null;
	public static ImageView powerLowerImage;
	public static TextView powerTxt;
	public static EditText numbertxt = null;
	public static boolean isTestResultEnter = false;
	public static int isFormSave = 0;
	public static boolean islocalData = false;

	public static boolean paperExist = false;

	//isShowMsg用来判断是否是刚测量过
	public static boolean isShowMsg = false;

	public static boolean isNeedCheck = true;
	

	public static int deviceStatus = 0;
	/**
	 * Panels for testing, result and error result; onDestroy nulls them only while this instance
	 * is still activityTestMain.
	 */
	public static ViewGroup mLoading = null,mResult = null,mTestErrorResult = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// initView must run first, because initData calls setBackground on the time buttons that
		// initView looks up.
		initView();
		initData();
	}
	 
	 
	//初始化数据
	public void initData(){
		if (!ConstantDefine.PHONE_DEVICE) 
		{
			// Only non-phone builds get the audio manager; the removal path restores the volume
			// only in that same case and also checks for null.
			mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

		}
		
		registerBroadcastReceivers();
		mMoringButton.setBackground(false);
		mAfterButton.setBackground(false);
		mBeforeEatButton.setBackground(false);
		mBeforeSleepButton.setBackground(false);
		activityTestMain = this;
		mediaPlayer = MediaPlayer.create(getApplicationContext(),
				R.raw.reminder2);

		// Published in ConstantDefine so code outside this class posts to the same handler.
		ConstantDefine.broadcastHandler = viewHandler;
		// Must be set before setWakelock, which skips acquiring a lock while mPM is null.
		mPM = (PowerManager) getSystemService(Context.POWER_SERVICE);

		//报错信息
		mPaperErrorsReported = new ArrayList<Integer>();
		mDeviceErrorsReported = new ArrayList<Integer>();
		
		// Binds the device controller to this activity and viewHandler; every later getInstance
		// call in this class passes the same pair.
		DeviceController.getInstance(this, viewHandler);
	}


	public void initView(){
		setContentView(R.layout.activity_test_main2);
		Logger.log_w("goto", "initView");
		//测量页面控件
		mLeftButton = (ImageView)findViewById(R.id.shenmin_test_main_cancle_iv);
		mRightButton = (LinearLayout)findViewById(R.id.llinear_main_graph);
		mLoading = (ViewGroup) findViewById(R.id.rlayout_beida_loading);
		// The loading and result panels start hidden; the others keep their layout visibility
		// until a goto method switches them.
		mLoading.setVisibility(View.GONE);
		mResult = (ViewGroup) findViewById(R.id.rlayout_beida_result);
		mResult.setVisibility(View.GONE);
		mTestErrorResult = (ViewGroup) findViewById(R.id.test_error_result);
		
		mInsertDevices = (ViewGroup) findViewById(R.id.insert_devices);
		mInsertPaper = (ViewGroup) findViewById(R.id.insert_paper);
		mStaxis = (ViewGroup) findViewById(R.id.staxis);
		mTestResult = (ViewGroup) findViewById(R.id.test_result);
		mTestCompleted = (ViewGroup) findViewById(R.id.test_complete_putout_paper);
		mLowPower = (ViewGroup) findViewById(R.id.low_battery_alert);
		mConnecting = (ViewGroup) findViewById(R.id.connecting_device);
		mErrorPrompt = (ViewGroup) findViewById(R.id.device_error);
		
		test_main_addresult_iv2 = (ImageView)findViewById(R.id.test_main_addresult_iv2);

		resultBtn = (Button)findViewById(R.id.resultBtn);
		//滴血提示
		pleaseDropWater_tv = (TextView)findViewById(R.id.pleaseDropWater_tv);
		
		mMoringButton = (TimeButtonView) findViewById(R.id.morning);
		mBeforeEatButton = (TimeButtonView) findViewById(R.id.before_eat);
		mAfterButton = (TimeButtonView) findViewById(R.id.after_eat);
		mBeforeSleepButton = (TimeButtonView) findViewById(R.id.before_sleep);

		mMoringButton.setOnClickListener(TimeClickListener);
		mBeforeEatButton.setOnClickListener(TimeClickListener);
		mAfterButton.setOnClickListener(TimeClickListener);
		mBeforeSleepButton.setOnClickListener(TimeClickListener);
		// viewHandler already exists here, because field initializers run when the activity is
		// constructed, before onCreate.
		viewHandler.sendEmptyMessage(0);
		
		// The add-result icon may be absent from the layout, so its listener is only attached when
		// it is found.
		if(test_main_addresult_iv2 != null)
		{
		test_main_addresult_iv2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ActivityTestMain.this,
						ActivityAddTestResult.class));
			}
		});
		}
		// The left button is the exit path: onKeyDown consumes key-downs, so closing goes through
		// this finish().
		mLeftButton.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				isTestResultEnter = false;
				finish();
			}
		});
		mRightButton.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				Intent it = new Intent(ActivityTestMain.this, MyXueTangYiActivityFromGeRen.class);
				startActivity(it);
			}
		});
	}
	
	@Override
	protected void onPause() {
		
		Logger.log_w("goto", "onPause() ...");
		SMLog.i("ActiivtyTestMain onPause");
		// Clearing the static callback means uploadHandler is registered with XTUpdateService only
		// between onResume and onPause.
		XTUpdateService.testCallBackHandler = null;
		 
		// Only the timer is cancelled here. startTime runs again only from the device-inserted
		// broadcast or from powerOnOnResume.
		cancelTime();

		super.onPause();
	}

	@Override
	protected void onStop() 
	{
		cancelTime();
		Logger.log_w("goto", "onStop() ...");
		super.onStop();
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		Logger.log_w("goto", "onDestroy");
		// Releases the wake lock and, on phone builds, sends the power-key broadcast without its
		// extra before the receivers are removed.
		clearWakelock();
		cancelTime();
		unRegisterBroadcastReceivers();
		
		//保存结果已确认标志
		if(isShowMsg)
		{
			// isShowMsg is set by a live save, so a saved result is marked confirmed in
			// preferences when the screen is destroyed.
			LxPreferenceCenter.getInstance().saveResultConfirmedFlag(getBaseContext(),1);
			isShowMsg = false;
		}

		DeviceController.getInstance(this, viewHandler).stopRun();
		mCurrViewGroup = null;
		mInsertDevices = null;
		mInsertPaper = null;
		mStaxis = null;
		mLowPower = null;
		mTestResult = null;
		mTestCompleted = null;
		mConnecting = null;
		mErrorPrompt = null;
		// The remaining static views and the media player are cleared only if no newer instance
		// has replaced activityTestMain, so a replacement keeps its own references.
		if (activityTestMain == this)
		{
			mLoading = null;
			mResult = null;
			mTestErrorResult = null;
			mLeftButton = null;
			mRightButton = null;
			test_main_addresult_iv2 = null;
			resultBtn = null;
			pleaseDropWater_tv = null;
			mMoringButton = null;
			mBeforeEatButton = null;
			mAfterButton = null;
			mBeforeSleepButton = null;
			mSelectedButton = null;
			result = null;
			state = null;
			segment = null;
			powerLowerImage = null;
			powerTxt = null;
			activityTestMain = null;
			if (mediaPlayer != null)
			{
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}

	@Override
	protected void onResume() {
		Logger.log_w("goto", "onResume");
		SMLog.i("ActiivtyTestMain onResume");
		// Re-attaches the upload callback that onPause removed.
		XTUpdateService.testCallBackHandler = uploadHandler;
		if(!isInsert)
		{
			viewHandler.sendEmptyMessage(0);
		}
		
		//加载上次的异常
		loadLastAbnormal();
		// Reloads any stored unsaved reading on each resume and, if there is one, hands it to the
		// flow controller.
		getSaveAndNotSaveDB();
		//校准模式和一般检测模式分别提示
		if(CommonTools.isCalibrationMode(getApplicationContext()))
		{
			// The drop prompt depends on calibration mode; gotoStaxisView makes the same choice
			// when it switches in.
			pleaseDropWater_tv.setText(getResources().getString(R.string.drop_ceshiye));
		}else
		{
			pleaseDropWater_tv.setText(getResources().getString(R.string.staxis_alert));
		}
		super.onResume();
	}

	
	HeadsetPlugReceiver headsetPlugReceiver;
	TestDeviceInsertReceiver testDeviceInsertReceiver;
	BroadcastTimer broadcastTimer = null;
	PowerManager.WakeLock mWakeLock = null;

	private void registerBroadcastReceivers() 
	{

		headsetPlugReceiver = new HeadsetPlugReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.HEADSET_PLUG");
		registerReceiver(headsetPlugReceiver, filter);

		testDeviceInsertReceiver = new TestDeviceInsertReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// Phone builds listen for media-button intents; non-phone builds listen for the
		// insert-device action and also for audio-becoming-noisy. Both kinds get the resume and
		// pause actions.
		if (!ConstantDefine.PHONE_DEVICE) 
		{
			intentFilter.addAction("com.weltero.insertdevice");
		} else 
		{
			intentFilter.addAction("android.intent.action.MEDIA_BUTTON");
		}
		intentFilter.addAction("com.weltero.activity.resume");
		intentFilter.addAction("com.weltero.activity.pause");
		if (!ConstantDefine.PHONE_DEVICE) 
		{
			intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		}
		registerReceiver(testDeviceInsertReceiver, intentFilter);

		IntentFilter intentFilterTemp = new IntentFilter();
		intentFilterTemp.addAction("com.weltero.service.BroadcastTimer");
		broadcastTimer = new BroadcastTimer();
		// Published in ConstantDefine alongside the handler.
		ConstantDefine.broadcastTimer = broadcastTimer;
		registerReceiver(broadcastTimer, intentFilterTemp);

		Intent it = new Intent("com.weltero.service.BroadcastTimer");
		// Sent right after its receiver is registered, so this activity's BroadcastTimer receives
		// it too.
		sendBroadcast(it);
		
		IntentFilter filter4 = new IntentFilter();
		filter4.addAction(Intent.ACTION_BATTERY_CHANGED);
		// The battery receiver is registered only outside debug builds.
		// unRegisterBroadcastReceivers checks the same flag; the two must stay matched, because
		// unregistering a receiver that was never registered throws IllegalArgumentException.
		if(!Constants.debug)
		{
			registerReceiver(mPowerReceiver, filter4);
		}
	}

	private void unRegisterBroadcastReceivers() 
	{
		if (testDeviceInsertReceiver != null) 
		{
			unregisterReceiver(testDeviceInsertReceiver);
		}

		if (broadcastTimer != null) 
		{
			unregisterReceiver(broadcastTimer);
		}
		if (mPowerReceiver != null && !Constants.debug ) 
		{
			unregisterReceiver(mPowerReceiver);
		}
		
		if (headsetPlugReceiver != null) 
		{
			unregisterReceiver(headsetPlugReceiver);
		}
	}

	public int getMTestTimeIndex() 
	{
		return mTestTimeIndex;
	}


	public void startTime() 
	{ // 定时执行函数
		// The handler is created lazily on the calling thread, so startTime must run on a looper
		// thread (the main thread in the receiver and resume paths) for batteryRunnable to run
		// there.
		if (handler == null) 
		{
			handler = new Handler();
		}

		// Cancelling any previous timer first means repeated calls leave a single schedule.
		if (timer != null) 
		{
			timer.cancel();
			timer = null;
		}
		timer = new java.util.Timer();
		// First run at once, then every 30 000 ms. The TimerTask runs on the Timer's own thread
		// and only posts batteryRunnable to the handler.
		timer.scheduleAtFixedRate(new TimerTask() 
		{
			@Override
			public void run() 
			{
				// Reading the field once into a local avoids a second read after stopTime has
				// nulled it on the main thread.
				Handler h = handler;
				if (h != null)
				{
					h.post(batteryRunnable);
				}
			}
		}, 0, // 定时任务
				30 * 1000);
	}

	public void stopTime()
	{
		// Unlike cancelTime, this also drops any queued batteryRunnable and the handler itself, so
		// the next startTime builds a fresh handler.
		if (handler != null) 
		{
			handler.removeCallbacks(batteryRunnable);
			handler = null;
		}
		cancelTime();
	}
	
	private void cancelTime() 
	{
		// Cancels the timer only; a batteryRunnable already posted to the handler can still run.
		if (timer != null) 
		{
			timer.cancel();
		}
		timer = null;
		
	}

	Runnable batteryRunnable = new Runnable() 
	{
		@Override
		public void run() 
		{
			setBatteryLevel();
		}
	};

	public void setBatteryLevel() 
	{
	}

	public String getTime() 
	{
		// Current time as 24-hour "HH:mm", for example 14:05; Locale.US keeps the digits ASCII.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm",
				java.util.Locale.US);
		String date = sDateFormat.format(new java.util.Date());
		return date;
	}

	public  void gotoInsertDevicesView() 
	{
		Log.i("goto", "gotoInsertDevicesView");
		// On the insert panels the exit button is shown and the right button hidden; both panels
		// also end the test state.
		mLeftButton.setVisibility(View.VISIBLE);
		mRightButton.setVisibility(View.GONE);
		isGotoInsertPaper = true;
		if (isInTest) 
		{
			isInTest = false;
		}
		// The same switch pattern is used by every goto method: nothing happens when the target is
		// already current; otherwise the current panel (if any) is hidden and the target shown.
		if (mCurrViewGroup != mInsertDevices) 
		{
			if (mCurrViewGroup != null) 
			{
				mCurrViewGroup.setVisibility(View.GONE);
			}
			mInsertDevices.setVisibility(View.VISIBLE);
			mCurrViewGroup = mInsertDevices;
		}
	}

	public  void gotoInsertPaperView() 
	{
		Log.i("goto", "gotoInsertPaperView");
		mLeftButton.setVisibility(View.VISIBLE);
		mRightButton.setVisibility(View.GONE);
		if (isInTest) 
		{
			isInTest = false;
		}
		if (mCurrViewGroup != mInsertPaper) 
		{
			if (mCurrViewGroup != null) 
			{
				mCurrViewGroup.setVisibility(View.GONE);
			}
			mInsertPaper.setVisibility(View.VISIBLE);
			mCurrViewGroup = mInsertPaper;
		}
	}

	public  void gotoStaxisView() 
	{
		Log.i("goto", "gotoStaxisView");
		mLeftButton.setVisibility(View.GONE);
		mRightButton.setVisibility(View.GONE);
		isInTest = true;
		// Entering the drop-blood panel stores test mode 0 in preferences.
		LxPreferenceCenter.getInstance().saveTestMode(getApplicationContext(),0);
		isGotoInsertPaper = true;
		Logger.log_d(LOG_TAG, "gotoStaxisView");
		if (mCurrViewGroup != mStaxis) 
		{
			mCurrViewGroup.setVisibility(View.GONE);
			mStaxis.setVisibility(View.VISIBLE);
			mCurrViewGroup = mStaxis;
			if(CommonTools.isCalibrationMode(getApplicationContext()))
			{
				pleaseDropWater_tv.setText(getResources().getString(R.string.drop_ceshiye));
			}else
			{
				pleaseDropWater_tv.setText(getResources().getString(R.string.staxis_alert));
			}
		}
	}

	public void gotoTestingView() 
	{
		Log.i("goto", "gotoTestingView");
		isInTest = true;
		isGotoInsertPaper = true;
		Logger.log_i(LOG_TAG, "gotoTestingView");
		// Animators are created and started only when switching in, so repeated calls don't stack
		// them.
		if (mCurrViewGroup != mLoading) 
		{
			if (mCurrViewGroup != null) 
			{
				mCurrViewGroup.setVisibility(View.GONE);
			}
			mLoading.setVisibility(View.VISIBLE);
			Log.i("goto", "loading visible");

			RelativeLayout title =  (RelativeLayout) mLoading.findViewById(R.id.rlayout_beida_test_title_tv);
			title.setVisibility(View.GONE);
			ImageView lineImageView = (ImageView) mLoading.findViewById(R.id.beida_test_load_line_iv);
			ImageView lcanImageView = (ImageView) mLoading.findViewById(R.id.beida_test_load_scan_iv);
			// The scan image slides between -150 and +150 px in 300 ms and back again (REVERSE),
			// looping forever.
			ObjectAnimator animationScan = ObjectAnimator.ofFloat(
					lcanImageView, "translationX", -150, 150).setDuration(300);
			animationScan.setRepeatCount(ObjectAnimator.INFINITE);
			animationScan.setRepeatMode(ObjectAnimator.REVERSE);
			
			// The line image sweeps from -300 to +300 through -100, 0 and 100 in 1 s and then
			// jumps back (RESTART), looping forever.
			ObjectAnimator animationLine = ObjectAnimator.ofFloat(
					lineImageView, "translationX", -300, -100, 0, 100, 300)
					.setDuration(1000);
			animationLine.setRepeatCount(ObjectAnimator.INFINITE);
			animationLine.setRepeatMode(ObjectAnimator.RESTART);
			animationLine.start();
			animationScan.start();
			
			mCurrViewGroup = mLoading;
			// Time buttons accept clicks from here on; gotoErrorResultView and a live save turn
			// this off again.
			isTimeCanClick = true;
		}
	}

	public  void gotoLowPowerView() 
	{
		Log.i("goto", "gotoLowPowerView");
		if (mCurrViewGroup != mLowPower) 
		{
			if (mCurrViewGroup != null) 
			{
				mCurrViewGroup.setVisibility(View.GONE);
			}
			mLowPower.setVisibility(View.VISIBLE);
			// 根据不同的厂家设置界面风格
			powerLowerImage =  (ImageView) mLowPower.findViewById(R.id.powerlower_image);
			powerTxt = (TextView) mLowPower.findViewById(R.id.error_info);
			powerTxt.setGravity(Gravity.CENTER);
			// factoryType 0 shows the battery image with need_charge text, and 1 hides the image
			// and uses need_charge_battery. Any other value leaves both as the layout defines
			// them.
			switch (ConstantDefine.factoryType) 
			{
			case 0:
				powerLowerImage.setVisibility(View.VISIBLE);
				powerTxt.setText(R.string.need_charge);
				break;
			case 1:
				powerLowerImage.setVisibility(View.GONE);
				powerTxt.setText(R.string.need_charge_battery);
				break;
			}
			mCurrViewGroup = mLowPower;
		}
	}

	public  void gotoTestResultView()//正常测量出结果
	{
		Log.i("goto", "gotoTestResultView");
		// These flags are set before the panel check, so a repeat call while the result is already
		// shown still marks a live, non-history result.
		isTestResultEnter = true;
		isGotoInsertPaper = false;
		isInTest = true;
		isHistory = false;
		// Views and listeners are wired only when switching in; they stay attached while the panel
		// remains current.
		if (mCurrViewGroup != mResult) 
		{
			if (mCurrViewGroup != null) 
			{
				mCurrViewGroup.setVisibility(View.GONE);
			}
			Log.i("goto", "result visible");
			mResult.setVisibility(View.VISIBLE);
			RelativeLayout title =  (RelativeLayout) mResult.findViewById(R.id.rlayout_beida_result_title);
			title.setVisibility(View.GONE);
			mCurrViewGroup = mResult;
			isTimeCanClick = true;
			LinearLayout save = (LinearLayout) mResult.findViewById(R.id.llayout_beida_test_main_bottom);
			result = (TextView) mResult.findViewById(R.id.beida_test_result_tv);
			state = (TextView) mResult.findViewById(R.id.beida_test_state_tv);
			segment = (TextView) mResult.findViewById(R.id.beida_test_segment_tv);
			
			// The digit font is loaded from assets each time the panel switches in.
			Typeface typeface = Typeface.createFromAsset(getAssets(), "Fonts/DS-DIGIB.TTF");
			result.setTypeface(typeface);
			// Needs a non-null bloodsugarData; the number is shown as String.valueOf(testResult),
			// and the state and segment fields start as placeholders.
			result.setText(String.valueOf(bloodsugarData.testResult));
			state.setText("血糖状态");
			segment.setText("时段");
			
			
			RadioGroup group = (RadioGroup) mResult.findViewById(R.id.radioGroup);
			// Radio buttons 1 to 5 set mTestTimeIndex to the same number; any other id keeps the
			// current index. The segment name, state and colours are then recomputed from it.
			group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					int radioButtonId = group.getCheckedRadioButtonId();
					switch (radioButtonId) 
					{
					case R.id.radioButton1:
						mTestTimeIndex = 1;
						break;
					case R.id.radioButton2:
						mTestTimeIndex = 2;
						break;
					case R.id.radioButton3:
						mTestTimeIndex = 3;
						break;
					case R.id.radioButton4:
						mTestTimeIndex = 4;
						break;
					case R.id.radioButton5:
						mTestTimeIndex = 5;
						break;
					default:
						break;
					}
					
					result.setText(String.valueOf(bloodsugarData.testResult));
					segment.setText(HistDataBloodsugar.nameForSegment(mTestTimeIndex));
					state.setText(HistDataBloodsugar.nameForState(HistDataBloodsugar.statusForChinaStardard(mTestTimeIndex, bloodsugarData.testResult)));
					
					// Colour follows statusForChinaStardard: 1, 2, 3 and 7 are red, 4 and 6
					// yellow, 5 blue; any other status keeps the previous colour.
					switch (HistDataBloodsugar.statusForChinaStardard(mTestTimeIndex, bloodsugarData.testResult)) {
					case 1:
					case 2:
					case 3:
					case 7:
						result.setTextColor(getResources().getColor(R.color.red_jilu));
						state.setTextColor(getResources().getColor(R.color.red_jilu));
						break;
					case 4:
					case 6:
						result.setTextColor(getResources().getColor(R.color.yellow_jilu));
						state.setTextColor(getResources().getColor(R.color.yellow_jilu));
						break;
					case 5:
						result.setTextColor(getResources().getColor(R.color.blue_jilu));
						state.setTextColor(getResources().getColor(R.color.blue_jilu));
						break;
					}//switch end
				}
			});
			save.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					
					isGotoInsertPaper = true;
					islocalData = false;
					isTestResultEnter = false;
					// In normal mode a segment must be chosen: index 0 shows a toast and leaves
					// the result open. Otherwise the reading is uploaded as live, the pending
					// record is cleared and time clicks stop. Calibration mode uploads nothing: it
					// marks the result confirmed, sets deviceStatus to 102 and posts message 302.
					if (!CommonTools
							.isCalibrationMode(getApplicationContext())) 
					{// 非校准模式进行状态选择
						Logger.log_i(LOG_TAG, " Select   status:"
								+ mTestTimeIndex);
						if (mTestTimeIndex == 0) 
						{
							Toast.makeText(getApplicationContext(), "请选择测试状态！", Toast.LENGTH_SHORT).show();
							return;
						}
						// Makes onDestroy store the confirmed flag.
						isShowMsg  = true;
						uploadTestResult(mTestTimeIndex, false,
								isFormSave);
						isTimeCanClick = false;
						LxPreferenceCenter.getInstance()
								.clearTestAndNotSaveDB(getApplicationContext());

						if (!isInsert) {
								viewHandler
								.sendEmptyMessage(0);
						}
					} else {

						LxPreferenceCenter.getInstance()
						.saveResultConfirmedFlag(ActivityTestMain.this, 1);
						deviceStatus = 102;
						viewHandler.sendEmptyMessage(302);
					}
					islocalData = false;
				}
			});
			
			
		}
	}
	public  void gotoTestHistoryView()//历史测量结果
	{
		Log.i("goto", "gotoTestHistoryView");
		isHistory = true;
		isInTest = true;
		if (mCurrViewGroup != mResult) 
		{
			if (mCurrViewGroup != null) 
			{
				mCurrViewGroup.setVisibility(View.GONE);
			}
			isTimeCanClick = true;
			
			// Guesses the segment from the hour of the last stored test time, falling back to the
			// current index when it gets 0.
			int testIndex = getHistoryTestIndex();
			if(testIndex == 0) testIndex = mTestTimeIndex;
			mTestTimeIndex = testIndex;
			mResult.setVisibility(View.VISIBLE);
			RelativeLayout title =  (RelativeLayout) mResult.findViewById(R.id.rlayout_beida_result_title);
			title.setVisibility(View.GONE);
			mCurrViewGroup = mResult;
			isTimeCanClick = true;
			LinearLayout save = (LinearLayout) mResult.findViewById(R.id.llayout_beida_test_main_bottom);
			result = (TextView) mResult.findViewById(R.id.beida_test_result_tv);
			state = (TextView) mResult.findViewById(R.id.beida_test_state_tv);
			segment = (TextView) mResult.findViewById(R.id.beida_test_segment_tv);
			
			Typeface typeface = Typeface.createFromAsset(getAssets(), "Fonts/DS-DIGIB.TTF");
			result.setTypeface(typeface);
			result.setText(String.valueOf(bloodsugarData.testResult));
			state.setText("血糖状态");
			segment.setText("时段");
			
			// With a known segment the text and colours are filled at once, using the same mapping
			// as the radio listener; with 0 the placeholders remain.
			if(mTestTimeIndex > 0) {
				result.setText(String.valueOf(bloodsugarData.testResult));
				segment.setText(HistDataBloodsugar.nameForSegment(mTestTimeIndex));
				state.setText(HistDataBloodsugar.nameForState(HistDataBloodsugar.statusForChinaStardard(mTestTimeIndex, bloodsugarData.testResult)));
				
				switch (HistDataBloodsugar.statusForChinaStardard(mTestTimeIndex, bloodsugarData.testResult)) {
				case 1:
				case 2:
				case 3:
				case 7:
					result.setTextColor(getResources().getColor(R.color.red_jilu));
					state.setTextColor(getResources().getColor(R.color.red_jilu));
					break;
				case 4:
				case 6:
					result.setTextColor(getResources().getColor(R.color.yellow_jilu));
					state.setTextColor(getResources().getColor(R.color.yellow_jilu));
					break;
				case 5:
					result.setTextColor(getResources().getColor(R.color.blue_jilu));
					state.setTextColor(getResources().getColor(R.color.blue_jilu));
					break;
				}
			}
			
			RadioGroup group = (RadioGroup) mResult.findViewById(R.id.radioGroup);
			group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					int radioButtonId = group.getCheckedRadioButtonId();
					switch (radioButtonId) 
					{
					case R.id.radioButton1:
						mTestTimeIndex = 1;
						break;
					case R.id.radioButton2:
						mTestTimeIndex = 2;
						break;
					case R.id.radioButton3:
						mTestTimeIndex = 3;
						break;
					case R.id.radioButton4:
						mTestTimeIndex = 4;
						break;
					case R.id.radioButton5:
						mTestTimeIndex = 5;
						break;
					default:
						break;
					}
					
					result.setText(String.valueOf(bloodsugarData.testResult));
					segment.setText(HistDataBloodsugar.nameForSegment(mTestTimeIndex));
					state.setText(HistDataBloodsugar.nameForState(HistDataBloodsugar.statusForChinaStardard(mTestTimeIndex, bloodsugarData.testResult)));
					
					switch (HistDataBloodsugar.statusForChinaStardard(mTestTimeIndex, bloodsugarData.testResult)) {
					case 1:
					case 2:
					case 3:
					case 7:
						result.setTextColor(getResources().getColor(R.color.red_jilu));
						state.setTextColor(getResources().getColor(R.color.red_jilu));
						break;
					case 4:
					case 6:
						result.setTextColor(getResources().getColor(R.color.yellow_jilu));
						state.setTextColor(getResources().getColor(R.color.yellow_jilu));
						break;
					case 5:
						result.setTextColor(getResources().getColor(R.color.blue_jilu));
						state.setTextColor(getResources().getColor(R.color.blue_jilu));
						break;
					}//switch end
				}
			});
			save.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					isTestResultEnter = false;
					// A history save uploads with isHistory true and hides resultBtn. Unlike the
					// live save, it leaves isTimeCanClick and isShowMsg as they are and posts no
					// message.
					if (!CommonTools
							.isCalibrationMode(getApplicationContext())) {// 非校准模式进行状态选择
						Logger.log_i(LOG_TAG, " Select status:"
								+ mTestTimeIndex);
						

						if (mTestTimeIndex == 0) {
							Toast.makeText(getApplicationContext(), "请选择测试状态！", Toast.LENGTH_SHORT).show();
							return;
						}
						uploadTestResult(mTestTimeIndex, true, 0);
						resultBtn.setVisibility(View.GONE);
						LxPreferenceCenter.getInstance()
								.clearTestAndNotSaveDB(getApplicationContext());

					} else {
						LxPreferenceCenter.getInstance()
						.saveResultConfirmedFlag(ActivityTestMain.this, 1);
					}
					
				}
			});
			
			
		}
	}

	public  void gotoConnectingView() {
		Log.i("goto", "gotoConnectingView");
		
		if (mCurrViewGroup != mConnecting) {
			if (mCurrViewGroup != null) {
				mCurrViewGroup.setVisibility(View.GONE);
			}
			mConnecting.setVisibility(View.VISIBLE);
			mCurrViewGroup = mConnecting;
			
			ImageView img = (ImageView) mConnecting .findViewById(R.id.test_connecting_iv);
			
			// The connecting icon turns 0 to 360 degrees every 2.5 s, forever; it starts only when
			// switching in.
			ObjectAnimator animationRotation = ObjectAnimator.ofFloat(img,
					"rotation", 0, 360);
			animationRotation.setDuration(2500);
			animationRotation.setRepeatCount(ObjectAnimator.INFINITE);
			animationRotation.start();
			
			
		}
	}

	public  void gotoErrorPromptView(int errStrId) 
	{
		Log.i("goto", "gotoErrorPromptView");
		if (mCurrViewGroup != mErrorPrompt) 
		{
			if (mCurrViewGroup != null) {
				mCurrViewGroup.setVisibility(View.GONE);
			}
			mErrorPrompt.setVisibility(View.VISIBLE);
			mCurrViewGroup = mErrorPrompt;

		}
		// The message is set even when the panel is already current, so a later error replaces the
		// text; a layout without error_info gets no text.
		TextView errinfo = (TextView) mCurrViewGroup
				.findViewById(R.id.error_info);
		if (errinfo != null) 
		{
			errinfo.setText(errStrId);
		}

	}

	public  void gotoErrorResultView(int errStrId, int titleStrId)//测量异常
	{
		Log.i("goto", "gotoErrorResultView");
		
		if (mCurrViewGroup != mTestResult) 
		{
			
			if (mCurrViewGroup != null) 
			{
				mCurrViewGroup.setVisibility(View.GONE);
			}
			mTestErrorResult.setVisibility(View.VISIBLE);
			mCurrViewGroup = mTestErrorResult;
			// Time buttons stop accepting clicks while the error result is shown.
			isTimeCanClick=false;

		}
		// The title is set on every call, and the button's listener is replaced each time; the
		// button leads to the put-out-paper panel.
		TextView title =  (TextView) mTestErrorResult.findViewById(R.id.test_error_result_tv);
		title.setText(getString(titleStrId));
		Button buttons= (Button) mTestErrorResult.findViewById(R.id.test_error_result_bt);
		buttons.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoTestCompletePutoutPaperView();
			}
		});
		
	
	}

	public  void gotoBindErrorView(String errStr)
	{
		Logger.log("gotoBindErrorView");
		if (mCurrViewGroup != mErrorPrompt)
		{
			if (mCurrViewGroup != null)
			{
				mCurrViewGroup.setVisibility(View.GONE);
			}
			mErrorPrompt.setVisibility(View.VISIBLE);
			mCurrViewGroup = mErrorPrompt;
		}
		// Same panel as gotoErrorPromptView, but takes literal text instead of a string resource.
		TextView errinfo = (TextView) mCurrViewGroup
				.findViewById(R.id.error_info);
		if (errinfo != null)
		{
			errinfo.setText(errStr);
		}
	}

	//唤醒锁，保持屏幕常亮
	PowerManager mPM = null;

	public void setWakelock() 
	{
		// The phone-build power-key broadcast is sent even when mPM is null and no lock is taken.
		disableSystemPowerKey(true);
		if (mPM != null) 
		{
			Logger.log_i(LOG_TAG, "get wake lock");
			// At most one lock is held, so repeated calls keep the first one; clearWakelock
			// releases and nulls it so the next call acquires a new one.
			if (mWakeLock == null) 
			{
				// SCREEN_BRIGHT keeps the screen on at full brightness, and ON_AFTER_RELEASE keeps
				// it on briefly after release.
				mWakeLock = mPM.newWakeLock(
						PowerManager.SCREEN_BRIGHT_WAKE_LOCK
								| PowerManager.ON_AFTER_RELEASE, "Test");
				mWakeLock.acquire();
			}
			
				
		}
	}

	public void clearWakelock() 
	{
		disableSystemPowerKey(false);
		if (mWakeLock != null) 
		{
			Logger.log("release wake lock");
			mWakeLock.release();
			mWakeLock = null;
		}
		
	}

	public void disableSystemPowerKey(boolean flag)
	{
		// Only phone builds send this. The intent carries the extra only when flag is true, so
		// disabling and enabling differ just by that extra.
		if(ConstantDefine.PHONE_DEVICE)
		{
			Intent i = new Intent("android.intent.disable.power");
			if(flag == true)
			{
				i.putExtra("enableflag", "norrifen");
			}
			this.sendBroadcast(i);
		}
	}
	
	/**
	 * 时间Button响应事件
	 * 
	 * @param v
	 */
	private View.OnClickListener TimeClickListener = new View.OnClickListener() 
	{

		@Override
		public void onClick(View v) 
		{
			// The segment changes only while isTimeCanClick is set: morning 1, before eating 2,
			// after eating 3, before sleep 4. The choice is also written to the stored pending
			// record.
			if (isTimeCanClick) 
			{
				TimeButtonOnClick(v);
				if (v.equals(mMoringButton)) 
				{
					mTestTimeIndex = 1;
				} else if (v.equals(mBeforeEatButton)) 
				{
					mTestTimeIndex = 2;
				} else if (v.equals(mAfterButton))
				{
					mTestTimeIndex = 3;
				} else if (v.equals(mBeforeSleepButton)) 
				{
					mTestTimeIndex = 4;
				}
				LxPreferenceCenter.getInstance()
						.updateTestAndNotSaveDB(getApplicationContext(),
								mTestTimeIndex);
			} //if (isTimeCanClick) end
			
			// The Step4View refresh below runs on every click, even when the click was not
			// accepted.
			if(isHistory == false)
			{
			if(bloodsugarData == null) {
				
				// With no loaded reading, the level comes from Testentity using bloodresult, and
				// dgree is shown as the value.
				Step4View.setTestResult(false,Float.toString(dgree),new Testentity(getApplicationContext()).getBloodsugarLevel(bloodresult, mTestTimeIndex),null,CommonTools.isCalibrationMode(getApplicationContext()));
				}else {
					// The reading is multiplied by 18 and truncated before getTestLevel; for
					// example 5.5 gives 99 and 7.25 gives 130.
					int testLevel = TestUtil.getTestLevel((int)(bloodsugarData.testResult*18), mTestTimeIndex);
					Step4View.setTestResult(false,bloodsugarData.testResult+"",testLevel,null,CommonTools.isCalibrationMode(getApplicationContext()));
					bloodsugarData.testSegment = mTestTimeIndex;
				}
			}//isHistory end
			else {
				// History mode passes true plus pre_time, and records the segment on the shown
				// reading.
				int testLevel = TestUtil.getTestLevel((int)(bloodsugarData.testResult*18), mTestTimeIndex);
				Step4View.setTestResult(true,Float.toString(dgree),testLevel,pre_time,CommonTools.isCalibrationMode(ActivityTestMain.this));
				bloodsugarData.testSegment = mTestTimeIndex;
			}
	
			// The cast to TimeButtonView holds because this listener is attached only to the four
			// time buttons.
			testStatus = ((TimeButtonView) v).getText().toString();
		}
	};
	
	/**
	 * 设置按钮显示时间段
	 * 
	 * @param v
	 *            时间段Button
	 */
	public void TimeButtonOnClick(View v) 
	{
		// Single selection: the previous highlight is cleared, v is highlighted and remembered.
		if (mSelectedButton != null) 
		{
			mSelectedButton.setBackground(false);
		}
		((TimeButtonView) v).setBackground(true);
		
		mSelectedButton = (TimeButtonView) v;
		
	}
	
	public void uploadTestResult(int status, boolean isHistory, int isFormSave) 
	{
		// Needs a non-null bloodsugarData; its testTime is overwritten with the current time in
		// milliseconds.
		bloodsugarData.testTime = (new java.util.Date()).getTime();
		
		// XTUpdateService receives the segment as an int, the result and time as strings, the
		// serial and the history flag as extras.
		Intent it = new Intent(this, XTUpdateService.class);
		bloodsugarData.testSegment = status;
		it.putExtra("index", bloodsugarData.testSegment);
		it.putExtra("result", String.valueOf(bloodsugarData.testResult));
		it.putExtra("sn", bloodsugarData.sn);
		it.putExtra("time", String.valueOf(bloodsugarData.testTime));
		it.putExtra("isHistory", isHistory);
		startService(it);
	}
	

	private int EstimateTestIndex(int historyTime)
	{
		// Maps an hour to a segment: 0 to 7 gives 1, 21 to 23 gives 4, 15 to 17 gives 2, and all
		// other hours (8 to 14, 18 to 20) give 3. -1 means use the current hour; for example hour
		// 16 gives 2 and hour 19 gives 3.
		int index = 0;
		Date dateTest = new Date();
		Logger.log("current test time = " + dateTest.toString());
		int hour = dateTest.getHours();
		if (historyTime != -1)
		{
			hour = historyTime;
		}
		if (hour >= 0 && hour < 8)
		{
			index = 1;
		} else if (hour >= 21 && hour < 24)
		{
			index = 4;
		} else if (hour >= 15 && hour < 18)
		{
			index = 2;
		}
		else
		{
			index = 3;
		}
		return index;
	}

    public void setCurrentTimeButton(int index) 
    {
    	// Uses the same numbering as TimeClickListener. Index 1 to 4 highlights one button and
    	// clears the rest; any other value changes nothing, mSelectedButton included.
    	switch (index) {
		case 1:
			mMoringButton.setBackground(true);
			mAfterButton.setBackground(false);
			mBeforeEatButton.setBackground(false);
			mBeforeSleepButton.setBackground(false);
			mSelectedButton = mMoringButton;
			break;
		case 2:
			mMoringButton.setBackground(false);
			mAfterButton.setBackground(false);
			mBeforeEatButton.setBackground(true);
			mBeforeSleepButton.setBackground(false);
			mSelectedButton = mBeforeEatButton;
			break;
		case 3:
			mMoringButton.setBackground(false);
			mAfterButton.setBackground(true);
			mBeforeEatButton.setBackground(false);
			mBeforeSleepButton.setBackground(false);
			mSelectedButton = mAfterButton;
			break;
		case 4:
			mMoringButton.setBackground(false);
			mAfterButton.setBackground(false);
			mBeforeEatButton.setBackground(false);
			mBeforeSleepButton.setBackground(true);
			mSelectedButton = mBeforeSleepButton;
			break;

		default:
			break;
		}
	}

	public void reportAbnormal(int error)
	{
		
		// Message 310 carries the error code boxed as an Integer in obj.
		Message msg = viewHandler.obtainMessage(310);
		msg.obj = error;
		viewHandler.sendMessage(msg);
	}
	
	
	
	/**
	 * 根据上次测量时间推算时间段
	 *
	 */
	private int getHistoryTestIndex() 
	{
		// The hour stays -1 unless the stored string is longer than 10 characters and characters 8
		// and 9 parse as a number.
		String lastTestTime = LxPreferenceCenter.getInstance().getTestTimeFormatted(this);
		int hour = -1;
		
		// In the yyyyMMddHHmm layout that removal saves, characters 8 and 9 are the hour: a stamp
		// ending in 0730 gives hour 7 and segment 1. A non-numeric hour keeps -1, so the current
		// hour is used.
		if (lastTestTime != null && lastTestTime.length() > 10) 
		{
			 
			try
			{
				hour = Integer.parseInt(lastTestTime.substring(8, 10));
			}catch(NumberFormatException e)
			{
				Logger.log(e.toString());
			}
		}
		
		return EstimateTestIndex(hour);
		
	}
	
	private void powerOffOnPause(long time) 
	{
		// Acts only while a device is inserted and no power-off is pending, so a second pause
		// broadcast during the delay is ignored.
		if (isInsert && !isPaused) 
		{
			long minTime = time;

			if (!CustomApplication.isTopActivity()) 
			{
				// When another activity is on top, the delay drops to 0.
				minTime = 0;

			}

			// The timer stops and isPaused is set at once, while the power-off itself waits for
			// the delay.
			stopTime();
			isPaused = true;

			Logger.log_i(LOG_TAG, "!!!to power off device to save battery");

			viewHandler.postDelayed(new Runnable() 
			{
				@Override
				public void run() 
				{
					// Rechecked after the delay: if powerOnOnResume cleared isPaused in the
					// meantime, nothing is powered off.
					if (isPaused) 
					{
						Logger.log_i(LOG_TAG, "!!!power off device");
						isPausePowerOff = true;
						mDeviceInitialed = false;
						if (ConstantDefine.PHONE_DEVICE) 
						{
							// On phone builds a power-off also marks the device as not inserted.
							isInsert = false;
						}
						mPoweroffTime = System.currentTimeMillis();
						Logger.log("device power off at " + mPoweroffTime);
						viewHandler.sendEmptyMessage(0);
					}
				}
			}, minTime);
		}
	}

	private void powerOnOnResume()
	{
		if (!isInsert) 
		{
			viewHandler.sendEmptyMessage(0);
		}
		
		// Clearing isPaused first cancels any pending power-off; the restart steps below run only
		// when a power-off actually happened.
		isPaused = false;
		if (isPausePowerOff) 
		{
			startTime();
			Logger.log("!!!re-poweron device");
			isPausePowerOff = false;
			//电源已开启
			if (isInsert) 
			{
				// With PWROFF_MIN_TIME at 0, t is non-negative only if the clock reads no later
				// than the power-off time. For a power-off 3 s ago t is -3000, so the immediate
				// branch is taken.
				long t =  (mPoweroffTime + PWROFF_MIN_TIME) - System.currentTimeMillis();
				if (t >= 0) 
				{
					//启动上电定时器
					Logger.log("device will be powered on after " + t);
					viewHandler.postDelayed(new Runnable() 
					{
						@Override
						public void run() 
						{
							if (!ConstantDefine.PHONE_DEVICE)
							{
								DeviceController.getInstance(ActivityTestMain.this,viewHandler).startRun();
							} else
							{
								// On phone builds mDeviceInitialed guards against starting the
								// controller twice for one power-on.
								if (!mDeviceInitialed)
								{
									isInsert = true;
									DeviceController.getInstance(ActivityTestMain.this,viewHandler).startRun();
									mDeviceInitialed = true;
								}
							}
						}
					}, getPowerOnDelayTime());
				} else
				{
					if (!ConstantDefine.PHONE_DEVICE)
					{
						DeviceController.getInstance(ActivityTestMain.this,viewHandler).startRun();
					} else 
					{
						if (!mDeviceInitialed) 
						{
							isInsert = true;
							mDeviceInitialed = true;
						}
					}				
				}
			} else 
			{//电源未开启
				if (!isInsert) 
				{
					isInsert = false;
					viewHandler.sendEmptyMessage(0);
				}
			}
		}
	}
	private long getPowerOnDelayTime() 
	{
		// Clamped to 200 to 1000 ms: -3000 gives 200, 500 stays 500, and 4000 gives 1000.
		long t = (mPoweroffTime + PWROFF_MIN_TIME) - System.currentTimeMillis();
		if (t < 200)
		{
			t = 200;
		}
		else if (t > 1000)
		{
			t = 1000;
		}
		return t;
	}
	
	private BroadcastReceiver mPowerReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) 
			{
				// EXTRA_PLUGGED is 0 on battery and otherwise a plug-type constant.
				int status = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
				
		        isPower = (status>0)?true:false;
		        
		        // Any battery change also posts message 0 while no device is inserted.
		        if (!isInsert) 
		        {
					viewHandler.sendEmptyMessage(0);
				}
		        
		        // With CHECK_USB_CHARGER any plug counts as charging; without it only AC does, so
		        // USB gives isPower true but isCharging false.
		        if (Constants.CHECK_USB_CHARGER)
		        {
		        	isCharging = (status!=0) ? true:false;
		        } else
		        {
		        	isCharging = (status==BatteryManager.BATTERY_PLUGGED_AC) ? true:false;
		        }
		        
			}
		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean ret = true;
		// The mute key is always consumed, even when nothing happens. On phone builds its
		// uncancelled key-up returns to the insert-paper panel; other keys take the default
		// dispatch into onKeyDown.
		switch (event.getKeyCode()) 
		{
		case KeyEvent.KEYCODE_MUTE:
			if (event.getAction() == KeyEvent.ACTION_UP
					&& (event.getFlags() & KeyEvent.FLAG_CANCELED) == 0
					&& ConstantDefine.PHONE_DEVICE) 
			{
				Logger.log("KEYCODE_MUTE UP flag = " + event.getFlags());
				gotoInsertPaperView();
			}
			break;

		default:
			ret = super.dispatchKeyEvent(event);
			break;
		}
		return ret;

	}

	/**
	 * 记录试纸和设备异常
	 * 
	 * @param error
	 */
	public void processAbnormal(int error, String deviceSN) 
	{

		// Codes 20 and above are paper errors; 10 to 19 are saved as device errors; codes below 10
		// are only logged. For example 25 is saved once as a paper error, 12 as a device error,
		// and 5 is just logged; codes already recorded are skipped.
		if (error >= 20) // 试纸异常
		{
			if (mPaperErrorsReported != null
					&& mPaperErrorsReported.contains(error)) {
				Logger.log("Error " + error + " has been reported!");
			} else {
				Logger.log("to report abnormal " + error);
				saveLastAbnormal(error, -1);
			}
		} else // 设备异常
		{
			if (mDeviceErrorsReported != null
					&& mDeviceErrorsReported.contains(error)) {
				Logger.log("Error " + error + " has been reported!");
			} else {
				Logger.log("to report abnormal " + error);
				if (error >= 10) {
					saveLastAbnormal(-1, error);
				}
			}
		}
	}

	/**
	 * 设备初始化异常上报
	 * 
	 */
	public void uploadInitAbnormal(String deviceSN)
	{
	}

	/**
	 * 通信异常上报
	 * 
	 * 
	 * @param deviceSN
	 */
	public void uploadCommuAbnormal(String deviceSN) 
	{
	
	}

	/**
	 * 获取之前未保存的测量结果
	 */
	public void getSaveAndNotSaveDB() 
	{
		// Replaces bloodsugarData with the stored pending reading, or with whatever the preference
		// center returns when none is stored.
		bloodsugarData = LxPreferenceCenter.getInstance().getTestAndNotSaveDB(getApplicationContext());
				
					// A pending reading is shown through the flow controller, marked as local
					// data, and makes the next phone-build power-on start the controller again.
					if (bloodsugarData != null) 
					{
						TestActivityFlowController.getInstance(this, viewHandler).displayNotCompleteTestData(bloodsugarData);
						mDeviceInitialed = false;
						islocalData = true;
					}
						
				
					
		}			

	public void gotoTestCompletePutoutPaperView()
	{
		// Same switch pattern as the other goto methods; nothing more is set up here.
		if (mCurrViewGroup != mTestCompleted)
		{
			if (mCurrViewGroup != null)
			{
				mCurrViewGroup.setVisibility(View.GONE);
			}
			mTestCompleted.setVisibility(View.VISIBLE);
			mCurrViewGroup = mTestCompleted;
		}
	}

	//保存上次的异常
	private void saveLastAbnormal(int paperError, int deviceError)
	{
		// The lists are recreated if null, so this works even before initData or loadLastAbnormal
		// has run.
		if (mPaperErrorsReported == null)
		{
			mPaperErrorsReported = new ArrayList<Integer>();
		}
		if (mDeviceErrorsReported == null)
		{
			mDeviceErrorsReported = new ArrayList<Integer>();
		}
		// Only positive codes are recorded, so -1 skips the other kind. Each saved code overwrites
		// the previous one in preferences but is added to the in-memory list.
		if (paperError > 0)
		{
			mPaperErrorsReported.add(Integer.valueOf(paperError));
			LxPreferenceCenter.getInstance().saveLastTestPaperAbnormal(getApplicationContext(), paperError);
		}
		if (deviceError > 0)
		{
			mDeviceErrorsReported.add(Integer.valueOf(deviceError));
			LxPreferenceCenter.getInstance().saveLastTestDeviceAbnormal(getApplicationContext(), deviceError);
		}
	}

	//加载上次的异常
	private void loadLastAbnormal()
	{
		if (mPaperErrorsReported == null)
		{
			mPaperErrorsReported = new ArrayList<Integer>();
		}
		if (mDeviceErrorsReported == null)
		{
			mDeviceErrorsReported = new ArrayList<Integer>();
		}
		// Appends the last stored codes on every resume, including 0 after a clear; repeated
		// resumes add duplicates, which contains() in processAbnormal tolerates.
		int lastPaperAbnormal = LxPreferenceCenter.getInstance().getLastTestPaperAbnormal(getApplicationContext());
		mPaperErrorsReported.add(Integer.valueOf(lastPaperAbnormal));
		int lastDeviceAbnormal = LxPreferenceCenter.getInstance().getLastTestDeviceAbnormal(getApplicationContext());
		mDeviceErrorsReported.add(Integer.valueOf(lastDeviceAbnormal));
	}

	//清除上次的异常
	private void clearLastAbnormal()
	{
		if (mPaperErrorsReported != null)
		{
			mPaperErrorsReported.clear();
		}
		if (mDeviceErrorsReported != null)
		{
			mDeviceErrorsReported.clear();
		}
		// Writes 0 for both kinds; saveLastAbnormal never records 0, so it cannot match a saved
		// code.
		LxPreferenceCenter.getInstance().saveLastTestPaperAbnormal(getApplicationContext(), 0);
		LxPreferenceCenter.getInstance().saveLastTestDeviceAbnormal(getApplicationContext(), 0);
	}
	
	/**
	 * Built by a field initializer, which runs at construction before onCreate, so initView and
	 * initData can use it; getInstance receives the activity before its views exist.
	 */
	public TestActivityViewHandler viewHandler = TestActivityViewHandler.getInstance(this);
	/**
	 * Tied to the looper of the thread that constructs the activity. what 0 and 1 open
	 * WenXinTiShiActivity with that type, 2 closes this activity, and other values are ignored.
	 */
	private Handler uploadHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			
			switch(msg.what)
			{
			case 0:
				setDialog(msg.what);
				break;
			case 1:
				setDialog(msg.what);
				break;
			case 2:
				finish();
				break;
			}
		}
	};
	public void showTimer(String timer) 
	{
	}
	//隐藏Timer
	public void hideTimer() {
	}

  public class TestDeviceInsertReceiver extends BroadcastReceiver {
		/**
		 * For an inner class getName contains '$', so the tag becomes
		 * "ActivityTestMain$TestDeviceInsertReceiver".
		 */
		String LOG_TAG = getClass().getName()
				.substring(getClass().getName().lastIndexOf(".") + 1);

		@Override
		public void onReceive(Context context, Intent intent) {// 测量过程
			// In calibration mode, or when insertion is not allowed, every action is ignored,
			// pause and resume included.
			if (CommonTools.isCalibrationMode(context)
					|| !CommonTools.isCanInsert(context)) {
				Logger.log_i(LOG_TAG, "Calibration mode or is can not insert!");
				return;
			}

			//测量过程中的广播
			if (intent.getAction().equals("com.weltero.activity.resume"))
			{
				Logger.log_i(LOG_TAG, "test receive: com.weltero.activity.resume");
				powerOnOnResume();
			}

			// A pause whose extras set calibration to true powers off at once; any other pause
			// waits 5000 ms. isPaused is checked here and again inside powerOffOnPause.
			if (intent.getAction().equals("com.weltero.activity.pause"))
			{
				Logger.log_i(LOG_TAG, "test receive: com.weltero.activity.pause "
						+ "isInTest:" + isInTest);
				
				SMLog.i("ActivityTestMain TestDeviceInsertReceiver: com.weltero.activity.pause "
						+ "isInTest:" + isInTest);

						if (intent.getExtras() != null
								&& intent.getExtras().getBoolean("calibration")
								&& !isPaused) 
						{
							powerOffOnPause(0);
						} else 
						{
							if (!isPaused) 
							{
								powerOffOnPause(5000L);
							}
						}

			}

			// The filter holds this action only on phone builds. An uncancelled mute key-up goes
			// to the insert-paper panel, as in dispatchKeyEvent.
			if (intent.getAction().equals("android.intent.action.MEDIA_BUTTON")) 
			{
				Logger.log("test receive: MEDIA_BUTTON");
				if (!ConstantDefine.PHONE_DEVICE) 
				{
					return;
				}
				KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
				if (event != null) 
				{
					Logger.log("MEDIA_BUTTON " + event.getKeyCode());
					if (event.getKeyCode() == KeyEvent.KEYCODE_MUTE) 
					{
						if (event.getAction() == KeyEvent.ACTION_UP
								&& (event.getFlags() & KeyEvent.FLAG_CANCELED) == 0) 
						{
							gotoInsertPaperView();
						}
					}
				}
			}

			// Read for every action. For the insert-device action, "no" means inserted and "yes"
			// means removed; every other action falls through to the final else, which only logs
			// the flag.
			String flag = intent.getStringExtra("flag");
			// insert device
			if (intent.getAction().endsWith("com.weltero.insertdevice") && flag.equals("no")) 
			{
				// The wake lock taken on insertion keeps the screen on until removal releases it.
				setWakelock();//设置唤醒锁
				isInsert = true;
				Logger.log_i(getClass().getName(),"Device inserted, start to detect device ...");
				viewHandler.sendEmptyMessage(7);

				// The controller and the 30-second timer start only when this activity is on top;
				// the receiving thread sleeps 100 ms between the two.
				if (CustomApplication.isTopActivity()) 
				{
					DeviceController.getInstance(ActivityTestMain.this,viewHandler).startRun();
					try 
					{
						Thread.sleep(100L);
					} catch (InterruptedException e) 
					{
						Logger.log_e(LOG_TAG, e.toString());
					}
					
					//每30秒定时执行
					startTime();
				}
				
			} else if (intent.getAction().endsWith("com.weltero.insertdevice")
					&& flag.equals("yes")) //Device is plugged out!
			{//取出
				
				// Removal releases the lock and forgets recorded errors, then stops the timer and
				// the device controller.
				clearWakelock(); 

				clearLastAbnormal();
				
				isPaused = false;
				isPausePowerOff = false;

				isNeedCheck = false;
				
				stopTime();

				DeviceController.getInstance(ActivityTestMain.this,
						viewHandler).stopRun();

				// 耳机拔掉恢复音量
				if (!ConstantDefine.PHONE_DEVICE) 
				{
					// Restores the music volume to the stored initial volume, with no UI flags.
					if (mAudioManager != null) 
					{
						mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
								LxPreferenceCenter.getInstance()
										.getInitVolume(ActivityTestMain.this),
								0);
					}
				}
				stopTime();
				// The time stamp is saved with the current segment before mTestTimeIndex is reset
				// to 0, so getHistoryTestIndex can later read its hour.
				LxPreferenceCenter.getInstance()
						.saveTestTimeFormatted(ActivityTestMain.this,
								getEnvironmentTime(),
								String.valueOf(mTestTimeIndex));
				
				// Device is plugged out!
				Logger.log_i(LOG_TAG, "Device is plugged out!");
				isInsert = false;
				isNeedCheck = true;
				mTestTimeIndex = 0;
				DeviceUtil.showlog(isInsert+"");
				// These final values, isPaused and isPausePowerOff both true, make a later resume
				// broadcast take the restart path in powerOnOnResume.
				isPaused = true;
				isPausePowerOff = true;
				mDeviceInitialed = false;
				mPoweroffTime = System.currentTimeMillis();
				viewHandler.sendEmptyMessage(0);
				
				//判断当前测量结果是否已经获取并确认
				if(LxPreferenceCenter.getInstance().getResultGotFlag(context) == 1)
				{
					// The got and confirmed flags are reset only when both are 1; an unconfirmed
					// result keeps its flags.
					if(LxPreferenceCenter.getInstance().getResultConfirmedFlag(context) == 1)
					{
						//清除标志位
						LxPreferenceCenter.getInstance().saveResultGotFlag(activityTestMain, 0);
						LxPreferenceCenter.getInstance().saveResultConfirmedFlag(activityTestMain, 0);
					}
				}
			} else
			{
				Logger.log_w(getClass().getName(),"Test device flag:" + flag);
			}
		}
	}
	//提示信息
	public void setDialog(int type)
	{
		// The dialog is a separate activity, and type selects which notice it shows.
		Intent intent = new Intent(this,WenXinTiShiActivity.class);
		intent.putExtra("type",type);
		startActivity(intent);
	}
	
	
	public static String getEnvironmentTime()
	{	
		// A 12-character yyyyMMddHHmm stamp with ASCII digits; characters 8 and 9 hold the hour
		// that getHistoryTestIndex reads back.
		java.util.Date dateNow = new java.util.Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
	    String date = format.format(dateNow);
		Logger.log_i("ActivityXTlogin", "environment time = " + date);
		return date;
	}

	/**
	 * Consumes every key-down that reaches it, so the Activity default key-down handling is
	 * skipped; the mute key is already handled in dispatchKeyEvent.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}

	
}
