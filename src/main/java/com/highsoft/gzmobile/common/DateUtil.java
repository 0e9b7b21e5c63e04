/*
 * Static date helpers that compare dates through formatted text and count day or month spans.
 */
package com.highsoft.gzmobile.common;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期比较与间隔计算。
 */
public class DateUtil {

	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	/**
	 * 开始月份不晚于结束月份时返回true（月份选择框的日期，只比较年月）。
	 */
	public static boolean checkBeginEndDate(Date begin, Date end) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMM");
		// The fixed-width "yyyyMM" text sorts like time: a December sorts before the next January
		// because the year digits come first.
		return format.format(begin).compareTo(format.format(end)) <= 0;
	}

	/**
	 * 按天比较两个日期，同一天返回0。
	 */
	public static int compareDate(Date a, Date b) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Only the sign of the result is meaningful; dates on the same day give 0.
		return format.format(a).compareTo(format.format(b));
	}

	/**
	 * 两个日期相隔的天数。
	 */
	public static long daySpan(Date begin, Date end) {
		// Integer division truncates: 36 hours gives 1, and an end before begin gives a negative
		// count.
		return (end.getTime() - begin.getTime()) / DAY_MILLIS;
	}

	/**
	 * 开始月份到结束月份相隔的月数，日期格式为yyyy-MM-dd或yyyy/MM。
	 */
	public static int monthSpan(String end, String begin) {
		// The end date comes first. Example: end year Y month 5 and begin year Y-1 month 11 give
		// (Y*12+5) - ((Y-1)*12+11) = 6; the day part is ignored.
		return months(end) - months(begin);
	}

	private static int months(String date) {
		String[] parts = date.split("[-/]");
		return Integer.parseInt(parts[0]) * 12 + Integer.parseInt(parts[1]);
	}
}
