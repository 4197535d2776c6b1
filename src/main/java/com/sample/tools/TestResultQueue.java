/*
 * Passes TestResult objects from producers to a consumer through one shared, bounded static queue.
 * putTestResult adds a result and notifies, getTestResult blocks while the queue is empty, and
 * cleanup wakes every waiter. All three synchronise on the object they are called on, so waiting
 * and notifying only meet when both use the instance from getInstance().
 */
package com.sample.tools;

import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

public class TestResultQueue {

	private static int MAX_SIZE = 512;
	private static LinkedBlockingQueue<TestResult> queue = new LinkedBlockingQueue<TestResult>(
			MAX_SIZE);

	private static TestResultQueue instance = null;
	
	String LOG_TAG = this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1);

	public static synchronized TestResultQueue getInstance() {
		if (instance == null) {
			instance = new TestResultQueue();
		}
		return instance;
	}

	public synchronized TestResult getTestResult() {
		TestResult testResult = null;
		try {
			// The method waits only once. If it wakes with the queue still empty, as after cleanup
			// or an interrupt, remove throws and the method returns null.
			if (queue.isEmpty()) {
				try {
					Logger.log_w(LOG_TAG, "Wait result begin ...");
					wait(); // 等待新结果入队
					Logger.log_w(LOG_TAG, "Notified!");

				} catch (InterruptedException e) {
					Logger.log_w(LOG_TAG, e.toString());
				}

			}

			testResult = queue.remove();
		} catch (Exception ne) {
			Logger.log_e(LOG_TAG, ne.toString());
		}
		return testResult;
	}
	
	public int getQueueLength()
	{
		if((queue == null) || queue.isEmpty() )
			return 0;
		
		return queue.size();
	}

	public synchronized void putTestResult(TestResult testResult) {
		try {
			// Once 512 results are queued, a new one is dropped without notice.
			if (queue.size() < MAX_SIZE) {
				queue.add(testResult);
				Logger.log_w(LOG_TAG, "Got result, notify!");
				notify(); // 通知等待线程有新结果
			} 
		} catch (Exception e) {
			Log.w(LOG_TAG, e.toString());
		}
	}
	
	public synchronized void cleanup() {
		try {
			// Woken waiters cannot resume until this method releases the lock. By then the queue
			// has been cleared, so they return null.
			notifyAll();
			queue.clear();
		} catch (Exception e) {
			Log.w(LOG_TAG, e.toString());
		}
	}
}
