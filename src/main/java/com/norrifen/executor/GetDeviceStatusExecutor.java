/*
 * Reads the meter status and writes it into the supplied TestResult, which must not be null. It
 * makes up to three reads and pauses CMD_REST_TIME milliseconds after each failed one, then
 * reports the last value read. One instance is created on first use and keeps the device it was
 * first given.
 */
package com.norrifen.executor;

import com.sample.audiodevice.AudioDeviceInstance;
import com.sample.tools.TestResult;
import com.norrifen.utils.Logger;

public class GetDeviceStatusExecutor extends AbstractCmdExecutor {

	static AbstractCmdExecutor instance = null;
	String LOG_TAG = this.getClass().getName()
			.substring(this.getClass().getName().lastIndexOf(".") + 1);

	private GetDeviceStatusExecutor(AudioDeviceInstance instance) {
		super(instance);
	}

	public static AbstractCmdExecutor getInstance(
			AudioDeviceInstance mInstance) {
		if (instance == null) {
			instance = new GetDeviceStatusExecutor(mInstance);
		}
		return instance;
	}

	@Override
	public void execute(String cmd, TestResult result) {
		int tryNum = 3;
		int deviceStatus = 0;
		// The post-decrement runs at most three reads (tryNum 3, 2, then 1).
		while (tryNum-- > 0) {
			deviceStatus = getAudioDeviceInstance().getMeterStatus();
			// Both 0x8000 and 0x0000 count as failed reads. If all three reads fail, that failing
			// value is still reported.
			if (deviceStatus == 0x8000 || deviceStatus == 0x0000) { // failed
																	// to get
																	// device
																	// status,
																	// wait and
																	// retry
				try {
					Thread.sleep(CMD_REST_TIME);
				} catch (InterruptedException e) {
					// An interrupt only cuts the pause short; it is logged and the loop goes on to
					// the next read.
					Logger.log_e(this.getClass().getName(),
							e.toString());
					continue;
				}
				continue;
			}
			break;
		}
		// Send result to App
		result.setIntValue(deviceStatus);
		result.setStep(TestResult.STEP_GET_DEVICE_STATUS);// only one step
	}

}
