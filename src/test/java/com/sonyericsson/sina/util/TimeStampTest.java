package com.sonyericsson.sina.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

/**
 * The widget shows a post of today by its time alone and an older one with its date, today
 * counted from midnight on the phone's clock.
 */
public class TimeStampTest {

	@Test
	public void todayBeginsAtLocalMidnight() {
		TimeZone before = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
		try {
			Calendar c = Calendar.getInstance();
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			long midnight = c.getTime().getTime();
			long sinceMidnight = System.currentTimeMillis() - midnight;
			// Just after midnight: the time alone, "00:00" or "00:01".
			assertEquals(5, new TimeStamp(midnight + Math.min(60000, sinceMidnight / 2)).toString().length());
			// Just before it: month and day first.
			String yesterday = new TimeStamp(midnight - 60000).toString();
			assertTrue(yesterday, yesterday.indexOf('-') > 0 && yesterday.endsWith("23:59"));
		} finally {
			TimeZone.setDefault(before);
		}
	}
}
