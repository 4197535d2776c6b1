/*
 * Holds the text commands sent to the device, the replies expected back, wait values paired with
 * commands by name, and result and status codes. Each outgoing command string ends in
 * CMD_END_CHAR. CMD_WILD_CHAR marks a slot inside the templates CMD_SEND_SET_MODE,
 * CMD_SEND_SET_TIME and CMD_SEND_SET_METER_ID. Only the status codes at the end are public, so the
 * other constants are visible only inside this package.
 */
package com.sample.audiodevice;


public class AudioDeviceCommands {

	/**
	 * In each template that uses it, this character sits just before the terminator, as in "77$\r"
	 * and "AT+TIME=$\r".
	 */
	static final String CMD_WILD_CHAR = "$";
		
	static final String CMD_END_CHAR = "\r";

	static final String CMD_SEND_SHAKEHANDS = "00" + CMD_END_CHAR;

	static final String CMD_SEND_GET_TYPE = "11" + CMD_END_CHAR;
	
	static final String CMD_SEND_GET_METER_ID = "22" + CMD_END_CHAR;
	
	static final String CMD_SEND_GET_MODEL_ID = "33" + CMD_END_CHAR;
			
	static final String CMD_SEND_STATUS = "44" + CMD_END_CHAR;
	
	static final String CMD_SEND_GET_RESULT = "55" + CMD_END_CHAR;
	
	static final String CMD_SEND_GET_RESULT_HISTORY = "66" + CMD_END_CHAR;
	
	static final String CMD_SEND_SET_MODE = "77$" + CMD_END_CHAR;

	static final String CMD_SEND_SHUT_DOWN = "99" + CMD_END_CHAR;
		
	static final String CMD_SEND_GET_XTKEY = "88" + CMD_END_CHAR;
		
	static final String CMD_SEND_XTERR = "AT+XTERR" + CMD_END_CHAR;
		
	static final String CMD_SEND_SET_TIME = "AT+TIME=$" + CMD_END_CHAR;
	
	static final String CMD_SEND_SET_METER_ID_PREFIX = "11";
		
	/**
	 * Builds "11$\r". It starts with the same "11" as CMD_SEND_GET_TYPE ("11\r"), so the two
	 * differ only in what follows that prefix.
	 */
	static final String CMD_SEND_SET_METER_ID = CMD_SEND_SET_METER_ID_PREFIX + CMD_WILD_CHAR + CMD_END_CHAR;	
	
			
	static final String CMD_SEND_SET_R_MODE = "BB" + CMD_END_CHAR;
	
	static final String CMD_SEND_SET_CALIBRATION_MODE = "AA" + CMD_END_CHAR;
	
	/**
	 * Equals CMD_SEND_SET_MODE with "A0" in the "$" slot. Likewise CMD_SEND_SET_RESISTANCE_MODE
	 * puts "G0" there and CMD_SEND_SET_BLOODSUGAR_MODE2 puts "00", while CMD_SEND_SET_BLOOD_MODE
	 * drops the slot and gives "77\r".
	 */
	static final String CMD_SEND_SET_CALIBRATION_MODE2 = "77A0" + CMD_END_CHAR;	
	
	
	static final String CMD_SEND_SET_RESISTANCE_MODE = "77G0" + CMD_END_CHAR;
	
	static final String CMD_SEND_SET_RESISTANCE_MODE2 = "GG" + CMD_END_CHAR;	
	
	static final String CMD_SEND_SET_BLOODSUGAR_MODE = "JJ" + CMD_END_CHAR;
	
	static final String CMD_SEND_SET_BLOODSUGAR_MODE2 = "7700" + CMD_END_CHAR;	
	
	static final String CMD_SEND_SET_BLOOD_MODE = "77" + CMD_END_CHAR;
	
	
    static final String CMD_SEND_CHECK_METERID = "checkmeterid";		
	
	
	
	/**
	 * Full replies carry the terminator. CMD_RCV_OK_PREF below is the bare "OK" for matching only
	 * the start of a reply.
	 */
	static final String CMD_RCV_OK = "OK" + CMD_END_CHAR;
	
	static final String CMD_RCV_ERROR = "ERROR" + CMD_END_CHAR;

	static final String CMD_RCV_OK_PREF = "OK";
	
	static final String CMD_SEND_SHUT_DOWN_PREF = "99";
	
	/**
	 * These wait values are tied to commands only by name. Several of them share the value 700.
	 */
	static final int CMD_SEND_SHAKEHANDS_TIME = 600;
	
	static final int CMD_SEND_GET_TYPE_TIME = 500;
	
	static final int CMD_SEND_GET_RESULT_TIME = 700;
	static final int CMD_SEND_GET_RESULT_TIME_SHORT = 700;
	
	static final int CMD_SEND_GET_METER_ID_TIME = 700;
	static final int CMD_SEND_GET_MODEL_ID_TIME = 700;
		
	static final int CMD_SEND_STATUS_TIME = 600;
		
	static final int CMD_SEND_XTERR_TIME = 850;	
	
	static final int CMD_SEND_GET_XTKEY_TIME = 550;
				
	
	static final int CMD_SEND_SET_TIME_TIME = 1030;
		
	
	static final int CMD_SEND_SET_METER_ID_TIME = 1100;
		
	static final int CMD_SEND_SET_MODE_TIME = 750;
	

	
	static final String CMD_REC_TYPE = "02" + CMD_END_CHAR;
	static final String CMD_REC_MODEL_PREF = "";
	static final String CMD_REC_STATUS_PREF = "";	
	static final String CMD_REC_RESULT_PREF = "";	
	static final String CMD_REC_XTKEY_PREF = "";
	static final String CMD_REC_XTERR_PREF = "+ERR:";	
	static final String CMD_REC_METER_PREF = "";
		
	static final int rec_time_interval = 25;	
	
	static final int send_time_interval = 25;

	static final String DEVICE_BUSY_STR = "DEVICE BUSY";
	static final String DEVICE_ERROR_STR = "DEVICE ERROR";
	static final String OVERTIME_STR = "OVERTIME";
	static final String THREAD_ERR_STR = "THREAD ERROR";
	
	
    /**
     * Send outcome codes: zero means success, and each failure kind has its own negative value.
     */
    static final int SEND_SUCCESS = 0;
    static final int SEND_FAIL = -1;
    static final int DEVICE_BUSY = -2;
    


	/**
	 * STATUS_ERR and DEVICE_OK are both 0, so a zero alone does not say which meaning applies.
	 * DEVICE_ERR sets only bit 15 (0x8000), which keeps it apart from the small codes 0 to 2.
	 */
	public static final int STATUS_ERR = 0x0000;
	


	public static final int DEVICE_OK = 0;
	public static final int DEVICE_NA = 1;
	public static final int DEVICE_UNKNOWN = 2;
	public static final int DEVICE_ERR = 0x8000;


}
