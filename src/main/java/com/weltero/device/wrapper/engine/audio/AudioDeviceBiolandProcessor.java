/*
 * Interprets replies from a Bioland-type audio meter and drives its polling loop. Each handler
 * turns a reply into a DeviceResult for the engine to forward, or returns null when there is
 * nothing to report yet. Except on some errors, the handler then sends the next command itself.
 * Status words are parsed as hex bit fields: a history bit leads to a history fetch, a ready bit
 * leads to a normal result fetch, and other states lead to another status poll after half a
 * second. The engine step moves through 2 (mode set), 3 to 5 (waiting states) and 6 (result).
 */
package com.weltero.device.wrapper.engine.audio;

import com.sample.audiodevice.AudioDeviceInstance;
import com.sample.tools.Logger;
import com.sample.tools.TestResult;
import com.weltero.device.wrapper.DeviceResult;
import com.weltero.device.wrapper.common.Constant;
import com.weltero.device.wrapper.engine.DeviceEngine;

public class AudioDeviceBiolandProcessor extends AudioDeviceProcessor {
    private String LOG_TAG = "AudioDeviceBiolandProcessor";

    public AudioDeviceBiolandProcessor(DeviceEngine engine, AudioDeviceInstance audioInstance) {
        super(engine, audioInstance);
    }

    @Override
    public DeviceResult processSetTestModeResult(TestResult testResult) {
        DeviceResult deviceResult = new DeviceResult();
        String statusStr = testResult.getStrValue();
        Logger.log_w(LOG_TAG, "processGetDeviceStatusResult: statusStr=" + statusStr);
        // Only an "OK" reply advances to step 2 and starts polling. Any other reply becomes error
        // 13, and no further command is sent from here, so the session waits.
        if (statusStr.equalsIgnoreCase(Constant.SET_TESTMODE_OK)) {
            getDeviceEngine().setStep(2);
            // Null tells the engine there is nothing to forward yet; the status poll below carries
            // the session on.
            deviceResult = null;
            checkDeviceStatus();
        } else {
            deviceResult.setError(13);
        }
        return deviceResult;
    }

    @Override
    public DeviceResult processGetDeviceStatusResult(TestResult testResult) {
        // Stays 0 when parsing fails, so a reply like "xyz" falls into the error 9 branch below.
        int status = 0;
        DeviceResult deviceResult = new DeviceResult();
        String statusStr = testResult.getStrValue();
        Logger.log_w(LOG_TAG, "processGetDeviceStatusResult: statusStr=" + statusStr);
        try {
            // Hex parse after trimming; for example " 6009" gives 0x6009.
            status = Integer.parseInt(statusStr.trim(), 16);
            // Stored on the reply so that processDeviceStatus can read it back through
            // getIntValue.
            testResult.setIntValue(status);
        } catch (Exception e) {
            Logger.log_w(LOG_TAG, "processGetDeviceStatusResult: Invalid statusStr=" + statusStr);
        }

        // Exactly 0x8000 or 0 gives error 9 with status 0. No further command is sent, so polling
        // stops here.
        if (status == Constant.StatusFlag.BIT_15 || status == 0) {
            deviceResult.setError(9);
            deviceResult.setStatus(0);
        } else if ((status & Constant.StatusFlag.BIT_1) > 0) {
            getHistoryResult();
            deviceResult = null;
            Logger.log_w(LOG_TAG, "There is history result in device, send " + Constant.ConstantTestCommand.CMD_SEND_GET_HISTORY_RESULT + " to device...");
        } else {
            deviceResult = processDeviceStatus(testResult);
        }

        return deviceResult;
    }

    /**
     * The record reads E V1 V2 V3 C, where C is the hex sum of V1+V2+V3 only, without E. For
     * example, "01236" gives 123, and 1+2+3 = 6. C is one hex digit, so a sum of 16 or more is
     * accepted when it is 16 more than C, as in processGetNormalResult: "00992" gives 99. A short
     * or non-numeric record is logged and reported as error 10. The finally block always resumes status polling.
     */
    @Override
    public DeviceResult processGetHistResult(TestResult testResult) {
        DeviceResult deviceResult = new DeviceResult();
        deviceResult.setIsHistory(true);
        // Status 6 and step 6 are set before parsing, so error results also carry status 6.
        deviceResult.setStatus(6);
        getDeviceEngine().setStep(6);
        try{
            String value = testResult.getStrValue();
            String value2 = (String)value.subSequence(1, 4);
            // Parsed before any check, so a non-digit among V1 to V3 throws at once and ends as
            // error 10.
            int testValue = Integer.parseInt(value2);
            String E = value.substring(0, 1);
            String V1 = value.substring(1, 2);
            String V2 = value.substring(2, 3);
            String V3 = value.substring(3, 4);
            String C = value.substring(4, 5);
            boolean checksumCorrect = false;
            int checksum = Integer.parseInt(V1) + Integer.parseInt(V2) + Integer.parseInt(V3);
            int checksumGot = Integer.parseInt(C, 16);
            if (checksum == checksumGot || checksum == checksumGot + 0x10) {
                checksumCorrect = true;
            }
            // A nonzero E also gives error 10, even when the checksum matches.
            if (Integer.parseInt(E) == 0 && checksumCorrect){
                Logger.log_i(LOG_TAG, "History test result: " + value);
                deviceResult.setResult(testValue);
            }else {
                deviceResult.setError(10);
                Logger.log_w(LOG_TAG, "History test result error, start to check device status ...");
            }
        }catch (Exception ex){
            Logger.log_e(LOG_TAG, "processGetHistResult: " + ex.toString());
            deviceResult.setError(10);
        }finally {
            Logger.log_w(LOG_TAG, "processGetHistResult: begin check next device status ...");
            checkDeviceStatus();
        }
        return deviceResult;
    }

    /**
     * Needs at least 9 characters (EVVVCSSSS), but only the first five are read. An exception is
     * logged and reported as error 10. The finally block always resumes polling.
     */
    @Override
    public DeviceResult processGetNormalResult(TestResult testResult) {
        DeviceResult deviceResult = new DeviceResult();
        deviceResult.setIsHistory(false);
        deviceResult.setStatus(6);
        getDeviceEngine().setStep(6);
        try{
            String value = testResult.getStrValue();
            Logger.log_d(LOG_TAG, "Test result: " + value);

            // A null or short record gives error 10 without an exception, and the finally block
            // still polls.
            if((value == null) || (value.length() < 9)) {
                Logger.log_e(LOG_TAG, "Invalid test result format, should be EVVVCSSSS!");
                deviceResult.setError(10);
            } else {
                String E = value.substring(0, 1);
                String V1 = value.substring(1, 2);
                String V2 = value.substring(2, 3);
                String V3 = value.substring(3, 4);
                String C = value.substring(4, 5);
                int checksum = 0;
                int checksumGot = 0;
                // Unlike the history record, E is included in the sum here; a passing record has E
                // 0, so it adds nothing.
                checksum = Integer.parseInt(E) + Integer.parseInt(V1) + Integer.parseInt(V2) + Integer.parseInt(V3);
                checksumGot = Integer.parseInt(C, 16);

                boolean checksumCorrect = false;
                // Worked case: "0999Bxxxx" sums to 27 and C is 0xB, which is 11; 11 + 16 = 27
                // passes, giving 999.
                if( (checksum == checksumGot) || (checksum == (checksumGot + 0x10)) ){
                    checksumCorrect = true;
                }
                if(Integer.parseInt(E) == 0 && checksumCorrect) {
                    Logger.log_i(LOG_TAG, "Normal test result...");
                    Logger.log_i(LOG_TAG, "Hasn't got the test result, analyze test result ...");
                    String value2 = (String)value.subSequence(1, 4);
                    int testValue = Integer.parseInt(value2);
                    deviceResult.setResult(testValue);
                    Logger.log_i(LOG_TAG, "Save test result has got flag end!");
                } else {
                    Logger.log_i(LOG_TAG, "Process abnormal test result: (E=0)&&(E+V+V+V=C)");
                    // E values 1, 2 and 3 map to errors 6, 11 and 12. E 0 with a bad checksum, or
                    // any other E, reaches the last branch.
                    if (Integer.parseInt(E) == 1) {
                        deviceResult.setError(6);
                    } else if (Integer.parseInt(E) == 2) {
                        deviceResult.setError(11);
                    } else if (Integer.parseInt(E) == 3) {
                        deviceResult.setError(12);
                    } else {
                        // C is parsed as decimal here, so a hex letter throws and is reported as error 10.
                        checksum = Integer.parseInt(V1) + Integer.parseInt(V2) + Integer.parseInt(V3);
                        checksumGot = Integer.parseInt(C);
                        // A decimal match gives error 10 and anything else gives error 14. For
                        // example, "01239xxxx" sums to 6 against 9, so it gives 14.
                        if(checksum == checksumGot){
                            deviceResult.setError(10);
                        }else{
                            Logger.log_w(LOG_TAG, "Unknown status!");
                            deviceResult.setError(14);
                        }
                    }
                }
            }
        }catch(Exception ex){
            Logger.log_e(LOG_TAG, "processGetNormalResult: " + ex.toString());
            deviceResult.setError(10);
        }finally {
            Logger.log_w(LOG_TAG, "processGetNormalResult: begin check next device status ...");
            checkDeviceStatus();
        }
        return deviceResult;
    }

    @Override
    public DeviceResult processDeviceStatus(TestResult result) {
        // The branches below run in priority order and the first match wins. For example, 0x6009
        // passes the bit 13/14 test, has none of bits 12, 9, 6, 7 or 8, has bit 3 set and bit 0
        // set, so it fetches the result.
        int n = result.getIntValue();
        DeviceResult deviceResult = new DeviceResult();
        boolean getTestResult = false;

        // BIT13_14 ERROR
        if ((n & Constant.StatusFlag.BIT_13_14) == 0) {
            deviceResult.setError(1);
        } else if ((n & Constant.StatusFlag.BIT_12) != 0) {
            deviceResult.setError(2);
        } else if ((n & Constant.StatusFlag.BIT_9) != 0) {
            deviceResult.setError(3);
        } else if ((n & Constant.StatusFlag.BIT_6) != 0) {
            deviceResult.setError(4);
        } else if ((n & Constant.StatusFlag.BIT_7) != 0) {
            deviceResult.setError(5);
        } else if ((n & Constant.StatusFlag.BIT_3) == 0) {
            deviceResult.setStatus(3);
            getDeviceEngine().setStep(3);
        } else if ((n & Constant.StatusFlag.BIT_8) != 0) {
            deviceResult.setError(6);
        } else if ((n & Constant.StatusFlag.BIT_0) == 1) {
            getTestResult = true;
            // Null means nothing is forwarded now; the result fetch below replaces the usual poll.
            deviceResult = null;
        } else if ((n & Constant.StatusFlag.BIT_2) == 0) {
            // With bit 3 set and bits 0 and 2 clear, the status is 4, as for 0x6008; with bit 2
            // also set, as for 0x600C, it is 5.
            deviceResult.setStatus(4);
            getDeviceEngine().setStep(4);
            Logger.log_w(LOG_TAG, "Should show blood view ...");
        } else {
            deviceResult.setStatus(5);
            getDeviceEngine().setStep(5);
            Logger.log_w(LOG_TAG, "Should show testing view ...");
        }

        // Every branch, including errors 1 to 6, sends exactly one next command: either a result
        // fetch or another status poll.
        if (getTestResult) {
            getNormalResult();
        } else {
            checkDeviceStatus();
        }

        return deviceResult;
    }

    @Override
    public void checkDeviceStatus() {
        try {
            // Blocks the calling thread, here the engine's run loop, for 500 ms between polls. If
            // interrupted, it prints the trace and still sends the request.
            Thread.sleep(500);
        }  catch (InterruptedException e) {
            e.printStackTrace();
        }
        getAudioDeviceInstance().getMeterStatus();
        Logger.log_w(LOG_TAG, "Check device status cmd send to device ...");
    }

    public void getHistoryResult(){
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        byte[] res = new byte[30];
        // Argument 1 is used for the stored history record and 0 in getNormalResult for the
        // current test.
        getAudioDeviceInstance().getTestResult(1, res);
        Logger.log_w(LOG_TAG, "Get history result and send to device ...");
    }

    public void getNormalResult(){
        byte[] res = new byte[30];
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Sent after the same 500 ms pause used by the other request helpers.
        getAudioDeviceInstance().getTestResult(0, res);
        Logger.log_w(LOG_TAG, "Get normal result and send to device ...");
    }

}
