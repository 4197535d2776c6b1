/*
 * Turns numbered Android messages into screen changes on ActivityTestMain, reading shared static
 * flags on that activity (isTestResultEnter, isPower, paperExist, isInsert) to decide whether each
 * message is acted on, skipped or redirected. Many cases post follow-up messages to this same
 * handler: 105 while charging, 402 after error screens, 200 five seconds after some error result
 * views, and 303 to choose the next screen once a test ends. Message 303 in turn leads to the
 * remove-paper view or to message 1 or message 0. One shared instance is retargeted by
 * getInstance, and most cases call activityTestMain, so it must be bound to an ActivityTestMain
 * before messages arrive.
 */
package com.norrifen.controller;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;

import com.norrifen.R;
import com.norrifen.activity.ActivityTestMain;
import com.norrifen.history.HistDataBloodsugar;
import com.norrifen.service.MyTimerService2;
import com.norrifen.utils.CommonTools;
import com.norrifen.utils.ConstantDefine;
import com.norrifen.utils.Logger;
import com.norrifen.utils.LxPreferenceCenter;
import com.norrifen.utils.SMLog;
import com.norrifen.view.Step4View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 视图控制器，用来处理各种情况时的视图消息控制
 */
public class TestActivityViewHandler extends Handler {
	/**
	 * Simple class name: for "com.norrifen.controller.TestActivityViewHandler", lastIndexOf(".") +
	 * 1 leaves "TestActivityViewHandler".
	 */
	String LOG_TAG = this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1);
	private ActivityTestMain activityTestMain = null;
	private Context context = null;
	private static TestActivityViewHandler instance = null;

	/**
	 * Objects made with this constructor are not the shared instance and keep null context and
	 * activity fields, which most message cases dereference.
	 */
	public TestActivityViewHandler() {
	}

	private TestActivityViewHandler(Context context) {
		this.context = context;
		// Only an ActivityTestMain context sets the activity reference; any other context leaves
		// it null.
		if (context instanceof ActivityTestMain) {
			activityTestMain = (ActivityTestMain) context;
		}
	}

	/**
	 * One instance for the process; each call points it at the caller (each ActivityTestMain made
	 * gets it), as DeviceController.getInstance does.
	 */
	public static TestActivityViewHandler getInstance(Context context) {
		if (TestActivityViewHandler.instance == null) {
			TestActivityViewHandler.instance = new TestActivityViewHandler(context);
		}
		TestActivityViewHandler.instance.context = context;
		// Retargeting with a context that is not an ActivityTestMain clears the activity
		// reference, so cases that call activityTestMain need an activity-bound call first.
		TestActivityViewHandler.instance.activityTestMain = context instanceof ActivityTestMain ? (ActivityTestMain) context : null;

		return TestActivityViewHandler.instance;
	}

	boolean quit = false;
	int REST_TIME = 200;
	@Override
	public void handleMessage(Message msg) {
		// Messages posted here with sendEmptyMessage are queued, so they run after the current
		// case returns and see the flags it has just set.
		switch (msg.what) {
		// 插入设备
		case 0: {
			Logger.log_i(LOG_TAG, "Show insert device view here ...");
			// While a result is on screen, the insert-device view is not shown, but the timer
			// flag, paper flag and timer hiding below still run.
			if (ActivityTestMain.isTestResultEnter) {
				Logger.log_i(LOG_TAG, "Skip this message because it's now in test result view!");
			} else if (!ConstantDefine.PHONE_DEVICE) {
				if (ActivityTestMain.isPower){
					sendEmptyMessage(105);
				} else {
					activityTestMain.gotoInsertDevicesView();
				}
			}
			// Case 15000 reads isDisplayTime to decide whether to show or hide the countdown; case
			// 0 sets it and case 1 clears it.
			isDisplayTime =true;
			ActivityTestMain.paperExist = false;
			activityTestMain.hideTimer();
			break;
		}
		// 插入血糖试纸
		case 1: {
			Logger.log_i(LOG_TAG, "Show insert test paper view here ...");
			if (ActivityTestMain.isTestResultEnter) {
				Logger.log_i(LOG_TAG, "Skip this message because it's now in test result view!");
			} else {
				// Clears the shared data and the status lock before a new strip, and does so even
				// while charging.
				ConstantDefine.data = null;
				ConstantDefine.isNotChangeStatus=false;
				if (ActivityTestMain.isPower){
					sendEmptyMessage(105);
				} else {
					// The time index is reset only when not charging, just before the insert-paper
					// view.
					ActivityTestMain.mTestTimeIndex = 0;
					activityTestMain.gotoInsertPaperView();
				}
				activityTestMain.setBatteryLevel(); //插入用户试纸时查询电池电量
			}
			isDisplayTime =false;
			break;
		}
		// 挤血
		case 2:
			Logger.log_i(LOG_TAG, "Show bleed view here ...");
			// While charging, the break also skips the communication-abnormal upload.
			if (ActivityTestMain.isPower){
				sendEmptyMessage(105);
				break;
			}

			activityTestMain.gotoStaxisView();
			activityTestMain.uploadCommuAbnormal("");
			break;
		// 正在检测
		case 3:
			Logger.log_i(LOG_TAG, "Show testing view here ...");
			activityTestMain.gotoTestingView();

			// Phone devices skip the communication-abnormal upload here; case 2 does it on both
			// kinds of device.
			if (!ConstantDefine.PHONE_DEVICE){
				activityTestMain.uploadCommuAbnormal("");
			}

			break;
		// 低电
		case 4:
			Logger.log_i(LOG_TAG, "Show testing view here ...");
			activityTestMain.gotoLowPowerView();
			sendEmptyMessage(402);
			break;
		// 结果
		case 5:
			Logger.log_i(LOG_TAG, "Show history test result view here ...");
			break;
		case 6:
			Logger.log_i(LOG_TAG, "Show device abnormal view here ...");
			activityTestMain.gotoErrorPromptView(R.string.device_abnormal);
			sendEmptyMessage(402);
			break;
		case 7: {
			if (ActivityTestMain.isTestResultEnter) {
				Logger.log_i(LOG_TAG, "Skip this message because it's now in test result view!");
				break;
			}

			if (ActivityTestMain.isPower){
				sendEmptyMessage(105);
			} else {
				activityTestMain.gotoConnectingView();
			}
			break;
		}
		case 8:
			activityTestMain.gotoErrorPromptView(R.string.device_abnormal);
			sendEmptyMessage(402);
			break;
		case 9: {
			if (msg.obj != null && msg.obj instanceof HistDataBloodsugar) {

				if (ActivityTestMain.isTestResultEnter) {
					Logger.log_i(LOG_TAG, "Already in test result view.");
				} else {
					// In test mode 1 the result view is skipped and 303 picks the next view. The
					// timer service is stopped here too, since this break skips the code below.
					if (LxPreferenceCenter.getInstance().getTestMode(context) == 1) {
						context.stopService(new Intent(context, MyTimerService2.class));
						LxPreferenceCenter.getInstance().saveStartTimerMillisecond(context, 0L);
						sendEmptyMessage(303);
						break;
					}
					// Set before any view change, so later 0, 1, 101 and 303 messages are skipped
					// while the result shows.
					ActivityTestMain.isTestResultEnter = true;

					HistDataBloodsugar data = (HistDataBloodsugar) msg.obj;
					ActivityTestMain.bloodsugarData = data;
					Step4View.setTestResult(false, Float.toString(data.testResult), data.level, null,CommonTools.isCalibrationMode(activityTestMain));

					ActivityTestMain.bloodresult = data.testResult2;
					ActivityTestMain.dgree = data.testResult;
					ActivityTestMain.mTestTimeIndex = data.testSegment;

					// Only values strictly between 1 and 33 give the result view, for example 5.6;
					// 1.0 counts as too low and 33.0 as too high. Out-of-range results clear the
					// flag again so later messages are not skipped, and message 200 follows after
					// 5000 ms.
					if  (data.testResult > 1 && data.testResult < 33){ //测试结果小于1.0或者大于33.0都为错误结果
						activityTestMain.gotoTestResultView();
					} else if (data.testResult <= 1.0f) { //小于1.0都为低于检测范围
						activityTestMain.gotoErrorResultView(R.string.test_result_error, R.string.test_result_too_low_error);
						sendEmptyMessageDelayed(200, 5000);
						ActivityTestMain.isTestResultEnter = false;
					} else { //大于33.0都为高于检测范围
						activityTestMain.gotoErrorResultView(R.string.test_result_error, R.string.test_result_too_high_error);
						sendEmptyMessageDelayed(200, 5000);
						ActivityTestMain.isTestResultEnter = false;
					}
				}
			} else {
				Logger.log_e(LOG_TAG, "Fatal error: should show test result but no result here!!!");
			}
			
			//停止服务计时器
			context.stopService(new Intent(context, MyTimerService2.class));
			//清除后台开始时间
			LxPreferenceCenter.getInstance().saveStartTimerMillisecond(context, 0L);
			
			break;
		}
		case 10: {
			if (msg.obj != null && msg.obj instanceof HistDataBloodsugar) {
				// The wake lock is taken before any check, so it is held even when the case exits
				// early; case 201 releases it.
				activityTestMain.setWakelock();
				if (ActivityTestMain.isTestResultEnter) {
					Logger.log_i(LOG_TAG, "Already in history test result view.");
					break;
				}
				// Unlike case 9, test mode 1 here goes to 303 without stopping the timer service.
				if (LxPreferenceCenter.getInstance().getTestMode(context) == 1) {
					sendEmptyMessage(303);
					break;
				}

				ActivityTestMain.isTestResultEnter = true;
				HistDataBloodsugar data = (HistDataBloodsugar) msg.obj;
				ActivityTestMain.bloodsugarData = data;
				//接收数据显示时间
				String pre_testtime = LxPreferenceCenter.getInstance().getTestTimeFormatted(context);
		        // If no test time is stored, the current yyyyMMddHHmm time is saved along with the
		        // activity's time index and then read back.
		        if (pre_testtime == null || "".equals(pre_testtime.trim())) {
		        	LxPreferenceCenter.getInstance().saveTestTimeFormatted(context, getEnvironmentTime(), String.valueOf(activityTestMain.getMTestTimeIndex()));
		        	pre_testtime=LxPreferenceCenter.getInstance().getTestTimeFormatted(context);
		        }
				StringBuilder sb=new StringBuilder();
				// Splits a 12-character yyyyMMddHHmm string into year, month, day, hour and minute
				// joined by 年, 月, 日, 时 and 分; a shorter string throws
				// StringIndexOutOfBoundsException.
				sb.append(pre_testtime.substring(0, 4)).append("年").append(pre_testtime.substring(4, 6)).append("月")
				.append(pre_testtime.substring(6, 8)).append("日").append(pre_testtime.substring(8, 10)).append("时")
				.append(pre_testtime.substring(10, 12)).append("分");
				pre_testtime=sb.toString();
				// Unlike case 9, this passes true and the formatted time, and marks the test as
				// ended.
				Step4View.setTestResult(true, Float.toString(data.testResult), data.level, pre_testtime,CommonTools.isCalibrationMode(context));
				Step4View.setTestEnd(true);

				ActivityTestMain.bloodresult = data.testResult2;
				ActivityTestMain.dgree = data.testResult;
				ActivityTestMain.mTestTimeIndex = data.testSegment;
				ActivityTestMain.pre_time=pre_testtime;
				activityTestMain.gotoTestHistoryView();
			} else {
				Logger.log_e(LOG_TAG, "Fatal error: should show test result but no result here!!!");
			}
			break;
		}
		case 50: {
			activityTestMain
					.gotoBindErrorView(activityTestMain.getString(R.string.bind_fail_dev_not_reg) + activityTestMain.getString(R.string.user_service_hotline));
			// Abnormal codes 1 and 2 tell apart an unregistered device and a device bound to
			// another user.
			activityTestMain.reportAbnormal(1);
			sendEmptyMessage(402);
			break;
		}
		case 51: {
			// The string form of msg.obj goes between the two messages, so msg.obj must not be
			// null.
			activityTestMain.gotoBindErrorView(activityTestMain.getString(R.string.device_binded_to_other) + msg.obj.toString()
					+ activityTestMain.getString(R.string.user_service_hotline));
			activityTestMain.reportAbnormal(2);
			sendEmptyMessage(402);
			break;
		}
		case 52: {
			activityTestMain.gotoBindErrorView(activityTestMain.getString(R.string.bind_device_fail) + activityTestMain.getString(R.string.user_service_hotline));

			sendEmptyMessage(402);
			break;
		}
		case 53: {
			activityTestMain.gotoBindErrorView(activityTestMain.getString(R.string.pls_login_or_reg));

			Logger.log_w(LOG_TAG, "Received login request ...");
			SMLog.i("Received login request ...");
			break;
		}
		case 54: {
			activityTestMain.gotoBindErrorView(activityTestMain.getString(R.string.test_network_error));
			break;
		}
		case 100: {
			if (ActivityTestMain.isPower){
				sendEmptyMessage(105);
			} else {
				activityTestMain.gotoErrorPromptView(R.string.connect_fauiler);
			}

			if (!ConstantDefine.PHONE_DEVICE) {
				// On non-phone devices, the music stream volume is set to 100 with the system
				// volume UI shown.
				AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				if (mAudioManager != null) {
					mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 100, AudioManager.FLAG_SHOW_UI);
				}
			}
			break;
		}
		// 插入时已有试纸
		case 101: {
			// Even when skipped, both paper flags are set, so a later 303 leads to the
			// remove-paper view.
			if (ActivityTestMain.isTestResultEnter) {
				Logger.log_i(LOG_TAG, "Skip this message because it's now in test result view!");
				ActivityTestMain.paperExist = true;
				ActivityTestMain.isInsert = true;
				break;
			}

			if (ActivityTestMain.isShowMsg) {
				Logger.log_i(LOG_TAG, "Skip this message because it's in message showing view!");
				ActivityTestMain.paperExist = true;
				ActivityTestMain.isInsert = true;
				break;
			}

			int resultGot = LxPreferenceCenter.getInstance().getResultGotFlag(activityTestMain);
			int resultConfirmed = LxPreferenceCenter.getInstance().getResultConfirmedFlag(activityTestMain);
			Logger.log_i(LOG_TAG, "ResultGot="+resultGot+" resultConfirm="+resultConfirmed);
			// A result that was both received and confirmed lets 303 choose the screen instead of
			// the error prompt.
			if (resultGot == 1 && resultConfirmed == 1)
			{
				sendEmptyMessage(303);
				break;
			}

			if (ActivityTestMain.isTestResultEnter) {
				Logger.log_i(LOG_TAG, "Skip this message because it's now in test result view ...");
				break;
			}

			if (ActivityTestMain.isPower){
				sendEmptyMessage(105);
			} else {
				// Marking the paper as present makes a later 303 show the remove-paper view.
				ActivityTestMain.paperExist = true;
				activityTestMain.reportAbnormal(14);
				activityTestMain.gotoErrorPromptView(R.string.insert_with_paper);
			}

			break;
		}
		case 102: {
			if (ActivityTestMain.isTestResultEnter) {
				Logger.log_i(LOG_TAG, "Skip this message because it's now in test result view!");
				break;
			}

			if (ActivityTestMain.isPower){
				sendEmptyMessage(105);
			} else {
				activityTestMain.gotoErrorPromptView(R.string.test_result_errpaper);
			}

			break;
		}
		case 103: {
			activityTestMain.reportAbnormal(12);
			activityTestMain.gotoErrorPromptView(R.string.test_error_temphi);

			sendEmptyMessage(402);
			break;
		}
		case 104: {
			if (ActivityTestMain.isPower){
				sendEmptyMessage(105);
				break;
			}

			activityTestMain.gotoErrorPromptView(R.string.test_timeout);
			activityTestMain.uploadCommuAbnormal("");
			break;
		}
		// 充电中
		case 105:
			// Every isPower redirect in this handler ends here at the remove-charger prompt.
			activityTestMain.gotoErrorPromptView(R.string.please_remove_charger);

			break;
		case 106: {
			activityTestMain.gotoErrorPromptView(R.string.check_timeout);

			// Unlike the other timeouts, this uploads an initialisation abnormality rather than a
			// communication one.
			activityTestMain.uploadInitAbnormal("");

			if (!ConstantDefine.PHONE_DEVICE) {
				AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				if (mAudioManager != null) {
					mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 100, AudioManager.FLAG_SHOW_UI);
				}
			}
			break;
		}
		case 107: {
			activityTestMain.reportAbnormal(20);
			activityTestMain.gotoErrorResultView(R.string.test_result_error, R.string.checksum_error);

			// Cases 107 and 108 follow up with message 200 after five seconds; cases 109 and 127
			// do not.
			sendEmptyMessageDelayed(200, 5000);
			break;
		}
		case 108: {
			activityTestMain.reportAbnormal(21);
			activityTestMain.gotoErrorResultView(R.string.test_result_error, R.string.test_result_too_high_error);

			sendEmptyMessageDelayed(200, 5000);
			break;
		}
		case 109:
			activityTestMain.reportAbnormal(22);
			activityTestMain.gotoErrorResultView(R.string.test_result_error, R.string.test_result_too_low_error);
			break;
		case 127:
			activityTestMain.gotoErrorResultView(R.string.test_result_error, R.string.checksum_error);
			break;
		// 可以显示结果的错误
		case 128: {
			// Each of 128 and 129 shows its error once: flag 0 shows the view and stores 1, and a
			// later message with the flag at 1 goes to 303. A delay of 0 queues it like
			// sendEmptyMessage.
			int resultGot = LxPreferenceCenter.getInstance().getResultGotFlag(context);
			if (resultGot == 0) {
				activityTestMain.gotoErrorResultView(R.string.test_result_error, R.string.test_result_too_high_error);
				LxPreferenceCenter.getInstance().saveResultGotFlag(context, 1);
			} else {
				sendEmptyMessageDelayed(303, 0);
			}
			break;
		}
		// 可以显示结果的错误
		case 129: {
			int resultGot = LxPreferenceCenter.getInstance().getResultGotFlag(context);
			if (resultGot == 0) {
				activityTestMain.gotoErrorResultView(R.string.test_result_error, R.string.test_result_too_low_error);
				LxPreferenceCenter.getInstance().saveResultGotFlag(context, 1);
			} else {
				sendEmptyMessageDelayed(303, 0);
			}
			break;
		}
		case 200: {
			activityTestMain.uploadCommuAbnormal("");
			break;
		}
		case 201: {
			activityTestMain.clearWakelock();
			activityTestMain.uploadCommuAbnormal("");
			break;
		}
		case 301:
			// Syncs the time button with the segment of the last result and does nothing if no
			// result has been stored.
			if (ActivityTestMain.bloodsugarData != null) {
				ActivityTestMain.mTestTimeIndex = ActivityTestMain.bloodsugarData.testSegment;
				activityTestMain.setCurrentTimeButton(ActivityTestMain.mTestTimeIndex);
			}
			break;
		// 测试完成，根据试纸状态切换视图
		case 303: {
			if (ActivityTestMain.isTestResultEnter) {
				Logger.log_i(LOG_TAG, "Skip this message because it's now in test result view!");
				break;
			}

			// Checked in order: charging, strip still in the device, device inserted, otherwise
			// the insert-device view.
			if (ActivityTestMain.isPower){
				sendEmptyMessage(105);
			} else if (ActivityTestMain.paperExist) {
				activityTestMain.gotoTestCompletePutoutPaperView();
			} else if (ActivityTestMain.isInsert) {
				sendEmptyMessage(1);
			} else {
				sendEmptyMessage(0);
			}
			break;
		}
		case 305: {
			activityTestMain.gotoBindErrorView(activityTestMain.getString(R.string.no_network_diff_sn));
			break;
		}
		case 310: {
			// msg.obj must be an Integer; null fails on unboxing and any other type fails the
			// cast. An empty serial number is passed.
			int error = (Integer) msg.obj;
			String deviceSN = "";
			activityTestMain.processAbnormal(error, deviceSN);
			break;
		}
		case 1060: {
			if (ActivityTestMain.isPower){
				sendEmptyMessage(105);
				break;
			}

			activityTestMain.gotoErrorPromptView(R.string.tongxin_timeout);
			activityTestMain.uploadCommuAbnormal("");
			break;
		}
		case 15000:
		    // The text of msg.obj is shown only after case 0; after case 1 each tick hides the
		    // timer instead.
		    if (isDisplayTime){
                activityTestMain.showTimer(msg.obj.toString());
            } else {
                activityTestMain.hideTimer();
            }
			break;
        case 15001:
            activityTestMain.hideTimer();
			break;
		default:
			break;
		}

	}
	
	/**
	 * Starts false until case 0 sets it.
	 */
	boolean isDisplayTime;
	
	/**
	 * 获取当前系统时间
	 * 
	 * */
	public  String getEnvironmentTime() {
		Date date = new Date();
		// Locale.US keeps the digits ASCII; the 12-character yyyyMMddHHmm result is what case 10
		// slices by position.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
		String str = df.format(date);
		Logger.log_i("ActivityXTlogin", "environment time = " + str);
		return str;
	}

}
