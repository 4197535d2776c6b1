package com.sample.audiodevice.uploadaudio;

/**
 * 访问网络设置参数接口
 */
public interface ICallBackRequst {
	
	/** 设置网络请求的类型 */
	Comstants.FunctionTagTable getNetTag();

	/**
	 * 获得网络请求的参数
	 * 
	 * @return 记录的信息
	 */
	String getInfor();
	/** 子类通过实现该接口，实现网络请求路径设置，以及网络请求参数设置 **/
}
