/*
 * Runs queued commands on one background worker against an audio device. startRun powers the
 * device on when BaseActivity.isInsert is set and starts the worker. The worker takes each command
 * from CommandQueue, gets an executor from CmdExecutorFactory, fills a new TestResult and routes
 * it by step into TestResultQueue. stopRun powers the device off, sets quit, interrupts and
 * forgets the thread, and clears both queues. quit and testExecutorThread are volatile because the
 * worker reads them on its own thread.
 */
package com.norrifen.test;

import com.sample.audiodevice.AudioDeviceInstance;
import com.sample.tools.TestResult;
import com.sample.tools.TestResultQueue;
import com.norrifen.activity.base.BaseActivity;
import com.norrifen.executor.AbstractCmdExecutor;
import com.norrifen.executor.CmdExecutorFactory;
import com.norrifen.utils.Logger;

public class TestController {
	/**
	 * Created by the first getInstance call, and every later call returns that same object.
	 */
	static TestController instance = null;
	volatile boolean  quit = false;
	/**
	 * Static, so it is shared across instances, and it is stamped after each executed command.
	 */
	static long lastRuntime = System.currentTimeMillis();
	AudioDeviceInstance mInstance = null;
	String LOG_TAG = getClass().getName().substring(getClass().getName().lastIndexOf(".")+1);
	/**
	 * Milliseconds the worker pauses after each loop pass unless quitting.
	 */
	int REST_TIME = 50;
	
	volatile Thread testExecutorThread = null;
	
	private TestController (AudioDeviceInstance instance) {
		mInstance = instance;
	}
	
	/**
	 * Only the device passed on the first call is kept, and later arguments are ignored.
	 */
	public static TestController getInstance(AudioDeviceInstance mInstance) {
		if (instance == null) {
			instance = new TestController(mInstance);
		}
		
		return instance;
	}
	
	public void startRun() {
		try {
			
			// When isInsert is false nothing happens, not even power-on.
			if (BaseActivity.isInsert) {
				mInstance.powerOn();
				
				if (testExecutorThread == null) {
					testExecutorThread = new Thread(new TestExecutor());
					// Reset before start so the loop condition holds on the worker's first check
					// after an earlier stopRun.
					quit = false;
					testExecutorThread.start();	
				} else {
					Logger.log_w(LOG_TAG, "Already running ...");
				}
				
			}
		} catch (Exception e) {
			Logger.log_e(LOG_TAG, "startRun() exception:" + e);
		}
	}
	
	public void stopRun() {
		try {
			
			// Power-off runs even when no worker exists.
			mInstance.powerOff();
				
			if (testExecutorThread != null) {
				quit = true;
				// The interrupt wakes a worker blocked in getCommand, which then returns null and
				// lets the loop exit on quit. Clearing the field also fails the loop's identity
				// check.
				testExecutorThread.interrupt();
				testExecutorThread = null;
				TestResultQueue.getInstance().cleanup();
				CommandQueue.getInstance().cleanup();
			} else {
				Logger.log_w(LOG_TAG, "Already stopped!");
			}
		} catch (Exception e) {
			Logger.log_e(LOG_TAG, e.toString());
		}
	}
	
	class TestExecutor implements Runnable {
		@Override
		public void run() {
			Logger.log_w(LOG_TAG, "Test controller begin to run ...");
			
			// The identity check makes a worker exit once stopRun or a later startRun has replaced
			// or cleared the field.
			while (quit == false && testExecutorThread == Thread.currentThread()) {
				try {
					String command = CommandQueue.getInstance().getCommand();
					// Null arrives when getCommand woke with nothing queued. Because continue
					// still runs the finally block, this path sleeps twice, 50 ms plus 50 ms.
					if (command == null) {
						Logger.log_e(LOG_TAG, "Got command: null!");
						
						try {
							if (!quit) {
								Thread.sleep(REST_TIME);
							}
						} catch (InterruptedException ie) {
							Logger.log_e(LOG_TAG, ie.toString());
						}	
						
						continue;
					}
					
					Logger.log_w(LOG_TAG, "Got command:" + command);
					// A null executor means the factory has no handler for this command, so it is
					// skipped.
					AbstractCmdExecutor executor = CmdExecutorFactory.getCmdExecutor(mInstance, command);
					if (executor != null) {
						// A new TestResult for every command, as that instance is what gets queued.
						TestResult result = new TestResult();
						executor.execute(command, result);
			    	    processTestResult(result);
			    	    lastRuntime = System.currentTimeMillis();
					} else {
						Logger.log_w(LOG_TAG, "Skip invalid command:"  + command);
					}
				} catch (Exception e) {
					// The catch-all keeps the worker alive after an executor or routing failure.
					if (e != null) {
						Logger.log_e(LOG_TAG, "Encounter fatal exception:" + e);
					} else {
						Logger.log_e(LOG_TAG, "Encounter fatal exception: exception is null!");
					}
				} finally {
					try {
						// Skipped once quit is set so the worker exits without the extra pause.
						if (!quit) {
							Thread.sleep(REST_TIME);
						}
					} catch (InterruptedException ie) {
						Logger.log_e(LOG_TAG, ie.toString());
					}	
				}
			}
			
			Logger.log_w(LOG_TAG, "Test controller run end!");
		}
	}
	
	
	/**
	 * Any step value other than the four handled ones is logged and the result is discarded.
	 */
	private void processTestResult(TestResult testResult) {
		int testStep  = testResult.getStep();
		
		switch (testStep) {
		case TestResult.STEP_DETECT_DEVICE:
			 processDetectDeviceResult(testResult);
			 break;
		case TestResult.STEP_GET_DEVICE_STATUS:
			 processGetDeviceStatusResult(testResult);
			 break;
		case TestResult.STEP_GET_HISTORY_RESULT:
			 processGetHistResult(testResult);
			 break;
		case TestResult.STEP_GET_NORMAL_RESULT:
			 processGetNormalResult(testResult);
			 break;
		default:
			Logger.log_w(LOG_TAG,  "Invalid test step:" + testStep);
			break;
		}
	}
	
	/**
	 * The pending results are cleared first, so the consumer sees only this one. Status results
	 * below are appended without clearing, so several can queue up.
	 */
	private void processDetectDeviceResult(TestResult testResult) {
		TestResultQueue.getInstance().cleanup();
		TestResultQueue.getInstance().putTestResult(testResult);
	}
	
	private void processGetDeviceStatusResult(TestResult testResult) {	
		TestResultQueue.getInstance().putTestResult(testResult);
	}
	
	private void processGetHistResult(TestResult testResult) {
		TestResultQueue.getInstance().cleanup();
		TestResultQueue.getInstance().putTestResult(testResult);
	}
	
	private void processGetNormalResult(TestResult testResult) {
		TestResultQueue.getInstance().cleanup();
		TestResultQueue.getInstance().putTestResult(testResult);
	}
}
