/*
 * Keeps one controller that starts and stops the audio device engine on a worker thread. startRun
 * always stops first, then, only when BaseActivity.isInsert is set, starts a TestExecutor thread.
 * That thread, holding the controller's lock, registers a fresh AudioDeviceListenerImpl and starts
 * DeviceServer. stopRun removes that listener, stops the server and clears the thread field.
 */
package com.norrifen.device;

import android.content.Context;
import android.os.Handler;

import com.norrifen.activity.ActivityTestMain;
import com.norrifen.activity.base.BaseActivity;
import com.norrifen.utils.Logger;
import com.norrifen.utils.LxPreferenceCenter;
import com.weltero.device.wrapper.DeviceServer;
import com.weltero.device.wrapper.exception.DeviceWrapperException;

public class DeviceController {

	private static DeviceController instance = null;
	private boolean quit = false;
	private Context context = null;
	private Handler viewHandler = null;
    static long lastRuntime = System.currentTimeMillis();
	
	String LOG_TAG = this.getClass().getName()
			.substring(this.getClass().getName().lastIndexOf(".") + 1);
	int REST_TIME = 50;
	Thread testExecutorThread = null; 
	private AudioDeviceListenerImpl audioDeviceListener = null;
	
	private DeviceController(Context context) {
		this.context = context;
	}
	
	public static DeviceController getInstance(Context context,
			Handler viewHandler) {
		if (instance == null) {
			instance = new DeviceController(context);
		}
		// Each call replaces the context and handler, so messages go to the latest caller.
		instance.context = context;
		instance.viewHandler = viewHandler;
		return instance;
	}

	public void setViewHandler(Handler viewHandler) {
		this.viewHandler = viewHandler;
	}
	
	public synchronized void startRun() {
		stopRun();
		
		try {
			if (BaseActivity.isInsert == true) {
				if (testExecutorThread == null) {
					testExecutorThread = new Thread(new TestExecutor());
					quit = false;
					testExecutorThread.start();
					if(ActivityTestMain.isInsert==true){
					    viewHandler.sendEmptyMessage(7);
					}
				} else {
					Logger.log_w(LOG_TAG, "Already running ...");
				}
			}
		} catch (Exception e) {
			String errStr = "startRun() exception:" + e;
			Logger.log_e(LOG_TAG, errStr);
		}
	}
	
	class TestExecutor implements Runnable {
		
		@Override
		public void run() {
			Logger.log_w(LOG_TAG,
					"Device controller begin to run ...");
			synchronized (DeviceController.this) {
				// A stopRun or another startRun between start and taking the lock replaces the
				// field, so a stale executor exits without starting the engine.
				if (Thread.currentThread() != testExecutorThread) {
					return;
				}
				startAudioTestDevice();
			}
			Logger.log_w(LOG_TAG, "Device controller run end!");
		}
	}
	
	public synchronized void stopRun() {
		try {
			if (testExecutorThread != null) {
				stopAudioTestDevice();
				quit = true;
				// Interrupting and clearing the field let an executor still waiting for the lock
				// see that it is stale.
				testExecutorThread.interrupt();
				testExecutorThread = null;
			} else {
				Logger.log_w(LOG_TAG, "Already stopped!");
			}
		} catch (Exception e) {
			Logger.log_e(LOG_TAG, e.toString());
		}
	}
	
	public void startAudioTestDevice() {
		// A new listener per start, so bind state and generation begin fresh.
		audioDeviceListener = new AudioDeviceListenerImpl(context, viewHandler);
		DeviceServer server = DeviceServer.getInstance(context);
		server.addAudioListener(audioDeviceListener);
		try {
			server.setDeviceType(0);
		} catch (DeviceWrapperException e) {
			Logger.log_w(LOG_TAG, "startAudioTestDevice:" + e.getMessage());
		}
		// Mode 0 is set, and saved, only for ActivityTestMain.
		if (context instanceof ActivityTestMain) {
			server.setMode(0);
			LxPreferenceCenter.getInstance().saveCurrentMode(context, 0);
		}
		server.start();
	}
	
	public void stopAudioTestDevice() {
		DeviceServer server = DeviceServer.getInstance(context);
		// Removes the listener created by the last startAudioTestDevice before stopping the
		// server.
		server.removeAudioListener(audioDeviceListener);
		server.stop();
	}
}
