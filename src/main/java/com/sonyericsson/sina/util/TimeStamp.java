/*
 * Wraps a moment in a Calendar and formats it for the item list. A moment between local midnight
 * and now shows only hour and minute; any other moment shows month and day followed by the time.
 * getDays classifies the moment against the current time in whole days.
 */
package com.sonyericsson.sina.util;

import java.util.Calendar;
import java.util.Date;

public class TimeStamp {
	final Calendar time;

	/**
	 * 86,400,000 ms; the int product still fits before it is widened to long.
	 */
	static final long ONE_DAY = 1000 * 60 * 60 * 24;

	public TimeStamp(long millis) {
		this.time = Calendar.getInstance();
		time.getTimeZone();
		try {
			time.setTime(new Date(millis));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public TimeStamp(String millis) {
		// Expects decimal milliseconds; a non-numeric string throws NumberFormatException from the
		// parse.
		this(Long.parseLong(millis));
	}

	public int getDays() {

		Calendar now = Calendar.getInstance();

		long lDiff = now.getTime().getTime() - time.getTime().getTime();

		// A past moment under 24 hours old gives 0 and an older one gives -1. A future one gives
		// whole days ahead plus one: 36 hours ahead makes -lDiff / ONE_DAY equal 1, so 2.
		if (lDiff >= 0 && lDiff < ONE_DAY) {
			return 0;
		} else if (lDiff >= ONE_DAY) {
			return -1;
		} else {
			return (int) (-1 * lDiff / ONE_DAY) + 1;
		}
	}
	
	public int inSeconds() {
		return 0;
	}

	/**
	 * time is the time since local midnight, so "today" means between local midnight and now. At
	 * 10:00 local time the window is 36,000,000 ms.
	 */
	public boolean isToday() {
		long now = System.currentTimeMillis();
		Calendar c = Calendar.getInstance();
		long time = ((c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE)) * 60
				+ c.get(Calendar.SECOND)) * 1000L + c.get(Calendar.MILLISECOND);

		long lDiff = now - this.time.getTime().getTime();

		// A moment later than now gives a negative difference and is not counted as today.
		if (lDiff >= 0 && lDiff < time) {
			return true;
		}
		return false;

	}

	public String toString() {
		final int nDay = time.get(Calendar.DAY_OF_MONTH);
		final int nMonth = time.get(Calendar.MONTH) + 1;
		time.get(Calendar.YEAR);
		final int nHour = time.get(Calendar.HOUR_OF_DAY);
		final int nMinute = time.get(Calendar.MINUTE);

		final StringBuffer sb = new StringBuffer();
		if (isToday()) {
			appendTime(nHour, nMinute, sb);
		} else {
			// The month is not padded but the day is, and the time follows with no separator: 5
			// March at 09:07 gives "3-05" then "09:07".
			appendDate(nDay, nMonth, sb);
			appendTime(nHour, nMinute, sb);
		}

		return sb.toString();
	}

	private void appendTime(final int nHour, final int nMinute,
			final StringBuffer sb) {
		if (nHour < 10) {
			sb.append('0');
			sb.append(nHour);
		} else {
			sb.append(nHour);
		}
		sb.append(':');
		if (nMinute < 10) {
			sb.append('0');
			sb.append(nMinute);
		} else {
			sb.append(nMinute);
		}
	}

	private void appendDate(final int nDay, final int nMonth,
			final StringBuffer sb) {
		sb.append(nMonth);
		sb.append('-');
		if (nDay < 10) {
			sb.append('0');
			sb.append(nDay);
		} else {
			sb.append(nDay);
		}
	}
}
