/*
 * Checks alarm scheduling and notification posting. Data is stored through helpers, and alarms are
 * produced by opening the top screen, by a boot broadcast, or by calling NoticeManager.createAlarm
 * directly. The scheduled alarms are then found by the extras on their pending intents, and either
 * fired or compared with expected trigger times. Expected times come from the same JDK calendar
 * and are compared in whole seconds. When an alarm is fired, its intentId extra is the id used to
 * look up the posted notification.
 */
package jp.co.galnevia.ninpumemo.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.galnevia.ninpumemo.AppTestSupport;
import jp.co.galnevia.ninpumemo.top.TopActivity;
import jp.co.galnevia.ninpumemo.util.ApplicationUtil;

/**
 * Alarms of NoticeManager, the notifications NoticeReceiver posts, and BootReceiver. The code reads the
 * real clock (Calendar.getInstance / new Date in the JDK, which Robolectric's clock does not reach), so
 * dates are taken relative to the same "now" and kept away from today and its 09:00 cut-off.
 */
public class NotificationTest extends AppTestSupport {

    @Test
    public void topScreenSetsAlarmsAndFiredAlarmsPostNotifications() throws Exception {
        int taro = storeBaby("Taro", "m", day(-20));
        // The schedule starts on day 3 at 10:00 with 30 minutes' notice, so the reminder is due at
        // 09:30 that day.
        storeSchedule("健診", day(3), 1000, 30);
        open(TopActivity.class);

        ScheduledAlarm reminder = alarms("scheduleId", 1).get(0);
        assertEquals(at(day(3), 930), reminder.getTriggerAtMs() / 1000);
        ScheduledAlarm milestone = alarms("days", 100).get(0);
        // Taro was born at day(-20); -20 + 100 gives the day-100 milestone alarm at day(80),
        // 09:00.
        assertEquals(at(day(80), 900), milestone.getTriggerAtMs() / 1000);
        assertEquals(taro, extras(milestone).getInt("babyId"));
        // The event day lands on day(79), and 79 - 30 gives the early notice at day(49).
        List<Long> okuizome = times(alarms("settingId", 5)); // 100th day, early notice 30 days before
        assertTrue(okuizome.contains(at(day(79), 900)) && okuizome.contains(at(day(49), 900)));

        Notification n = fire(reminder);
        assertEquals("schedule", n.getChannelId());
        assertEquals("健診", shadowOf(n).getContentTitle());
        assertEquals("10:00～11:00", shadowOf(n).getContentText());
        n = fire(milestone);
        assertEquals("kiriban", n.getChannelId());
        assertEquals("100日目おめでとう！", shadowOf(n).getContentTitle());
        assertEquals("Taroくんが産まれて100日目です。", shadowOf(n).getContentText());
        // The event-day alarm is picked by the index of its time in okuizome, which follows the
        // order of alarms("settingId", 5).
        n = fire(alarms("settingId", 5).get(okuizome.indexOf(at(day(79), 900))));
        assertEquals("event", n.getChannelId());
        assertEquals("Taroくんのお食い初め", shadowOf(n).getContentTitle());
        assertTrue(shadowOf(n).getBigText().toString().startsWith("今日はTaroくんのお食い初めの日です。"));

        // Sending the notification's content intent starts the top screen.
        n.contentIntent.send();
        assertEquals(TopActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bootCompletedSetsAlarmsAgain() {
        storeBaby("Hana", "f", day(-50));
        storeSchedule("予防接種", day(5), 1400, 60);
        // Only the boot broadcast sets the alarms here; no screen is opened.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(0);

        // Start 14:00 with 60 minutes' notice gives 13:00. Hana was born at day(-50), so day 100
        // falls at day(50).
        assertEquals(at(day(5), 1300), alarms("scheduleId", 1).get(0).getTriggerAtMs() / 1000);
        assertEquals(at(day(50), 900), alarms("days", 100).get(0).getTriggerAtMs() / 1000);
        // The stored highest alarm number equals the count of scheduled alarms.
        assertEquals(alarmManager().getScheduledAlarms().size(), prefs().getAlarmMaxNo());
    }

    @Test
    public void eventDayOfAlarmLeapDayBirthdayAndAgeInText() {
        // Birthday notices (setting 1) only on their day, so the early message with $NOTIF_MD$ and
        // $BABY_AGE$ is the one kept on the alarm.
        db().execSQL("UPDATE notification_setting SET now_flag = 0, before_day_count = 0 WHERE id = 1");
        int taro = storeBaby("Taro", "m", day(-20));
        Calendar c = Calendar.getInstance();
        // Hanako's birthday falls 40 days ahead and 22 years back, so the upcoming birthday is her
        // 22nd.
        c.add(Calendar.DATE, 40);
        c.add(Calendar.YEAR, -22);
        int hanako = storeBaby("Hanako", "f", ymd(c));
        // Mika is born on 29 February of year 2000, so her birthdays depend on leap years.
        int mika = storeBaby("Mika", "f", 20000229);
        NoticeManager.createAlarm(app(), db());

        // Shrine visit on day 31 (10 days ahead): its early notice (15 days before) is past, its day is not.
        assertTrue(times(alarms(taro, 3)).contains(at(day(10), 900)));

        Bundle age = extras(alarms(hanako, 1).get(0));
        assertEquals("Hanakoちゃん 22歳のお誕生日", age.getString("title"));
        assertTrue(age.getString("message").endsWith("はHanakoちゃん22歳のお誕生日です。"));

        // The next 29 February birthday: on 1 March in a year that is not a leap year, with that said.
        int today = day(0);
        if (today % 10000 == 229) return; // the birthday is today: its alarm depends on the hour
        // The next 29 February is in this year unless today's MMdd is past 229. For example, MMdd
        // 315 gives next year.
        int year = today / 10000 + (today % 10000 > 229 ? 1 : 0);
        boolean leap = ApplicationUtil.isLeapYear(year);
        ScheduledAlarm leapDay = alarms(mika, 1).get(0);
        // The age in the message is year - 2000, so a birthday in year 2030 says 30.
        assertEquals(at(year * 10000 + (leap ? 229 : 301), 900), leapDay.getTriggerAtMs() / 1000);
        assertEquals((leap ? "2月29日" : "2月29日（今年はうるう年ではないため3月1日）") + "はMikaちゃん" + (year - 2000)
                + "歳のお誕生日です。", extras(leapDay).getString("message"));
    }

    @Test
    public void broadcastForScheduleAndChildPostsBoth() throws Exception {
        int taro = storeBaby("Taro", "m", day(-20));
        storeSchedule("健診", day(3), 1000, 30);
        // One broadcast carries both a scheduleId and a babyId with days, and both notifications
        // must be posted.
        app().sendBroadcast(new Intent(app(), NoticeReceiver.class).putExtra("intentId", 0)
                .putExtra("scheduleId", 1L).putExtra("babyId", taro).putExtra("days", 100));
        idle(0);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> titles = new ArrayList<>();
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            titles.add(shadowOf(n).getContentTitle().toString());
            n.contentIntent.send();
        }
        // The titles are sorted, because the order of posting is not part of the check.
        java.util.Collections.sort(titles);
        assertEquals(java.util.Arrays.asList("100日目おめでとう！", "健診"), titles);
    }

    private static void storeSchedule(String title, int date, int time, int noticeMinutes) {
        // A one-off schedule that is not all-day; end_time is start_time + 100 in HHmm, one hour
        // later (1000 gives 1100). notice_flag holds the minutes of notice.
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("start_date", date);
        v.put("start_time", time);
        v.put("end_date", date);
        v.put("end_time", time + 100);
        v.put("kind", 0);
        v.put("repeat_flag", 0);
        v.put("allday_flag", 0);
        v.put("notice_flag", noticeMinutes);
        v.put("memo", "");
        db().insert("schedule", null, v);
    }

    /** Today plus the given days, as yyyyMMdd. */
    private static int day(int offset) {
        // Calendar.add rolls over month and year ends, so negative offsets across a month boundary
        // still give a valid date.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return ymd(c);
    }

    private static int ymd(Calendar c) {
        // Formatting as yyyyMMdd and parsing gives an eight-digit int whose digits can be split by
        // division, as at does.
        return Integer.parseInt(DateFormat.format("yyyyMMdd", c).toString());
    }

    /** Seconds since the epoch of yyyyMMdd at HHmm (the code keeps stray milliseconds). */
    private static long at(int date, int time) {
        Calendar c = Calendar.getInstance();
        c.clear();
        // Calendar months are zero-based, hence the minus one. clear() zeroes the seconds and
        // milliseconds first. For example, time 930 gives 9 hours 30 minutes.
        c.set(date / 10000, date / 100 % 100 - 1, date % 100, time / 100, time % 100);
        return c.getTimeInMillis() / 1000;
    }

    private static org.robolectric.shadows.ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    private static Bundle extras(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent().getExtras();
    }

    /**
     * Any Number extra is compared through longValue, so an int extra such as days and a long
     * extra such as scheduleId 1L both match.
     */
    private static List<ScheduledAlarm> alarms(String key, long value) {
        List<ScheduledAlarm> found = new ArrayList<>();
        for (ScheduledAlarm a : alarmManager().getScheduledAlarms()) {
            Object v = extras(a).get(key);
            if (v instanceof Number && ((Number) v).longValue() == value) found.add(a);
        }
        return found;
    }

    /**
     * Narrows one setting's alarms to a single baby by the babyId extra.
     */
    private static List<ScheduledAlarm> alarms(int babyId, int settingId) {
        List<ScheduledAlarm> found = new ArrayList<>();
        for (ScheduledAlarm a : alarms("settingId", settingId)) {
            if (extras(a).getInt("babyId") == babyId) found.add(a);
        }
        return found;
    }

    private static List<Long> times(List<ScheduledAlarm> alarms) {
        List<Long> t = new ArrayList<>();
        for (ScheduledAlarm a : alarms) t.add(a.getTriggerAtMs() / 1000);
        return t;
    }

    /** Lets the alarm go off and returns the notification the receiver posted for it. */
    private static Notification fire(ScheduledAlarm alarm) {
        // After idle(0) the alarm's broadcast has been handled; the notification is then looked up
        // by the alarm's intentId, and its channel must exist.
        alarmManager().fireAlarm(alarm);
        idle(0);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(extras(alarm).getInt("intentId"));
        assertNotNull(n);
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        return n;
    }
}
