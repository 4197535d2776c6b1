package com.norrifen.executor;

import com.sample.audiodevice.AudioDeviceInstance;
import com.sample.tools.TestResult;

/**
 * Base for executors that run one device command against a shared device instance.
 */
public abstract class AbstractCmdExecutor {
	AudioDeviceInstance mInstance = null;
	/**
	 * Pause in milliseconds between retries, passed to Thread.sleep.
	 */
	int CMD_REST_TIME = 100;
	public AbstractCmdExecutor(AudioDeviceInstance instance) {
		this.mInstance = instance;
	}
	
	public AudioDeviceInstance getAudioDeviceInstance() {
		return this.mInstance;
	}
	
	/**
	 * Execute command with command parameter.
	 * @param cmd command parameter
	 * @param result when test result needs to be send to app, testResult should be initialized
	 */
	public abstract void execute(String cmd, TestResult result);

}
