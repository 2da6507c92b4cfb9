/*
 * Holds one comment's fields and turns its timestamp into display text.
 */
package com.sina.weibo.data;

import java.util.Calendar;
import java.util.Date;

public class Comment {
	public String nick,  cmtid, uid, cmtuid, content, time, couid, conick;
	public long realtime;
	public boolean isZhuanfa;
	
	/**
	 * realtime is in seconds, so it is multiplied by 1000. Today's times show as zero-padded
	 * HH:MM, so 9:05 becomes "09:05"; other dates show the month (Calendar.MONTH plus 1) and the
	 * day, each followed by a suffix character, with no year.
	 */
	public void updateTime() {
		Calendar rcal = Calendar.getInstance();
		rcal.setTime(new Date(realtime * 1000));
		
		StringBuffer text = new StringBuffer();
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(System.currentTimeMillis()));
		if (rcal.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
				&& rcal.get(Calendar.MONTH) == cal.get(Calendar.MONTH)
				&& rcal.get(Calendar.DAY_OF_MONTH) == cal
						.get(Calendar.DAY_OF_MONTH)) {
			String hs = String.valueOf(rcal.get(Calendar.HOUR_OF_DAY));
			if (hs.length() < 2) {
				text.append("0");
			}
			text.append(hs);
			text.append(":");
			String ms = String.valueOf(rcal.get(Calendar.MINUTE));
			if (ms.length() < 2) {
				text.append("0");
			}
			text.append(ms);
		} else {
			String ms = String.valueOf(rcal.get(Calendar.MONTH) + 1);
			text.append(ms);
			text.append("月");
			ms = String.valueOf(rcal.get(Calendar.DAY_OF_MONTH));
			text.append(ms);
			text.append("日");
		}
		time = text.toString();
	}
}
