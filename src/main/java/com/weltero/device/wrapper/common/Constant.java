/*
 * Shared constants for the audio meter code. The device and test-mode codes pick the engine and
 * the mode command. The factory letters are matched against the first character of a device
 * serial. The command strings are sent to the meter or matched against a reply's command. The bit
 * masks are tested against the hex status word returned by the meter.
 */
package com.weltero.device.wrapper.common;

public class Constant {
	/**
	 * Compared case-insensitively with the reply to a set-mode command, so "ok" also counts as
	 * success.
	 */
	public static final String SET_TESTMODE_OK = "OK";
	
    // Enum for different Devices
    public static final class DeviceType {
        /**
         * DeviceEngineFactory matches these as plain ints, and only 0 yields an engine.
         */
        public static final int AudioDevice = 0x00;
        public static final int BluetoothDevice = 0x01;
    }

    // Enum for different Testing Mode
    public static final class TestModeType {
        public static final int BLOOD = 0x00;
        public static final int STANDARD = 0x01;
        public static final int RESISTANCE = 0x02;
    }

    public static class AudioDeviceFactoryType {
        /**
         * Compared with the first character of the serial in setProcessor, so a serial "E..."
         * selects Sinocare; "1..." and any other letter select Bioland.
         */
        public static final String Bioland = "1";
        public static final String Sinocare = "E";
    }

    public static class ConstantTestCommand {
        public static final String CMD_SEND_DETECT_DEVICE = "checkmeterid";
        /**
         * The FULL forms are found by substring search in a reply's command, while the short forms
         * ending in a carriage return are what setMode sends.
         */
        public static final String CMD_SEND_SET_MODE_BLOOD_FULL = "7700";
        public static final String CMD_SEND_SET_MODE_STANDARD_FULL = "77A0";
        public static final String CMD_SEND_SET_MODE_RESISTANCE_FULL = "77G0";
        public static final String CMD_SEND_SET_MODE_BLOOD = "00\r";
        public static final String CMD_SEND_SET_MODE_STANDARD = "A0\r";
        public static final String CMD_SEND_SET_MODE_RESISTANCE = "G0\r";
        /**
         * Reply matching also accepts any command that is a substring of these, so "44" or "4"
         * counts as a status reply.
         */
        public static final String CMD_SEND_GET_STATUS = "44\r";
        public static final String CMD_SEND_GET_RESULT = "55\r";
        public static final String CMD_SEND_GET_HISTORY_RESULT = "66\r";
    }

    public class StatusFlag{
        public static final int BIT_0 = 0x01;
        public static final int BIT_1 = 0x02;
        public static final int BIT_2 = 0x04;
        public static final int BIT_3 = 0x08;
        public static final int BIT_4 = 0x10;
        public static final int BIT_5 = 0x20;
        public static final int BIT_6 = 0x40;
        public static final int BIT_7 = 0x80;
        public static final int BIT_8 = 0x100;
        public static final int BIT_9 = 0x200;
        public static final int BIT_10 = 0x400;
        public static final int BIT_11 = 0x800;
        public static final int BIT_12 = 0x1000;
        /**
         * A two-bit mask; processDeviceStatus reports error 1 when both bit 13 and bit 14 are
         * clear.
         */
        public static final int BIT_13_14 = 0x6000;
        public static final int BIT_15 = 0x8000;
        /**
         * Derived masks: BIT_3_4 is 0x18 and BIT_8_9_12 is 0x1300.
         */
        public static final int BIT_3_4 = BIT_3 | BIT_4;
        public static final int BIT_8_9_12 = BIT_8 | BIT_9 | BIT_12;
    }
}
