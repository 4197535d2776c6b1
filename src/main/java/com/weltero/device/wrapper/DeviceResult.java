/*
 * Data holder for one report from a device: protocol and vendor ids, mode, SN, status, history
 * flag, result, error code and an optional list of stored records. Each record keeps its own mode,
 * float result and time. The fields are package-private, each has a getter and setter, and they
 * default to 0, false or null until set.
 */
package com.weltero.device.wrapper;

import java.util.List;

public class DeviceResult {
	
	/**
	 * The DEVICE_* and ERROR_* values overlap: 1 to 6 appear in both groups, so a value such as 3
	 * means DEVICE_PAPER or ERROR_TEMP_HIGH depending only on which field carries it.
	 */
	public static final int DEVICE_INIT = 0;
	public static final int DEVICE_SN_GOT = 1;
	public static final int DEVICE_SET_TESTMODE = 2;
	
	public static final int DEVICE_PAPER = 3;
	public static final int DEVICE_BLOOD = 4;
	public static final int DEVICE_TESTING = 5;
	public static final int DEVICE_TEST_END = 6;
	
	public static final int ERROR_BATTERY_LOW = 1;
	
	public static final int ERROR_UART_ERROR = 2;
	public static final int ERROR_TEMP_HIGH = 3;
	public static final int ERROR_LDO_ERROR = 4;
	public static final int ERROR_INSERT_PAPER = 5;
	
	public static final int ERROR_INVALID_PAPER = 6;
	public static final int ERROR_MCU_SHUTDOWN = 7;
	public static final int ERROR_TEST_COMPLETED = 8;
	public static final int ERROR_CANNOT_DETECT_DEVICE = 9;
	
	public static final int ERROR_INVALID_CHECKSUM = 10;
	public static final int ERROR_RESULT_ABNORMAL_HIGH = 11;
	public static final int ERROR_RESULT_ABNORMAL_LOW = 12;
	
	public static final int ERROR_SET_TESTMODE = 13;
	public static final int ERROR_UNKNOWN = 14;
	
	public static final int PROTOCOL_VERSION_1 = 1;
	
	int protocolVersion;
	int vendorId; // 厂家ID
	int mode; // 当前的模式
	String deviceSN; // 当前设备的SN号
	
	int status; // 设备状态
	boolean isHistory; // 是否为历史记录
	int result; // 检测结果
	int error; // 错误状态码

	List<TraditionalBloodDeviceRecord> traditionalBloodDeviceRecords;


	/**
	 * This is a non-static inner class, so each record needs an enclosing DeviceResult instance to
	 * be created.
	 */
	class TraditionalBloodDeviceRecord{
		int mode;	// 测试种类
		float result;
		long testTime;
		
		public void setMode(int _mode){
			mode = _mode;
		}
		
		public int getMode(){
			return mode;
		}
		
		public float getResult(){
			return result;
		}
		
		public void setResult(float _result){
			result = _result;
		}
		
		public long getTestTime() {
			return testTime;
		}
		
		public void setTestTime(long _testTime){
			testTime = _testTime;
		}
	};
	
	public void setProtocolVersion(int _protocolVersion){
		protocolVersion = _protocolVersion;
	}
	
	public int getProtocolVersion(){
		return protocolVersion;
	}

	public void setVendorId(int _vendorId){
		vendorId = _vendorId;
	}
	
	public int getVendorId(){
		return vendorId;
	}

	public void setMode(int _mode){
		mode = _mode;
	}
	
	public int getMode(){
		return mode;
	}

	public void setDeviceSN(String _deviceSN){
		deviceSN = _deviceSN;
	}
	
	public String getDeviceSN(){
		return deviceSN;
	}

	public void setStatus(int _status){
		status = _status;
	}
	
	public int getStatus(){
		return status;
	}

	public void setIsHistory(boolean _isHistory){
		isHistory = _isHistory;
	}
	
	public boolean getIsHistory(){
		return isHistory;
	}

	public void setResult(int _result){
		result = _result;
	}
	
	public int getResult(){
		return result;
	}

	public void setError(int _error){
		error = _error;
	}
	
	public int getError(){
		return error;
	}

	/**
	 * Stores the given list itself rather than a copy, so later changes to that list show through
	 * the getter.
	 */
	public void setTraditionalBloodDeviceRecords(List<TraditionalBloodDeviceRecord> _traditionalBloodDeviceRecords){
		traditionalBloodDeviceRecords = _traditionalBloodDeviceRecords;
	}
	
	public List<TraditionalBloodDeviceRecord> getTraditionalBloodDeviceRecords(){
		return traditionalBloodDeviceRecords;
	}
	
	
}
