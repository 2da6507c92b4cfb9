/*
 * Holds one comment on a post of the user, together with that post, its source post, the commenter
 * and the time, and turns the seconds timestamp into display strings.
 */
package com.sina.weibo.data;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Image;

/**
 * 我的微博评论
 */
public class Pinglun {
	
	public Image headIcon; //评论者头像
	
	public String mblognick;//我的微博作者昵称
	public String mbloguid;//我的微博作者uid
	public String mblogid;//我的微博id	
	public String mblogcontent;//我的微博正文
	
	public String srcid;//源微博id
	public String srcuid;//源微博作者uid
	public String srcnick;//源微博作者昵称
	public String srccontent;//源微博正文
	
	public String commentid;//评论id
	public String commentuid;//评论来自的用户的uid
	public String commentnick;//评论来自的用户的昵称
	public String commentcontent;//评论来自的用户的内容
	public String headURL;//头像
	
	/**
	 * Comment time in seconds since the epoch, as the server sends it.
	 */
	public long realtime;
	/**
	 * Short display time: hour and minute for today, otherwise month and day.
	 */
	public String time;
	public String longtime;
	
	/**
	 * Converts realtime to local calendar fields; hours and minutes are padded to two digits,
	 * month and day are not. Example: 9:05 on 7 March gives time "09:05" if today is 7 March and
	 * "3月7日" otherwise, and longtime "3月7日 09:05".
	 */
	public void updateTime() {
		Calendar cal = Calendar.getInstance();
		// Multiplied by 1000 because Date takes milliseconds.
		cal.setTime(new Date(realtime * 1000));
		
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(new Date(System.currentTimeMillis()));
		
		String month = String.valueOf(cal.get(Calendar.MONTH) + 1);
		String day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
		
		StringBuffer bf1 = new StringBuffer();
		bf1.append(month);
		bf1.append("月");
		bf1.append(day);
		bf1.append("日");
		String daytime = bf1.toString();
		
		StringBuffer bf = new StringBuffer();
		String hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
		if(hour.length() < 2) {
			bf.append("0");
		}
		bf.append(hour);
		bf.append(":");
		String minute = String.valueOf(cal.get(Calendar.MINUTE));
		if(minute.length() < 2) {
			bf.append("0");
		}
		bf.append(minute);
		String times = bf.toString();
		
		// 当天只显示时分，否则显示月日
		if(cal.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) && cal.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH)) {
			time = times;
		} else {
			
			time = daytime;
		}
		longtime = new StringBuffer().append(daytime).append(" ").append(times).toString();
	}
}
