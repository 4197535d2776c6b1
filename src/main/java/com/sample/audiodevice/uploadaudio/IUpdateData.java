package com.sample.audiodevice.uploadaudio;

/**
 * 完成数据的请求之后，调用此类完成界面刷新
 *
 */
public interface IUpdateData
{
	
	/**
	 * 界面的更新
	 * 
	 * @param data
	 *            
	 */
	void updateUi(Object data);

	/**
	 * 错误展示
	 * 
	 * @param errorMessage
	 */
	void handleErrorData(String errorMessage);
}
