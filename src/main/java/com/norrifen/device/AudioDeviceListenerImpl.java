/*
 * Takes each result the device wrapper reports and turns it into message ids or Message objects
 * posted to viewHandler. Positive error codes go through handleError and everything else goes
 * through handleStatus. A serial-number status clears bindSuccess, increments bindGeneration and
 * runs processBind. processBind either accepts the stored device id at once or starts a
 * BindDeviceExecutor thread, and that thread's server reply may set bindSuccess. At test end the
 * raw value is scaled by calcResultDegree and cached through LxPreferenceCenter, and the got and
 * confirmed flags decide whether a result is built, reloaded or replaced by message 303.
 */
package com.norrifen.device;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.norrifen.activity.ActivityTestMain;
import com.norrifen.activity.base.BaseActivity;
import com.norrifen.history.HistDataBloodsugar;
import com.norrifen.utils.CommonTools;
import com.norrifen.utils.ConstantDefine;
import com.norrifen.utils.Logger;
import com.norrifen.utils.LxPreferenceCenter;
import com.norrifen.utils.SMAsynchronousHttpClient;
import com.norrifen.utils.SMLog;
import com.norrifen.utils.StringTools;
import com.norrifen.utils.TestUtil;
import com.weltero.device.wrapper.DeviceListener;
import com.weltero.device.wrapper.DeviceResult;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Receives results from the audio test device and turns them into message ids for viewHandler.
 * Nothing is sent for statuses 3 to 6 or for mapped errors other than 9 until processBind has set
 * bindSuccess.
 */
public class AudioDeviceListenerImpl extends DeviceListener {
	private String LOG_TAG = AudioDeviceListenerImpl.class.getSimpleName();
	private Context context = null;
	private Handler viewHandler = null;
	/**
	 * Volatile because it is written inside the bind thread's HTTP callback as well as on the
	 * thread that delivers device results, and read on the latter.
	 */
	private volatile boolean bindSuccess = false;
	/**
	 * Incremented on every serial-number status. Each bind thread keeps the value it started with,
	 * and its reply may set bindSuccess only while the two still match, so a late reply for an
	 * older serial number cannot mark the newer one as bound.
	 */
	private volatile int bindGeneration = 0;
	
	/**
	 * The threshold in calcResultDegree: results up to it get REDRESSED_NUMBER added.
	 */
	public static final int REDRESSED_LOW = 90;
	// 修正比例
	public static final float REDRESSED_TIMES = 0.1f;
	// 修正数值
	public static final int REDRESSED_NUMBER = 9;

	public AudioDeviceListenerImpl() {
	}

	/**
	 * The context must be an ActivityTestMain for test-end results outside mode 1, because
	 * handleStatus casts it to read the test time index.
	 */
	public AudioDeviceListenerImpl(Context context, Handler viewHandler) {
		this.context = context;
		this.viewHandler = viewHandler;
	}

	@Override
	public void setResult(DeviceResult result) {
		Logger.log_w(LOG_TAG, "Received device result 。。。");
		Logger.log_w(LOG_TAG, "DeviceSN=" + result.getDeviceSN() + " status="
				+ result.getStatus() + " error=" + result.getError()
				+ " value=" + result.getResult() + " isHistory="
				+ result.getIsHistory());
		System.out.println("AudioDeviceListenerImpl: Received device result 。。。");
		System.out.println("DeviceSN=" + result.getDeviceSN() + " status="
				+ result.getStatus() + " error=" + result.getError()
				+ " value=" + result.getResult() + " isHistory="
				+ result.getIsHistory());
		// A positive error code wins and the status in the same result is then not looked at; a
		// zero or negative error sends the result to handleStatus.
		if (result.getError() > 0) {
			handleError(result.getError());
		} else {
			handleStatus(result);
		}
	}

	private void handleError(int error) {
		// Stays -1 for codes not in the switch, which are then dropped without any message.
		int messageId = -1;
		switch (error) {
		case DeviceResult.ERROR_BATTERY_LOW:
			messageId = 4;
			break;
		case DeviceResult.ERROR_UART_ERROR:
			messageId = 6;
			break;
		case DeviceResult.ERROR_TEMP_HIGH:
			messageId = 103;
			break;
		case DeviceResult.ERROR_LDO_ERROR:
			messageId = 8;
			break;
		case DeviceResult.ERROR_INSERT_PAPER:
			messageId = 101;
			break;
		case DeviceResult.ERROR_INVALID_PAPER:
			messageId = 102;
			break;
		case DeviceResult.ERROR_MCU_SHUTDOWN:
			messageId = 110;
			break;
		case DeviceResult.ERROR_TEST_COMPLETED:
			messageId = 303;
			break;
		case DeviceResult.ERROR_CANNOT_DETECT_DEVICE:
			messageId = 100;
			break;
		case DeviceResult.ERROR_INVALID_CHECKSUM:
			messageId = 107;
			break;
		case DeviceResult.ERROR_RESULT_ABNORMAL_HIGH:
			messageId = 128;
			break;
		case DeviceResult.ERROR_RESULT_ABNORMAL_LOW:
			messageId = 129;
			break;
		case DeviceResult.ERROR_UNKNOWN:
			messageId = 111;
			break;
		}
		if (messageId >= 0) {
			// Error 9 (no meter answers) comes before any bind, so it is shown regardless.
			if (bindSuccess || error == DeviceResult.ERROR_CANNOT_DETECT_DEVICE) {
				viewHandler.sendEmptyMessage(messageId);
			} else {
				return;
			}
		}
	}

	private void handleStatus(DeviceResult deviceResult) {
		int messageId = -1;
		int status = deviceResult.getStatus();
		boolean isHistory = deviceResult.getIsHistory();
		// Set for every status, the serial-number one included; only DEVICE_PAPER clears it again.
		ActivityTestMain.paperExist = true;

		switch (status) {
		case DeviceResult.DEVICE_TESTING:
			if (bindSuccess) {
				messageId = 3;
				// Clearing both flags here means the next DEVICE_TEST_END analyses the new value
				// instead of reloading the cached result or reporting 303.
				LxPreferenceCenter.getInstance().saveResultGotFlag(context, 0);
				LxPreferenceCenter.getInstance().saveResultConfirmedFlag(
						context, 0);
			} else {
				return;
			}
			break;
		case DeviceResult.DEVICE_PAPER:
			if (bindSuccess) {
				messageId = 1;
				ActivityTestMain.paperExist = false;
			} else {
				return;
			}
			break;
		case DeviceResult.DEVICE_BLOOD:
			if (bindSuccess) {
				messageId = 2;
			} else {
				return;
			}
			break;
		case DeviceResult.DEVICE_TEST_END:
			if (bindSuccess) {
				// In mode 1 only live results are used: they go out as message 9 with level fixed
				// at 1 and nothing cached. History results are dropped, and the break skips all
				// the caching below.
				if (1 == LxPreferenceCenter.getInstance().getCurrentMode(
						context)) {
					if (!deviceResult.getIsHistory()) {
						int value = deviceResult.getResult();
						HistDataBloodsugar bloodsugar = new HistDataBloodsugar();
						bloodsugar.testResult = calcResultDegree(String
								.valueOf(value));
						bloodsugar.level = 1;

						viewHandler.sendMessage(viewHandler.obtainMessage(9,
								bloodsugar));
					}
					break;
				}

				Message msg = Message.obtain();
				if (isHistory) {
					int value = deviceResult.getResult();
					Logger.log_i(LOG_TAG, "History test result: "
							+ value);

					// Casts the context, so any other context type throws ClassCastException here.
					int testTimeIndex = ((ActivityTestMain) context)
							.getMTestTimeIndex();
					int testLevel = TestUtil
							.getTestLevel(value, testTimeIndex);

					HistDataBloodsugar bloodsugar = new HistDataBloodsugar();
					bloodsugar.testResult = calcResultDegree(String
							.valueOf(value));
					bloodsugar.testResult2 = value;
					bloodsugar.level = testLevel;
					bloodsugar.testSegment = ((ActivityTestMain) context)
							.getMTestTimeIndex();
					bloodsugar.isHistory = 1;
					bloodsugar.sn = deviceResult.getDeviceSN();
					bloodsugar.hasGot = 1;
					// Falls back to the current time when no test time is stored or it does not
					// parse as a long.
					long testTime = System.currentTimeMillis();
					try {
						testTime = Long.parseLong(LxPreferenceCenter
								.getInstance().getTestTime(context));
					} catch (Exception e) {
						Logger.log_w(LOG_TAG, "No test time saved!");
					}
					bloodsugar.testTime = testTime;
					LxPreferenceCenter.getInstance().saveTestAndNotSaveDB(
							context, bloodsugar);
					Logger.log_i(LOG_TAG,
							"Save history test result to local cache DB end!");

					LxPreferenceCenter.getInstance().saveResultGotFlag(context,
							1);
					Logger.log_i(LOG_TAG,
							"Save test result has got flag end!");
					msg.what = 10;
					msg.obj = bloodsugar;
					sendMessageToViewHandler(msg);
				} else {
					// The two flags pick the outcome. Got 1 and confirmed 1 gives message 303, and
					// got 1 with confirmed 0 reloads the cached result. Got 0 builds a new result
					// from the value, caches it and sets got to 1, so a repeated test-end status
					// later reloads instead of recomputing.
					int hasGot = LxPreferenceCenter.getInstance()
							.getResultGotFlag(context);
					int hasConfirm = LxPreferenceCenter.getInstance()
							.getResultConfirmedFlag(context);
					if (hasGot == 1 && hasConfirm == 1) {
						Logger
								.log_i(LOG_TAG,
										"Last test completed, please pull out test paper!");
						messageId = 303;
					} else {
						Logger.log_i(LOG_TAG, "Normal test result...");
						HistDataBloodsugar bloodsugar = null;
						if (hasGot == 1) {
							Logger
									.log_i(LOG_TAG,
											"Has got the test result, load from local cache DB ...");
							bloodsugar = LxPreferenceCenter.getInstance()
									.getTestAndNotSaveDB(context);
						} else {
							Logger
									.log_i(LOG_TAG,
											"Hasn't got the test result, analyze test result ...");
							int value = deviceResult.getResult();
							int testTimeIndex = ((ActivityTestMain) context)
									.getMTestTimeIndex();
							int testLevel = TestUtil.getTestLevel(value,
									testTimeIndex);
							bloodsugar = new HistDataBloodsugar();
							bloodsugar.testResult = calcResultDegree(String
									.valueOf(value));
							bloodsugar.testResult2 = value;
							bloodsugar.level = testLevel;
							bloodsugar.testSegment = ((ActivityTestMain) context)
									.getMTestTimeIndex();
							bloodsugar.testTime = CommonTools
									.getCurrentTimeMillis();
							bloodsugar.isHistory = 0;
							bloodsugar.sn = deviceResult.getDeviceSN();
							bloodsugar.hasGot = 1;
							LxPreferenceCenter.getInstance()
									.saveTestAndNotSaveDB(context,
											bloodsugar);
							Logger
									.log_i(LOG_TAG,
											"Save test result to local cache DB end!");

							LxPreferenceCenter.getInstance()
									.saveResultGotFlag(context, 1);
							Logger.log_i(LOG_TAG,
									"Save test result has got flag end!");
						}

						// A cache that yields null falls back to message 303.
						if (bloodsugar != null) {
							Message resultMsg = new Message();
							resultMsg.what = 9;
							resultMsg.obj = bloodsugar;
							sendMessageToViewHandler(resultMsg);
						} else {
							messageId = 303;
						}
					}
				}
			} else {
				return;
			}
			break;
		case DeviceResult.DEVICE_SN_GOT:
			// Binding is reset before processBind so results arriving while a new bind is pending
			// are held back, and the bumped generation invalidates any bind thread already
			// running.
			bindSuccess = false;
			bindGeneration++;
			processBind(deviceResult);
			break;
		}
		// Only positive ids are sent, so this path never sends message 0.
		if (messageId > 0) {
			viewHandler.sendEmptyMessage(messageId);
		}
	}

	private void processBind(DeviceResult deviceResult) {
		int messageId = -1;
		final String deviceSN = deviceResult.getDeviceSN();
		// A null or "0" serial number is treated as unreadable; either way the view gets message
		// 0.
		if (deviceSN == null || deviceSN.equals("0")) {
			if (BaseActivity.isInsert == false) {
				Logger.log_w(LOG_TAG, "Device not plugin! ");
			} else {
				Logger.log_w(LOG_TAG, "Other reasons caused to read device SN error!");
			}
			messageId = 0;
		} else {
			String localDeviceSN = LxPreferenceCenter.getInstance()
					.getDeviceID(context);
			
			Logger.log_i(LOG_TAG, "Begin to check device bind status, localDeviceSN="
					+ localDeviceSN + " realDeviceSN=" + deviceSN);
			// With no stored device id a bind needs a user session; without one message 53 is sent
			// and nothing is started.
			if (StringTools.isNullOrEmpty(localDeviceSN) == true) {
				// 未绑定
				if (true == StringTools.isNullOrEmpty(LxPreferenceCenter.getInstance().getUserAssion(context))){
					Log.w(LOG_TAG, "User session is null or empty!");
					messageId = 53;
				} else {
					Log.w(LOG_TAG, "User hasn't bind device before, should bind this device now!");
					new Thread(new BindDeviceExecutor(deviceSN, bindGeneration)).start();
				}
			} else {
				// A matching stored id binds at once with no network call, and no message is sent
				// since messageId stays -1.
				if (localDeviceSN.equals(deviceSN)) {
					// 本地的设备ID和真实获取到的一样，不需要重新绑定
					LxPreferenceCenter.getInstance().saveBindDeviceID(
							context,
							LxPreferenceCenter.getInstance().getUserId(context),
							deviceSN);
					bindSuccess = true;
				} else {
					// A different device needs the server, so without network message 305 is sent
					// and bindSuccess stays false.
					if (CommonTools.checkNetWorkStatus(context)) {
						new Thread(new BindDeviceExecutor(deviceSN, bindGeneration)).start();
					} else {
						messageId = 305;
					}
				}
			}
		}

		// Unlike handleStatus, this sends id 0 as well.
		if (messageId >= 0) {
			viewHandler.sendEmptyMessage(messageId);
		}
	}

	/**
	 * Runs on a BindDeviceExecutor thread and blocks in Looper.loop until one of the callbacks
	 * quits the looper, so each call makes one request.
	 */
	private void bindDevice(final String deviceSN, final int generation) {
		String url = ConstantDefine.basePath
				+ "management/bindDevice";
		RequestParams params = new RequestParams();
		params.put("sessionid", LxPreferenceCenter
				.getInstance().getUserAssion(context));
		params.put("phoneType",
				CommonTools.getMobileInfo());
		// Html.fromHtml turns any HTML entities in the serial number into plain text before
		// trimming.
		params.put("sn", Html.fromHtml(deviceSN)
				.toString().trim());
		params.put("mobile", LxPreferenceCenter
				.getInstance().getUserMobile(context));

		// The async client delivers callbacks on this thread's Looper (a BindDeviceExecutor
		// thread, so the engine goes on); loop returns when a callback quits it.
		Looper.prepare();
		SMAsynchronousHttpClient.get(context, url, params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode,
							Header[] headers, String responseBody) {
						// A non-200 status sends nothing but still quits the looper below.
						if (200 == statusCode) {
							int messageId = -1;
							try {
								JSONObject js = new JSONObject(
										responseBody);
								// All three keys must be present, even on success. A missing one
								// throws, the catch leaves messageId at -1, and nothing is saved
								// or sent.
								int errorId = js.getInt("error");
								boolean success = js.getBoolean("success");
								String mobile = js.getString("mobile");
								if (success) {
									LxPreferenceCenter.getInstance().saveDeviceID(
													context, deviceSN);
									LxPreferenceCenter.getInstance()
											.saveBindDeviceID(
													context,
													LxPreferenceCenter.getInstance().getUserId(context),
													deviceSN);
									// When the device has been unplugged meanwhile the id is still
									// saved, but only message 0 is sent and bindSuccess is not
									// set.
									if (BaseActivity.isInsert == false) {
										messageId = 0;
									} else {
										Logger.log_i(LOG_TAG, "Bind device success, begin to check device status ...");
										// Only the bind started for the current serial number may
										// mark it bound.
										if (generation == bindGeneration) {
											bindSuccess = true;
										}
										messageId = 1;
										ActivityTestMain.paperExist = false;
									}
								} else {
									Logger.log_e(LOG_TAG, "DeviceBindCallback : " + errorId);
									if (BaseActivity.isInsert == false) {
										messageId = 0;
									} else {
										switch (errorId) {
										case 1:
											messageId = 50;
											break;
										case 2:
											messageId = 53;
											break;
										case 3:
											// Error 3 sends its own message carrying the returned
											// mobile, leaving messageId at -1 so no second message
											// follows.
											Message message = new Message();
											message.what = 51;
											message.obj = mobile;
											sendMessageToViewHandler(message);
											break;
										case 4:
											messageId = 52;
											break;
										default:
											messageId = 54;
											break;
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							if (messageId >= 0) {
								viewHandler
										.sendEmptyMessage(messageId);
							}
						}
						// Quitting lets Looper.loop in bindDevice return so the executor thread
						// can end.
						Looper.myLooper().quit();
					}

					@Override
					public void onFailure(int statusCode,
							Header[] headers, String responseString,
							Throwable error) {
						SMLog.e("Bind device fail: "
								+ error.toString());
								// On failure the view is told only if the device is unplugged;
								// otherwise nothing is sent and bindSuccess stays false.
								if (BaseActivity.isInsert == false) {
									viewHandler
									.sendEmptyMessage(0);
								}
						Looper.myLooper().quit();
					}
				});
		Looper.loop();
	}
	
	/**
	 * An inner class, not static, so bindDevice reaches the listener's context and handler.
	 */
	class BindDeviceExecutor implements Runnable {
		String deviceSN;
		int generation;

		public BindDeviceExecutor(String deviceSN, int generation) {
			this.deviceSN = deviceSN;
			this.generation = generation;
		}

		@Override
		public void run() {
			Logger
					.log_i(LOG_TAG,
							"BindDeviceExecutor begin to run ...");
			bindDevice(deviceSN, generation);
			Logger.log_i(LOG_TAG, "BindDeviceExecutor run end!");
		}
	}

	private void sendMessageToViewHandler(Message msg) {
		viewHandler.sendMessage(msg);
	}
	
	/**
	 * Applies the factoryType 0 correction, then divides by 18 and rounds. With factoryType 0, 90
	 * is at most REDRESSED_LOW, so 90 + 9 = 99 and 99 / 18 = 5.5 before rounding. 180 becomes 180
	 * * 1.1 = 198, and 198 / 18 = 11.
	 */
	private float calcResultDegree(String result) {
		float dgree = 0;
		// An empty or null string gives 0. The callers pass String.valueOf of an int, so
		// parseFloat always gets a number here.
		if (StringTools.isNullOrEmpty(result) == false) {
			float res = Float.parseFloat(result);
			// 厂家类型为0时修正结果：<=90时加9，>90时乘以(1+修正比例)
			if (ConstantDefine.factoryType == 0) {
				if (res <= REDRESSED_LOW) {
					res = res + REDRESSED_NUMBER;
				} else {
					res = (float)(res * (1.0 + REDRESSED_TIMES));
				}
			}

			dgree = (float) CommonTools.round(res / 18);
		}
		return dgree;
	}
}
