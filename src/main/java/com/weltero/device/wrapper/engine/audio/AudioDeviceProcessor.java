/*
 * Base for per-manufacturer reply handlers. It keeps the engine and device instance given at
 * construction, sends the test-mode command, and declares the handlers that the engine dispatches
 * replies to. By the engine's null checks, a handler returns null when nothing should be
 * forwarded, and subclasses run the status polling through checkDeviceStatus.
 */
package com.weltero.device.wrapper.engine.audio;

import com.sample.audiodevice.AudioDeviceInstance;
import com.sample.tools.TestResult;
import com.weltero.device.wrapper.DeviceResult;
import com.weltero.device.wrapper.common.Constant;
import com.weltero.device.wrapper.engine.DeviceEngine;

public abstract class AudioDeviceProcessor {
    private AudioDeviceInstance audioInstance = null;
    private DeviceEngine engine = null;

    /**
     * Leaves the engine and the device instance null, so both getters return null.
     */
    public AudioDeviceProcessor() {
    }

    public AudioDeviceProcessor(DeviceEngine engine, AudioDeviceInstance audioInstance){
        this.engine = engine;
        this.audioInstance = audioInstance;
    }

    public AudioDeviceInstance getAudioDeviceInstance(){
        return audioInstance;
    }

    public DeviceEngine getDeviceEngine(){
        return engine;
    }

    /**
     * Waits 500 ms and then sends the short mode command with its trailing carriage return. An
     * unknown mode falls back to the blood command "00\r".
     */
    public void setMode(int mode) {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        String modeStr;
        switch(mode){
            case Constant.TestModeType.BLOOD:
                modeStr = Constant.ConstantTestCommand.CMD_SEND_SET_MODE_BLOOD;
                break;
            case Constant.TestModeType.STANDARD:
                modeStr = Constant.ConstantTestCommand.CMD_SEND_SET_MODE_STANDARD;
                break;
            case Constant.TestModeType.RESISTANCE:
                modeStr = Constant.ConstantTestCommand.CMD_SEND_SET_MODE_RESISTANCE;
                break;
            default:
                modeStr = Constant.ConstantTestCommand.CMD_SEND_SET_MODE_BLOOD;
                break;
        }
        getAudioDeviceInstance().setTestCode(modeStr);
    }

    public abstract DeviceResult processSetTestModeResult(TestResult testResult);

    public abstract DeviceResult processGetDeviceStatusResult(TestResult testResult);

    public abstract DeviceResult processGetHistResult(TestResult testResult);

    public abstract DeviceResult processGetNormalResult(TestResult testResult);

    public abstract DeviceResult processDeviceStatus(TestResult testResult);

    /**
     * Implementations send the next status request, and each status reply is routed back to
     * processGetDeviceStatusResult.
     */
    public abstract void checkDeviceStatus();

}
