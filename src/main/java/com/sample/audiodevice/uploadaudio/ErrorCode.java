package com.sample.audiodevice.uploadaudio;

/**
 * 错误码
 * 
 */
public class ErrorCode
{
	public static String ERROR_CODE_NET = "9999"; // 网络不可用
	public static String ERROR_CODE_NET_TIME_OUT = "9998";// 请求超时
	public static String ERROR_CODE_ERROR = "9997"; // 未知错误
	public static String ERROR_CODE_SERVER_ERROR = "9588";// 服务器错误


	/**
	 * 处理错误描述
	 */

	public static String getErrorMessage( String errorCode , String errorMessage )
	{
		

		// errorCode must not be null. Unknown codes return errorMessage unchanged.
		if( errorCode.equals( ERROR_CODE_ERROR ) )
		{
			errorMessage = "未知错误";
		}
		else if( errorCode.equals( ERROR_CODE_NET ) )
		{
			errorMessage = "目前网络不可用";
		}
		else if( errorCode.equals( ERROR_CODE_NET_TIME_OUT ) )
		{
			errorMessage = "请求超时";
		}
		else if( errorCode.equals( ERROR_CODE_SERVER_ERROR ) )
		{
			errorMessage = "服务器错误";
		}
		

		return errorMessage;

	}

}
