package com.sample.audiodevice.uploadaudio;

/**
 * 参数
 */
public class ConstantDefine {
	
	/**
	 * Target of the form POST built in HttpLoadDataTask.
	 */
	public static String basePath = com.norrifen.utils.Constants.onServer("http://203.0.113.10:8080/frontend/management/UploadVoiceFile"); // 平台的上传语音的地址

	public static final String FISH_INSERT = "com.weltero.insert"; // 广播名字
	public static final String insertDec = "yes";// 插入广告
	public static final String notInsertDec = "no"; //不插入广告
}
