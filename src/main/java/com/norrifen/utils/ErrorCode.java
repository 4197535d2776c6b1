/*
 * Maps four fixed error code strings to fixed Chinese user messages; any other code returns the
 * caller's message unchanged.
 */
package com.norrifen.utils;

public class ErrorCode {
    public static String ERROR_CODE_NET = "9999";
    public static String ERROR_CODE_NET_TIME_OUT = "9998";
    public static String ERROR_CODE_ERROR = "9997";
    public static String ERROR_CODE_SERVER_ERROR = "9588";

    /**
     * errorCode must be non-null, since equals is called on it. For an unknown code, the errorMsg
     * argument is returned as given, even if it is null.
     */
    public static String getErrorMessage(String errorCode, String errorMsg) {
        if (errorCode.equals(ERROR_CODE_ERROR)) {
            errorMsg = "网络异常";
        } else if (errorCode.equals(ERROR_CODE_NET)) {
            errorMsg = "网络还未连接成功";
        } else if (errorCode.equals(ERROR_CODE_NET_TIME_OUT)) {
            errorMsg = "请求超时";
        } else if (errorCode.equals(ERROR_CODE_SERVER_ERROR)) {
            errorMsg = "服务器错误";
        }
        return errorMsg;
    }
}
