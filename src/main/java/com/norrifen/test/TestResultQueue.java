/*
 * Buffers up to 100 TestResult objects in a static queue behind one lazily created instance, with
 * every method synchronized on it. getTestResult waits while the queue is empty and then removes
 * the head, or returns null. putTestResult appends and notifies one waiter, dropping results once
 * full.
 */
package com.norrifen.test;

import android.util.Log;

import com.norrifen.utils.Logger;

import java.util.concurrent.LinkedBlockingQueue;

public class TestResultQueue {
	final private static int MAX_SIZE = 100;
	private static LinkedBlockingQueue<TestResult> queue = new LinkedBlockingQueue<TestResult>(MAX_SIZE);
	private static TestResultQueue instance = null;

	String LOG_TAG = getClass().getName().substring(getClass().getName().lastIndexOf(".")+1);
	
	public static synchronized TestResultQueue getInstance() {
		if (instance == null) {
			instance = new TestResultQueue();
		}
		
		return instance;
	}
	
	public synchronized TestResult getTestResult() {
		TestResult testResult = null;
		
		try {
			if (queue.isEmpty() == true) {
				try {
					Logger.log_d(LOG_TAG, "Wait result begin ...");
					this.wait();
					Logger.log_d(LOG_TAG, "Notified!");
				} catch (InterruptedException e) {
					Logger.log_w(LOG_TAG, e.toString());
				}
			}
			
			testResult = queue.remove();
		} catch (Exception ne) {
			Logger.log_w(LOG_TAG, ne.toString());
		}
		
		return testResult;
	}
	
	public synchronized void putTestResult(TestResult testResult) {
		try {
			if (queue.size() < MAX_SIZE) {
				queue.add(testResult);
				Logger.log_d(LOG_TAG, "Got result, notify!");
				this.notify();
			}
		} catch (Exception e) {
			Log.w(LOG_TAG, e.toString());
		}
	}
	
	public synchronized void cleanup() {
		try {
			// Waiters cannot run until this method releases the monitor, so each one wakes to the
			// already-cleared queue and gets null.
			this.notifyAll();
			queue.clear();
		} catch (Exception e) {
			Log.w(LOG_TAG, e.toString());
		}
	}
}
