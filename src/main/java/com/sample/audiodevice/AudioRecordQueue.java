/*
 * Buffers arrays of short samples in one static FIFO that every instance shares; it is normally
 * reached through getInstance. Producers add arrays with putResultShort. Consumers take or inspect
 * them with pollResultShort and peekResultShort, which return null at once on an empty queue
 * instead of waiting. Every method is synchronized on the instance. currStatus is reset to -1 when
 * the instance is created, set to 0 by each put, and set to 0 by poll or peek when the queue is
 * empty.
 */
package com.sample.audiodevice;

import com.sample.tools.Logger;

import java.util.concurrent.LinkedBlockingQueue;

public class AudioRecordQueue {
	
	
	private static LinkedBlockingQueue<short[]> resultShortQueue = new LinkedBlockingQueue<short[]>();
	
	
	public static AudioRecordQueue instance = null;
	private String TAG = AudioRecordQueue.class.getName();
	
	public static int RUNNING = 0;
	public static int WAITTING = 1;
	public static int currStatus = -1;
	
	/**
	 * Not synchronized. The first call creates the instance and resets currStatus to -1.
	 */
	public static AudioRecordQueue getInstance() {
		if (instance == null) {
			instance = new AudioRecordQueue();
			currStatus = -1;
		}
		return instance;
	}
	
	
	/**
	 * put on this unbounded queue does not block. A null array makes put throw
	 * NullPointerException, which the catch only logs, so nothing is added.
	 */
	public synchronized void putResultShort(short[] resultShort) {
		try {
			resultShortQueue.put(resultShort);
			if (resultShortQueue != null) {
				notify();
				currStatus = 0;
			}
		} catch (Exception e) {
			Logger.log_e(TAG, e.toString());
		}
	}
	
	
	public synchronized short[] pollResultShort() {
		short[] resultShort = null;
		try {
			if (resultShortQueue.isEmpty()) {
				Logger.log_d(TAG, " resultShort is null.Wait result begin...");
				currStatus = 0;
				Logger.log_d(TAG, "Notified!");
			} 
			resultShort = resultShortQueue.poll();
		} catch (Exception e) {
		
		}
		return resultShort;
	}
	
	public synchronized short[] peekResultShort() {
		short[] resultShort = null;
		try {
			if (resultShortQueue.isEmpty()) {
				Logger.log_d(TAG, " resultShort is null.Wait result begin...");
				currStatus = 0;
				Logger.log_d(TAG, "Notified!");
			} 
			resultShort = resultShortQueue.peek();
		} catch (Exception e) {
			Logger.log_e(TAG, e.toString());
		}
		return resultShort;
	}
	
	public synchronized int getQueueSize() {
		int len = 0;
		if (resultShortQueue != null) {
			len = resultShortQueue.size();
		}
		return len;
	}
	
	public synchronized void cleanAll() {
		try {
			if (resultShortQueue != null) {
				if (!resultShortQueue.isEmpty()) {
					Logger.log_d("clearQueue:", "=======");
					resultShortQueue.clear();
				}
			}
		} catch (Exception e) {
		}
	}
}
