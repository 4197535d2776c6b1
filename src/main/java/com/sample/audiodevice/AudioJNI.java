/*
 * Binds static native methods from the "Audio_jni" library, which the static block loads once when
 * the class is first initialised. If the library cannot load, an UnsatisfiedLinkError is thrown at
 * that point. Each method passes short sample arrays or byte buffers together with a sample count
 * and a format code.
 */
package com.sample.audiodevice;

public final class AudioJNI {

	static {
		System.loadLibrary("Audio_jni");
	}
	
	public native static int getPoweronAudioData(int len, int format, short[] result);
	
	public native static int getIdleToAudioData(int len, int format, short[] result);
	
	public native static int getnullToAudioData(int len, int format, short[] result);


	public native static int getStrFromAudioData(short[] src, byte[] dst, int samples, int format);
	
	public native static int getAudioDataFromStr(byte[] src, short[] result, int samples, int format);
	
	public native static int getAudioDataThresh(short[] src, int samples, int format);
	
	public native static int checkMicRecordData(short[] src, int samples, int format);
	
}
