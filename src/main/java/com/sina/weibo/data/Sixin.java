/*
 * Holds one message entry from the list reply and derives two display strings from its raw fields.
 * updateTime turns the epoch-seconds realtime into time, and updateNick turns type and nick into
 * shownick. Both read fields that must already be set, so each is called after its inputs are
 * parsed.
 */
package com.sina.weibo.data;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Image;

public class Sixin {
	
	public int num;
	public String time;
	public long realtime;
	public int type;
	public String uid;
	public String nick;
	public String shownick;
	public String content;
	public String headUrl;
	public Image headIcon;
	
	/**
	 * Formats realtime (seconds) as HH:mm for today, otherwise as month and day.
	 */
	public void updateTime() {
		Calendar cal = Calendar.getInstance();
		// realtime is in seconds while Date takes milliseconds, so it is scaled by 1000; a
		// realtime of 60 becomes 60000 ms.
		cal.setTime(new Date(this.realtime * 1000));
		
		
		StringBuffer tempbuff = new StringBuffer();
		Calendar current = Calendar.getInstance();
		current.setTime(new Date(System.currentTimeMillis()));
		// Only a match of year, month and day counts as today; a time from yesterday at 23:59
		// falls to the month-and-day form.
		if (cal.get(Calendar.YEAR) == current.get(Calendar.YEAR)
				&& cal.get(Calendar.MONTH) == current.get(Calendar.MONTH)
				&& cal.get(Calendar.DAY_OF_MONTH) == current.get(Calendar.DAY_OF_MONTH)) {

			String tempstr = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
			// Pads single digits so hour 7 and minute 5 give 07:05.
			if (tempstr.length() < 2)
				tempbuff.append("0");
			tempbuff.append(tempstr).append(":");
			tempstr = String.valueOf(cal.get(Calendar.MINUTE));
			if (tempstr.length() < 2)
				tempbuff.append("0");
			tempbuff.append(tempstr);
		} else {
			// Calendar months start at 0, so the +1 turns MONTH 0 into 1; the day is left
			// unpadded.
			String tempstr = String.valueOf(cal.get(Calendar.MONTH) + 1);
			tempbuff.append(tempstr).append("月");
			tempstr = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
			tempbuff.append(tempstr).append("日");
		}
		
		this.time = tempbuff.toString();
	}

	/**
	 * Type 1 marks a sent message, shown as "sent to" the nick.
	 */
	public void updateNick() {
		if(type == 1)
			shownick = new StringBuffer("发送给").append(nick).toString();
		else
			shownick = nick;
	}
}
