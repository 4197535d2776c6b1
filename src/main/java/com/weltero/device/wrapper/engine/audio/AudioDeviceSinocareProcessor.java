/*
 * Turns a device's status reply string into a DeviceResult and moves the owning engine's step. The
 * reply is read as hex digits: digit 0 is an error code, digits 1–3 the reading, digit 4 a check
 * over digits 0–3, digits 5–8 a 16-bit status word and digit 9 a check over digits 5–8. With a
 * zero error digit and both checks passing, the status bits pick a reading, a status or an error
 * code. Otherwise the error digit is mapped to a code. Malformed input returns null, and an OK
 * reply to set-test-mode moves the engine to step 2.
 */
package com.weltero.device.wrapper.engine.audio;

import com.sample.audiodevice.AudioDeviceInstance;
import com.sample.tools.Logger;
import com.sample.tools.TestResult;
import com.weltero.device.wrapper.DeviceResult;
import com.weltero.device.wrapper.engine.DeviceEngine;

public class AudioDeviceSinocareProcessor extends AudioDeviceProcessor {

	private String LOG_TAG = "AudioDeviceSinocareProcessor";
	
	public AudioDeviceSinocareProcessor(DeviceEngine deviceEngine, AudioDeviceInstance audioInstance) {
		super(deviceEngine, audioInstance);
	}

	@Override
	public void checkDeviceStatus() {
	}

	@Override
	public DeviceResult processDeviceStatus(TestResult testResult)
	{
		return null;
	}
	
	
	@Override
	public DeviceResult processGetDeviceStatusResult(TestResult testResult) {
		Logger.log_w(LOG_TAG,"processGetDeviceStatusResult start, result value:" + testResult.getStrValue()); 
		DeviceResult deviceResult = new DeviceResult();
		
		
		String realValue = testResult.getStrValue();
		// The value must hold at least 10 hex digits. Shorter or non-hex input is logged and
		// returns null.
		if (realValue == null || !realValue.matches("(?s)[0-9a-fA-F]{10}.*")) {
			Logger.log_w(LOG_TAG,"processGetDeviceStatusResult: Invalid value=" + realValue);
			return null;
		}
		// Each field below is one character, and the regex guarantees the first ten are hex, so
		// their radix-16 parses cannot throw.
		String errorStr = realValue.substring(0, 1);
		// The status word shares digits 5–8 with V1..V4, so the second check also covers it.
		String statusStr = realValue.substring(5, 9);

		String C1Str = realValue.substring(1, 2);
		String C2Str = realValue.substring(2, 3);
		String C3Str = realValue.substring(3, 4);
		String C4Str = realValue.substring(4, 5);


		String V1Str = realValue.substring(5, 6);
		String V2Str = realValue.substring(6, 7);
		String V3Str = realValue.substring(7, 8);
		String V4Str = realValue.substring(8, 9);
		String C5Str = realValue.substring(9, 10);
		int C5 = Integer.parseInt(C5Str, 16);
		boolean result1 = false;
		boolean result2 = false;
	// For the value 0123600022, 0+1+2+3=6 matches check digit 6, and 0+0+0+2=2 matches check digit
	// 2.
	int sum1 = Integer.parseInt(errorStr, 16)
			+ Integer.parseInt(C1Str, 16)
			+ Integer.parseInt(C2Str, 16)
			+ Integer.parseInt(C3Str, 16);
	int checksum1 = Integer.parseInt(C4Str, 16);
		// Only the low hex digit of the sum is compared, so a sum that carried past one hex
		// digit is accepted. For example, 0+1+2+F=18 passes with check digit 2.
		if ((sum1 % 16) == checksum1)
		result1 = true;
		int sum2 = Integer.parseInt(V1Str, 16)
		+ Integer.parseInt(V2Str, 16)
		+ Integer.parseInt(V3Str, 16)
		+ Integer.parseInt(V4Str, 16);
		if ((sum2 % 16) == C5)
		result2 = true;
		
		Logger.log_w(LOG_TAG,"processGetDeviceStatusResult, checksum1:" + sum1 + " checksumGot1:" + checksum1
				+" checksum2:" + sum2 + " checksumGot2:" + C5);
		try{
			// Any nonzero error digit or failed check goes to the error-digit mapping in the else
			// branch instead.
			if (((Integer.parseInt(errorStr, 16) == 0) &&  ((result1 == true) && (result2 == true))))
			{
				Logger.log_w(LOG_TAG,"No error: " + realValue);

				try {// C为测试信息 B4 B3 B2 B1
					// For 0123600022 the word is 0x0002, so the finished-measurement branch runs
					// and reads 123.
					int C = Integer.parseInt(statusStr, 16);

					// 已测量完成
					if ((C&0x02) > 0) {
						// The reading digits are parsed in decimal, so a hex letter there throws
						// and the catch below returns null.
						int result = Integer.parseInt(realValue.substring(1, 4));
						deviceResult.setResult(result);
						deviceResult.setIsHistory(true);
						deviceResult.setStatus(6);
						super.getDeviceEngine().setStep(6);
					} else {
						
						// 取血错误
						if ((C&0x6000) == 0) { 
							deviceResult.setError(1);
						}
						// 血样不足
						else if ((C&0x8000) != 0) {
							deviceResult.setError(14);
						}
						// 程序错误
						else if ((C&0x1000) != 0) {
							deviceResult.setError(2);
						}
						// 判断试纸异常
						else if ((C&0x0200) != 0) {
							deviceResult.setError(3);
						}
						// 判断电机故障
						else if ((C&0x0040) != 0) {
							deviceResult.setError(4);
						}
						// 判断机械错误
						else if ((C&0x0080) != 0) {
							deviceResult.setError(5);
						}
						// 判断试纸长度
						else if ((C&0x0008) == 0) {
							deviceResult.setStatus(3);
							super.getDeviceEngine().setStep(3);
						}
						//环境非法
						else if ((C&0x0100) != 0) {
							deviceResult.setError(6);
						}
						//电量不足
						else if ((C&0x0020) != 0) {
							deviceResult.setError(7);
						}
						// 测量完成
						else if ((C&0x0001) == 1) { 
							int result = Integer.parseInt(realValue.substring(1, 4));
							deviceResult.setResult(result);
							deviceResult.setIsHistory(false);
							deviceResult.setStatus(6);
							super.getDeviceEngine().setStep(6);
						} 
						// 判断血样
						else if ((C&0x0004) == 0) {
							deviceResult.setStatus(4);
							super.getDeviceEngine().setStep(4);
							Logger.log_w(LOG_TAG,"Should show blood view ...");
						} 
						// 测量中
						else {
							deviceResult.setStatus(5);
							super.getDeviceEngine().setStep(5);
							Logger.log_w(LOG_TAG,"Should show testing view ...");
						}

					}
					
				} catch (Exception e) {
					Logger.log_w(LOG_TAG,"processGetDeviceStatusResult: Invalid statusStr=" + statusStr);
					return null;
				}

			}
			else
			{
				Logger.log_i(LOG_TAG,"Process abnormal test result: (E=0)&&(E+V+V+V=C)");
				// The error digit is parsed in decimal here, so A–F throws and the outer catch
				// returns null.
				if (Integer.parseInt(errorStr) == 1){
					deviceResult.setError(6);
				}else if (Integer.parseInt(errorStr) == 2){
					deviceResult.setError(11);
				}else if (Integer.parseInt(errorStr) == 3){
					deviceResult.setError(12);
				}else if (Integer.parseInt(errorStr) == 4){
					deviceResult.setError(3); // 判断试纸异常
				}else if (Integer.parseInt(errorStr) == 5){
					deviceResult.setError(1);  // 取血错误
				}else if (Integer.parseInt(errorStr) == 6){
					deviceResult.setError(5); // 机械错误
				}else{
					// Reached for error digit 0, 7, 8 or 9, and passing checks here imply the
					// digit is 7–9.
					if (result1 && result2){
						Logger.log_w(LOG_TAG,"Unknown status!");
						deviceResult.setError(14); // 血样不足
					}
					else
					{
						
						deviceResult.setError(10); // 语音通讯错误
					}
				}
			}
		}catch(NumberFormatException e){
			Logger.log_w(LOG_TAG,"processGetDeviceStatusResult: Invalid statusStr=" + statusStr);
			return null;
		}
		
		return deviceResult;
	}

	@Override
	public DeviceResult processGetHistResult(TestResult testResult) {
		return null;
	}

	@Override
	public DeviceResult processGetNormalResult(TestResult testResult) {
		return null;
	}

	@Override
	public DeviceResult processSetTestModeResult(TestResult testResult) {
		DeviceResult deviceResult = new DeviceResult();
		String statusStr = testResult.getStrValue();
		Logger.log_w(LOG_TAG,"processGetDeviceStatusResult: statusStr=" + statusStr);
		// A case-insensitive OK advances the engine to step 2 and returns null instead of a
		// result, and any other reply yields error 13.
		if (statusStr.equalsIgnoreCase("OK")) {
			super.getDeviceEngine().setStep(2);
			return null;
		} else {
			deviceResult.setError(13);
		}
		
		return deviceResult;
	}

}
