/*
 * Holds outgoing command strings in one static FIFO that all instances share; it is normally
 * reached through getInstance. Strings are added with putCommandString and read with
 * pollCommandString or peekCommandString. Both of these return null straight away when nothing is
 * queued, since the log lines on an empty queue do not wait. Each method is synchronized on the
 * instance.
 */
package com.sample.audiodevice;

import com.sample.tools.Logger;

import java.util.concurrent.LinkedBlockingQueue;

public class CommandQueue {
	
	private static LinkedBlockingQueue<String> commandQueue = new LinkedBlockingQueue<String>();
	
	public static CommandQueue instance = null;
	private String TAG = this.getClass().getSimpleName();
	
	public static CommandQueue getInstance() {
		if (instance == null) {
			instance = new CommandQueue();
		}
		return instance;
	}
	
	/**
	 * A null string makes put throw NullPointerException, which is caught and logged, so nothing
	 * is queued.
	 */
	public synchronized void putCommandString(String CommandString) {
		try {
			if(commandQueue != null){
				commandQueue.put(CommandString);
			}
		} catch (Exception e) {
			Logger.log_e(TAG, e.toString());
		}
	}
	
	public synchronized String pollCommandString() {
		String CommandString = null;
		try {
			if(commandQueue.isEmpty()){
				Logger.log_d(TAG, " CommandString is null.Wait Command begin...");
				Logger.log_d(TAG, "Notified!");
			}
			CommandString = commandQueue.poll();
		} catch (Exception e) {
		
		}
		return CommandString;
	}
	public synchronized String peekCommandString() {
		String commandString = null;
		try {
			if (commandQueue.isEmpty()) {
				Logger.log_d(TAG, " CommandString is null.Wait Command begin...");
				Logger.log_d(TAG, "Notified!");
			} 
			commandString = commandQueue.peek();
		} catch (Exception e) {
			Logger.log_e(TAG, e.toString());
		}
		return commandString;
	}
	
	/**
	 * On an empty queue this returns 0 without calling size(), which is the same value size()
	 * would give.
	 */
	public synchronized int getQueueSize(){
		int len = 0;
		if(commandQueue != null && !commandQueue.isEmpty()){
			len = commandQueue.size();
		}
		return len;
	}
	
	public synchronized void cleanAll(){
		try {
			commandQueue.clear();
		} catch (Exception e) {
		}
	}
	
}
