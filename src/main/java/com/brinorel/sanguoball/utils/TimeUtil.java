/*
 * Formats millisecond timestamps as Chinese date strings and as relative labels for chat and reply
 * times. getChatTime and getReplayTime turn second-based input into milliseconds, count local
 * calendar days with daysBetween, then pick a label from the minute, hour or full-date helpers.
 * Each formatter is created per call and uses the default time zone.
 */
package com.brinorel.sanguoball.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtil {

	public static String getTime(long time)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
		return sdf.format(new Date(time));
	}
	
	public static String getTime2(long time)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
		return sdf.format(new Date(time));
	}
	
	public static String getTimeWithNoSymbol(long time){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		return sdf.format(new Date(time));
	}

	public static String getHourAndMin(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		return sdf.format(new Date(time));
	}
	public static String getHour(long time) {
		// Whole hours elapsed since time, across midnight and days
		long i = (System.currentTimeMillis() - time) / (3600 * 1000L);
		return String.valueOf(i);
	}
	public static String getHour2(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH");
		return sdf.format(new Date(time));
	}
	public static String getMin(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("mm");
		// Only the minute-of-hour fields are compared: now at :37 and time at :20 gives 17, while
		// a zero or negative difference reports "1".
		int i = Integer.parseInt(sdf.format(System.currentTimeMillis()))- Integer.parseInt(sdf.format(time));
		if (0==i||i<0) {
			return "1";
		}
		return String.valueOf(i);
		
	}
	
	/**
	 * 聊天时间：今天、昨天以特殊形式显示，其余显示完整日期
	 */
    public static String getChatTime(long time) {
    	LogMgr.e(time+"----time--");
    	// Values below 2000000000 are taken as seconds, e.g. 1500000000 becomes 1500000000000 ms.
    	if(time<2000000000)
    		time=time*1000;
		String result = "";
		Date today = new Date(System.currentTimeMillis());
		Date otherDay = new Date(time);
		// Whole local days are compared: 0 means today, 1 means yesterday, anything else prints
		// the full date.
		int days = daysBetween(otherDay, today);
		SimpleDateFormat sdh = new SimpleDateFormat("HH");
		// 判断时间段
		int hour = Integer.parseInt(sdh.format(otherDay));

		switch (days) {
		case 0:
			// This is a difference of hour-of-day fields; zero means the same clock hour, which
			// shows minutes instead.
			int hours = Integer.parseInt(sdh.format(today))- Integer.parseInt(sdh.format(otherDay));
			if (hours == 0) {
				result = getMin(time) + " 分钟前";
				break;
			}
			// Hour 12 falls in the morning branch, 13 to 17 in the afternoon and 18 to 23 in the
			// evening.
			if (12<hour && hour < 18) {
				// 下午
				result = "下午 " + getHourAndMin(time);
			} else if (hour >= 0 && hour <= 12)// 上午
			{
				result = "上午 " + getHourAndMin(time);
			} else if (18 <= hour && hour <= 24) {
				// 晚上
				result = "晚上 " + getHourAndMin(time);
			}
			break;
		case 1:

			if (12<hour && hour < 18) {
				// 下午
				result = "昨天下午 " + getHourAndMin(time);
			} else if (hour >= 0 && hour <= 12)// 上午
			{
				result = "昨天上午 " + getHourAndMin(time);
			} else if (18 <= hour && hour <= 24) {
				// 晚上
				result = "昨天晚上 " + getHourAndMin(time);
			}
			break;

		default:
			result = getTime(time);
			break;
		}
		return result;
	}

    public static String getReplayTime(long time) {

		// 秒转换为毫秒
		if(time<2000000000)
    		time=time*1000;
		// 获得当前时间 然后 与time作比较
		Date today = new Date(System.currentTimeMillis());
		Date otherDay = new Date(time);
		int days = daysBetween(otherDay, today);
		String result = "";
		SimpleDateFormat sdh = new SimpleDateFormat("HH");

		switch (days) {
		case 0:
			int hours = Integer.parseInt(sdh.format(today))
					- Integer.parseInt(sdh.format(otherDay));
			if (hours == 0) {
				result = getMin(time) + " 分钟前";
				break;
			}
			// The label uses the hour-field difference, e.g. now in hour 15 and time in hour 9
			// gives "6小时前".
			result = hours+"小时前";
			break;
		case 1:
			// Days 1 and 2 get fixed labels; three or more days, or a future time giving a
			// negative count, fall to the MM-dd date.
			result = "1天前 ";
			break;
		case 2:
			result = "2天前 ";
			break;
		default:
			result = getTime2(time);
			Log.i("", "====result3 " + result);
			}
		return result;
	}

	/**
	 * 两个时间相差的自然日数（本地时区）
	 */
	private static int daysBetween(Date from, Date to) {
		long day = 24 * 3600 * 1000L;
		TimeZone zone = TimeZone.getDefault();
		// Each instant is shifted by the default zone's offset at that moment and divided into
		// whole days, so the result counts local midnights crossed: in UTC+8, 23:30 one day to
		// 00:10 the next gives 1.
		return (int) ((to.getTime() + zone.getOffset(to.getTime())) / day
				- (from.getTime() + zone.getOffset(from.getTime())) / day);
	}

    public static String getAge(String birth){
    	if (birth==null||birth.length()<8) {
			return "未知年龄";
		}
    	
    	Calendar cal = Calendar.getInstance();
    	cal.setTimeInMillis(System.currentTimeMillis());
		// Only the first four characters are parsed as the year, so month and day are ignored;
		// non-digits there throw NumberFormatException.
		return cal.get(Calendar.YEAR)-Integer.parseInt(birth.substring(0, 4))+"";
    }
	
}
