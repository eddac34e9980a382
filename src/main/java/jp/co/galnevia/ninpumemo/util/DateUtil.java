package jp.co.galnevia.ninpumemo.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日付ユーティリティ
 * 
 */
public class DateUtil {
	/**
	 * 指定した年月の月末日を取得する。
	 * @param year 年ｙｙｙｙ
	 * @param month 月ｍｍ
	 * @return 月末日
	 */
	public static int getLastDayOfMonth(int year, int month){
		Calendar calSchedule = Calendar.getInstance();
		// Day 1 is set so the current day of month cannot roll the date into the next month.
		// Example: a 31st today with a 30-day month would otherwise do that. month is 1-based
		// here.
		calSchedule.set(year, month - 1, 1);
		return calSchedule.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * 日付をフォーマットする。
	 * 
	 * @param shortdate 日付yyyyMMdd形式文字列
	 * @return リストに表示する日付文字列
	 */
	public static String formatDate(String shortdate){
		String retstr = "";
		SimpleDateFormat format;
		if(shortdate != null){
			try {
				format = new SimpleDateFormat();
				// With lenient parsing, out-of-range month or day values roll over. An unparsable
				// string is logged and returns "".
				format.setLenient(true);
				format.applyPattern("yyyyMMdd");
				retstr = formatDateString(format.parse(shortdate), "yyyy/MM/dd");
			} catch(ParseException e){
				e.printStackTrace();
			}
		}
		return retstr;
	}
	
	/**
	 * 日付を指定フォーマットで表示する。
	 * 
	 * @param year 年ｙｙｙｙ
	 * @param month 月ｍｍ
	 * @param day 日ｄｄ
	 * @param format フォーマット文字列
	 * @return フォーマットされた文字列
	 */
	public static String formatDateString(int year, int month, int day, String format){
		Calendar calSchedule = Calendar.getInstance();
		// month is 1-based here. The time fields keep the current time, which shows if format
		// includes them.
		calSchedule.set(year, month - 1, day);
		return formatDateString(calSchedule.getTime(), format);
	}
	
	/**
	 * 日付を指定フォーマットで表示する。
	 * 
	 * @param date 日付
	 * @param format フォーマット文字列
	 * @return フォーマットされた文字列
	 */
	public static String formatDateString(Date date, String format){
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);
	}

}
