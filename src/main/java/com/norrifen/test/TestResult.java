/*
 * Carries one command's outcome: the step it belongs to, the device serial number, an int and a
 * string value, and audio samples, with reset() restoring every field to its default. setDeviceSN
 * also sets the global ConstantDefine.factoryType as a side effect.
 */
package com.norrifen.test;

import com.norrifen.utils.ConstantDefine;

public class TestResult {
	/**
	 * The value every result starts with and returns to on reset.
	 */
	public static int STEP_INIT = 0;
	public static final int STEP_DETECT_DEVICE = 1;
	public static final int STEP_GET_DEVICE_STATUS = 2;
	public static final int STEP_GET_HISTORY_RESULT = 3;
	public static final int STEP_GET_NORMAL_RESULT = 4;

	
	int      step     = STEP_INIT;
	String   deviceSN = null;
	int      intValue = 0;
	String   strValue = null;
	short[]  audioData = null;
	
	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public void setDeviceSN(String deviceSN) {
		this.deviceSN = deviceSN;
		// A null or empty serial leaves factoryType unchanged. "1..." sets it to 0, "E..." sets it
		// to 1, and any other first character leaves it as it was.
		if (deviceSN != null && !deviceSN.equals("")) {
			// The first character of the serial number tells the factory type
			String charStr = deviceSN.substring(0, 1);
			if (charStr.equals("1")) { 
				ConstantDefine.factoryType = 0;
			} else if (charStr.equals("E")) {
				ConstantDefine.factoryType = 1;
			}
		}
		
	}

	public String getDeviceSN() {
		return deviceSN;
	}

	public void setIntValue(int intValue) {
		this.intValue = intValue;
	}

	public int getIntValue() {
		return intValue;
	}

	public void setStrValue(String strValue) {
		this.strValue = strValue;
	}

	public String getStrValue() {
		return strValue;
	}

	public void setAudioData(short[] audioData) {
		this.audioData = audioData;
	}
	
	public short[] getAudioData() {
		return audioData;
	}
	
	public void reset() {
		step = STEP_INIT;
		deviceSN = null;
		intValue = 0;
		strValue = null;
		audioData = null;
	}
	
	@Override
	public String toString() {
		// intValue is printed in hex, so 255 shows as ff, and audioData is not included.
		String metricDesc = "Step=" + step + " deviceSN=" + deviceSN + " inValue=" + Integer.toHexString(intValue) + " strValue=" + strValue;
		
		return metricDesc;
	}
}
