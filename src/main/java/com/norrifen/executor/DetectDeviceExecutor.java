/*
 * Keeps one DetectDeviceExecutor for the whole process, which the factory returns for the command
 * "checkmeterid". The device is stored only on the first getInstance call, and later arguments are
 * ignored.
 */
package com.norrifen.executor;

import com.sample.audiodevice.AudioDeviceInstance;
import com.sample.tools.TestResult;

public class DetectDeviceExecutor extends AbstractCmdExecutor {

	static AbstractCmdExecutor instance = null;
	String LOG_TAG = this.getClass().getName()
			.substring(this.getClass().getName().lastIndexOf(".") + 1);

	private DetectDeviceExecutor(AudioDeviceInstance instance) {
		super(instance);
	}

	public static AbstractCmdExecutor getInstance(
			AudioDeviceInstance mInstance) {
		if (instance == null) {
			instance = new DetectDeviceExecutor(mInstance);
		}
		return instance;
	}

	@Override
	public void execute(String cmd, TestResult result) {

	}

}
