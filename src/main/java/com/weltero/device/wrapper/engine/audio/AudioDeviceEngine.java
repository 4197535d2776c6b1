/*
 * Runs one audio meter session on its own thread. run powers the device on, sends a detect command
 * up to three times two seconds apart, then loops over replies from the shared TestResultQueue
 * until quit is set. processTestResult dispatches each reply by its command string. The detect
 * reply supplies the serial; its first character picks the processor, the stored test mode is then
 * sent, and any status replies buffered before detection are replayed. Later replies go to the
 * processor, and every non-null DeviceResult is stamped with the serial and handed to
 * DeviceServer.
 */
package com.weltero.device.wrapper.engine.audio;

import android.content.Context;

import com.sample.audiodevice.AudioDeviceInstance;
import com.sample.tools.Logger;
import com.sample.tools.TestResult;
import com.sample.tools.TestResultQueue;
import com.weltero.device.wrapper.DeviceResult;
import com.weltero.device.wrapper.DeviceServer;
import com.weltero.device.wrapper.common.Constant;
import com.weltero.device.wrapper.engine.DeviceEngine;
import com.weltero.device.wrapper.util.Constants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AudioDeviceEngine extends DeviceEngine {
    private String LOG_TAG = "AudioDeviceEngine";
    private AudioDeviceInstance audioInstance = null;
    private Context context = null;
    private AudioDeviceProcessor deviceProcessor = null;
    /**
     * Holds copies of blank-command replies that arrive before detection creates a processor. They
     * are replayed once the processor exists.
     */
    private List<TestResult> resultList = new ArrayList<TestResult>();
    private String deviceSN;
    /**
     * Stored by setMode and sent to the meter only after the detect reply arrives.
     */
    private int testMode;

    public AudioDeviceEngine() {

    }

    public AudioDeviceEngine(Context context) {
        this.context = context;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
        // Setting quit lets the run loop exit on its next check and cancel the timer.
        setQuit();
        Logger.log_w(LOG_TAG, "stop device ");
        audioInstance.powerOff();
    }

    @Override
    public void setMode(int mode) {
        this.testMode = mode;
    }

    @Override
    public void setDeviceSN(String deviceSN) {

    }

    /***
     * 发送设备检测消息
     */
    public void detectDevice() {
        audioInstance.getCheckMeterID();
        Logger.log_w(LOG_TAG, "Detect device cmd send to device ...");
        // Step 0 marks that detection is in progress.
        setStep(0);
    }

    @Override
    public void run() {
        // Cleared at each run so that a new session starts without a processor or buffered
        // replies.
        deviceProcessor = null;
        resultList.clear();

        TestResultQueue.getInstance().cleanup();
        audioInstance = new AudioDeviceInstance(context);
        audioInstance.powerOn();


        Logger.log_w(LOG_TAG, "Power on Audio Device Instance!");
        // These static flags are shared with the timer task: processTestResult sets isSheBeiActive
        // when the detect reply comes, and mCount counts attempts.
        Constants.isSheBeiActive=false;
        Constants.mCount=1;

        System.out.println("Powern on");
        //每两秒发送一个
         TimerTask mtimertask=new TimerTask() {
            @Override
            public void run() {
                if(Constants.isSheBeiActive){
                    this.cancel();
                    System.out.println("设备已经检测到，停止timer");
                }else {
                    // mCount goes 1, 2, 3, so detection is sent three times. On the fourth tick
                    // the task cancels itself and reports error 9.
                    if(Constants.mCount<4){
                        System.out.println("发送chekcmeterid次数: "+Constants.mCount);
                        detectDevice();
                        Constants.mCount++;
                    }else {
                        this.cancel();
                        System.out.println("重复达到最大值，取消定时器,返回错误");
                        DeviceResult deviceResult = new DeviceResult();
                        deviceResult.setError(9);
                        DeviceServer.getInstance(context).setResult(deviceResult);

                    }
                }
            }
        };
        Timer mtimer=new Timer();
        // The first tick comes 1300 ms after power on and the rest every 2000 ms, so with no reply
        // error 9 arrives at about 7300 ms.
        mtimer.schedule(mtimertask,1300,2000);

        // Exits only after stop sets quit; a null reply is skipped and the loop polls again.
        while (!isQuit()) {
            TestResult testResult = TestResultQueue.getInstance()
                    .getTestResult();
            if (testResult != null) {
                processTestResult(testResult);
            }
        }
        // Stops the detect timer if it is still scheduled when the session ends.
        mtimer.cancel();

    }

    public void processTestResult(TestResult testResult) {
        String cmd = testResult.getCmd();
        Logger.log_w(LOG_TAG, "Result for command=" + cmd + " received!");
        DeviceResult deviceResult = null;
        if (cmd.equalsIgnoreCase(Constant.ConstantTestCommand.CMD_SEND_DETECT_DEVICE)) {
            //说明设备相应，把boolean值设置为true
            Constants.isSheBeiActive=true;
            System.out.println("收到： "+cmd+" Constants.isSheBeiActive: "+Constants.isSheBeiActive);

            String deviceSN = testResult.getStrValue();
            deviceResult = new DeviceResult();
            deviceResult.setDeviceSN(deviceSN);
            deviceResult.setStatus(1);
            // The processor must exist before setMode and the replay below, since both call it.
            this.setProcessor(deviceSN);
            this.deviceSN = deviceSN;
            this.setStep(1);
            deviceResult.setDeviceSN(this.deviceSN);
            DeviceServer.getInstance(context).setResult(deviceResult);

            // Sends the stored mode. Its reply is matched below by the FULL mode strings and goes
            // to processSetTestModeResult.
            deviceProcessor.setMode(testMode);
            for (Iterator<TestResult> iter = resultList.iterator(); iter.hasNext(); ) {
                TestResult value = iter.next();
                deviceResult = deviceProcessor.processGetDeviceStatusResult(value);
                if (deviceResult != null) {
                    deviceResult.setDeviceSN(this.deviceSN);
                    DeviceServer.getInstance(context).setResult(deviceResult);
                }
            }
            resultList.clear();

        }else if (cmd.trim().length() == 0) {
            Logger.log_w(LOG_TAG, "Result from MCU received:" + testResult.getStrValue() + " deviceProcessor is:" + deviceProcessor);
            if (deviceProcessor != null) {
                deviceResult = deviceProcessor.processGetDeviceStatusResult(testResult);
                if (deviceResult != null) {
                    deviceResult.setDeviceSN(this.deviceSN);
                    DeviceServer.getInstance(context).setResult(deviceResult);
                }
            }else{
                Logger.log_w(LOG_TAG, "addresult" + testResult);
                TestResult result = new TestResult(testResult.getStep(), testResult.getDeviceSN(),
                        testResult.getIntValue(), testResult.getStrValue(), testResult.getAudioData());
                result.setCmd(testResult.getCmd());
                resultList.add(result);
            }
        } else {
            // Substring search, so any command containing "7700", "77G0" or "77A0" counts as a
            // mode reply.
            if (cmd.indexOf(Constant.ConstantTestCommand.CMD_SEND_SET_MODE_BLOOD_FULL) >= 0 ||
                    cmd.indexOf(Constant.ConstantTestCommand.CMD_SEND_SET_MODE_RESISTANCE_FULL) >= 0 ||
                    cmd.indexOf(Constant.ConstantTestCommand.CMD_SEND_SET_MODE_STANDARD_FULL) >= 0 ) {
                deviceResult = deviceProcessor.processSetTestModeResult(testResult);
            }else if (cmd.equalsIgnoreCase(Constant.ConstantTestCommand.CMD_SEND_GET_STATUS) ||
                    Constant.ConstantTestCommand.CMD_SEND_GET_STATUS.indexOf(cmd) >= 0) {
                deviceResult = deviceProcessor.processGetDeviceStatusResult(testResult);
            } else if (cmd.equalsIgnoreCase(Constant.ConstantTestCommand.CMD_SEND_GET_RESULT) ||
                    Constant.ConstantTestCommand.CMD_SEND_GET_RESULT.indexOf(cmd) >= 0) {
                deviceResult = deviceProcessor.processGetNormalResult(testResult);
            } else if (cmd.equalsIgnoreCase(Constant.ConstantTestCommand.CMD_SEND_GET_HISTORY_RESULT) ||
                    Constant.ConstantTestCommand.CMD_SEND_GET_HISTORY_RESULT.indexOf(cmd) >= 0) {
                deviceResult = deviceProcessor.processGetHistResult(testResult);
            }
            // Commands matching no branch leave deviceResult null, so nothing is forwarded.
            if(deviceResult != null){
                deviceResult.setDeviceSN(this.deviceSN);
                DeviceServer.getInstance(context).setResult(deviceResult);
            }

        }
    }

    private void setProcessor(String deviceSN) {
        Logger.log_w(LOG_TAG, "setProcessor: deviceSN=" + deviceSN);
        // For example, "E123" selects Sinocare, while "1..." or any other first character selects
        // Bioland.
        String facType = deviceSN.substring(0, 1);
        if(facType.equalsIgnoreCase(Constant.AudioDeviceFactoryType.Bioland)){
            deviceProcessor = new AudioDeviceBiolandProcessor(this, audioInstance);
        }
        else if(facType.equalsIgnoreCase(Constant.AudioDeviceFactoryType.Sinocare)){
            deviceProcessor = new AudioDeviceSinocareProcessor(this, audioInstance);
        }else{
            deviceProcessor = new AudioDeviceBiolandProcessor(this, audioInstance);
        }
    }



}
