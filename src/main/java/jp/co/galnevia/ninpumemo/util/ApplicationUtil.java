/*
 * Provides static date, pregnancy-countdown and image-export helpers. getCountdownData reads the
 * single initial-info record through InitInfoDAO and turns the expected (or period-start) date
 * into remaining days, weeks, leftover days and months, returned in a map keyed by the four public
 * constants. The date-time helpers all build 12-character yyyyMMddHHmm strings through
 * getCalendarDateTimeStr, and isFutureDateTime compares two such strings.
 * saveImageAtExternalDirectory picks a file-copy-plus-media-scan path or a MediaStore insert
 * depending on the SDK level. No mutable state is shared between calls.
 */
package jp.co.galnevia.ninpumemo.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import jp.co.galnevia.ninpumemo.Constant;
import jp.co.galnevia.ninpumemo.db.InitInfoDAO;
import jp.co.galnevia.ninpumemo.db.InitInfoDTO;
import jp.co.galnevia.ninpumemo.dbnmp.NMPInitInfoDAO;
import jp.co.galnevia.ninpumemo.dbnmp.NMPInitInfoDTO;

public class ApplicationUtil {

	/** アプリが持つログ表示タグ */
	private static final String TAG = ApplicationUtil.class.getSimpleName();

	/** 出産日までの日数を格納するキー */
	public static final String COUNT_DOWN_DATA_KEY_COUNT_DOWN = "countDown";
	/** 妊娠週数を数値で格納するキー */
	public static final String COUNT_DOWN_DATA_KEY_WEEK_COUNT = "weekCount";
	/** 週週数の曜日部分に相当する日数を格納するキー */
	public static final String COUNT_DOWN_DATA_KEY_WEEK_DATE_COUNT = "weekDateCount";
	/** 妊娠月数を格納するキー */
	public static final String COUNT_DOWN_DATA_KEY_MONTH_COUNT = "monthCount";

	/**
	 * Reads this app's own versionCode; falls back to 0 when the package lookup throws
	 * NameNotFoundException.
	 */
	public static int getVersionCode(Context context) {
		PackageManager pm = context.getPackageManager();
		int versionCode = 0;
		try {
			PackageInfo packInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * データべースの初期データと引数の現在日付に基づきカウントダウンの結果を返す
	 *
	 * @param db
	 * @param strDate
	 *            yyyyMMdd形式の現在日付文字列
	 * @return
	 *		[カウントダウン]出産日当日：0、出産日の前日：1、…
	 *			1.出産日が未来の場合…残り日数が返る
	 *			2.出産日が現在の場合…0
	 *			3.出産日が過去の場合…現在日と出産日との差
	 *		[妊娠週数]n週
	 *		[月数]計算"4週＝1ヶ月とする"にした場合の月数
	 */
	public static Map<String, Long> getCountdownData(SQLiteDatabase db, String strDate) {
		// A SQLException is logged and treated like a missing record, so both cases return null.
		InitInfoDTO dto =  null;
		try {
			dto =  new InitInfoDAO().getInitInfo(db);
		} catch (SQLException e) {
			LogUtil.e(TAG, "getCounbtdownData", e);
		}
		if (dto == null) {
			return null;
		}

		String dateStr;
		// Only the length is checked; an 8-character string with non-digits makes the parseInt
		// calls below throw NumberFormatException.
		if (strDate == null) {
			// 引数指定が無い場合は、現在日付のカウントダウンとする
			// yyyymmddを返す
			dateStr = ConvertUtil.getSysDate("yyyyMMdd");
		} else {
			if (strDate.length() != 8) {
				return null;
			}
			dateStr = strDate;
		}
		int sysYear = Integer.parseInt(dateStr.substring(0, 4));
		int sysMonth = Integer.parseInt(dateStr.substring(4, 6));
		int sysDay = Integer.parseInt(dateStr.substring(6, 8));

		// 現在日
		Calendar nowCal = Calendar.getInstance();
		// Both calendars use GMT, which has no daylight-saving shifts, so the millisecond
		// difference below divides into whole days.
		nowCal.setTimeZone(TimeZone.getTimeZone("GMT"));
		nowCal.set(Calendar.YEAR, sysYear);
		nowCal.set(Calendar.MONTH, sysMonth - 1);
		nowCal.set(Calendar.DATE, sysDay);
		nowCal.set(Calendar.HOUR, 0);
		nowCal.set(Calendar.MINUTE, 0);
		nowCal.set(Calendar.SECOND, 0);
		nowCal.set(Calendar.MILLISECOND, 0);

		// 出産予定日
		String expectedDate = String.valueOf(dto.getExpectedDate());
		Calendar xCalendar = Calendar.getInstance();
		xCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));
		xCalendar.set(Calendar.YEAR, Integer.parseInt(expectedDate.substring(0, 4)));
		xCalendar.set(Calendar.MONTH, Integer.parseInt(expectedDate.substring(4, 6)) - 1);
		xCalendar.set(Calendar.DATE, Integer.parseInt(expectedDate.substring(6, 8)));
		xCalendar.set(Calendar.HOUR, 0);
		xCalendar.set(Calendar.MINUTE, 0);
		xCalendar.set(Calendar.SECOND, 0);
		xCalendar.set(Calendar.MILLISECOND, 0);

		// With N = Constant.BABY_DATE_COUNT, the stored date is a period start in this case and is
		// moved N days forward to give the due date.
		if (dto.getDateKind() == InitInfoDAO.COLUMN_VALUE_DATE_KIND_PERIOD) {
			// 最終生理開始日で登録されている場合は280日後を出産予定日とする
			xCalendar.add(Calendar.DATE, Constant.BABY_DATE_COUNT);
		}

		// 日数差(残日数)
		long dayCount = (xCalendar.getTimeInMillis() - nowCal.getTimeInMillis())
				/ (1000 * 60 * 60 * 24);
		// 週
		long weekCount = (Constant.BABY_DATE_COUNT - dayCount) / 7;
		// 週のうち曜日部分に相当する日数
		long weekDateCount = (Constant.BABY_DATE_COUNT - dayCount) % 7;
		// 月(4週＝1ヶ月とする)
		long monthCount = (weekCount / 4) + 1;
		// On the due date the elapsed days equal N, and the month computed from them is reduced by
		// one.
		if (dayCount == 0) {
			// 出産当日
			monthCount = monthCount - 1;
		}
		// dayCount above N means the date falls before the implied period start, so the elapsed
		// days would be negative; the values computed above are then discarded.
		if (Constant.BABY_DATE_COUNT < dayCount) {
			// 出産予定日よりも最終生理開始日が遅い場合、データを不正と見なす
			return null;
		}
		Map<String, Long> countDownData = new HashMap<>();
		countDownData.put(COUNT_DOWN_DATA_KEY_COUNT_DOWN, dayCount);
		countDownData.put(COUNT_DOWN_DATA_KEY_WEEK_COUNT, weekCount);
		countDownData.put(COUNT_DOWN_DATA_KEY_WEEK_DATE_COUNT, weekDateCount);
		countDownData.put(COUNT_DOWN_DATA_KEY_MONTH_COUNT, monthCount);

		return countDownData;
	}

	/**
	 * 指定した日が戌の日かを判定
	 *
	 * @param year
	 *            対象年
	 * @param month
	 *            対象月
	 * @param day
	 *            対象日
	 */
	public static boolean isDogDay(int year, int month, int day) {
		// January and February count as months 13 and 14 of the previous year, as the Julian-day
		// formula below requires; for example 2024-01-xx becomes Y=2023, M=13.
		int Y = 0, M = 0;
		if (month <= 2) {
			Y = year - 1;
			M = month + 12;
		} else {
			Y = year;
			M = month;
		}
		int C = Y / 100;
		// グレゴリオ暦補正係数
		int B = 2 - C + C / 4;
		// ユリウス日算出
		int JD = (int) (365.25 * (Y + 4716)) + (int) (30.6001 * (M + 1)) + day + B;
		// ユリウス日から十二支の周期上の位置を算出
		int PA = (int) ((JD - 1524.5) % 12.0);
		// The remainder is negative only when JD is below 1524.5, so it is shifted back into
		// 0..11. The method returns true only when the position equals 8.
		if (PA < 0) PA = PA + 12;
		return PA == 8;
	}

	/**
	 * 重量の単位を変換
	 */
	public static String convertWeightUnit(String unitKind) {
		// "0" maps to kg and "1" to lb. Any other code yields an empty string, and a null code
		// throws NullPointerException from equals.
		String kind = "";

		if (unitKind.equals("0")) {
			kind = "kg";
		} else if (unitKind.equals("1")) {
			kind = "lb";
		}

		return kind;
	}

	/**
	 * 表示文字列を指定文字数に切り詰めて切捨て文字列を付ける
	 *
	 * @param trimStr
	 *            加工対象の文字列
	 * @param stringLimit
	 *            表示文字数
	 * @return
	 */
	public static String trimDetail(String trimStr, int stringLimit) {
		// The result can be up to stringLimit + 3 characters long because the ellipsis is appended
		// after the cut.
		String textDetail = trimStr;

		if (textDetail.length() > stringLimit) {
			// 制限文字数を越えるものは制限文字数で切取、省略文字列を付ける。
			textDetail = textDetail.substring(0, stringLimit) + "...";
		}
		return textDetail;
	}

	/**
	 * 初期登録されているかを取得
	 *
	 * @return boolean (true：登録あり false：登録無し)
	 */
	public static boolean isInitialized(SQLiteDatabase db) {
		// Returns true only when a record exists, its weight is non-null, and both the expected
		// date and the weight are positive. Read failures give false.
		boolean beInitialize = false;
		InitInfoDTO dto =  null;
		try {
			dto =  new InitInfoDAO().getInitInfo(db);
		} catch (SQLException e) {
			LogUtil.e(TAG, "isInitialized", e);
		}
		if (dto != null) {
			Integer expectedDate = dto.getExpectedDate();
			Double prepregnancyWeight = dto.getPrepregnancyWeight();
			// 初期登録確認項目
			if (prepregnancyWeight != null
					&& 0 < expectedDate
					&& 0 < prepregnancyWeight) {
				LogUtil.d(TAG, "not init");
				beInitialize = true;
			}
		}

		return beInitialize;
	}

	/**
	 * 初期登録されているかを取得
	 *
	 * @return boolean (true：登録あり false：登録無し)
	 */
	public static boolean isInitializedNMP(SQLiteDatabase db) {
		// Applies the same check as isInitialized, but against the record read by NMPInitInfoDAO.
		boolean beInitialize = false;
		NMPInitInfoDTO dto =  null;
		try {
			dto =  new NMPInitInfoDAO().getInitInfo(db);
		} catch (SQLException e) {
			LogUtil.e(TAG, "isInitialized", e);
		}
		if (dto != null) {
			Integer expectedDate = dto.getExpectedDate();
			Double prepregnancyWeight = dto.getPrepregnancyWeight();
			// 初期登録確認項目
			if (prepregnancyWeight != null
					&& 0 < expectedDate
					&& 0 < prepregnancyWeight) {
				LogUtil.d(TAG, "not init");
				beInitialize = true;
			}
		}

		return beInitialize;
	}


	/**
	 * Calendarから日付時刻文字列を取得
	 * @param calendar
	 * @return
	 */
	public static String getCalendarDateTimeStr(Calendar calendar) {
		// Uses 24-hour HOUR_OF_DAY and zero-pads month, day, hour and minute to two digits, so
		// 2013-04-08 09:30 becomes "201304080930". The year is not padded.
		String dateTime = new String();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1; // 月は+1する
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		dateTime = dateTime + year
				+ ((10 > month) ? "0" : "") + month
				+ ((10 > day) ? "0" : "") + day
				+ ((10 > hour) ? "0" : "") + hour
				+ ((10 > min) ? "0" : "") + min;
		return dateTime;
	}

	/**
	 * 現在の日付時刻文字列を返します。
	 * yyyyMMddhhmmから始まる12桁の数字が返ります。
	 * (例) 201304080930
	 *
	 * @return　現在の日付時刻文字列
	 */
	public static String getCurrentDateTimeStr() {
		Calendar calendar = Calendar.getInstance();
		return getCalendarDateTimeStr(calendar);
	}

	/**
	 * 現在日付の48時間前の日付時刻文字列を返します。
	 * yyyyMMddhhmmから始まる12桁の数字が返ります。
	 * (例) 201304080930
	 *
	 * @return　現在日付の48時間前の日付時刻文字列
	 */
	public static String getFortyEightHoursBeforeDateStr() {
		return getHoursBeforeDateStr(48);
	}

	/**
	 * 現在日付の96時間前の日付時刻文字列を返します。
	 * yyyyMMddhhmmから始まる12桁の数字が返ります。
	 * (例) 201304080930
	 *
	 * @return　現在日付の96時間前の日付時刻文字列
	 */
	public static String getNinetySixHoursBeforeDateStr() {
		return getHoursBeforeDateStr(96);
	}

	public static String getHoursBeforeDateStr(int hours) {
		Calendar calendar = Calendar.getInstance();
		// Relies on Calendar's default lenient mode: a negative hour rolls back into earlier days,
		// so 10:00 minus 48 hours becomes hour -38, which is 10:00 two days earlier.
		calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) - hours);
		return getCalendarDateTimeStr(calendar);
	}

	/**
	 * 指定された日時が未来日時かを判定
	 *
	 * @param year
	 * @param month
	 * @param day
	 * @param hour
	 * @param min
	 * @return　true：未来　false：未来じゃない
	 */
	public static boolean isFutureDateTime(String year, String month, String day,
			String hour, String min) {
		// Both times are reduced to minute precision, so a time within the current minute does not
		// count as future. Out-of-range parts such as month "13" are normalised by the lenient
		// Calendar.
		String currentDateTimeStr =  getCurrentDateTimeStr();
		Calendar calendar = Calendar.getInstance();
		calendar.set(Integer.parseInt(year),
				Integer.parseInt(month) - 1,
				Integer.parseInt(day),
				Integer.parseInt(hour),
				Integer.parseInt(min),
				0);
		String compareDateTimeStr = getCalendarDateTimeStr(calendar);
		boolean isFuture = false; // 未来データか否か
		// 現在日時よりも後であれば未来
		if (Integer.parseInt(currentDateTimeStr.substring(0,8)) < Integer.parseInt((compareDateTimeStr.substring(0,8)))) {
			isFuture = true;
		} else if ((Integer.parseInt(currentDateTimeStr.substring(0,8)) == Integer.parseInt(compareDateTimeStr.substring(0,8))) &&
					(Integer.parseInt(currentDateTimeStr.substring(8,12)) < Integer.parseInt(compareDateTimeStr.substring(8,12)))) {
				isFuture = true;
		}
		return isFuture;
	}

	/**
	 * 渡された日付が誕生日かを判定します。
	 * @param birthDay 生年月日
	 * @return true:誕生日です false:誕生日じゃありません
	 */
	public static boolean isBirthday(String birthDay) {
		// Only the length is checked before splitting into four-digit year, two-digit month and
		// two-digit day.
		if (8 != birthDay.length()) {
			return false;
		}
		return isBirthday(birthDay.substring(0, 4), birthDay.substring(4, 6),
				birthDay.substring(6, 8));
	}

	/**
	 * 渡された日付が誕生日かを判定します。
	 *
	 * @param year
	 *            西暦
	 * @param month
	 *            月
	 * @param day
	 *            日
	 * @return true:誕生日です false:誕生日じゃありません
	 */
	public static boolean isBirthday(String year, String month, String day) {
		// Month and day must be exactly two characters ("04", not "4"), or the method returns
		// false without parsing.
		if (2 != month.length() || 2 != day.length()) {
			return false;
		}
		int ratedYear = Integer.parseInt(year);
		int ratedMonth = Integer.parseInt(month);
		int ratedDay = Integer.parseInt(day);

		Calendar now = Calendar.getInstance();
		int nowYear = now.get(Calendar.YEAR);
		int nowMonth = now.get(Calendar.MONTH) + 1;
		int nowDay = now.get(Calendar.DATE);

		// 「うるう日」に誕生日の人が、閏年ではない年に誕生日を迎えた場合は翌日の3月1日に誕生日とします
		if (!isLeapYear(nowYear) && 2 == ratedMonth && 29 == ratedDay) {
			ratedMonth = 3;
			ratedDay = 1;
		}

		if (nowMonth == ratedMonth && nowDay == ratedDay) {
			// 生まれた年の当日は誕生日としない
			if (ratedYear != nowYear) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 生後月数計算
	 */
	public static int[] getAgeMonth(String birthDate, String targetDate) {

		// Returns {whole years, leftover months}. For birth 20200620 and target 20230615, 20230615
		// - 20200620 = 29995, and /10000 gives 2 years.
		int monthDate[] = new int[2];
		// yyyyMMdd形式の数値の差から満年数を算出
		monthDate[0] = (Integer.parseInt(targetDate) - Integer.parseInt(birthDate)) / 10000;

		int birthMonth = Integer.parseInt(birthDate.substring(4, 6));
		int birthDay = Integer.parseInt(birthDate.substring(6, 8));
		int targetMonth = Integer.parseInt(targetDate.substring(4, 6));
		int targetDay = Integer.parseInt(targetDate.substring(6, 8));

		// For the same example, 12 - (6 - 6) = 12, then % 12 = 0, and because day 15 is before day
		// 20 the value steps back and wraps to 11, giving {2, 11}.
		int month = 12 - (birthMonth - targetMonth);

		month = month % 12;
		if (targetDay < birthDay) {
			month -= 1; // 端数月
			if (month < 0) {
				month = 11;
			}
		}

		monthDate[1] = month;

		return monthDate;
	}

	/**
	 * 生年月日から指定年時点の年齢を計算
	 */
	public static int getAge(String birthDate, int targetYear) {
		int birthYear = Integer.parseInt(birthDate.substring(0, 4));
		return getAge(birthYear, targetYear);
	}

	/**
	 * 現在年時点の年齢を計算します
	 * @param birthYear
	 * @param targetYear
	 * @return
	 */
	public static int getAge(int birthYear, int targetYear) {
		// The age is clamped to 0 when the target year is the birth year or earlier.
		int age = targetYear - birthYear;
		return age <= 0 ? 0 : age;
	}

	/**
	 * 閏年判定
	 */
	public static boolean isLeapYear(int year) {
		// 各剰余が0のときのみ1となる
		int condition1 = 1 / (year % 4 + 1);
		// For a non-negative year, each term is 1 only when its remainder is 0, because any
		// remainder of 1 or more makes the divisor at least 2. For 1900: 1*(1-1)+0 = 0 (false).
		// For 2000: 1*0+1 = 1 (true). For 2024: 1*(1-0)+0 = 1 (true).
		int condition2 = 1 / (year % 100 + 1);
		int condition3 = 1 / (year % 400 + 1);
		return 1 == (condition1 * (1 - condition2) + condition3);
	}


	/**
	 * 渡された(yyyyMMdd)形式の2つの日付から経過日数を取得します。
	 * @param fromDate
	 * @param toDate
	 * @return
	 * @throws ParseException
	 */
	public static int differenceDays(String fromDate, String toDate)
			throws ParseException {
		StringBuffer sbFromDate = new StringBuffer();
		sbFromDate.append(fromDate.substring(0, 4))
		.append("/")
		.append(fromDate.substring(4, 6))
		.append("/")
		.append(fromDate.substring(6, 8));
		StringBuffer sbToDate = new StringBuffer();
		sbToDate.append(toDate.substring(0, 4))
		.append("/")
		.append(toDate.substring(4, 6))
		.append("/")
		.append(toDate.substring(6, 8));
		// Both strings are rewritten as yyyy/MM/dd and parsed in GMT, so no daylight-saving hour
		// can cut a day short.
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		return differenceDays(dateFormat.parse(sbFromDate.toString()),
							dateFormat.parse(sbToDate.toString()));
	}

	/**
	 * 渡された2つの日付から経過日数を取得します。
	 * @param fromDate
	 * @param toDate
	 * @return
	 */
	public static int differenceDays(Date fromDate, Date toDate) {
		// The result is fromDate minus toDate, so it is positive when fromDate is later. For
		// example, 20240301 minus 20240228 gives 2, truncated toward zero.
		return (int)((fromDate.getTime() - toDate.getTime()) / (1000 * 60 * 60 * 24));
	}

	/**
	 * 例外のスタックトレース文字列を取得します。
	 * @param ex Exception
	 * @return String スタックトレース文字列
	 */
	public static String getStackTrace(Exception ex) {
		// Returns null if writing the trace fails. The bytes are decoded with the platform default
		// charset.
		String msg = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(baos);
			ex.printStackTrace(ps);
			msg = new String(baos.toByteArray());
			ps.close();
			baos.close();
		} catch (Exception e) {
		}
		return msg;
	}

	public static void saveImageAtExternalDirectory(Context context, String sourceFilePath, String destFilename)
			throws IOException {
		// Below Android 10 the source bytes are copied unchanged into the app folder on external
		// storage and then handed to the media scanner.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			File saveFolderDir = new File(
					FileUtil.getExternalStorageAppPath());
			if (!saveFolderDir.exists()) {
				saveFolderDir.mkdirs();
			}
			File destFile = new File(saveFolderDir, destFilename);
			String destFilePath = destFile.getCanonicalPath();
			FileUtil.copyFile(sourceFilePath, destFilePath);
			scanMedia(context, destFilePath);
		} else {
			// From Android 10 the image is inserted into MediaStore under Pictures/mommymemo with
			// IS_PENDING set to 1, so it stays hidden while it is being written.
			Uri collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, destFilename);
			values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
			values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, "Pictures/mommymemo");
			values.put(MediaStore.Images.ImageColumns.IS_PENDING, 1);
			ContentResolver resolver = context.getContentResolver();
			Uri imageUri = resolver.insert(collection, values);

			try (OutputStream os = resolver.openOutputStream(imageUri)) {
				try (InputStream is = new FileInputStream(new File(sourceFilePath))) {
					BufferedInputStream bis = new BufferedInputStream(is);
					// The source is decoded and re-encoded as PNG, so the stored file is PNG
					// whatever format the source was.
					Bitmap bmp = BitmapFactory.decodeStream(bis);
					bmp.compress(Bitmap.CompressFormat.PNG, 0 /* ignored for PNG. */, os);
				}
			} catch (IOException e) {
				Log.e(TAG, "can't output image file ( " + sourceFilePath + " ) to MediaStore", e);
				// The empty or partial entry is removed instead of being made visible below.
				resolver.delete(imageUri, null, null);
				return;
			}
			// This runs only after the write succeeded.
			values.clear();
			values.put(MediaStore.Images.ImageColumns.IS_PENDING, 0);
			resolver.update(imageUri, values, null, null);
		}
	}

	/**
	 * Null arguments are logged and ignored. The scan runs asynchronously, and no completion
	 * callback is passed.
	 */
	public static void scanMedia(Context context, String saveFile) {
		if (context == null || saveFile == null) {
			LogUtil.e(TAG, "context or path is null. context=" + context + " path="
					+ saveFile);
			return;
		}
		MediaScannerConnection.scanFile(
				context,
				new String[]{ saveFile },
				new String[]{ "image/png" },
				null);
	}
}
