package com.norrifen.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers on the device's time zone. Date texts are "yyyy-MM-dd" unless a pattern is given.
 */
public class DateTools {

	private static final String DAY_PATTERN = "yyyy-MM-dd";
	private static final long DAY_MS = 24L * 60 * 60 * 1000;
	private static final String[] CHINA_WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
	private static final String[] CHINA_WEEK2 = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	private static SimpleDateFormat format(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US);
	}

	/** True when the text is a real "yyyy-MM-dd" date (no day 30 in February and so on). */
	public static boolean validate(String date) {
		if (date == null || !date.matches("\\d{4}-\\d{2}-\\d{2}"))
			return false;
		SimpleDateFormat sdf = format(DAY_PATTERN);
		sdf.setLenient(false);
		try {
			sdf.parse(date);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}

	public static String getFormatDateTime(Date date, String pattern) {
		return format(pattern).format(date);
	}

	/** Now, formatted with the pattern. */
	public static String getFormatDate(String pattern) {
		return getFormatDateTime(new Date(), pattern);
	}

	/** The date moved by the given number of days (negative goes back), formatted. */
	public static String getFormatDateAdd(Date date, int days, String pattern) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DAY_OF_MONTH, days);
		return getFormatDateTime(c.getTime(), pattern);
	}

	/** Today as "yyyy-MM-dd". */
	public static String getCurrentDate() {
		return getFormatDate(DAY_PATTERN);
	}

	public static String getCurrentYear() {
		return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
	}

	/** 1 to 12. */
	public static String getCurrentMonth() {
		return String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1);
	}

	public static String getCurrentDay() {
		return String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
	}

	/** The day after a "yyyy-MM-dd" date, in the same format; the text itself if it does not parse. */
	public static String getDateTomorrow(String date) {
		try {
			return getFormatDateAdd(format(DAY_PATTERN).parse(date), 1, DAY_PATTERN);
		} catch (ParseException e) {
			return date;
		}
	}

	/** Whole calendar days from the first "yyyy-MM-dd" date to the second (negative if earlier); 0 if either does not parse. */
	public static long getIntervalDays(String from, String to) {
		try {
			SimpleDateFormat sdf = format(DAY_PATTERN);
			long diff = sdf.parse(to).getTime() - sdf.parse(from).getTime();
			// rounding absorbs a daylight-saving hour
			return Math.round((double) diff / DAY_MS);
		} catch (ParseException e) {
			return 0;
		}
	}

	public static String transferLongToDate(String pattern, long millis) {
		return getFormatDateTime(new Date(millis), pattern);
	}

	/** The time of the text read with the pattern, or -1 if it does not parse. */
	public static long transferStringDateToLong(String pattern, String date) {
		if (date == null)
			return -1;
		try {
			return format(pattern).parse(date).getTime();
		} catch (ParseException e) {
			return -1;
		}
	}

	/** "星期一" and so on for a "yyyy.MM.dd" date (dashes also read); "" if it does not parse. */
	public static String getChinaDayOfWeek(String date) {
		int day = date == null ? -1 : getDayOfWeek(date.replace(".", "-"));
		return day < 1 ? "" : CHINA_WEEK[day - 1];
	}

	/** The short form, "周一" and so on, for a "yyyy.MM.dd" date (dashes also read). */
	public static String getChinaDayOfWeek2(String date) {
		int day = date == null ? -1 : getDayOfWeek(date.replace(".", "-"));
		return day < 1 ? "" : CHINA_WEEK2[day - 1];
	}

	/** 1 = Sunday ... 7 = Saturday for a "yyyy-MM-dd" date; -1 if it does not parse. */
	public static int getDayOfWeek(String date) {
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(format(DAY_PATTERN).parse(date));
			return c.get(Calendar.DAY_OF_WEEK);
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Which week (1 to 4) of a repeating four-week cycle today falls in, the cycle starting on the
	 * day of startMillis. Days before the start count as week 1.
	 */
	public static int getWeek(long startMillis) {
		long days = getIntervalDays(transferLongToDate(DAY_PATTERN, startMillis), getCurrentDate());
		if (days < 0)
			return 1;
		return (int) ((days / 7) % 4) + 1;
	}
}
