/*
 * Drives a measuring device through a polling exchange: it puts text commands on CommandQueue,
 * takes parsed replies from TestResultQueue on its own thread, and turns each reply into Handler
 * messages for the view plus the next command. startRun starts FlowControllerExecutor, which first
 * asks for the device id and then loops, routing each TestResult by step through onSetResult;
 * stopRun sets quit, interrupts the thread and empties both queues. A read device id leads either
 * to binding over HTTP or straight to a status poll. Status bits lead to another poll, a history
 * read or a result read, and each history or result read ends by queueing another status poll.
 * Results are cached through LxPreferenceCenter with got and confirmed flags, so a reply read
 * twice is not analysed again.
 */
package com.norrifen.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sample.audiodevice.uploadaudio.ErrorCode;
import com.norrifen.activity.ActivityTestMain;
import com.norrifen.activity.base.BaseActivity;
import com.norrifen.history.HistDataBloodsugar;
import com.norrifen.test.CommandQueue;
import com.sample.tools.TestResult;
import com.sample.tools.TestResultQueue;
import com.norrifen.utils.CommonTools;
import com.norrifen.utils.ConstantDefine;
import com.norrifen.utils.Constants;
import com.norrifen.utils.Logger;
import com.norrifen.utils.LxPreferenceCenter;
import com.norrifen.utils.SMAsynchronousHttpClient;
import com.norrifen.utils.SMLog;
import com.norrifen.utils.StringTools;
import com.norrifen.utils.TestUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONObject;

public class TestActivityFlowController {
	/**
	 * Correction constants used only by calcResultDegree when ConstantDefine.factoryType is 0:
	 * readings at or below REDRESSED_LOW get REDRESSED_NUMBER added, and higher readings are
	 * scaled by one plus REDRESSED_TIMES.
	 */
	public static final float REDRESSED_TIMES = 0.1F;// redress factor
	public static final int REDRESSED_NUMBER = 9;
	public static final int REDRESSED_LOW = 90;

	public static int LOW_BLOOD = 70;
    public static int HI_BLOOD = 130;
    public static int HI_BLOOD_MEAL = 180;
    
	/**
	 * Single shared controller, created by the first getInstance call.
	 */
	private static TestActivityFlowController instance = null;
	/** last data process time */
	static long lastRuntime = System.currentTimeMillis();

	private boolean bindSuccess = false;

	/**
	 * Simple class name, taken as the text after the last dot of the fully qualified name.
	 */
	String LOG_TAG = this.getClass().getName()
			.substring(this.getClass().getName().lastIndexOf(".") + 1);

	public Context context = null;
	private Handler viewHandler = null;

	// Thread control variables
	boolean quit = false;
	/**
	 * Pause in milliseconds between empty polls and after some replies before the next command is
	 * queued.
	 */
	int REST_TIME = 200;

	/**
	 * Volatile so the loop in FlowControllerExecutor sees stopRun set it to null; the loop exits
	 * once this field no longer refers to the running thread, which also ends an old thread after
	 * a restart.
	 */
	volatile Thread testFlowControllerThread = null;

	private TestActivityFlowController(Context context, Handler viewHandler) {
		this.context = context;
		this.viewHandler = viewHandler;
	}

	/**
	 * Later calls return the existing instance and ignore both arguments; setContext and
	 * setViewHandler swap them.
	 */
	public static TestActivityFlowController getInstance(Context context,
			Handler viewHandler) {
		if (instance == null) {
			instance = new TestActivityFlowController(context, viewHandler);
		}
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setViewHandler(Handler viewHandler) {
		this.viewHandler = viewHandler;
	}

	/**
	 * 功能描述：启动测试流程控制线程，如果控制线程已在运行，则直接返回。
	 */
	public void startRun() {
		try{
			Logger.log_w(LOG_TAG, "startRun ...");
			// A null thread field is the only sign that nothing is running, so a second call while
			// running only logs.
			if (testFlowControllerThread == null) {
				testFlowControllerThread = new Thread(new FlowControllerExecutor());
				// quit is reset before start so that a controller stopped earlier can run again.
				quit = false;
				testFlowControllerThread.start();
				if (ActivityTestMain.isInsert) {
					viewHandler.sendEmptyMessage(7);// device is plugged in
				}
			} else {
				Logger.log_w(LOG_TAG, "Already running ...");
			}
		}catch (Exception e) {
			Logger.log_e(LOG_TAG, "startRun() exception:" + e);
		}
	}

	/**
	 * 功能描述：停止测试流程。
	 * 返回：无
	 * 停止测试流程：设置停止标记，中断线程，清空测试结果队列和命令队列。
	 */
	public void stopRun() {
		Logger.log_w(LOG_TAG, "stopRun ...");
		// Clearing the field as well as setting quit makes the old loop exit on its next check;
		// the queues are emptied so stale commands and replies are not handled by a later run.
		if (testFlowControllerThread != null) {
			quit = true;
			// The interrupt cuts short a sleep in the loop; the InterruptedException is only
			// logged, and the loop condition then ends the run.
			testFlowControllerThread.interrupt();
			testFlowControllerThread = null;
			// Clean up test result queue and command queue
			TestResultQueue.getInstance().cleanup();
			CommandQueue.getInstance().cleanup();
		} else {
			Logger.log_w(LOG_TAG, "Already stopped!");
		}
	}

	/**
	 * 功能描述：设置测试结果，根据测试结果所属的测试步骤分别处理。
	 */
	public void onSetResult(TestResult result) {
		Logger.log_d(LOG_TAG, "onSetResult begin ...");
		// The step stored in the reply picks the handler; the handlers queue the next command, so
		// this switch keeps the polling chain going.
		int step = result.getStep();

		switch (step) {
		case TestResult.STEP_DETECT_DEVICE:
			processDetectDeviceResult(result);
			break;
		case TestResult.STEP_GET_DEVICE_STATUS:
			processGetDeviceStatusResult(result);
			break;
		case TestResult.STEP_GET_HISTORY_RESULT:
			processGetHistResult(result);
			break;
		case TestResult.STEP_GET_NORMAL_RESULT:
			processGetNormalResult(result);
			break;
		default:
			Logger.log_w(LOG_TAG, "Invalid test step:" + step);
			break;
		}
		Logger.log_d(LOG_TAG, "onSetResult end!");
	}

	//传递消息
	private void sendMessageToViewHandler(int messageId){
		viewHandler.sendEmptyMessage(messageId);
	}
	
	private void sendMessageToViewHandler(Message msg){
		viewHandler.sendMessage(msg);
	}
	
	/**
	 * 功能描述：处理检测设备的结果。读取到设备号SN时，如果本地没有保存设备号，则在用户会话存在时绑定设备，
	 * 会话为空时通知视图；如果与本地设备号相同，则保存绑定信息并获取设备状态；否则重新绑定设备。
	 * 读取设备号失败时通知视图，必要时上传音频数据。
	 */
	private void processDetectDeviceResult(TestResult result) {
		String realDeviceSN = result.getDeviceSN();
		// A null id or the text "0" counts as a failed read.
		if (realDeviceSN == null || realDeviceSN.equals("0")) {
			if (!BaseActivity.isInsert) {
				Logger.log_w(LOG_TAG, "Device not plugin! ");
			} else {
				Logger.log_w(LOG_TAG, "Other reasons caused to read device SN error!");
			}
			sendMessageToViewHandler(0);
			//设备号读取失败，如果此时有音频数据，就需要进行音频上传
			if(result.getAudioData() != null && result.getAudioData().length >0){
				if(!Constants.audioAdapter && !Constants.isuploadvideo){
					Logger.log_w(LOG_TAG, "Need to upload video file to server for mismatch case!");
					Message updVideoMsg = new Message();
					updVideoMsg.what = 304;
					updVideoMsg.obj = result.getAudioData();
					viewHandler.sendMessage(updVideoMsg);
				}
			}
		} else {
			String localDeviceSN = LxPreferenceCenter.getInstance().getDeviceID(
					context);
			Logger.log_i(LOG_TAG, "Begin to check device bind status, localDeviceSN="
									+ localDeviceSN + " realDeviceSN="
									+ realDeviceSN);

			// A successful id read shows audio adaptation works, so the flag is set and persisted
			// the first time.
			if (!Constants.audioAdapter) {
				Constants.audioAdapter = true;//适配正确
				LxPreferenceCenter.getInstance().saveAudioAdapterResult(context, true);
			}
			// With no stored id, binding needs a session; without one the view gets 53 and no
			// command is queued.
			if (StringTools.isNullOrEmpty(localDeviceSN)) {
				String localSession = LxPreferenceCenter.getInstance().getUserAssion(context);
				if(StringTools.isNullOrEmpty(localSession)){
					Log.w(LOG_TAG, "User session is null or empty!");
					sendMessageToViewHandler(53);
				}else{
					// Binding runs on its own thread, and its outcome reaches the view through the
					// HTTP callback in bindDevice rather than through a queued command.
					Log.w(LOG_TAG, "User hasn't bind device before, should bind this device now!");
					// start thread to bind device
					new Thread(new BindDeviceExecutor(realDeviceSN)).start();
				}
			} else {
				// check bind status
				if(localDeviceSN.equals(realDeviceSN)){
					// Same device as stored: the binding is saved again for the current user and
					// polling goes on with a status query.
					LxPreferenceCenter.getInstance().saveBindDeviceID(context,
							LxPreferenceCenter.getInstance().getUserId(context),
							realDeviceSN);
					// send 44 to device to get device status
					checkDeviceStatus();
				}else{
					// A different device id starts a new binding for that id.
					new Thread(new BindDeviceExecutor(realDeviceSN)).start();
				}
			}
		}
	}

	/**
	 * 功能描述：处理获取设备状态的结果，有历史测试结果时获取历史结果，否则处理设备状态
	 */
	private void processGetDeviceStatusResult(TestResult result) {
		// Zero or 32768 is handled like a missing session and queues no further command. Otherwise
		// bit value 2 means a history reading is waiting, e.g. 0x2002 leads to the history query
		// while 0x2009 goes to processDeviceStatus.
		int result_intValue = result.getIntValue();
		if(result_intValue == 32768 
				|| result_intValue == 0){
			Log.w(LOG_TAG, "User session is null or empty!");
			sendMessageToViewHandler(53);
		}else{
			if ((result_intValue & 2) > 0) {
				// Get history test result
				getHistoryResult();
				Logger.log_i(LOG_TAG, "There is history result in device, send 66\r to device...");
			} else {
				// process device status
				processDeviceStatus(result);
			}
		}
	}

	/** 功能描述：处理历史测试值获取结果
	 * 输    入：TestResult实例,void 返回值：
	 */
	private void processGetHistResult(TestResult result) {

		try {
			Message resultMsg = Message.obtain();
			String testRes = result.getStrValue();

			// Characters 1 to 3 form the three-digit reading, e.g. "01236" gives 123.
			String testValue = (String) testRes.subSequence(1, 4);
			int histValue = Integer.parseInt(testValue);

			String strTypeE = testRes.substring(0, 1); // 类型0=成功 1=脏污2=气泡
			String strvalue1 = testRes.substring(1, 2); // 高点
			String strvalue2 = testRes.substring(2, 3); // 低点
			String strvalue3 = testRes.substring(3, 4); // 近点
			String strCheckC = testRes.substring(4, 5); // 校验
			// The history checksum adds only the three digits and compares them with the hex check
			// digit, with neither the error code nor the overflow allowance used for normal
			// results; "01236" passes since 1+2+3=6. A string shorter than five characters throws
			// and lands in the catch.
			boolean bCheck = (Integer.parseInt(strvalue1)
					+ Integer.parseInt(strvalue2) + Integer
					.parseInt(strvalue3)) == Integer.parseInt(strCheckC, 16);

			if ((Integer.parseInt(strTypeE) == 0) && bCheck) {
				Logger.log_i(LOG_TAG, "History test result: " + testRes);

				// The cast requires context to be an ActivityTestMain; any other context throws
				// here and is logged by the catch.
				int meansureSection = ((ActivityTestMain) context).getMTestTimeIndex(); // 测量时段
				int level = TestUtil.getTestLevel(histValue, meansureSection);

				// save history test result to local cache DB
				HistDataBloodsugar bloodsugar = new HistDataBloodsugar();
				bloodsugar.testResult = calcResultDegree(testValue);
				bloodsugar.testResult2 = histValue;
				bloodsugar.level = level;

				bloodsugar.testSegment = ((ActivityTestMain) context).getMTestTimeIndex();
				bloodsugar.isHistory = 1;
				bloodsugar.sn = result.getDeviceSN();
				bloodsugar.hasGot = 1;
				// Falls back to now when no test time was saved or it is not a number;
				// processDeviceStatus saves it when a test starts.
				long testTime = System.currentTimeMillis();
				try {
					testTime = Long.parseLong(LxPreferenceCenter.getInstance()
							.getTestTime(context));
				} catch (Exception e) {
					Logger.log_w(LOG_TAG, "No test time saved!");
				}
				bloodsugar.testTime = testTime;

				LxPreferenceCenter.getInstance().saveTestAndNotSaveDB(context,
						bloodsugar);
				Logger.log_i(LOG_TAG,
						"Save history test result to local cache DB end!");

				// Setting the got flag makes processGetNormalResult reuse this cached record
				// instead of parsing a new reply.
				LxPreferenceCenter.getInstance().saveResultGotFlag(context,
						1);
				Logger.log_i(LOG_TAG, "Save test result has got flag end!");

				resultMsg.what = 10;
				resultMsg.obj = bloodsugar;
				sendMessageToViewHandler(resultMsg);
			} else {
				// history test result in error, restart
				Logger.log_w(LOG_TAG, "History test result error, start to check device status ...");
			}

		} catch (Exception e) {
			Logger.log_e(LOG_TAG, "processGetHistResult: "+e.toString());
		} finally {
			// Runs after success, parse error and checksum failure alike, so a status poll is
			// queued after every history read.
			Logger.log_w(LOG_TAG,"processGetHistResult: begin check next device status ...");
			try {
				Thread.sleep(REST_TIME);
			} catch (InterruptedException e) {
				Logger.log_w(LOG_TAG, e.toString());
			}
			// check next device status
			checkDeviceStatus();
		}

	}

	/**
	 * 功能描述：处理获取测量结果信息
	 */
	private void processGetNormalResult(TestResult result) {
		try {
			String testRes = result.getStrValue();
			Logger.log_d(LOG_TAG, "Test result: " + testRes);

			// 格式EVVVCSSSS：E代表错误码，V依次为高点、低点、近点，C为校验码
			if (testRes == null || testRes.length() < 9) {
				Logger.log_e(LOG_TAG,
						"Invalid test result format, should be EVVVCSSSS!");
				return;
			}

			String strTypeE = testRes.substring(0, 1); // 类型0=成功 1=脏污2=气泡
			String strvalue1 = testRes.substring(1, 2); // 高点
			String strvalue2 = testRes.substring(2, 3); // 低点
			String strvalue3 = testRes.substring(3, 4); // 近点
			String strCheckC = testRes.substring(4, 5); // 校验

			// Unlike the history check, the error code is included in the sum, and the hex check
			// digit may stand for the sum minus 16: "01236xxxx" gives 6 against 6, and "09878xxxx"
			// gives 24 against 8 plus 16.
			int nE = Integer.parseInt(strTypeE);
			int njia = nE + Integer.parseInt(strvalue1) + Integer.parseInt(strvalue2)
					+ Integer.parseInt(strvalue3);

			// 校验和允许溢出一位十六进制数
			boolean bCheck = njia == Integer.parseInt(strCheckC, 16)
					|| njia == Integer.parseInt(strCheckC, 16) + 16;

			// Both flags are persisted: got is set once a result is cached, confirmed is only read
			// here, and processDeviceStatus clears both when a new test starts.
			int iResultGot = LxPreferenceCenter.getInstance().getResultGotFlag(
					context);
			int iConfirmed = LxPreferenceCenter.getInstance()
					.getResultConfirmedFlag(context);

			// A result already got is not shown again if it was confirmed, or if the current
			// reading is an error or fails the check; the view is sent 303 instead.
			if (iResultGot == 1
					&& (iConfirmed == 1
							|| nE != 0 || !bCheck)) {

				Logger.log_i(LOG_TAG, "Last test completed, please pull out test paper!");
				sendMessageToViewHandler(303);

			} else if (nE == 0 && bCheck) {
				Logger.log_i(LOG_TAG, "Normal test result...");
				HistDataBloodsugar bloodsugar;
				// A repeat read of an unconfirmed valid result reuses the cached record, keeping
				// its first test time.
				if (iResultGot == 1) {
					Logger.log_i(LOG_TAG,
							"Has got the test result, load from local cache DB ...");
					// load from local cache db
					bloodsugar = LxPreferenceCenter
							.getInstance().getTestAndNotSaveDB(context);
				} else {
					Logger.log_i(LOG_TAG, "Hasn't got the test result, analyze test result ...");
					// analyze normal test result
					String testValue = (String) testRes.subSequence(1, 4);
					int histValue = Integer.parseInt(testValue);

					int meansureSection = ((ActivityTestMain) context).getMTestTimeIndex(); // 测量时段
					int level = TestUtil.getTestLevel(histValue, meansureSection);
					bloodsugar = new HistDataBloodsugar();
					bloodsugar.testResult = calcResultDegree(testValue);
					bloodsugar.testResult2 = histValue;
					bloodsugar.level = level;
					bloodsugar.testSegment = ((ActivityTestMain) context)
							.getMTestTimeIndex();

					// Normal results take the current time, whereas history results use the saved
					// test start time.
					bloodsugar.testTime = CommonTools.getCurrentTimeMillis();

					bloodsugar.isHistory = 0;

					bloodsugar.sn = result.getDeviceSN();
					bloodsugar.hasGot = 1;
					LxPreferenceCenter.getInstance().saveTestAndNotSaveDB(context, bloodsugar);
					Logger.log_i(LOG_TAG,"Save test result to local cache DB end!");

					LxPreferenceCenter.getInstance().saveResultGotFlag(context, 1);
					Logger.log_i(LOG_TAG, "Save test result has got flag end!");
				}
				// A cache miss leaves bloodsugar null; then 303 is sent, since bCheck is already
				// true on this branch.
				if (bloodsugar != null) {
					displayNotCompleteTestData(bloodsugar);
				} else if (result.getStrValue() != null && bCheck) {
					sendMessageToViewHandler(303);
				}

			} else {
				Logger.log_i(LOG_TAG, "Process abnormal test result: (E=0)&&(E+V+V+V=C)");
				// Error codes 1 to 3 map to fixed messages, with codes 2 and 3 choosing a
				// different id in calibration mode.
				if (nE == 1) { // 脏污
					if (CommonTools.isCalibrationMode(context)) {
						sendMessageToViewHandler(102);
					}
					else{
						sendMessageToViewHandler(102);
					}
				} else if (nE == 2) { // 气泡
					if (CommonTools.isCalibrationMode(context)) {
						sendMessageToViewHandler(128);
					}
					else{
						sendMessageToViewHandler(108);
					}
				} else if (nE == 3) {
					if (CommonTools.isCalibrationMode(context)) {
						sendMessageToViewHandler(129);
					}
					else{
						sendMessageToViewHandler(109);
					}
				} else {
					// For other codes, 107 is sent only when the three digits alone match the
					// check digit; a code of 0 that reaches here has already failed that check, so
					// it is logged as unknown.
					if (Integer.parseInt(strvalue1)
							+ Integer.parseInt(strvalue2)
							+ Integer.parseInt(strvalue3) == Integer
							.parseInt(strCheckC, 16)) {
						sendMessageToViewHandler(107);
					} else {
						Logger.log_w(LOG_TAG, "Unknown status!");
					}
				}
			}

		} catch (Exception e) {
			Logger.log_e(LOG_TAG, "processGetNormalResult: "+e.toString());
		} finally {
			// Also runs after the early return for a short or null string, so polling continues.
			Logger.log_w(LOG_TAG,"processGetNormalResult: begin check next device status ...");
			checkDeviceStatus();
		}
	}

	/** 功能描述：绑定设备线程
	 * 输    入：void,void 样例：
	 * int bindDeviceThread.run();
	 */
	class BindDeviceExecutor implements Runnable {

		String deviceSN = "";

		public BindDeviceExecutor(String deviceSN) {
			this.deviceSN = deviceSN;
		}

		/**
		 * Runs bindDevice off the controller thread.
		 */
		public void run() {
			Logger.log_i(LOG_TAG, "BindDeviceExecutor begin to run ...");
			bindDevice(deviceSN);
			Logger.log_i(LOG_TAG, "BindDeviceExecutor run end!");
		}
	}

	/**
	 * 控制线程从测试结果队列取出结果并处理
	 */
	class FlowControllerExecutor implements Runnable {
		public void run() {
			Logger.log_w(LOG_TAG, "TestActivityFlow controller begin to run ...");
			
			// Each run starts by asking for the device id, which begins the chain in
			// processDetectDeviceResult.
			detectDevice(); // 启动时首先发送当前设备读取命令
			while (!quit && Thread.currentThread() == testFlowControllerThread) {
				try {
					// When this returns null, the loop sleeps in the else and again in finally,
					// about 400 ms per empty pass.
					TestResult result = TestResultQueue.getInstance().getTestResult();
					Logger.log_w(LOG_TAG, "Get test result start ..." + result);
					if (result != null) {
						Logger.log_w(LOG_TAG, "Got test result:"+ result.toString());
						onSetResult(result);
						Logger.log_w(LOG_TAG, "Process test result end!");

						// Time of the last handled reply, static and so shared beyond this
						// instance.
						lastRuntime = System.currentTimeMillis();
					} else {
						if (!quit) {
							try {
								Thread.sleep(REST_TIME);
							} catch (InterruptedException e) {
								Logger.log_e(LOG_TAG, e.getMessage());
							}
						}
					}
				} catch (Exception e) {
					// An exception from a handler is logged and the loop goes on; it does not end
					// the run.
					if (e != null) {
						Logger.log_e(LOG_TAG, "Encounter fatal exception:" + e);
					} else {
						Logger.log_e(LOG_TAG, "Encounter fatal exception: exception is null!");
					}
				} finally {
					if (!quit) {
						try {
							Thread.sleep(REST_TIME);
						} catch (InterruptedException e) {
							Logger.log_e(LOG_TAG, e.getMessage());
						}
					}
				}
			}
			// On exit, pending replies are dropped and the view gets message 0.
			TestResultQueue.getInstance().cleanup();
			sendMessageToViewHandler(0);
			Logger.log_w(LOG_TAG, "TestActivityFlow controller run end!");
		}
	}

	/** 功能描述：发送测量设备MD（即设备SN）命令到命令队列 */
	public void detectDevice() {
		CommandQueue.getInstance().putCommand("checkmeterid");
	}

	/** 功能描述：获取手机当前时间 */
	public static String getEnvironmentTime() {
		Date d1 = new Date();
		// The pattern gives a 12-digit string from year to minute; Locale.US keeps the digits
		// ASCII.
		SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
		String ts = format1.format(d1);
		Logger.log_i("ActivityXTlogin", "environment time = " + ts);
		return ts;
	}

	/** 功能描述：发送检查设备状态命令到命令队列，返回：无　*/
	public void checkDeviceStatus() {
		CommandQueue.getInstance().putCommand("44\r");
	}

	/** 功能描述：发送历史测试结果命令到命令队列，返回：无　*/
	public void getHistoryResult() {
		CommandQueue.getInstance().putCommand("66\r");
	}

	/** 功能描述：发送正常测试结果命令到命令队列，返回：无　*/
	public void getNormalResult() {
		Logger.log_d(LOG_TAG, "Test complete, send command to device to get normal result ...");
		CommandQueue.getInstance().putCommand("55\r");
	}

	/** 功能描述：设备是否在充电中，输    入：void,boolean 返回值：
	 */
	private boolean isCharging() {
		// When Constants.debug is set, charging is never reported, so a test can go ahead.
		if (Constants.debug) {
			return false;
		}
		return ActivityTestMain.isCharging;
	}

	/**
	 * 将测试值换算为mmol/L（除以18），工厂类型为0时先做校正
	 * 
	 * @param resultSS 测试值字符串
	 * @return 换算后的结果
	 */
	private float calcResultDegree(String resultSS) {
		// Null or empty input gives 0. With factoryType 0, "085" becomes 85+9=94 and 94/18 is
		// about 5.22, while "126" becomes 138.6 and about 7.7; that quotient is passed to
		// CommonTools.round.
		float degreeData = 0;
		if (!StringTools.isNullOrEmpty(resultSS)) {
			float rsData = Float.parseFloat(resultSS);
			if (ConstantDefine.factoryType == 0) {
				if (rsData <= REDRESSED_LOW) {
					rsData = rsData + REDRESSED_NUMBER;
				} else {
					rsData = (float) (rsData * (1.0 + REDRESSED_TIMES));
				}
			}
			degreeData = (float) CommonTools.round(rsData / 18);
		}
		return degreeData;
	}

	public void displayNotCompleteTestData(HistDataBloodsugar bloodsugarData){
		Message msgTmp=new Message();
		// History records go out as 10, the same id processGetHistResult uses, and live records as
		// 9.
		if(bloodsugarData.isHistory==1){
			msgTmp.what=10;
		}else{
			msgTmp.what=9;
		}
		
		msgTmp.obj=bloodsugarData;
		sendMessageToViewHandler(msgTmp);
			
	}
	
	/**
	 * 功能描述：绑定设备
	 * */
	private void bindDevice(String deviceSN) {

		String url = ConstantDefine.basePath + "management/bindDevice";
		RequestParams params = new RequestParams();
		params.put("sessionid", LxPreferenceCenter.getInstance().getUserAssion(context));
		params.put("phoneType", CommonTools.getMobileInfo());
		// Html.fromHtml drops markup and decodes entities, then trim removes whitespace around the
		// id.
		params.put("sn", Html.fromHtml(deviceSN).toString().trim());
		params.put("mobile", LxPreferenceCenter.getInstance().getUserMobile(context));
		
		SMAsynchronousHttpClient.get(context, url, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				// Only status 200 is handled; messageId stays -1 when no message should be sent.
				if (200 == statusCode) {
					int messageId = -1;
					JSONObject js;				
					try {
						// getInt, getBoolean and getString throw when a key is missing, so a reply
						// lacking mobile or ERROR_TYPE reaches the catch with messageId still -1,
						// and nothing is sent.
						js = new JSONObject(responseString);
						int errorId = js.getInt("error");

						boolean success = js.getBoolean("success");
						String userMobile = js.getString("mobile");
						String error = js.getString("ERROR_TYPE");
						
						// On success the id is saved both as the device id and as the user's bound
						// id, which processDetectDeviceResult compares on the next read.
						if (success) {
							//绑定成功，保存设备号
							LxPreferenceCenter.getInstance().saveDeviceID(context, deviceSN);
							LxPreferenceCenter.getInstance().saveBindDeviceID(context, LxPreferenceCenter.getInstance().getUserId(context), deviceSN);
							// If the device is no longer inserted, the view gets 0 instead of the
							// bind result.
							if (!BaseActivity.isInsert) {
								messageId = 0;
							} else {
								
								Logger.log_i(LOG_TAG, "Bind device success, begin to check device status ...");
								bindSuccess = true;
								messageId = 1;
								
								ActivityTestMain.paperExist = false;
							}
						} else {
							Logger.log_e(LOG_TAG, "DeviceBindCallback : " + errorId);
							if (!BaseActivity.isInsert) {
								messageId = 0;
							} else {
								switch(errorId){												
									case 1:
									{
										messageId = 50;
									}
									break;
									case 2:
									{
										
										messageId = 53;
									}
									break;
									case 3:
									{
										// Error 3 sends its own message carrying the mobile from
										// the reply, so messageId stays -1.
										Message msg = new Message();
										msg.what = 51;
										msg.obj = userMobile;
										sendMessageToViewHandler(msg);
									}
									break;
									case 4:
										messageId = 52;
										break;
										
									default:
									{
										// Other codes give 54 when ErrorCode has a message for
										// ERROR_TYPE, and 52 otherwise.
										String errorString = ErrorCode.getErrorMessage(error,"");
										Logger.log_e(LOG_TAG, "Bind device fail: "+errorString);
										
										if(!TextUtils.isEmpty(errorString)){
											messageId = 54;
										}else{
											messageId = 52;
										}
										break;
									}
								}
							}
						}
					} catch (Exception e) {
						
						e.printStackTrace();
					}

					if (messageId >= 0) {
						viewHandler.sendEmptyMessage(messageId);
					}
				}
			}
			
			/**
			 * 绑定请求失败时的处理
			 */
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				SMLog.e("Bind device fail: "+throwable.toString());
				// A failed request reaches the view only when the device is no longer inserted.
				if(!BaseActivity.isInsert){
					sendMessageToViewHandler(0);
				}
			}
		});
	}

	/**
	 * 功能描述：根据设备状态位通知视图，并发送下一条命令
	 */
	public void processDeviceStatus(TestResult result) {
		boolean getTestResult = false;
		int statusBits = result.getIntValue();
		// A reading with no bit of 0x6000 set counts toward a low-power warning, which is sent as
		// 4 on every third such reading, after which the count restarts.
		if ((statusBits & 0x6000) == 0) {
			Constants.powerLowCount++;
			if(Constants.powerLowCount>2){
				sendMessageToViewHandler(4);
				Constants.powerLowCount = 0;
			}
		} else {
			// The remaining bits are tested in this order and the first match wins; e.g. 0x2009
			// passes 0x6000, has none of 0x1000, 0x200, 0x40 or 0x80, has 8 but not 0x100, and so
			// reaches the inserted-paper branch.
			if ((statusBits & 0x1000) != 0) {
				sendMessageToViewHandler(6);
			} else if ((statusBits & 0x200) != 0) {
				sendMessageToViewHandler(103);
			} else if ((statusBits & 0x40) != 0) {
				sendMessageToViewHandler(8);
			} else if ((statusBits & 0x80) != 0) {
				ActivityTestMain.paperExist = true;
				sendMessageToViewHandler(101);
			} else if ((statusBits & 8) == 0) {
				sendMessageToViewHandler(1);
				ActivityTestMain.isInTest = false;
				ActivityTestMain.paperExist = false;
			} else if ((statusBits & 0x100) != 0) {
				sendMessageToViewHandler(102);
				ActivityTestMain.paperExist = true;
			} else {
				// paper inserted
				ActivityTestMain.isInTest = true;
				ActivityTestMain.paperExist = true;
				if(isCharging()){
					sendMessageToViewHandler(105);
				}else{
					// Bit 1 means a result is ready; for 0x2009 this queues the result query
					// instead of another status poll.
					if ((statusBits & 1) == 1) {
						// Get test result
						getTestResult = true;
					} else {
						if ((statusBits & 4) == 0) {
							sendMessageToViewHandler(2);
						} else {
							// When bit 4 is set, the start time is saved for processGetHistResult
							// and both flags are cleared, so the next result is parsed fresh.
							sendMessageToViewHandler(3);
							//保存测量时间
							LxPreferenceCenter.getInstance().saveTestTime(context, String.valueOf(CommonTools.getCurrentTimeMillis()));
	                        LxPreferenceCenter.getInstance().saveTestTimeFormatted(context, getEnvironmentTime(),
	                                                String.valueOf((((ActivityTestMain) context).getMTestTimeIndex())));
	                        //设置测量结果未获取
	                        LxPreferenceCenter.getInstance().saveResultGotFlag(context, 0);
	                        //设置测量结果未处理
	                        LxPreferenceCenter.getInstance().saveResultConfirmedFlag(context, 0);
						}
					}

				}
			}
		}

		// The pause happens on every path, then one command is queued to continue polling.
		try {
			Thread.sleep(REST_TIME);
		} catch (InterruptedException e) {
			Logger.log_w(LOG_TAG, e.toString());
		}
		if (getTestResult) {
			getNormalResult();
		} else {
			checkDeviceStatus();
		}
	}

}
