/*
 * Parses, compares and formats dates with SimpleDateFormat, making a new formatter for each call.
 * dateFormat(String) tries the patterns from longest to shortest and returns the first that
 * parses.
 */
package com.brivovia.commons;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期的比较、计算与格式转换
 */
public class DateUtil {
	/** dateFormat(String)依次尝试的格式；parse忽略多余的尾部，如JDBC的".0" */
	private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	/**
	 * 比较两个日期(yyyy-MM-dd)
	 * 
	 * @return d1不晚于d2时为true，无法解析时为false
	 */
	public static boolean compareDate(String d1, String d2) throws Exception {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// Equal days give true. Any text that fails to parse, including null, ends in the
			// catch and gives false.
			return !df.parse(d1).after(df.parse(d2));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 按格式给出当前时间，如"yyyyMM"
	 */
	public static String getCurrentTime(String pattern) throws Exception {
		return dateFormat(new Date(), pattern);
	}

	/**
	 * 当前时间按Calendar的字段field增减amount后的时间，格式yyyy-MM-dd HH:mm:ss
	 */
	public static String getDateTime(int field, int amount) throws Exception {
		Calendar c = Calendar.getInstance();
		// field is a Calendar constant; for example, Calendar.DATE with -1 gives this time
		// yesterday.
		c.add(field, amount);
		return dateFormat(c.getTime(), "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 解析日期时间字符串：yyyy-MM-dd HH:mm:ss、yyyy-MM-dd HH:mm或yyyy-MM-dd
	 */
	public static Date dateFormat(String str) throws Exception {
		// The order matters: the date-only pattern would also accept a full timestamp and drop its
		// time, because parse stops after the prefix it matched.
		for (String pattern : PATTERNS) {
			try {
				return new SimpleDateFormat(pattern).parse(str);
			} catch (ParseException e) {
				// try the next, shorter pattern
			}
		}
		// Reached only when none of the three patterns parse the text.
		throw new ParseException("无法解析时间:" + str, 0);
	}

	/**
	 * 按格式输出日期
	 */
	public static String dateFormat(Date date, String pattern) throws Exception {
		return new SimpleDateFormat(pattern).format(date);
	}
}
