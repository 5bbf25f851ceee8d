/*
 * Gives the current date and time as strings, reading the clock anew on each call, so two calls
 * can fall on different days. Week values use a Calendar whose week starts on Monday, and parsing
 * is handed to DateUtil.dateFormat.
 */
package com.brivovia.commons;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 当前日期时间的字符串形式。日期为"yyyy-MM-dd"，时间为"yyyy-MM-dd HH:mm:ss"(库中存储与比较的格式)；
 * 一周从星期一开始。
 */
public class DateTime {

	/** 当前时间 yyyy-MM-dd HH:mm:ss */
	public static String getNow() {
		return format(new Date(), "yyyy-MM-dd HH:mm:ss");
	}

	/** 今天 yyyy-MM-dd */
	public static String getToday() {
		return format(new Date(), "yyyy-MM-dd");
	}

	/** 当前季度 1-4 */
	public static String getQuarter() {
		// MONTH is zero-based, so integer division by 3 maps January to March (0 to 2) to 1 and
		// October to December (9 to 11) to 4.
		return String.valueOf(calendar().get(Calendar.MONTH) / 3 + 1);
	}

	/** 本周是一年中的第几周 */
	public static String getWeekIndex() {
		return String.valueOf(calendar().get(Calendar.WEEK_OF_YEAR));
	}

	/** 当前月 MM */
	public static String getMonth() {
		return format(new Date(), "MM");
	}

	/** 当前年 yyyy */
	public static String getYear() {
		return format(new Date(), "yyyy");
	}

	/** 当前日 dd */
	public static String getDay() {
		return format(new Date(), "dd");
	}

	/** 下周是一年中的第几周 */
	public static String getNextWeekIndex() {
		Calendar c = calendar();
		// Adding seven days before reading WEEK_OF_YEAR means that near the end of the year the
		// result follows the new year's week numbering instead of adding one.
		c.add(Calendar.DATE, 7);
		return String.valueOf(c.get(Calendar.WEEK_OF_YEAR));
	}

	/** 本周星期一 yyyy-MM-dd */
	public static String getMondayOFWeek() {
		Calendar c = calendar();
		// With Monday as the first day, setting DAY_OF_WEEK stays inside the current week, so on a
		// Sunday this goes back six days instead of forward one.
		c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		return format(c.getTime(), "yyyy-MM-dd");
	}

	/** 下周星期一 yyyy-MM-dd */
	public static String getNextMonday() {
		Calendar c = calendar();
		c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		c.add(Calendar.DATE, 7);
		return format(c.getTime(), "yyyy-MM-dd");
	}

	/**
	 * 解析"yyyy-MM-dd HH:mm:ss"、"yyyy-MM-dd HH:mm"或"yyyy-MM-dd"，无法解析时抛出IllegalArgumentException
	 */
	public static Date strToDatetime(String str) {
		try {
			return DateUtil.dateFormat(str);
		} catch (Exception e) {
			throw new IllegalArgumentException("无法解析时间:" + str, e);
		}
	}

	private static Calendar calendar() {
		Calendar c = Calendar.getInstance();
		// Without this, a locale whose week starts on Sunday would put Sunday in a different week
		// and change every week result.
		c.setFirstDayOfWeek(Calendar.MONDAY);
		return c;
	}

	private static String format(Date date, String pattern) {
		// A new SimpleDateFormat is made on each call because one instance cannot be shared across
		// threads.
		return new SimpleDateFormat(pattern).format(date);
	}
}
