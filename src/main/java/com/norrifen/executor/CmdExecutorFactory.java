/*
 * Maps a command string to its executor by exact whole-string match, so the three numeric codes
 * only match when they end in a carriage return. A match returns that executor's shared instance.
 * An unknown command is logged as a warning and returns null, which callers must check before
 * calling execute.
 */
package com.norrifen.executor;

import com.sample.audiodevice.AudioDeviceInstance;
import com.norrifen.utils.Logger;

public class CmdExecutorFactory {
	static String LOG_TAG = CmdExecutorFactory.class.getSimpleName();

	public static AbstractCmdExecutor getCmdExecutor(AudioDeviceInstance mInstance, String command) {
		AbstractCmdExecutor executor = null;
		if (command.equals("checkmeterid")) {
			executor = DetectDeviceExecutor.getInstance(mInstance);
		} else if (command.equals("44\r")) {
			executor = GetDeviceStatusExecutor.getInstance(mInstance);
		} else if (command.equals("55\r")) {
			executor = GetTestResultExecutor.getInstance(mInstance);
		} else if (command.equals("66\r")) {
			executor = GetTestHistoryResultExecutor.getInstance(mInstance);
		} else {
			Logger.log_w(LOG_TAG, "Cannot find command executor for command:" + command);
		}
		
	    return executor;
	}

}
