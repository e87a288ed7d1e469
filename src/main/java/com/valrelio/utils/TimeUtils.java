/*
 * Turns Unix timestamps in seconds into display strings: fixed date formats, elapsed time since a
 * moment, and time left until one. The two span methods format the timestamp to text and parse it
 * back with the same pattern in the default time zone, then compare with the current time. A new
 * SimpleDateFormat is made on every call, since one instance must not be shared across threads.
 */
package com.valrelio.utils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
	/**
	 * Returns null for null input or text that does not match the pattern, logging the parse error
	 * in the second case.
	 */
	public static Date getDateByString(String time)
	{
		Date date = null;
		if (time != null) {
			String date_format = "yyyy-MM-dd HH:mm:ss";
			SimpleDateFormat format = new SimpleDateFormat(date_format);
			try {
				date = format.parse(time);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return date;
	}
	
	public static String getShortTimeSpan(long dateline)
	{
		String shortstring = null;
		String time = TimeUtils.timestampToStr(dateline);
		Date date = getDateByString(time);
		if(date != null){
			long now = Calendar.getInstance().getTimeInMillis();
			// Example: a moment 5400 seconds ago passes the hour test and gives 1 hour, by integer
			// division. Years are counted as 365 days and there is no month step, so 200 days
			// shows as 200 days.
			long deltime = (now-date.getTime())/1000;
			if (deltime > 31536000) {
				shortstring = (int) (deltime / 31536000) + "年前";
			} else if (deltime > 86400) {
				shortstring = (int) (deltime / 86400) + "天前";
			} else if (deltime > 3600) {
				shortstring = (int) (deltime / 3600) + "小时前";
			} else if (deltime > 60) {
				shortstring = (int) (deltime / 60) + "分前";
			} else if (deltime > 1) {
				shortstring = (deltime) + "秒前";
			}else {
				shortstring = "1秒前";
			}
		}
		return shortstring;
	}
	public static String getWillEndTimeSpan(long dateline)
	{
		String shortstring = null;
		String time = TimeUtils.timestampToStr(dateline);
		Date date = getDateByString(time);
		if(date != null){
			long now = Calendar.getInstance().getTimeInMillis();
			// The subtraction is reversed to count time remaining; a deadline already passed gives
			// a negative span and so the one-second label.
			long deltime = (date.getTime()-now)/1000;
			if (deltime > 31536000) {
				shortstring = (int) (deltime / 31536000) + "年";
			} else if (deltime > 86400) {
				shortstring = (int) (deltime / 86400) + "天";
			} else if (deltime > 3600) {
				shortstring = (int) (deltime / 3600) + "小时";
			} else if (deltime > 60) {
				shortstring = (int) (deltime / 60) + "分";
			} else if (deltime > 1) {
				shortstring = (deltime) + "秒";
			}else {
				shortstring = "1秒";
			}
		}
		return shortstring;
	}
	public static String timestampToStr(long dateline) {
		// The input is in seconds and Timestamp takes milliseconds, hence the factor of 1000.
		Timestamp timestamp = new Timestamp(dateline * 1000);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(timestamp);
	}
	
	public static String timestampToChinaTime(long dateline)
	{
		Timestamp timestamp = new Timestamp(dateline * 1000);
		// Month and day with hour and minute, without a year.
		SimpleDateFormat df = new SimpleDateFormat("MM月dd日 HH:mm");
		return df.format(timestamp);
	}
	
	public static String timestampToSimpleDate(long dateline)
	{
		Timestamp timestamp = new Timestamp(dateline * 1000);
		SimpleDateFormat df = new SimpleDateFormat("MM-dd");
		return df.format(timestamp);
	}
	
	public static String timestampToDate(long dateline)
	{
		Timestamp timestamp = new Timestamp(dateline * 1000);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		return df.format(timestamp);
	}
}
