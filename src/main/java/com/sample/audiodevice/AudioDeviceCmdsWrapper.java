/*
 * Sends text commands to an audio-connected device through an AudioCmdsBuffer that it shares with
 * an AudioDeviceController. Each send method builds a command string and pairs it with a wait
 * interval. It then hands both to sendCommand, which stores them in the buffer through putCmds.
 * The buffer accepts a new command only while its status is ACCEPT_CMDS, so a second send before
 * that status returns gets DEVICE_BUSY. The intervals are computed once, in the constructor. The
 * loopback and file-saving accessors read and write the controller's fields.
 */
package com.sample.audiodevice;

import android.content.Context;
import android.util.Log;

public class AudioDeviceCmdsWrapper {
    
    static final String TAG = "AUDIODEVICE";
    /**
     * Length of an error code reply; only the declaration is shown here.
     */
    static final int ERRCODE_LEN = 4;
    /**
     * With a value of 0, the prefix strip in sendGetXTKey returns the whole string.
     */
    static final int PREFIX_LEN=0;
    static final int RESULT_LEN = 17;

    // wait intervals for each command
    int intShakeHands;
    int intGetType;
    int intStatus;
    int intGetResult;
    int intSetTime;
    int intSetMode;
    int intGetErr;
    int intGetKey;
    int intGetModel;
    int intGetMeter;
    int intSetMeter;
    int intGetResultShort;
    
    /**
     * When true, sendCommand adds two to every interval before queueing.
     */
    private boolean waitMore = false;
    /**
     * Switched between 1 and 3 by toggleRetry.
     */
    private int retryTimes = 1;

    /**
     * The accessors below use the controller's fields of the same names, not these three.
     */
    public boolean writeToFile = true;
    public boolean writeIdleToFile = false;
    public boolean loopback = false;

    /**
     * The same instance is passed to the controller, so both sides see one status and one command
     * slot.
     */
    private AudioCmdsBuffer mLockBuffer;
    private AudioDeviceController mController;

    private AudioDeviceInstance mCaller;
    /**
     * The buffer must exist before the controller, which receives it. Intervals are filled in
     * last.
     */
    AudioDeviceCmdsWrapper(Context context, AudioDeviceInstance instance) {     	
        mLockBuffer = new AudioCmdsBuffer();
        mController = new AudioDeviceController(context , mLockBuffer);

        mCaller = instance;

        initIntervals();
    }
    
    
    public void start(){
       	android.util.Log.i("AUDIODEVICE","AudioDeviceCmdsWrapper, start");            
        mController.startRecord();        
    }
    
    public void stop(){
     	android.util.Log.i("AudioDeviceController123","AudioDeviceCmdsWrapper, stop");    
    	
        mController.stopRecord();    
    }
    
    /**
     * Clones the reply, so the caller never holds the buffer's stored array. On timeout the buffer
     * yields the bytes of "OVERTIME".
     */
    private byte[] getResult(){
        byte[] result =(byte[]) mLockBuffer.getResult().clone();
        android.util.Log.i("AUDIODEVICE","AudioDeviceCmdsWrapper, get result "+Utils.bytesToString(result));            
        return result;
    }
    
    /**
     * Returns at once without waiting for a reply. For example, time 4 with waitMore set is queued
     * as 6.
     */
    public int sendCommand(String cmd, int time){
        if(waitMore) {
            time += 2;
        }
        android.util.Log.i("AUDIODEVICE","AudioDeviceCmdsWrapper, send a command with time "+time);            

        if(mLockBuffer.putCmds(cmd, time)){
            if(false){
                mCaller.sendMessageToCaller(1, cmd);
            }
            return AudioDeviceCommands.SEND_SUCCESS;
        } else {
            return AudioDeviceCommands.DEVICE_BUSY;
        }
    }
    
    /**
     * Only queues the command and returns null. The retry variable equals retryTimes, so the
     * logged attempt number works out to 1.
     */
    public byte[] sendCommandForResult(String cmd, int time){
        
        int retry = retryTimes;
        int waittime = time;

        Log.w(TAG, "AudioDeviceCmdsWrapper, send command for " + (retryTimes - retry + 1) + " times");
        sendCommand(cmd, waittime);
        
        return null;
    }
    
    public void sendCommandForResultWithCheck(String cmd, int time){
        
        int waittime = time;

                sendCommand(cmd, waittime);
    }
    
    
//---------------the following are command parser----------------
    
    public boolean sendShakeHands(){
        // Succeeds only if the reply text is exactly "OK" followed by a carriage return.
        return "OK\r".equals(Utils.bytesToString(sendCommandForResult("00\r", intShakeHands)));
    }
    
    public boolean sendGetType(){
        return "02\r".equals(Utils.bytesToString(sendCommandForResult("11\r", intGetType)));
    }
    
    public void sendGetMeterID(){
        sendCommandForResult("22\r", intGetMeter);
    }
    
    public void sendCheckMeterID(){
        sendCommandForResult("checkmeterid", intGetMeter);
    }
    
    /**
     * The "$" is replaced by the id, so id "5" sends "115\r".
     */
    public boolean sendSetMeterID(String id){
        String cmds = new String("11$\r");
        cmds = cmds.replace("$", String.valueOf(id));
        return "OK\r".equals(Utils.bytesToString(sendCommandForResult(cmds, intSetMeter)));
    }
    
    /**
     * A "DEVICE ERROR" or "ERROR\r" reply is returned unchanged. "OVERTIME" or an empty reply
     * gives null, and any other text is returned whole.
     */
    public String sendGetXTKey(){
        byte[] result = sendCommandForResult("88\r", intGetKey);
        String resultStr = Utils.bytesToString(result);
        
        if("DEVICE ERROR".equals(resultStr)){
            return "DEVICE ERROR";
        }
        
        if("ERROR\r".equals(resultStr)){
        	return resultStr;
        } else if("OVERTIME".equals(resultStr)){
            return null;
        } else if("ERROR\r".equals(resultStr)){
            return null;
        } else if(resultStr.length() > AudioDeviceCmdsWrapper.PREFIX_LEN){
            if(resultStr.startsWith("")) {
            	resultStr = resultStr.substring(AudioDeviceCmdsWrapper.PREFIX_LEN);
            }
            
            return resultStr;
        } else {
            return null;
        }
    }
    
    public void sendGetModelID(){
        sendCommandForResult("33\r", intGetModel);
    }
    
    /**
     * Time "1200" becomes "AT+TIME=1200\r".
     */
    public boolean sendSetSystemTime(String time){
        String cmds = "AT+TIME=$" + "\r";
        cmds = cmds.replace("$", time);
        return "OK\r".equals(Utils.bytesToString(sendCommandForResult(cmds, intSetTime)));
    }
    
    /**
     * Returns 0 whatever the device answers.
     */
    public int sendGetStatus(){
        sendCommandForResult("44\r", intStatus);
        
        return 0;
    }
    
    /**
     * Type 0 sends "55\r" and any other type sends "66\r". Both use the short result interval, and
     * the result array is not read.
     */
    public void sendGetResults(int type, byte[] result){
        String cmd;
        if(0 == type){
            cmd = "55\r";
        } else {
            cmd = "66\r";
        }        
        int time = intGetResultShort;
        sendCommandForResultWithCheck(cmd, time);
    }//not use the result
    
    /**
     * On "ERROR\r" the whole reply is copied. On a "+ERR:" reply all bytes but the last are
     * copied, so "+ERR:12\r" puts seven bytes into errcode. The errcode array must be long enough,
     * or arraycopy throws.
     */
    public boolean sendGetErrCode(byte[] errcode){
        boolean ret = false;
        byte[] result = sendCommandForResult("AT+XTERR\r", intGetErr);
        String resultStr = Utils.bytesToString(result);
        
        if("DEVICE ERROR".equals(resultStr)){
        } else if("ERROR\r".equals(resultStr) 
                   || resultStr.startsWith("+ERR:")){
            if("ERROR\r".equals(resultStr)){
                System.arraycopy(result, 0, errcode, 0, result.length);
                ret = true;
            }else if(result.length > AudioDeviceCmdsWrapper.PREFIX_LEN){
                System.arraycopy(result, AudioDeviceCmdsWrapper.PREFIX_LEN, 
                        errcode, 0, result.length - AudioDeviceCmdsWrapper.PREFIX_LEN - 1);
                ret = true;
            }
        }
        return ret;
    }
    
    /**
     * Wraps the mode code, so "3" sends "773\r".
     */
    public void sendSetMode(String modecode){
        String cmds = "77$\r";
        cmds = cmds.replace("$", modecode);
        
        sendCommandForResult(cmds, intSetMode);
        
    }

    /**
     * Sends the code verbatim, so the caller supplies any prefix and terminator.
     */
    public void sendSetModeWithout77(String modecode){
        
        sendCommandForResult(modecode, intSetMode);
        
    }    
    
    // converts milliseconds into 50 ms ticks, rounded, plus two
    private int getTimeInterval(int time){
        // For example, 100 ms gives (125 / 50) + 2 = 4. putCmds then raises any value of 6 or less
        // to MIN_WAIT_TIME, except exactly 1.
        return ((time + 25) / 50 + 2);
    }
    
    private void initIntervals(){
        // Each constant is a millisecond value from AudioDeviceCommands.
        intShakeHands = getTimeInterval(AudioDeviceCommands.CMD_SEND_SHAKEHANDS_TIME);
        intGetType = getTimeInterval(AudioDeviceCommands.CMD_SEND_GET_TYPE_TIME);
        intStatus = getTimeInterval(AudioDeviceCommands.CMD_SEND_STATUS_TIME);
        intSetTime = getTimeInterval(AudioDeviceCommands.CMD_SEND_SET_TIME_TIME);
        intGetResult = getTimeInterval(AudioDeviceCommands.CMD_SEND_GET_RESULT_TIME);
        intGetResultShort = getTimeInterval(AudioDeviceCommands.CMD_SEND_GET_RESULT_TIME_SHORT);
        intGetErr = getTimeInterval(AudioDeviceCommands.CMD_SEND_XTERR_TIME);
        intGetModel = getTimeInterval(AudioDeviceCommands.CMD_SEND_GET_MODEL_ID_TIME);
        intGetMeter = getTimeInterval(AudioDeviceCommands.CMD_SEND_GET_METER_ID_TIME);
        intSetMeter = getTimeInterval(AudioDeviceCommands.CMD_SEND_SET_METER_ID_TIME);
        intGetKey = getTimeInterval(AudioDeviceCommands.CMD_SEND_GET_XTKEY_TIME);
        intSetMode = getTimeInterval(AudioDeviceCommands.CMD_SEND_SET_MODE_TIME);
              
    }

    /**
     * resetStatus sets ACCEPT_CMDS and notifies. A thread waiting in the buffer's getResult then
     * sees that status and returns "OVERTIME".
     */
    public void cancelQuery(){
    	mLockBuffer.resetStatus();
    }

    public boolean getLoop() {
        return mController.loopback;
    }

    public boolean setLoop(boolean val) {
        // Returns the value just assigned.
        return mController.loopback = val;
    }

    public boolean getSaveFile() {
        return mController.writeToFile;
    }

    public boolean getSaveIdleFile() {
        return mController.writeIdleToFile;
    }

    public boolean setSaveFile(boolean val) {
        mController.writeToFile = val;
        return val;
    }

    public boolean setSaveIdleFile(boolean val) {
        mController.writeIdleToFile = val;
        return val;
    }

    public boolean getWaitMore(){
        return waitMore;
    }

    public boolean setWaitMore(boolean val) {
        waitMore = val;
        return val;
    }

    public int getRetry(){
        return retryTimes;
    }

    public int toggleRetry(){
        // A value of 1 becomes 3, and any other value becomes 1.
        retryTimes = (retryTimes == 1) ? 3 : 1;
        return retryTimes;
    }

    /**
     * Accepts ASCII digits, uppercase letters A to Z, and carriage return.
     */
    public boolean isValidResultAscii(int c){
        boolean ret = false;
        if((c >= 0x30 && c <= 0x39)
                || (c >= 0x41 && c <= 0x5a)
                || '\r' == c){
            ret = true;
        }
        return ret;
    }
}
