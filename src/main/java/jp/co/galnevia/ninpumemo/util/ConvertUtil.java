package jp.co.galnevia.ninpumemo.util;

import android.text.format.DateFormat;

import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.co.galnevia.ninpumemo.db.ScheduleDTO;

/**
 * 変換ユーティリティ。
 * 
 */
public class ConvertUtil {

	public static final String DATE_FORMAT_PATTERN1 = "yyyyMMdd";
	public static final String DATE_FORMAT_PATTERN2 = "yyyyMM";
	
	/**
	 * yyyymmdd,hhmmを日付に変換
	 * @param yyyymmdd 年月日
	 * @param hhmm 時分
	 * @return 日付
	 */
	public static Date toDate(int yyyymmdd, int hhmm){
		Date date = toDate(yyyymmdd);
		// hhmm is read as decimal digits, not minutes since midnight. The last two digits are the
		// minute and the rest is the hour.
		int hh = hhmm / 100;
		int mm = hhmm - (hh * 100);
		Calendar calendar = Calendar.getInstance(Locale.JAPAN);
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, hh);
		calendar.set(Calendar.MINUTE, mm);
		return calendar.getTime();
	}
	
	/**
	 * int型の日付を日付に変換
	 * @param yyyymmdd 年月日
	 * @return 日付
	 */
	public static Date toDate(int yyyymmdd){
		// The digits are split by position: value / 10000 is the year and the last four digits are
		// MMdd. Example: 1231 gives month 12 and day 31.
		int year = yyyymmdd / 10000;
		int mmdd = yyyymmdd - (year * 10000);
		int mm = mmdd / 100;
		int dd = mmdd - (mm * 100);
		Calendar calendar = Calendar.getInstance(Locale.JAPAN);
		// Calendar months are zero-based, so month 1 maps to 0. Calendar is lenient by default, so
		// an out-of-range month or day rolls over into the next month or year instead of failing.
		calendar.set(year, mm - 1, dd, 0, 0, 0);
		return calendar.getTime();
	}
    
    /**
     * int型の日付を取得。
     * @param dt 日付
     * @return int型の日付
     */
    public static int toYYYYMMDD(Date dt){
    	return toInt((DateFormat.format("yyyyMMdd", dt).toString()));
    }
    
    /**
     * int型の時間を取得。
     * @param dt 日付
     * @return int型の時間
     */
    public static int toHHMM(Date dt){
    	// The result is an int, so leading zeros are lost. Example: 09:05 formats as "0905" and
    	// returns 905.
    	return toInt((DateFormat.format("kkmm", dt).toString()));
    }
    
    /**
     * int型の時間を取得。
     * @param dt 日付
     * @return int型の時間
     */
    public static int toHHMMSS(Date dt){
    	return toInt((DateFormat.format("kkmmss", dt).toString()));
    }
    
    /**
     * long型の日付・時間を取得。
     * @param dt 日付
     * @return long型の日付・時間
     */
    public static long toYYYYMMDDHHMMSS(Date dt){
    	// The 14 digits are too many for an int, so this returns a long.
    	return toLong(DateFormat.format("yyyyMMddkkmmss", dt).toString());
    }
    
    /**
     * String型な数値をint型に変換する。
     * @param intStr intへ変換する数値文字列
     */
    public static int toInt(String intStr){
        return toInt(intStr, 0); 
    }

    /**
     * String型な数値をint型に変換する。
     * @param intStr intへ変換する数値文字列
     * @param defaultValue 変換できなかった場合のデフォルト値
     */
    public static int toInt(String intStr, int defaultValue){
        int result = defaultValue;
        try {
            // Any failure returns defaultValue. This covers null, an empty string, non-digits and
            // values outside the int range.
            result = Integer.parseInt(intStr);
        } catch(Exception e){
        }
    	return result;
    }

    /**
     * スケジュールの時間ラベルを取得。
     * @param dto スケジュール
     * @param dispDate 表示時間
     * @return 時間ラベル
     */
    public static String getScheduleTimeLabel(ScheduleDTO dto, Calendar dispDate){
    	StringBuilder strBuilder = new StringBuilder();
        // getAlldayFlag, getStartDate, getStartTime, getEndDate and getEndTime are unboxed here,
        // so each must be non-null.
        if(dto.getAlldayFlag().intValue() == 1){
        	strBuilder.append("終日");
        } else {
	        Date startDate = toDate(dto.getStartDate().intValue(), dto.getStartTime().intValue());
	        Date endDate = toDate(dto.getEndDate().intValue(), dto.getEndTime().intValue());
	        LogUtil.d("ConvertUtil", "startDate=" + startDate + " endDate=" + endDate);
	        // For a single day, the label is the start time alone when start and end times are
	        // equal. Otherwise it is "start～end".
	        if(dto.getStartDate().intValue() == dto.getEndDate().intValue()){
	        	strBuilder.append(DateFormat.format("kk:mm", startDate));
	        	if(dto.getStartTime().intValue() != dto.getEndTime().intValue()){
		        	strBuilder.append("～").append(DateFormat.format("kk:mm", endDate));
	        	}
	        } else {
	        	// For a span of several days, the label depends on the day shown. The first day
	        	// gives "start～", the last day gives "～end", and any day in between gives "終日".
	        	int intDispYMD = ConvertUtil.toYYYYMMDD(dispDate.getTime());
	        	if(intDispYMD == dto.getStartDate().intValue()){
		        	strBuilder.append(DateFormat.format("kk:mm", startDate)).append("～");
	        	}
	        	else if(intDispYMD == dto.getEndDate().intValue()){
		        	strBuilder.append("～").append(DateFormat.format("kk:mm", endDate));
	        	}
	        	else {
	            	strBuilder.append("終日");
	        	}
	        }
        }
        return strBuilder.toString();
    }
    
	/**
	 * トリム 
	 * @param str 文字列
	 * @return 文字列
	 */
	public static String trim(String str){
		// Removes every half-width and full-width space, not only those at the ends. null becomes
		// "".
		return str != null ? str.replaceAll("[ 　]", "") : "";
	}
	
    /**
     * String型な数値をlong型に変換する。
     * @param longStr longへ変換する数値文字列
     */
    public static long toLong(String longStr){
        return toLong(longStr, 0); 
    }

    /**
     * String型な数値をlong型に変換する。
     * @param longStr longへ変換する数値文字列
     * @param defaultValue 変換できなかった場合のデフォルト値
     */
    public static long toLong(String longStr, long defaultValue){
        long result = defaultValue;
        try {
            result = Long.parseLong(longStr);
        } catch(Exception e){
        }
    	return result;
    }

    /**
     * String型な数値をdouble型に変換する。
     * @param doubleStr doubleへ変換する数値文字列
     */
    public static double toDouble(String doubleStr){
        return toDouble(doubleStr, 0); 
    }

    /**
     * String型な数値をdouble型に変換する。
     * @param doubleStr doubleへ変換する数値文字列
     * @param defaultValue 変換できなかった場合のデフォルト値
     */
    public static double toDouble(String doubleStr, double defaultValue){
        double result = defaultValue;
        try {
            result = Double.parseDouble(doubleStr);
        } catch(Exception e){
        }
    	return result;
    }
    
    /**
     * Object型の値をString型に変換する。
     * @param value Object型の値
     * @return String
     */
    public static String toString(Object value){
    	// null becomes "" instead of "null".
    	return value == null ? "" : value.toString();
    }
    
    /**
     * 文字列を指定バイト分切り取る。
     * @param source 文字列
     * @param cutSize 切り取るバイト数
     * @param charset 文字セット
     * @return 切り取った文字列
     */
    public static String substringByte(String source, int cutSize, String charset){
    	if(source == null) return "";
    	StringBuffer sb = new StringBuffer();
    	int count = 0;
    	try {
	    	for(int i=0; i < source.length(); i++){
	    		// Adds one char at a time while the running byte count stays within cutSize.
	    		// Example in UTF-8: "aあ" with cutSize 3 gives "a", because 1 + 3 = 4 exceeds 3.
	    		String tmp = source.substring(i, i + 1);
	    		int bytelen = tmp.getBytes(charset).length;
	    		count += bytelen;
	    		if(count <= cutSize){
	    			sb.append(tmp);
	    		} else {
	    			break;
	    		}
	    	}
    	} catch(UnsupportedEncodingException e){
    		LogUtil.e(ConvertUtil.class.getPackage().getName(), "substringByte", e);
    	}
    	return sb.toString();
    }
    
    /**
     * String型の日付をyyyyMMdd形式へ変更。
     * @param year 年(yyyy)
     * @param month 月(MM)
     * @param day 日(dd)
     * @return フォーマットされた文字列
     */
    public static String toDateFormatString(String year, String month, String day){
    	// Strings that cannot be parsed count as 0. The month (MM, from 1) is made zero-based for
    	// Calendar.MONTH.
    	int intyear = ConvertUtil.toInt(year);
    	int intmonth = ConvertUtil.toInt(month) - 1;
    	int intday = ConvertUtil.toInt(day);
    	return toDateFormatString(intyear, intmonth, intday);
    }
    
    /**
     * int型の日付をyyyyMMdd形式へ変更。
     * @param year 年(yyyy)
     * @param month 月(Calendar.MONTHの値)
     * @param day 日(dd)
     * @return フォーマットされた文字列
     */
    public static String toDateFormatString(int year, int month, int day){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
    	Calendar cal = Calendar.getInstance();
    	cal.set(Calendar.YEAR, year);
    	// month is passed straight to Calendar.MONTH, which is zero-based.
    	cal.set(Calendar.MONTH, month);
    	cal.set(Calendar.DAY_OF_MONTH, day);
		// Only year, month and day are set, and only yyyyMMdd is printed. The current time of day
		// therefore does not affect the result.
		return sdf.format(cal.getTime());
    }
    
    /**
     * String型の日付を"/"区切り表示形式へ変更
     * @param year 年(yyyy)
     * @param month 月(MM)
     * @param day 日(dd)
     * @return "/"区切り表示形式の日付文字列
     */
    public static String toDispFormatDateString(String year, String month, String day){
    	return year + "/" + month + "/" + day;
    }
    
    /**
     * String型の日付をドット区切り表示形式へ変更
     * @param year 年(yyyy)
     * @param month 月(MM)
     * @param day 日(dd)
     * @return ドット区切り表示形式の日付文字列
     */
    public static String toDispFormatDateStringDot(String year, String month, String day){
    	return year + "." + month + "." + day;
    }
    
    /**
     * int型の日付を"/"区切り表示形式に変更
     * @param year 年(yyyy)
     * @param month 月(MM)
     * @param day 日(dd)
     * @return "/"区切り表示形式の日付文字列
     */
    public static String toDispFormatDateString(int year, int month, int day){
    	// Values are not zero-padded. Example: month 5 prints as "5".
    	return toDispFormatDateString(String.valueOf(year), String.valueOf(month), String.valueOf(day));
    }
    
    /**
     * String型の日付を"年,月,日"表示形式に変更
     * @param year 年(yyyy)
     * @param month 月(MM)
     * @param day 日(dd)
     * @return "年,月,日"表示形式の日付文字列
     */
    public static String toDispFormatJPDateString(String year, String month, String day){
    	return year + "年" + month + "月" + day + "日";
    }
    
    /**
     * int型の日付を"年,月,日"表示形式に変更
     * @param year 年(yyyy)
     * @param month 月(MM)
     * @param day 日(dd)
     * @return "年,月,日"表示形式の日付文字列
     */
    public static String toDispFormatJPDateString(int year, int month, int day){
    	return toDispFormatJPDateString(String.valueOf(year), String.valueOf(month), String.valueOf(day));
    }
    
    /**
     * カンマをフォーマット。
     * @param value 文字
     * @return カンマフォーマットされた文字列
     */
    public static String formatComma(String value){
    	return formatComma(value, 0);
    }
    
    /**
     * カンマをフォーマット。
     * @param value 文字
     * @param decimal 小数点以下表示数(0:小数点以下はなし)
     * @return カンマフォーマットされた文字列
     */
    public static String formatComma(String value, int decimal){
    	if(value == null) return "";
    	if(decimal < 0) decimal = 0;
		String decimalStr = "";
		int idx = value.indexOf(".");
		if(idx != -1) {
			decimalStr = value.substring(idx + 1);
			value = value.substring(0, idx);
		}
    	// Puts a comma before each run of three digits that reaches the end of the integer part.
    	// The lookbehind keeps a comma off the front. Example: "1234567" becomes "1,234,567".
    	value = value.replaceAll("(?m)(?<=\\d)(?=(?:\\d{3})+$)", ",");
    	
    	// A short fraction is padded with zeros, and a long one is cut without rounding. Examples
    	// with decimal 3: "12.5" gives "12.500". With decimal 2: "1234.567" gives "1,234.56".
    	if(decimalStr.length() < decimal){
    		StringBuffer decimalSb = new StringBuffer(decimalStr);
    		for(int i=decimalStr.length(); i < decimal; i++){
    			decimalSb.append("0");
    		}
    		decimalStr = decimalSb.insert(0, ".").toString();
    	} else if(decimal != 0 && decimal <= decimalStr.length()){
    		decimalStr = "." + decimalStr.substring(0, decimal);
    	} else {
    		decimalStr = "";
    	}
    	return value + decimalStr;
    }
    
    /**
     * 右づめをする。(バイト数を考慮せず)
     * @param value String 変換する値
     * @param size int 全体のサイズ
     * @param addString String 右づめする値
     * @return String 右づめした文字列
     */
    public static String rpad(String value, int size, String addString){
        StringBuffer sb = new StringBuffer((value == null) ? "" : value);
        int len = (value == null) ? 0 : value.length();
        // One addString is appended for each missing char. A multi-char addString therefore makes
        // the result longer than size. A value already at size or longer is returned unchanged.
        for(int i = len; i < size; i++) sb.append(addString); 
        return sb.toString();
    }
    
    /**
     * 左づめをする。
     * @param value String 変換する値
     * @param size int 全体のサイズ
     * @param addString String 左づめする値
     * @return String 左づめした文字列
     */
    public static String lpad(String value, int size, String addString){
        StringBuffer sb = new StringBuffer((value == null) ? "" : value);
        int len = (value == null) ? 0 : value.length();
        // Same counting as rpad, but addString is inserted at the front.
        for(int i = len; i < size; i++) sb.insert(0, addString); 
        return sb.toString();
    }
    
    /**
     * @param digit 指定の長さ
     * @param kigou 長さ不足の場合の追加文字
     * @param target 指定の文字列
     * @return String 先頭に追加文字を補った文字列
     */
    public static String digitString(int digit,char kigou,String target)
    {
    	String front="";
    	if(target==null)
    		return target;
    	// A negative count adds nothing, so a target longer than digit is returned as is.
    	int front_count=digit-target.length();
    	for(int i=0;i<front_count;i++)
    		front+=kigou;		
    	return front+target;
    }

    /**
     * フォーマット文字列からシステム日付を取得。
     * @param format フォーマット文字列
     * @return システム日付文字列
     */
    public static String getSysDate(String format){
    	return new SimpleDateFormat(format).format(new Date());
    }

    /**
     * DBに登録可能な文字列に変換する。
     * @param str 文字列
     * @return DBに登録可能な文字列
     */
    public static String toDBColumn(String str){
    	return toDBColumn(str, "NULL");
    }

    /**
     * DBに登録可能な文字列に変換する。
     * @param str 文字列
     * @param nullStr null時の置換文字列
     * @return DBに登録可能な文字列
     */
    public static String toDBColumn(String str, String nullStr){
    	if(str == null){
    		return nullStr;
    	}
    	// Doubles single quotes and backslashes for use inside a quoted SQL literal. Example: it's
    	// becomes it''s. A null input returns nullStr unquoted.
    	return str.replaceAll("'", "''").replaceAll("\\\\", "\\\\\\\\");
    }
    
    /**
     * TimestampからCalendarへの変換。
     * @param stamp Timestamp
     * @return Calendar
     */
    public static Calendar convertTimestamp(Timestamp stamp){
    	Calendar cal = Calendar.getInstance();
    	cal.setTime(stamp);
    	return cal;
    }
    
    /**
     * 正規表現の置換用文字列を変換する。
     * 
     * @param oldString 置換用文字列
     * @return 変換後の文字列
     */
    public static String replaceRegexpString(String oldString){
    	if(oldString == null){
    		return oldString;
    	}
    	// Escapes a string for use as a replaceAll replacement. Backslashes are doubled first;
    	// reversing the order would double the backslashes added before each $.
    	return oldString.replaceAll("\\\\", "\\\\\\\\").replaceAll("\\$", "\\\\\\$");
    }

    
    /**
     * Timestampをグリニッジ時間に変換する。
     * 
     * @param stamp 現在の時間
     * @return グリニッジ時間
     */
    public static Timestamp toGMTTimestamp(Timestamp stamp){
        Calendar calTime = Calendar.getInstance();
        calTime.setTimeInMillis(stamp.getTime());
        // Subtracts only the default zone's ZONE_OFFSET; DST_OFFSET is not applied. Example: at
        // +9h the result is 9 hours earlier.
        calTime.add(Calendar.MILLISECOND, calTime.get(Calendar.ZONE_OFFSET) * -1);
        return new Timestamp(calTime.getTimeInMillis());
    }
}
