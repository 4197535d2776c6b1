/*
 * Passes text commands from producers to a consumer through one lazily created instance that holds
 * a static queue of at most 100 entries, with every method synchronized on that instance.
 * putCommand appends and wakes one waiter; getCommand waits on the monitor while the queue is
 * empty, then takes the head.
 */
package com.norrifen.test;

import com.norrifen.utils.Logger;

import java.util.NoSuchElementException;
import java.util.concurrent.LinkedBlockingQueue;

public class CommandQueue {
	final private static int MAX_SIZE = 100;
	private static LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<String>(MAX_SIZE);
	private static CommandQueue instance = null;

	String LOG_TAG = getClass().getName().substring(getClass().getName().lastIndexOf(".")+1);
	
	public static synchronized CommandQueue getInstance() {
		if (instance == null) {
			instance = new CommandQueue();
		}
		
		return instance;
	}
	
	public synchronized String getCommand() {
		String command = null;
		
		try {
			if (queue.isEmpty() == true) {
				try {
					this.wait();
				} catch (InterruptedException e) {
					Logger.log_w(LOG_TAG, e.toString());
				}
			}
			
			// If the wait ended without a command, for example on an interrupt, remove throws
			// NoSuchElementException, which is logged, and the method returns null.
			command = queue.remove();
		} catch (NoSuchElementException ne) {
			Logger.log_w(LOG_TAG, ne.toString());
		}
		
		return command;
	}
	
	public synchronized void putCommand(String command) {
		try {
			// At 100 entries the command is dropped without any log.
			if (queue.size() < MAX_SIZE) {
				queue.add(command);
				this.notify();
			} 
		} catch (Exception e) {
			Logger.log_w(LOG_TAG, e.toString());
		}
	}
	
	public synchronized void cleanup() {
		try {
			queue.clear();
		} catch (Exception e) {
			Logger.log_w(LOG_TAG, e.toString());			
		}
	}
}
