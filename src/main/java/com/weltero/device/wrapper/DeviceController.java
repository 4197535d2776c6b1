package com.weltero.device.wrapper;

/**
 * Common control calls, implemented by both DeviceServer and its delegate.
 */
public interface DeviceController {
	

	/**
	 * 设置设备的测试模式。
	 * @param mode 测试模式
	 */
	public boolean setMode(int mode);
	
	public boolean setDeviceSN(String deviceSN);
	
	
	
	
	
	
	/**
	 * 开始获取data 开始一次采集
	 */
	public void start();
	/**
	 * 中断采集阶段
	 */
	public void stop();
	
	
}
