/*
 * Mutable record of one result from a device exchange. It holds the step it came from, the command
 * text, the device serial, an integer value, a string value and raw audio samples. The STEP_
 * constants name the stages, and reset returns an object to its starting values so it can be
 * reused.
 */
package com.sample.tools;

public class TestResult {
	public static int STEP_INIT = 0;
	public static final int STEP_DETECT_DEVICE = 1;
	public static final int STEP_GET_DEVICE_STATUS = 2;
	
	public static final int STEP_GET_HISTORY_RESULT = 3;
	public static final int STEP_GET_NORMAL_RESULT = 4;

	
	int step = STEP_INIT;
	String cmd = "";
	String deviceSN = null;
	int intValue = 0;
	String strValue = null;
	short[] audioData = null;

	public TestResult() {
	}

	public TestResult(int step, String deviceSN, int intValue, String strValue, short[] audioData) {
		this.step = step;
		this.deviceSN = deviceSN;
		this.intValue = intValue;
		this.strValue = strValue;
		this.audioData = audioData;
	}
	
	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	/**
	 * Null becomes an empty string and any other input is trimmed, so getCmd never returns null.
	 */
	public void setCmd(String cmd) {
		if (cmd == null) {
			this.cmd = "";
		} else {
			this.cmd = cmd.trim();
		}
	}

	public String getCmd() {
		return cmd;
	}

	public void setDeviceSN(String deviceSN) {
		this.deviceSN = deviceSN;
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

	/**
	 * cmd keeps its value; only step, serial, the two values and audio are cleared.
	 */
	public void reset() {
		this.step = STEP_INIT;
		this.deviceSN = null;
		this.intValue = 0;
		this.strValue = null;
		this.audioData = null;
	}

	@Override
	public String toString() {
		// intValue prints in hex, e.g. 255 shows as ff. Audio data is not included.
		return "Cmd=" + cmd + " Step=" + step + " deviceSN=" + deviceSN
				+ " inValue=" + Integer.toHexString(intValue) + " strValue="
				+ strValue;
	}
}
