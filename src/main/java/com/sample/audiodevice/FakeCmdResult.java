/*
 * Returns canned replies for known command strings: "OK\r" for "00\r" and for any command starting
 * "AT+TIME=", and "+ERR:VVV" for "AT+XTERR\r". Any other command is echoed with " OK" appended.
 * cmd must not be null.
 */
package com.sample.audiodevice;

public class FakeCmdResult {
	static String getResult(String cmd) {
		
		if ("00\r".equals(cmd)) {
			return "OK\r";
		} else if (cmd.startsWith("AT+TIME=$\r".substring(0, 8))) {
			return "OK\r";
		} else if ("11\r".equals(cmd)) {
			
			return "02\r";
		} else if ("22\r".equals(cmd)) {
			return "12345";
		} else if ("33\r".equals(cmd)) {
			return "device";
		} else if ("44\r".equals(cmd)) {
			return "0a0c";
		} else if (cmd.startsWith("55\r".substring(0, 2))) {
			return "012345679VVV";
		} else if ("AT+XTERR\r".equals(cmd)) {
			return "+ERR:VVV";
		}
		return cmd + " OK";
	}
}
