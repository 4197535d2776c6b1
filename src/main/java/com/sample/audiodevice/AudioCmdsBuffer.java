package com.sample.audiodevice;

import android.util.Log;

import com.sample.tools.Logger;

/**
 * One-command-at-a-time mailbox between the app and the audio device. Status moves ACCEPT_CMDS ->
 * SEND_WAITING (putCmds) -> SENDING_CMDS (getCmds) -> CMDS_SENT (setSentStatus) -> RESULT_GOT
 * (putResult) -> ACCEPT_CMDS (getResult). Every transition runs under this object's lock.
 */
public class AudioCmdsBuffer {
	/** The minimum of wait time*/
    public final static int MIN_WAIT_TIME = 6;
    
    /** Extra wait delay, raised in putCmds for large play buffers */
    public static int WAIT_TIME_DELAY = 3;
    
    /** buffer size, unit is byte, 8k. will add wait time 100ms per 8k.*/
    private static final int MIN_BUFFER_SIZE = 8192;
    
    /** The time out value, how long will send time-out*/
    private int waitTime = MIN_WAIT_TIME;
    
    /** The command be received from device*/
    private byte[] receiveCmds = null;
    
    /** The command be sent to device*/
    private String sendCmds;
    
    /** The status of the buffer*/
    private int status = ACCEPT_CMDS;
    
    /** Status about can accept a new command, that is to say the current pipe is idle*/
    public final static int ACCEPT_CMDS = 1;
    
    /** Status about a command has been saved into buffer, waiting for send*/
    public final static int SEND_WAITING = 2;
    
    /** Status about start send data*/
    public final static int SENDING_CMDS = 3;
    
    /** Status about send data complete*/
    public final static int CMDS_SENT = 4;
    
    /** Status about get a result*/
    public final static int RESULT_GOT = 5;
    
    /** Status about sample threshold*/
    public final static int INIT_THRESH = 6;
    
    /** Threshold of audio signals*/
    private int threshhold = 0;
    static final String TAG = "AUDIODEVICE";
    public AudioCmdsBuffer(){
    	
    }
    public synchronized void initThresh(){
    	// While in INIT_THRESH, putCmds refuses commands until initThreshEnd restores ACCEPT_CMDS.
    	status = AudioCmdsBuffer.INIT_THRESH;
    }
    
    /**
     * 
     * @param threshVal the sampled threshold
     */
    public synchronized void initThreshEnd(int threshVal){
		threshhold = threshVal;
		
		status = AudioCmdsBuffer.ACCEPT_CMDS; 
    }
    
    public int getThreshHold(){
    	return threshhold;
    }
    /**
     * Put a command into class.
     * @param cmd the command want to send to device
     * @param wait the current time interval from app to device.
     * 
     * @return true if put the command into buffer, otherwise return false
     */
    public synchronized boolean putCmds(String cmd, int wait){
    	
    	// Only one command can be in flight, so any status other than idle, including INIT_THRESH,
    	// rejects the new one.
    	if (this.status != AudioCmdsBuffer.ACCEPT_CMDS ){
    		Logger.log_w("AudioCmdsBuffer", "putCmds devicebusy");
    		return false;
    	} 	

        android.util.Log.i("AUDIODEVICE","AudioCmdsBuffer, putcmds "+cmd+" with time "+wait);
        //added wait additional time for long buffer 
    	if(wait>MIN_WAIT_TIME){
    		this.waitTime = wait;
    	}else{
    		this.waitTime = MIN_WAIT_TIME;
    	}
    	int minBufSize = AudioDeviceController.getMinPlayBufferSize();
    	if (minBufSize>24*1024){
    		// Division happens first and truncates. For example, 32768 / 8192 = 4, then 4 * 100 /
    		// 50 = 8 extra, while 20000 gives 2 * 100 / 50 = 4.
    		this.waitTime +=minBufSize/MIN_BUFFER_SIZE*100/50;
    		// WAIT_TIME_DELAY is static, so this value is shared by every buffer instance.
    		this.WAIT_TIME_DELAY = 16;
    	}else if(minBufSize > 16*1024){
    		this.waitTime +=minBufSize/MIN_BUFFER_SIZE*100/50;
    		this.WAIT_TIME_DELAY = 14;
    	}else if (minBufSize > 8*1024){
    		this.waitTime +=minBufSize/MIN_BUFFER_SIZE*100/50;
    		this.WAIT_TIME_DELAY = 12;
    		
    	}
    	
    	// A wait of exactly 1 overrides the minimum and all buffer-size additions.
    	if (wait == 1)
    		this.waitTime = 1;
        this.sendCmds = cmd;
        this.status = AudioCmdsBuffer.SEND_WAITING;
        Logger.log_w("AudioCmdsBuffer","putCmds: cmdBuf="+this+" send status to SEND_WAITING, status="+getStatus());
        // Clearing the old reply keeps getResult from returning the previous command's bytes.
        this.receiveCmds = null;
        
        return true;
    }
    
    /**
     * Get the command from class. 
     * @return a command will send to device or null
     */
    public synchronized String getCmds(){
    
        if(AudioCmdsBuffer.SEND_WAITING == this.status){
        	android.util.Log.i("AUDIODEVICE","AudioCmdsBuffer, getcmds "+this.sendCmds);
        	this.status = AudioCmdsBuffer.SENDING_CMDS;
            return this.sendCmds;
        } else {
            return null;
        }
    }
    
    /**
     * Get the command from class without changing the status. 
     * @return a command will send to device or null
     */
    public synchronized String getCmdsOnly(){
    
        // Peeks at the pending command without moving it to SENDING_CMDS.
        if(AudioCmdsBuffer.SEND_WAITING == this.status){
        	android.util.Log.i("AUDIODEVICE","AudioCmdsBuffer, getcmdsonly "+this.sendCmds);
            return this.sendCmds;
        } else {
            return null;
        }
    }
    
    
    /**
     * Change the status of class into AudioCmdsBuffer.CMDS_SENT, that is to 
     * say, the command already sent out. This function will be call after a 
     * command send out successfully.
     */
    public synchronized void setSentStatus(){
    	android.util.Log.i("AUDIODEVICE","AudioCmdsBuffer, send data complete ");
        // Calls made in any other status are ignored.
        if(AudioCmdsBuffer.SENDING_CMDS == this.status){
            this.status = AudioCmdsBuffer.CMDS_SENT;
            Utils.showlog("CMDS_SENT -- setSentStatus : time : " + System.currentTimeMillis());
        }        
    }
    
    /**
     * Get the wait time.
     * @return the time of app will wait for a response 
     */
    public synchronized int getWaitTime(){
        return this.waitTime;
    }

    /**
     * Set the response from device.
     * @param bytes received from outside system.
     */
    public synchronized boolean putResult(byte[] bytes, int len){
        
        // Replies arriving in any other status, such as after a timeout reset, are dropped.
        if ( AudioCmdsBuffer.CMDS_SENT == this.status){
            
            this.receiveCmds = new byte[len];
            // Copies only the first len bytes, so len must not exceed bytes.length.
            System.arraycopy(bytes, 0, this.receiveCmds, 0, len);
            android.util.Log.i("AUDIODEVICE","AudioCmdsBuffer, putresults "+Utils.bytesToString(bytes));

            this.status = AudioCmdsBuffer.RESULT_GOT;
            
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Try to get results from sendcmds.
     * @return the received bytes, or "OVERTIME" on timeout
     */
    public synchronized byte[] getResult(){
        int time=0;
        android.util.Log.i("AUDIODEVICE","AudioCmdsBuffer, getresult waiting"); 
        // The loop ends once status reaches RESULT_GOT or higher, which includes INIT_THRESH. If no
        // reply has been stored by then, receiveCmds is null and OVERTIME is returned.
        while((!(AudioCmdsBuffer.RESULT_GOT <= this.status))) {
            
            // If the device is no longer inserted, stop waiting and fall through to the reset
            // below.
            if(!MainActivity.isInsert){
                 break;
            }
            android.util.Log.i("AUDIODEVICE","AudioCmdsBuffer, getresult wait ++ "); 
            try{
                 // wait releases the lock, so setSentStatus and putResult can run meanwhile.
                 wait(50);
            } catch (InterruptedException e) {
                 e.printStackTrace();
                 Thread.currentThread().interrupt();
                 break;
            }
            // resetStatus, for example from cancelQuery, wakes this wait and ends it with
            // OVERTIME.
            if (status ==AudioCmdsBuffer.ACCEPT_CMDS){
            	byte[] tmpReturn = Utils.stringToBytes("OVERTIME");
            	return tmpReturn;
            }
            
            time++;
            // The loop gives up on the 51st tick, about 2.55 s, independent of waitTime.
            if (time > 50){// 50 waits of 50 ms
            android.util.Log.i("AUDIODEVICE","AudioCmdsBuffer, getresult overtime "); 
            	this.status = AudioCmdsBuffer.ACCEPT_CMDS;
                notify();
                Utils.showlog("OVERTIME_STR : waitCount > 50 -- getResult : time : " + System.currentTimeMillis());
                return Utils.stringToBytes("OVERTIME");                
            }
        }
            // Every normal exit returns the buffer to idle so the next putCmds is accepted.
            this.status = AudioCmdsBuffer.ACCEPT_CMDS;
            notify();
        if(null == this.receiveCmds){
            Utils.showlog("OVERTIME_STR : receiveCmds == null");
            return Utils.stringToBytes("OVERTIME");
        } else {
            return this.receiveCmds;
        }
    }

    public synchronized int getStatus() {  
        return this.status;
    }
    
    /**
     * Unlike initStatus, this also wakes a thread blocked in getResult.
     */
    public synchronized void resetStatus(){
    	status = ACCEPT_CMDS;
    	notify();
    }
    
    public synchronized void initStatus(){
    	status = ACCEPT_CMDS;
    }
}
