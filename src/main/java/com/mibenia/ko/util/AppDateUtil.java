/*
 * Formats, parses and checks date strings, creating a new SimpleDateFormat on each call rather
 * than sharing one.
 */
package com.mibenia.ko.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日期工具
 */
@SuppressLint("SimpleDateFormat")
public class AppDateUtil {
	private static final String TIME = "yyyy-MM-dd HH:mm:ss";
	private static final String DAY = "yyyy-MM-dd";

	/** 当前时间 yyyy-MM-dd HH:mm:ss */
	public static String getCurrentTime() {
		return new SimpleDateFormat(TIME).format(new Date());
	}

	/** getCurrentTime的时间转为Date */
	public static Date stringToDate(String time) {
		try {
			return new SimpleDateFormat(TIME).parse(time);
		} catch (ParseException e) {
			// Unparsable text yields null instead of an exception, so callers get a null Date to
			// handle.
			return null;
		}
	}

	/** 某年某月（月份从0起）的日子：1日..N日 */
	public static List<String> getDaysByYearMonth(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		// c.clear() first drops the current time fields; for month 1, February, of a leap year
		// getActualMaximum gives 29, so the list runs from 1日 to 29日.
		c.set(year, month, 1);
		List<String> days = new ArrayList<String>();
		for (int i = 1; i <= c.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
			days.add(i + "日");
		}
		return days;
	}

	/** yyyy-MM-dd的日期是否已过 */
	public static boolean DateIsDue(String date) {
		String today = new SimpleDateFormat(DAY).format(new Date());
		// Comparing yyyy-MM-dd strings works because the fixed-width fields sort in date order;
		// today itself does not count as past.
		return IsDateFormat(date) && date.compareTo(today) < 0;
	}

	/** 是否为yyyy-MM-dd格式的日期 */
	public static boolean IsDateFormat(String date) {
		SimpleDateFormat format = new SimpleDateFormat(DAY);
		format.setLenient(false);
		try {
			return date.matches("\\d{4}-\\d{2}-\\d{2}") && format.parse(date) != null;
		} catch (ParseException e) {
			return false;
		}
	}
}
