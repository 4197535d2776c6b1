/*
 * Gives callers one object for driving the device. The constructor creates an
 * AudioDeviceCmdsWrapper and hands this instance to it, and each device call is passed on to that
 * wrapper. Results come back as return values, through byte arrays the caller supplies, or as
 * Handler messages built by sendMessageToCaller. powerOn starts the wrapper. powerOff stops it,
 * cancels any pending query and then sets Utils.isReturnCommandResult.
 */
package com.sample.audiodevice;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;


public class AudioDeviceInstance {

	public static final int SHUTDOWN_WAIT_TIME = 1;	
	private AudioDeviceCmdsWrapper mWrapper;
	private Handler mHandler;
	String TAG = "AUDIOINSTANCE";
	
	/**
	 * -1 is the value resetBatteryLevel restores, and getBatteryLevel returns the field unchanged.
	 */
	private int mBatteryLevel = -1;
	
	
	/**
	 * This constructor stores no Handler, so sendMessageToCaller would throw NullPointerException.
	 * Use the two-argument constructor when messages are needed.
	 */
	public AudioDeviceInstance(Context context){
		mWrapper = new AudioDeviceCmdsWrapper(context, this);
	}

	public AudioDeviceInstance(Context context, Handler handle){
		// The handler is assigned before the wrapper is built, so it is already set when the
		// wrapper receives this instance.
		mHandler = handle;
		mWrapper = new AudioDeviceCmdsWrapper(context, this);
	}

	public void powerOn(){
		Log.i(TAG, "----powerOn");
		mWrapper.start();
	}
	
	public void powerOff(){
		Log.i("AudioDeviceController123","----powerOff");
		mWrapper.stop();
		cancelQuery();
		Utils.isReturnCommandResult = true;
	}
	
	public void resetBatteryLevel(){
		mBatteryLevel = -1;
	}

	public int getBatteryLevel(){
		Log.i(TAG, "----getBatteryLevel = " + mBatteryLevel);
		return mBatteryLevel;
	}
	
	public AudioDeviceCmdsWrapper getCommandsWrapper(){
		return mWrapper;
	}
	
	public void sendMessageToCaller(int what, String data){
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = data;
		mHandler.sendMessage(msg);
	}
	
	public void getDevice(){
		mWrapper.sendShakeHands();
	}
	
    /**
     * Queries the status first and discards the result, then sets mode "00".
     */
    public void initDevice(){
    	mWrapper.sendGetStatus();
    	mWrapper.sendSetMode("00");
    }
	
	public int getMeterStatus(){
		int res = mWrapper.sendGetStatus();
		Log.i(TAG, "--getMeterStatus " + Integer.toHexString(res));
		return res;
	}
	
	public void getTestResult(int dataMode, byte[] out){
		mWrapper.sendGetResults(dataMode, out);
	}
	
	public boolean getErrorCode(byte[] err){
		boolean res = mWrapper.sendGetErrCode(err);
		Log.i(TAG, "--getErrorCode " + res +  " " + Utils.bytesToString(err));
		return res;
	}
	
	public void getMeterID(){
		mWrapper.sendGetMeterID();
	}
	
    public void getCheckMeterID(){
    	mWrapper.sendCheckMeterID();
    }
	
	public void getModelID(){
		mWrapper.sendGetModelID();
	}
	
	public boolean setSystemTime(){
        return mWrapper.sendSetSystemTime(getEnvironmentTime());
	}
	
	public String getPasswordKey(){
		return mWrapper.sendGetXTKey();
	}
	
	public boolean setMeterID(String mid){
		return mWrapper.sendSetMeterID(mid);
	}
	
    public static String getEnvironmentTime(){
    	Date date = new Date();   
        // Produces 12 digits, two each for year, month, day, hour, minute and second. Locale.US
        // keeps them as ASCII digits whatever the device language is.
        SimpleDateFormat df = new SimpleDateFormat("yyMMddHHmmss",Locale.US); 
        String startTime = df.format(date);
        return startTime;
    }    

    public void setTestCode(String modeCode){
    	mWrapper.sendSetMode(modeCode);   	
    }
    
    public void setTestCodeWithout77(String modeCode) {
    	mWrapper.sendSetModeWithout77(modeCode);
    }
    
    public void cancelQuery(){
    	mWrapper.cancelQuery();
    }
	
}
