// Stand-in for the outside library com.andexert.calendarlistview (CalendarListview), written from its callers.
package com.andexert.calendarlistview.library;

import java.util.GregorianCalendar;

/**
 * What DayPickerView asks of its host. Months are 0-based, as in Calendar.
 */
public interface DatePickerController {

	/** First selectable day; its month is the first one shown. */
	GregorianCalendar getMinDate();

	/** Last selectable day; its month is the last one shown. */
	GregorianCalendar getMaxDate();

	/** Day selected at the start, reported once through onDayOfMonthSelected by setController. */
	GregorianCalendar getInitDay();

	void onDayOfMonthSelected(int year, int month, int day);
}
