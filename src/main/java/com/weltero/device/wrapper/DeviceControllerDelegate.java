/*
 * Runs the DeviceEngine given to setEngine on a background thread, with at most one thread running
 * at a time, and stops it on request. setEngine has to come before setMode or start, because both
 * use the engine directly.
 */
package com.weltero.device.wrapper;

import com.sample.tools.Logger;
import com.weltero.device.wrapper.engine.DeviceEngine;

public class DeviceControllerDelegate implements DeviceController {
	public static DeviceControllerDelegate instance = null;
	
	private String LOG_TAG = "DeviceControllerDelegate";
	
	private DeviceEngine engine = null;
	
	/**
	 * Non-null only while a run started by start has not yet been stopped; start checks it so that
	 * no second thread is created.
	 */
	private Thread testThread = null;
	
	public static DeviceControllerDelegate getInstance(){
		if(instance == null){
			instance = new DeviceControllerDelegate();
		}
		return instance;
	}

	public DeviceControllerDelegate() {
	}

	public void setEngine(DeviceEngine _engine) {

		engine = _engine;
	}

	@Override
	public boolean setMode(int mode) {
		engine.setMode(mode);
		return true;
	}

	@Override
	public boolean setDeviceSN(String deviceSN) {
		return true;
	}

	@Override
	public void start() {
		if(testThread == null){
			testThread = new Thread(engine);
			testThread.start();
		}
	}

	@Override
	public void stop() {
		if(testThread != null){
			try {
				engine.stop();
				testThread.interrupt();
				testThread = null;
			} catch (Exception e) {
				Logger.log_e(LOG_TAG,e.getMessage());
			} finally {
				// Also cleared here, so that even when engine.stop throws, the next start still
				// creates a fresh thread.
				testThread = null;
			}
		}
	}

}
