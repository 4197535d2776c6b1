/*
 * Gives the app one entry point for a device. It creates the engine for a device type, forwards
 * control calls to the shared DeviceControllerDelegate, and passes results on to every registered
 * DeviceListener. getInstance(Context) has to come first so that setDeviceType has a context, and
 * setDeviceType has to succeed before setMode or start.
 */
package com.weltero.device.wrapper;

import android.content.Context;

import com.weltero.device.wrapper.engine.DeviceEngine;
import com.weltero.device.wrapper.engine.DeviceEngineFactory;
import com.weltero.device.wrapper.exception.DeviceWrapperException;

import java.util.ArrayList;
import java.util.List;

public class DeviceServer implements DeviceController {

	// 就是说这个是单例
	public static DeviceServer instance = null;
	public int deviceType;
	private List<DeviceListener> observerList = new ArrayList<DeviceListener>();
	private DeviceControllerDelegate audioControllerDelegate = 
			DeviceControllerDelegate.getInstance();
	private Context context = null;
	private DeviceEngine engine = null;
	
	private DeviceServer(){
		
	}

	public void setDeviceType(int _deviceType) throws DeviceWrapperException {
		deviceType = _deviceType;
		// When no engine is found, the exception is thrown after deviceType has already changed,
		// and the delegate keeps its previous engine.
		engine = DeviceEngineFactory.getDeviceEngine(context,deviceType);
		if(engine == null){
			throw new DeviceWrapperException(DeviceWrapperException.ERROR_DEVICE_NOT_SUPPORT);
		}
		audioControllerDelegate.setEngine(engine);
	}	
	
	public int getDeviceType(){
		return deviceType;
	}
	
	private DeviceServer(Context _context){
		this.context = _context;
	}
	
	/**
	 * Only the first context is stored; later calls return the existing instance and ignore their
	 * argument.
	 */
	public static DeviceServer getInstance(Context _context){
		if(instance == null){
			instance = new DeviceServer(_context);
		}
		return instance;
	}

	public void addAudioListener(DeviceListener audioListener) {

		observerList.add(audioListener);
	}

	public void removeAudioListener(DeviceListener audioListener) {

		observerList.remove(audioListener);
	}

	/**
	 * 将结果分发给所有监听者，不检查结果是否合法
	 */
	public void setResult(DeviceResult result) {

		// Listeners are called in the order they were added, and a listener added twice is called
		// twice. A listener that removes itself during this loop makes the iteration throw
		// ConcurrentModificationException.
		for (DeviceListener audioListener : observerList) {
			audioListener.setResult(result);
		}

	}

	
	@Override
	public boolean setMode(int mode) {
		//实现委托的简单方式
		return audioControllerDelegate.setMode(mode);
	}

	@Override
	public boolean setDeviceSN(String deviceSN) {
		return audioControllerDelegate.setDeviceSN(deviceSN);
	}

	@Override
	public void start() {
		audioControllerDelegate.start();
	}

	@Override
	public void stop() {
		audioControllerDelegate.stop();
	}

	
}
