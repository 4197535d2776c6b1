// Stand-in for the meter and its native driver: a Robolectric shadow of AudioJNI's native methods that answers as a meter.
package com.norrifen.meter;

import com.sample.audiodevice.AudioJNI;
import com.sample.audiodevice.Utils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The audio-jack meter in the host: takes the place of AudioJNI's native methods (libAudio_jni is
 * absent), so the app's own driver chain runs with Robolectric's AudioTrack/AudioRecord. The
 * encoders hand back silence; the analyzer's decode (the call with a 150-byte output) yields what
 * the meter says: the reply to the command the driver has pending (Utils.commandStr), or, for a
 * Sinocare meter after its mode is set, the next pushed "+...+" frame.
 *
 * Bioland (serial number "1" + 8 chars) is polled: checkmeterid -> SN, 77.. -> OK, 44 -> status
 * word, 55 -> EVVVCSSSS, 66 -> EVVVC. Sinocare (SN "E" + 11 chars) answers checkmeterid and the
 * mode, then pushes EC1C2C3C4S1S2S3S4C5 frames. The run or test sets the kind, serial number,
 * reading and the meter's state (strip in, blood applied, a reading in memory, an error digit);
 * a run sets the serial number and reading with -Dnorrifen.meter.sn and -Dnorrifen.meter.reading
 * (mg/dL). Named in robolectric.properties (shadows=).
 */
@Implements(AudioJNI.class)
public class MeterStandIn {

	private static final int STRIP_OUT = 0x2000, STRIP_IN = 0x2008, TESTING = 0x200C, RESULT = 0x2009,
			MEMORY = 0x2002;

	private static String sn;
	private static boolean answers;
	private static int reading;
	private static int errorDigit;
	private static Integer memory;
	private static int status;
	private static int testingPolls;
	private static boolean modeSet;
	private static final ArrayDeque<String> pushes = new ArrayDeque<String>();
	/** Every command the meter heard, in order ("checkmeterid", "7700", "44", ...). */
	public static final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

	static {
		// the run's meter (a test sets its own)
		meter(System.getProperty("norrifen.meter.sn", "123456789"));
		reading(Integer.getInteger("norrifen.meter.reading", 108), 0);
	}

	/** A meter that is plugged in, strip out, with this serial number; no reading in memory. */
	public static synchronized void meter(String serialNumber) {
		sn = serialNumber;
		answers = true;
		reading = 0;
		errorDigit = 0;
		memory = null;
		status = STRIP_OUT;
		testingPolls = 0;
		modeSet = false;
		pushes.clear();
		heard.clear();
	}

	/** No meter answers (or a plain headset is plugged in). */
	public static synchronized void silent() {
		meter(null);
		answers = false;
	}

	/** The reading (mg/dL) the next test gives, and its error digit (0 = none). */
	public static synchronized void reading(int mgdl, int error) {
		reading = mgdl;
		errorDigit = error;
	}

	/** A reading (mg/dL) kept in the meter's memory, reported once after the mode is set. */
	public static synchronized void inMemory(int mgdl) {
		memory = mgdl;
	}

	public static synchronized void insertStrip() {
		setStatus(STRIP_IN);
	}

	/** Blood on the strip: the meter measures for a while, then has the reading. */
	public static synchronized void applyBlood() {
		testingPolls = 2;
		setStatus(TESTING);
		if (sinocare()) {
			setStatus(RESULT);
		}
	}

	private static boolean sinocare() {
		return sn != null && sn.startsWith("E");
	}

	private static void setStatus(int s) {
		status = s;
		if (sinocare() && modeSet) {
			pushes.add(frame(s == RESULT ? errorDigit : 0, s == RESULT ? reading : 0, s));
		}
	}

	/** Sinocare frame "+EC1C2C3C4S1S2S3S4C5+": C4 and C5 are one-hex-digit sums. */
	private static String frame(int e, int value, int word) {
		String v = String.format("%03d", value);
		String w = String.format("%04X", word);
		return "+" + e + v + hexSum(e + "" + v) + w + hexSum(w) + "+";
	}

	private static String hexSum(String digits) {
		int sum = 0;
		for (char c : digits.toCharArray()) {
			sum += Character.digit(c, 16);
		}
		return Integer.toHexString(sum % 16).toUpperCase();
	}

	/** What the meter says to the pending command, or null. */
	private static String answer(String cmd) {
		String c = cmd.trim();
		if (!answers) {
			// the driver retries while nothing answers: each run of repeats is kept once
			if (heard.isEmpty() || !heard.get(heard.size() - 1).equals(c)) {
				heard.add(c);
			}
			return null;
		}
		heard.add(c);
		if (c.equals("checkmeterid")) {
			return sn;
		}
		if (c.startsWith("77")) {
			modeSet = true;
			if (sinocare()) {
				if (memory != null) {
					pushes.add(frame(0, memory, MEMORY));
					memory = null;
				}
				pushes.add(frame(0, 0, status));
			}
			return "OK";
		}
		if (c.equals("44")) {
			if (memory != null) {
				return String.format("%04X", MEMORY);
			}
			int s = status;
			if (s == TESTING && --testingPolls <= 0) {
				status = RESULT;
			}
			return String.format("%04X", s);
		}
		if (c.equals("55")) {
			String v = String.format("%03d", reading);
			status = STRIP_OUT;
			return errorDigit + v + hexSum(errorDigit + v) + "0000";
		}
		if (c.equals("66") && memory != null) {
			String v = String.format("%03d", memory);
			memory = null;
			return "0" + v + hexSum(v);
		}
		return null;
	}

	@Implementation
	protected static void __staticInitializer__() {
		// no native library to load
	}

	@Implementation
	protected static int getPoweronAudioData(int len, int format, short[] result) {
		return result.length;
	}

	@Implementation
	protected static int getIdleToAudioData(int len, int format, short[] result) {
		return result.length;
	}

	@Implementation
	protected static int getnullToAudioData(int len, int format, short[] result) {
		return result.length;
	}

	@Implementation
	protected static int getAudioDataFromStr(byte[] src, short[] result, int samples, int format) {
		return Math.min(result.length, 2 * 1024);
	}

	@Implementation
	protected static int getStrFromAudioData(short[] src, byte[] dst, int samples, int format) {
		if (dst.length != 150) {
			return 0; // the record thread's own decodes are only logged
		}
		String out;
		synchronized (MeterStandIn.class) {
			String cmd = Utils.commandStr;
			out = cmd != null && !cmd.isEmpty() ? answer(cmd) : modeSet ? pushes.poll() : null;
		}
		if (out == null) {
			return 0;
		}
		byte[] b = (out + "\r").getBytes();
		System.arraycopy(b, 0, dst, 0, b.length);
		return b.length;
	}

	@Implementation
	protected static int getAudioDataThresh(short[] src, int samples, int format) {
		return 0;
	}

	@Implementation
	protected static int checkMicRecordData(short[] src, int samples, int format) {
		return 0;
	}
}
