package com.sample.audiodevice.uploadaudio;

/**
 * 请求参数
 */
public class BaseRequest
{
}
