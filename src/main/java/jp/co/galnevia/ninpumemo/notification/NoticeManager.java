/*
 * Rebuilds the app's notification alarms from database content. createAlarm first cancels the
 * broadcasts it registered on its previous run. It then schedules reminders for upcoming
 * schedules, milestone-day alarms for each baby, and birthday or anniversary alarms built from
 * notification settings and message templates. Each alarm is a broadcast to NoticeReceiver whose
 * request code comes from a counter starting at 0, and the counter's final value is saved in
 * preferences so the next run knows how many codes to cancel. getChildKiriban supplies the
 * milestone dates: the next multiple of 100 days, the next repeated-digit day count and the next
 * sequential day count.
 */
package jp.co.galnevia.ninpumemo.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import jp.co.galnevia.ninpumemo.db.BabyDAO;
import jp.co.galnevia.ninpumemo.db.BabyDTO;
import jp.co.galnevia.ninpumemo.db.NotificationMessageDAO;
import jp.co.galnevia.ninpumemo.db.NotificationMessageDTO;
import jp.co.galnevia.ninpumemo.db.NotificationSettingDAO;
import jp.co.galnevia.ninpumemo.db.NotificationSettingDTO;
import jp.co.galnevia.ninpumemo.db.ScheduleDAO;
import jp.co.galnevia.ninpumemo.db.ScheduleDTO;
import jp.co.galnevia.ninpumemo.util.ApplicationUtil;
import jp.co.galnevia.ninpumemo.util.ConvertUtil;
import jp.co.galnevia.ninpumemo.util.LogUtil;
import jp.co.galnevia.ninpumemo.util.PreferenceUtil;

/**
 *         アラームを設定する場合に利用する Class です。
 *         DB内の予定・赤ちゃん情報をもとに、未通知のものを設定します。
 *
 */
public class NoticeManager {
	private static final String TAG = NoticeManager.class.getSimpleName();

	/**
	 * Cancelling must come before scheduling, because both steps use request codes counted from 0
	 * and a new alarm would otherwise be cancelled by its own code.
	 */
	public static void createAlarm(Context context, SQLiteDatabase db) {
		LogUtil.d(TAG, "#createAlarm");
		List<ScheduleDTO> noticedList = null;
		List<BabyDTO> babyDTOList = null;
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
		// 所定の範囲のアラームをセット
		AlarmManager am;
		am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// 過去に保存されている通知をキャンセルします。
		int alarmNum = preferenceUtil.getAlarmMaxNo();
		LogUtil.d(TAG, "cancel alerm num=" + alarmNum);
		for (int i = 0; i < alarmNum; i++) {
			PendingIntent pi;
			// PendingIntent matching ignores extras, so a plain Intent with the same target and
			// request code finds each alarm set last time; cancelling both the PendingIntent and
			// the alarm removes it.
			pi = PendingIntent.getBroadcast(context, i, new Intent(context,
					NoticeReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
			pi.cancel();
			am.cancel(pi);
		}
		// If the schedule query throws, both lists stay null and nothing new is set, but the old
		// alarms are still cancelled and the saved count becomes 0.
		try {
			ScheduleDAO dao = new ScheduleDAO();
			noticedList = dao.getScheduleListForNotification(db, new Date());
			LogUtil.d(TAG, "target schedule list size=" + noticedList.size());
			// 赤ちゃんの記念日情報を取得します。
			BabyDAO babyDAO = new BabyDAO();
			babyDTOList = babyDAO.getBabyList(db);
			LogUtil.d(TAG, "target baby list size=" + babyDTOList.size());
		} catch (Exception e) {
			LogUtil.d(TAG, "caught error get data for notice", e);
		}
		// Next free request code, shared by the schedule and baby sections so that no two alarms
		// on one run reuse a code.
		int alarmCount = 0;
		if (noticedList != null && noticedList.size() != 0) {
			Calendar cal = Calendar.getInstance();
			Date now = new Date();
			for (int i = 0; i < noticedList.size(); i++) {
				ScheduleDTO dto = noticedList.get(i);
				cal.setTime(ConvertUtil.toDate(dto.getStartDate(),
						dto.getStartTime()));
				// 「即時」の場合は0分、それ以外は指定の分刻み分時間をマイナスした時間を設定
				if (dto.getNoticeFlag() != 1) {
					// noticeFlag 1 means notify at the start time; any other value is a lead time
					// in minutes, e.g. 30 with a 10:00 start gives 9:30.
					cal.add(Calendar.MINUTE, -dto.getNoticeFlag());
				}
				Date noticeDate = cal.getTime();
				// Reminders whose time has already passed are skipped and use no request code.
				if (now.getTime() < noticeDate.getTime()) {
					LogUtil.d(TAG, "set alarm(" + alarmCount + ") for schedule=" + dto);
					Intent newIntent = new Intent(context, NoticeReceiver.class);
					newIntent.putExtra("scheduleId", dto.getId());
					newIntent.putExtra("intentId", alarmCount);
					PendingIntent pi = PendingIntent.getBroadcast(context,
							alarmCount, newIntent,
							PendingIntent.FLAG_CANCEL_CURRENT);
					// バーションに合わせて後継の設定メソッドに呼び出し先を分離
					if (android.os.Build.VERSION.SDK_INT < 19) {
						am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
					} else if (android.os.Build.VERSION.SDK_INT >= 19
							&& android.os.Build.VERSION.SDK_INT < 23) {
						// バージョンが4.4以上で23未満の場合は正確に現在時刻を指定できるメソッドを利用
						am.setExact(AlarmManager.RTC_WAKEUP,
								cal.getTimeInMillis(), pi);
					} else if (android.os.Build.VERSION.SDK_INT >= 23) {
						// バージョン6.0以上の場合は正確に現在時刻を指定し、また端末のDozeモードでも作動するメソッドを利用
						am.setExactAndAllowWhileIdle(
								AlarmManager.RTC_WAKEUP,
								cal.getTimeInMillis(), pi);
					}
					// Only schedule alarms have been counted so far, so the check below caps this
					// section at 10 alarms; the baby section has no cap.
					alarmCount++;
				}
				/* 10件以上アラームをセットしようとした場合 */
				if (alarmCount == 10)
					break;
			}
		}
		/*赤ちゃんの記念日情報に関するアラームセットをします。*/
		if (babyDTOList != null && babyDTOList.size() != 0) {
			for (int babyIndex = 0; babyIndex < babyDTOList.size(); babyIndex++) {
				// A fresh Calendar per baby; its time is the moment this baby's processing starts
				// and is reused as nowDate for every later comparison.
				Calendar cal = Calendar.getInstance(Locale.JAPAN);
				BabyDTO babyDTO = babyDTOList.get(babyIndex);
				Date nowDate = cal.getTime();
				// Today as a yyyyMMdd integer, e.g. 20230815, used for both day differences and
				// birthday arithmetic.
				int today = Integer.valueOf(DateFormat.format("yyyyMMdd", cal)
						.toString());
				//朝の9時を設定します。朝の9時より前に呼ばれた時は時間内なのでその日の9時に設定します。9時より後の場合はその次の区切りの日の9時にセット
				try {
					// Passed to getChildKiriban as the day count since birth.
					int compareDate = ApplicationUtil.differenceDays(
							String.valueOf(today),
							babyDTO.getBirthDate().toString());
					Map<Date, Integer> returnMap = getChildKiriban(
							cal.getTime(), compareDate);
					Iterator<Date> iterator = returnMap.keySet().iterator();
					while (iterator.hasNext()) {
						Date childKiriban = iterator.next();
						cal.setTime(childKiriban);
						// Milestone alarms always fire at 9:00 on the milestone day, which matches
						// the 9 o'clock cut-off used in getChildKiriban.
						cal.set(Calendar.HOUR_OF_DAY, 9);
						cal.set(Calendar.MINUTE, 0);
						cal.set(Calendar.SECOND, 0);
						LogUtil.d(TAG,
								"set alarm("
										+ alarmCount
										+ ") for date="
										+ DateFormat.format(
												"yyyy/MM/dd kk:mm:ss",
												cal.getTime()) + " baby="
										+ babyDTO.getName());
						Intent newIntent = new Intent(context,
								NoticeReceiver.class);
						newIntent.putExtra("babyId", babyDTO.getId());
						// The milestone day count travels with the alarm so the receiver can tell
						// which milestone was reached.
						newIntent.putExtra("days",
								returnMap.get(childKiriban));
						newIntent.putExtra("intentId", alarmCount);
						PendingIntent pi = PendingIntent.getBroadcast(context,
								alarmCount, newIntent,
								PendingIntent.FLAG_CANCEL_CURRENT);
						// バーションに合わせて後継の設定メソッドに呼び出し先を分離
						if (android.os.Build.VERSION.SDK_INT < 19) {
							am.set(AlarmManager.RTC_WAKEUP,
									cal.getTimeInMillis(), pi);
						} else if (android.os.Build.VERSION.SDK_INT >= 19
								&& android.os.Build.VERSION.SDK_INT < 23) {
							// バージョンが4.4以上で23未満の場合は正確に現在時刻を指定できるメソッドを利用
							am.setExact(AlarmManager.RTC_WAKEUP,
									cal.getTimeInMillis(), pi);
						} else if (android.os.Build.VERSION.SDK_INT >= 23) {
							// バージョン6.0以上の場合は正確に現在時刻を指定し、また端末のDozeモードでも作動するメソッドを利用
							am.setExactAndAllowWhileIdle(
									AlarmManager.RTC_WAKEUP,
									cal.getTimeInMillis(), pi);
						}
						alarmCount++;
					}
				} catch (ParseException e) {
					// Only the milestone alarms for this baby are lost; the setting-based alarms
					// below still run.
					LogUtil.e(TAG, "calculate days from born", e);
				}
				String babySex = babyDTO.getSex();
				// Birth date as a yyyyMMdd integer, which the birthday and anniversary arithmetic
				// below relies on.
				Integer birthDate = babyDTO.getBirthDate();
				Date targetDate = ConvertUtil.toDate(babyDTO.getBirthDate());
				// babyAge is the first element returned by getAgeMonth for birth date and today;
				// templates and birthday lookups use babyAge + 1.
				int babyAge = ApplicationUtil.getAgeMonth(babyDTO
						.getBirthDate().toString(), DateFormat.format(
								"yyyyMMdd", Calendar.getInstance(Locale.JAPAN))
						.toString())[0];
				// 配信対象の通知設定一覧を取得
				List<NotificationSettingDTO> settingList = new NotificationSettingDAO()
						.getNotificationSettingList(db, babySex);
				// Settings are fetched for this baby's sex value, so each setting yields its own
				// set of alarms.
				for (int settingIdx = 0; settingIdx < settingList.size(); settingIdx++) {
					NotificationSettingDTO settingDTO = settingList
							.get(settingIdx);
					// 通知種別
					Integer kind = settingDTO.getKind();
					// 通知設定ID
					Integer settingId = settingDTO.getId();
					// 配信時点
					Integer deliveryTime = settingDTO.getDeliveryTime();
					NotificationMessageDAO messageDAO = new NotificationMessageDAO();
					String target = null;
					List<NotificationMessageDTO> targetList = null;
					if (NotificationSettingDTO.NOTIFICATION_KIND_VALUE_BIRTHDAY
							.equals(kind)) {
						// 誕生日の通知を行う場合
						targetList = messageDAO.getNotificationMessage(db,
								String.valueOf(settingId),
								String.valueOf(babyAge + 1), "=");
						// 作成されたターゲットリストを確認し、存在しない場合は、ランダム
						//取得します。
						if (targetList.size() == 0) {
							// When no message matches the upcoming age, one random message for the
							// setting is used instead.
							targetList.add(messageDAO
									.getNotificationMessageByRandom(db,
											String.valueOf(settingId)));
						}
						// Example: birth 20200510 and today 20230815 give 20230510, which has
						// passed, so the birthday becomes 20240510.
						Integer birthYear = birthDate / 10000;
						Integer nowDateInt = today;
						// 今年の誕生日（yyyyMMdd）
						Integer birthday = (nowDateInt / 10000)
								* 10000
								+ (birthDate - birthYear * 10000);
						// A birthday equal to today is kept, and isAfter later decides whether
						// 9:00 today is still ahead.
						if (birthday < nowDateInt) {
							// 過ぎている場合は、一年後でセット
							birthday = birthday + 10000;
						}
						Integer year = birthday / 10000;
						// 設定がyyyy/02/29の場合に、うるう年かどうかを確認
						if (birthday - year * 10000 == 229
								&& !ApplicationUtil.isLeapYear(year)) {
							// Example: birth 20150229 with today 20240815 gives 20250229; 2025 is
							// not a leap year, so 20250301 is used and target replaces the
							// formatted date in the texts.
							birthday = year * 10000 + 301;
							target = "2月29日（今年はうるう年ではないため3月1日）";
						}
						cal.setTime(ConvertUtil.toDate(birthday));
						cal.set(Calendar.HOUR_OF_DAY, 9);
						cal.set(Calendar.MINUTE, 0);
						cal.set(Calendar.SECOND, 0);
					} else if (NotificationSettingDTO.NOTIFICATION_KIND_VALUE_MONTH_DAY
							.equals(kind)
							|| NotificationSettingDTO.NOTIFICATION_KIND_VALUE_MONTH_COUNT
									.equals(kind)
							|| NotificationSettingDTO.NOTIFICATION_KIND_VALUE_DAY_COUNT
									.equals(kind)
							) {
						// 月日・月数・日数指定の通知設定
						targetList = messageDAO.getNotificationMessage(db,
								String.valueOf(settingId),
								String.valueOf(babyAge), ">=");
						 // The other three kinds start from the birth date at 9:00; month-day
						 // messages may then override it per message.
						 cal.setTime(targetDate);
						cal.set(Calendar.HOUR_OF_DAY, 9);
						cal.set(Calendar.MINUTE, 0);
						cal.set(Calendar.SECOND, 0);
						// Example: delivery time 6 moves a 2023-05-10 birth to 2023-11-10 09:00.
						if (NotificationSettingDTO.NOTIFICATION_KIND_VALUE_MONTH_COUNT
								.equals(kind)) {
							// 月定期通知の際は、その月分を
							// 追加して通知を行う
							cal.add(Calendar.MONTH, deliveryTime);
						}
						if (NotificationSettingDTO.NOTIFICATION_KIND_VALUE_DAY_COUNT
								.equals(kind)) {
							// 日定期通知の際は、その日分をプラスする
							cal.add(Calendar.DATE, deliveryTime - 1);
						}
					}
					String babyName = babyDTO.getName();
					// With a null sex the bare name is used; "m" adds one suffix and any other
					// value the other.
					if (babySex != null) {
						if (babySex.equals("m")) {
							babyName += "くん";
						} else {
							babyName += "ちゃん";
						}
					}
					// For kinds other than month-day, every message shares one target time, and
					// each message still gets its own request codes.
					for (int messageIdx = 0; messageIdx < targetList.size(); messageIdx++) {
						if (NotificationSettingDTO.NOTIFICATION_KIND_VALUE_MONTH_DAY
								.equals(kind)) {
							// 産まれてから覚えておきたい日にちの場合は、
							// 該当する年の配信日の9時を設定する
							Integer monthDay = targetList.get(messageIdx)
									.getAge();
							if (monthDay != null) {
								// Adding age times 10000 moves the birth date by that many years,
								// e.g. 20200510 with age 3 gives goalDay 20230510.
								Integer goalDay = birthDate
										+ (monthDay * 10000);
								Integer goalYear = goalDay / 10000;
								// With no delivery time the calendar keeps the birth-date time set
								// above.
								if (deliveryTime != null) {
									monthDay = goalYear * 10000
											+ deliveryTime;
									// Delivery time is read as MMdd: 1103 gives 20231103, which is
									// on or after 20230510 and is used; 303 gives 20230303, which
									// is earlier, so 20240303 is used.
									if (goalDay <= monthDay) {
										cal.setTime(ConvertUtil.toDate(monthDay,
												900));
									} else {
										monthDay = monthDay + 10000;
										cal.setTime(ConvertUtil.toDate(monthDay,
												900));
									}
								}
							}
						}
						// One Intent is shared by the before and on-the-day alarms; distinct
						// request codes keep their PendingIntents apart even though the extras are
						// overwritten.
						Intent newIntent = new Intent(context, NoticeReceiver.class);
						newIntent.putExtra("babyId", babyDTO.getId());
						newIntent.putExtra("settingId", settingId);
						newIntent.putExtra("messageId", targetList.get(messageIdx).getId());
						String title = targetList.get(messageIdx).getTitle();
						title = title.replace("$BABY_NAME$", babyName);
						title = title.replace("$BABY_AGE$", String.valueOf(babyAge + 1));
						// Both alarm kinds are dropped when the day itself is not after the time
						// captured at the start of this baby.
						boolean isAfter = cal.getTime().after(nowDate);
						if (settingDTO.getBeforeFlag() == NotificationSettingDTO.FLAG_VALUE_ON) {
							if (isAfter) {
								// 事前通知：通知日をタイトルに埋め込み、指定日数前にセットする
								String md = DateFormat.format("M月d日",
										cal.getTime()).toString();
								if (target != null) {
									md = target;
								}
								// Example: an event on 11-10 with a before-day count of 3 moves
								// the alarm to 11-07 09:00.
								cal.add(Calendar.DATE, -settingDTO
										.getBeforeDayCount());
								// Checked after the shift, apart from isAfter. The early alarm is
								// skipped, and uses no request code, when its shifted time has
								// already passed even though the day itself is still ahead.
								boolean isBeforeAfter = cal.getTime().after(nowDate);
								title = title.replace("$NOTIF_MD$", md);
								String message = targetList.get(messageIdx)
										.getBeforeMessage();
								message = message.replace("$NOTIF_MD$", md);
								message = message.replace("$BABY_NAME$", babyName);
								message = message.replace("$BABY_AGE$", String.valueOf(babyAge + 1));
								LogUtil.d(TAG, "set alarm(" + alarmCount + ") before for date="
												+ DateFormat.format("yyyy/MM/dd kk:mm:ss", cal.getTime())
												+ " baby=" + babyDTO.getName()
												+ " title = " + title);
								newIntent.putExtra("intentId", alarmCount);
								newIntent.putExtra("title", title);
								newIntent.putExtra("message", message);
								PendingIntent pi = PendingIntent.getBroadcast(context, alarmCount, newIntent,
										PendingIntent.FLAG_CANCEL_CURRENT);
								if (isBeforeAfter) {
									// バーションに合わせて後継の設定メソッドに呼び出し先を分離
									if (android.os.Build.VERSION.SDK_INT < 19) {
										am.set(AlarmManager.RTC_WAKEUP,
												cal.getTimeInMillis(), pi);
									} else if (android.os.Build.VERSION.SDK_INT >= 19
											&& android.os.Build.VERSION.SDK_INT < 23) {
										// バージョンが4.4以上で23未満の場合は正確に現在時刻を指定できるメソッドを利用
										am.setExact(AlarmManager.RTC_WAKEUP,
												cal.getTimeInMillis(), pi);
									} else if (android.os.Build.VERSION.SDK_INT >= 23) {
										// バージョン6.0以上の場合は正確に現在時刻を指定し、また端末のDozeモードでも作動するメソッドを利用
										am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
												cal.getTimeInMillis(), pi);
									}
									alarmCount++;
								}
								// Restores the day itself so the on-the-day alarm below and later
								// messages use the unshifted time.
								cal.add(Calendar.DATE, settingDTO.getBeforeDayCount());
							}
						}
						if (settingDTO.getNowFlag() == NotificationSettingDTO.FLAG_VALUE_ON) {
							if (isAfter) {
								// 当日通知：通知日をタイトルに埋め込む
								String md = DateFormat.format("M月d日", cal.getTime()).toString();
								if (target != null) {
									md = target;
								}
								// If the before alarm ran, the title already has the date filled
								// in and this replace changes nothing.
								title = title.replace("$NOTIF_MD$", md);
								String text = targetList.get(messageIdx).getNowMessage();
								text = text.replace("$NOTIF_MD$", md);
								text = text.replace("$BABY_NAME$", babyName);
								text = text.replace("$BABY_AGE$", String.valueOf(babyAge + 1));
								LogUtil.d(TAG,
										"set alarm("
												+ alarmCount
												+ ") now for date="
												+ DateFormat.format(
														"yyyy/MM/dd kk:mm:ss",
														cal.getTime())
												+ " baby="
												+ babyDTO.getName()
												+ " title = " + title);
								newIntent.putExtra("intentId", alarmCount);
								newIntent.putExtra("title", title);
								newIntent.putExtra("message", text);
								PendingIntent pi = PendingIntent.getBroadcast(
												context,
												alarmCount, newIntent,
												PendingIntent.FLAG_CANCEL_CURRENT);
								// バーションに合わせて後継の設定メソッドに呼び出し先を分離
								if (android.os.Build.VERSION.SDK_INT < 19) {
									am.set(AlarmManager.RTC_WAKEUP,
											cal.getTimeInMillis(), pi);
								} else if (android.os.Build.VERSION.SDK_INT >= 19
										&& android.os.Build.VERSION.SDK_INT < 23) {
									// バージョンが4.4以上で23未満の場合は正確に現在時刻を指定できるメソッドを利用
									am.setExact(AlarmManager.RTC_WAKEUP,
											cal.getTimeInMillis(), pi);
								} else if (android.os.Build.VERSION.SDK_INT >= 23) {
									// バージョン6.0以上の場合は正確に現在時刻を指定し、また端末のDozeモードでも作動するメソッドを利用
									am.setExactAndAllowWhileIdle(
										AlarmManager.RTC_WAKEUP,
										cal.getTimeInMillis(), pi);
								}
								alarmCount++;
							}
						}
					}
				}
			}
		}
		// Saved so the next run cancels exactly request codes 0 to alarmCount - 1.
		preferenceUtil.setAlarmMaxNo(alarmCount);
	}

	/**
	 * 生まれてからの日数が区切りの日（100日単位・ゾロ目・連番）となる日付と、
	 * その日数のマップを返却します。
	 *
	 * @param nowDate 現在の日時。ここから次に到来する区切りの日を求めます。
	 * @param born        赤ちゃんが生まれてから現在までの日数
	 * @return 区切りの日付と、その日の生まれてからの日数のマップ
	 */
	public static Map<Date, Integer> getChildKiriban(Date nowDate, int born) {
		// A TreeMap keeps the milestones in date order; every key keeps nowDate's time of day.
		TreeMap<Date, Integer> returnMap = new TreeMap<Date, Integer>();
		Calendar today = Calendar.getInstance(Locale.JAPAN);
		// The hour tests below read the time in nowDate, so callers must pass the current
		// time. Added days keep that time of day.
		today.setTime(nowDate);
		int searchDayUnit = 1;
		//生まれてから計算して次の100日単位の日までの場合のセット
		int searchNum = born % 100;
		if (searchNum == 0) {
			// ちょうど100日単位の場合、9時以降であれば次の100日単位の日をセット
			if (9 <= today.get(Calendar.HOUR_OF_DAY)) {
				// Example: on day 300 at 10:00 the alarm is set for day 400; before 9:00 it stays
				// today, day 300, so the 9:00 alarm is still ahead.
				searchNum += 100;
			}
		} else {
			searchNum = 100 - searchNum;
		}
		// An entry for the hundreds milestone is always added.
		today.add(Calendar.DATE, searchNum);
		returnMap.put(today.getTime(), searchNum + born);
		//ゾロ目の日数（111, 222, ...）のうち、次に到来する日をセット
		today.setTime(nowDate);
		int[] checkKiribanList = { 111, 222, 333, 444, 555, 666, 777, 888,
				999, 1111, 2222, 3333, 4444, 5555, 6666, 7777, 8888, 9999,
				11111, 22222, 33333, 44444, 55555 };
		for (int i = 0; i < checkKiribanList.length; i++) {
			// The first value not below born wins, e.g. born 250 picks 333, which is 83 days
			// ahead.
			if (born <= checkKiribanList[i]) {
				// On a matching day after 9:00 the loop moves on, e.g. born 222 at 10:00 picks
				// 333; past 55555 no entry is added.
				if (born != checkKiribanList[i]
						|| 9 > today.get(Calendar.HOUR_OF_DAY)) {
					searchDayUnit = checkKiribanList[i] - born;
					// 生まれてからの日数もセットする
					today.add(Calendar.DATE, searchDayUnit);
					returnMap.put(today.getTime(), checkKiribanList[i]);
					break;
				}
			}
		}
		//連番の日数（123, 1234, 12345）のうち、次に到来する日をセット
		today.setTime(nowDate);
		int[] checkSerialKiribanList = { 123, 1234, 12345 };
		for (int i = 0; i < checkSerialKiribanList.length; i++) {
			// Example: born 250 skips 123 and picks 1234, 984 days ahead; past 12345 no entry is
			// added.
			if (born <= checkSerialKiribanList[i]) {
				if (born != checkSerialKiribanList[i]
						|| 9 > today.get(Calendar.HOUR_OF_DAY)) {
					searchDayUnit = checkSerialKiribanList[i] - born;
					// 生まれてからの日数もセットする
					today.add(Calendar.DATE, searchDayUnit);
					returnMap.put(today.getTime(), checkSerialKiribanList[i]);
					break;
				}
			}
		}
		// Each value is the day count since birth that its date reaches.
		return returnMap;
	}
}
