/*
 * Formats and parses timestamps for display: epoch milliseconds or "yyyy-MM-dd HH:mm:ss" strings
 * become fixed patterns or relative labels such as 刚刚, N 分钟前, 今天, 昨天 and 本周. The label methods
 * parse their input through StringToDate and compare it with the current time in two
 * GregorianCalendars. They then format the result with the shared static SimpleDateFormat fields,
 * resetting each field's time zone to the default just before use. Besides that, the class turns
 * minute counts into HH:mm and ratios into percent strings.
 */
package com.valdabex.utils;

import android.annotation.SuppressLint;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/** 时间格式转换类 */

@SuppressLint("SimpleDateFormat")
public class TimeUtil {
	// 格式_年月日
	public static final String DATE_YMD = "yyyy-MM-dd";
	// 格式_时分秒
	public static final String DATETIME_YMDHMS = "yyyy-MM-dd HH:mm:ss";
	// 时间相差距离_两天
	private static final long DAY2_DISTANCE = 24 * 60 * 60 * 1000 * 2;
	// 时间相差距离_天
	private static final long DAY_DISTANCE = 24 * 60 * 60 * 1000;
	// 时间相差距离_小时
	private static final long HOUR_DISTANCE = 60 * 60 * 1000;
	// 时间相差距离_分钟
	private static final long MINUTE_DISTANCE = 60 * 1000;
	// 建立SimpleDateFormate对象，指定时间样式，静态常量避免反复对象建立浪费时间
	private static final SimpleDateFormat SDF_DATE_YMD = new SimpleDateFormat(
			"yyyy-MM-dd");
	// 建立SimpleDateFormate对象，指定时间样式，静态常量避免反复对象建立浪费时间
	private static final SimpleDateFormat SDF_DATE_MD = new SimpleDateFormat(
			"MM-dd");
	// 建立SimpleDateFormate对象，指定时间样式，静态常量避免反复对象建立浪费时间
	private static final SimpleDateFormat SDF_DATE_HM = new SimpleDateFormat(
			"HH:mm");

	// 建立SimpleDateFormate对象，指定时间样式，静态常量避免反复对象建立浪费时间
	private static final SimpleDateFormat SDF_DATE_MY = new SimpleDateFormat(
			"MM/yy");

	// 建立SimpleDateFormate对象，指定时间样式，静态常量避免反复对象建立浪费时间
	private static final SimpleDateFormat SDF_DATE_YM = new SimpleDateFormat(
			"yyyy-MM");
	
	/** 传入需要转换的时间和样式码，转换成指定样式时间串 */
	public static String getTime(long time, int flag) {
		SimpleDateFormat sdf = null;
		// Only flags 0, 1 and 2 choose a pattern: full date with time, month-day with time, or the
		// date alone.
		switch (flag) {
		case 0: {
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			break;
		}
		case 1: {
			sdf = new SimpleDateFormat("MM-dd HH:mm");
			break;
		}
		case 2: {
			sdf = new SimpleDateFormat("yyyy-MM-dd");
			break;
		}
		}
		return sdf.format(new Date(time));
	}
	
	/** 传入需要转换的时间串，按照格式转换成日期格式 */
	public static Date stringToDate(String str) {
		// Parses from the start of str and returns null when nothing matches, without throwing;
		// trailing text after a match is ignored. StringToDate below instead falls back to the
		// current time.
		ParsePosition pos = new ParsePosition(0);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dateValue = sdf.parse(str, pos);
		return dateValue;
	}
	
	public static String getTime(String time) {
		// An unparsable string shows the current time, because StringToDate falls back to it.
		Date date = StringToDate(time);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		return sdf.format(date);
	}
	
	public static String getCurrentTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		// format(Object) accepts the boxed millisecond count as a Number.
		return sdf.format(System.currentTimeMillis());
	}
	
	public static String getHourAndMin(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		return sdf.format(new Date(time));
	}
	
	public static String getMdHm(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		return sdf.format(new Date(time));
	}
	
	/** 传入需要转换的时间，转时分 */
	public static String getHourAndMin(int time) {
		StringBuffer sb = new StringBuffer();
		// Splits a minute count into hours and minutes, e.g. 125 gives 2 and 5, printed as
		// "02:05"; values past a day are not wrapped, so 1500 gives "25:00".
		int hour = time / 60;
		int min = time % 60;
		sb.append(hour < 10 ? "0" + hour : hour).append(":");
		sb.append(min < 10 ? "0" + min : min);
		return sb.toString();
	}
	
	/** 传入需要转换成的Date格式数据和需要转换的时间格式字符串 */
	public static Date StringToDate(String dateStr) {
		// Starts from now, so a ParseException leaves the current time as the result; the message
		// only goes to standard output.
		Date d = new Date();
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			d = sf.parse(dateStr);
		} catch (ParseException e) {
			System.out.println("输入的日期格式有误！");
		}
		return d;
	}
	
	/** 传入时间串得到日期 */
	public static String getYMDFromDate(String data) {
		Calendar srcCal = GregorianCalendar.getInstance();
		srcCal.setTime(StringToDate(data));
		//获取本地时间
		Calendar nowCal = GregorianCalendar.getInstance();
		//返回以毫秒为单位的当前时间
		long distance = nowCal.getTimeInMillis();
		//返回当前时间  减去  输入时间
		distance -= srcCal.getTimeInMillis();
		// A negative difference, meaning a time in the future, also lands here. Example: 150000 ms
		// ago gives 150000 / 60000 = 2, so "2 分钟前".
		if (distance < MINUTE_DISTANCE) {
			return "刚刚";
		} else if (distance < HOUR_DISTANCE) {
			return (distance / MINUTE_DISTANCE) + " 分钟前";
		} else if (srcCal.get(Calendar.YEAR) == (nowCal.get(Calendar.YEAR))) {
			// Day labels apply only within the same calendar year, so Dec 31 seen on Jan 1 skips
			// 昨天 and falls through to the full yyyy-MM-dd date.
			if (srcCal.get(Calendar.DAY_OF_YEAR) == (nowCal
					.get(Calendar.DAY_OF_YEAR))) {
				return "今天 ";
			} else if (srcCal.get(Calendar.DAY_OF_YEAR) == (nowCal
					.get(Calendar.DAY_OF_YEAR) - 1)) {
				return "昨天 ";
			} else {
				// 设置时区
				SDF_DATE_MD.setTimeZone(TimeZone.getDefault());
				return SDF_DATE_MD.format(srcCal.getTime());
			}
		}
		// 设置时区
		SDF_DATE_YMD.setTimeZone(TimeZone.getDefault());
		return SDF_DATE_YMD.format(srcCal.getTime());
	}
	
	/** 传入时间串得到月份或今天或本周 */
	public static String getYMFromDate(String data) {
		Calendar srcCal = GregorianCalendar.getInstance();
		srcCal.setTime(StringToDate(data));
		// 获取本地时间
		Calendar nowCal = GregorianCalendar.getInstance();
	
		
		// The week test uses WEEK_OF_YEAR under the default locale's week rules; both later
		// branches reparse data and format the same yyyy-MM.
		if (srcCal.get(Calendar.YEAR) == (nowCal.get(Calendar.YEAR))) {
			if (srcCal.get(Calendar.DAY_OF_YEAR) == (nowCal
					.get(Calendar.DAY_OF_YEAR))) {
				return "今天 ";
			}else if (srcCal.get(Calendar.WEEK_OF_YEAR) == (nowCal
					.get(Calendar.WEEK_OF_YEAR))) {
				
				return "本周 ";
			}
			else {
				// 设置时区
				SDF_DATE_YM.setTimeZone(TimeZone.getDefault());
				return SDF_DATE_YM.format(StringToDate(data));
			}
		}
		// 设置时区
		SDF_DATE_YM.setTimeZone(TimeZone.getDefault());
		return SDF_DATE_YM.format(StringToDate(data));
	}
	
	
	
	/** 传入时间，得到时分 */
	public static String getHMFromDate(String data) {
		// SDF_DATE_HM keeps whatever time zone the last setTimeZone call on it left.
		return SDF_DATE_HM.format(StringToDate(data));
	}
	
	/** 传入时间，得到时间格式一(聊天) */
	public static String getChatTime(String data) {
		
		Calendar srcCal = GregorianCalendar.getInstance();
		srcCal.setTime(StringToDate(data));
		// 获取本地时间
		Calendar nowCal = GregorianCalendar.getInstance();
		// 返回以毫秒为单位的当前时间
		long distance = nowCal.getTimeInMillis();
		// 返回当前时间 减去 输入时间
		distance -= srcCal.getTimeInMillis();
		// Same thresholds as getYMDFromDate, but every label past the first hour also carries the
		// HH:mm time, e.g. "昨天 " followed by "14:05".
		if (distance < MINUTE_DISTANCE) {
			return "刚刚";
		} else if (distance < HOUR_DISTANCE) {
			return (distance / MINUTE_DISTANCE) + " 分钟前";
		} else if (srcCal.get(Calendar.YEAR) == (nowCal.get(Calendar.YEAR))) {
			if (srcCal.get(Calendar.DAY_OF_YEAR) == (nowCal
					.get(Calendar.DAY_OF_YEAR))) {
				// 设置时区
				SDF_DATE_HM.setTimeZone(TimeZone.getDefault());
				return "今天 " + SDF_DATE_HM.format(srcCal.getTime());
			} else if (srcCal.get(Calendar.DAY_OF_YEAR) == (nowCal
					.get(Calendar.DAY_OF_YEAR) - 1)) {
				// 设置时区
				SDF_DATE_HM.setTimeZone(TimeZone.getDefault());
				return "昨天 " + SDF_DATE_HM.format(srcCal.getTime());
			} else {
				// 设置时区
				SDF_DATE_MD.setTimeZone(TimeZone.getDefault());
				return SDF_DATE_MD.format(srcCal.getTime()) + " "
						+ SDF_DATE_HM.format(srcCal.getTime());
			}
		}
		// 设置时区
		SDF_DATE_YMD.setTimeZone(TimeZone.getDefault());
		return SDF_DATE_YMD.format(srcCal.getTime()) + " "
				+ SDF_DATE_HM.format(srcCal.getTime());
	}
	
	/** 传入时间，得到时间格式二(月-日 时:分) */
	public static String getChatTime2(String data) {
		Calendar srcCal = GregorianCalendar.getInstance();
		srcCal.setTime(StringToDate(data));
		// 获取本地时间
		Calendar nowCal = GregorianCalendar.getInstance();
		// 返回以毫秒为单位的当前时间
		long distance = nowCal.getTimeInMillis();
		// 返回当前时间 减去 输入时间
		distance -= srcCal.getTimeInMillis();
		// The result is always MM-dd HH:mm, whatever the age of the input.
		SDF_DATE_MD.setTimeZone(TimeZone.getDefault());
		return SDF_DATE_MD.format(srcCal.getTime()) + " "
				+ SDF_DATE_HM.format(srcCal.getTime());
	}
	
	/** 传入时间串，得到时间 */
	public static Date parseDate(String dateStr, String pattern) {
		Date date = null;
		try {
			// Returns null when dateStr doesn't match pattern; the ParseException is only printed.
			date = new SimpleDateFormat(pattern).parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	
	public static void main(String[] str) {
	}

	public static String getNumber(int number) {
		return "";
	}
	
	/**
	   * 计算百分比
	   * @param x 当前值
	   * @param total 总值
	   * @return 保留两位小数的百分比字符串
	   */
	  public static String getPercent(double x, double total){
	    // setMinimumFractionDigits(2) also raises the maximum to 2, so x = 1 and total = 3 give
	    // 0.3333…, formatted as "33.33%" in a locale that uses '.' as the decimal mark.
	    double tempResult = x / total;
	    NumberFormat nf = NumberFormat.getPercentInstance();
	    nf.setMinimumFractionDigits(2);
	    String retStr = nf.format(tempResult); 
	    return retStr;
	  }
}
