/*
 * Exercises the schedule input screen as reached from the calendar's day view on a day in June
 * 2030. The tests cover creating, editing and deleting a vaccination, the validation messages, and
 * values kept across recreation. Steps go through toolbar menu titles, list dialogs, and date or
 * time pickers, and each helper idles afterwards so the next step sees the result. The saved
 * schedule is read back as one pipe-joined string, so a single assertion covers every stored
 * column.
 */
package jp.co.galnevia.ninpumemo.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.database.Cursor;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.GregorianCalendar;

import jp.co.galnevia.ninpumemo.AppTestSupport;
import jp.co.galnevia.ninpumemo.R;
import jp.co.galnevia.ninpumemo.calendar.CalendarActivity;
import jp.co.galnevia.ninpumemo.top.TopActivity;

/** Schedules and vaccinations (ScheduleInputActivity), reached from the calendar's day view. */
public class ScheduleTest extends AppTestSupport {

    /**
     * The platform's positive and negative dialog button ids.
     */
    private static final int OK = android.R.id.button1;
    private static final int NO = android.R.id.button2;

    @Test
    public void createEditAndDeleteAVaccination() {
        // Two babies exist, so the child chooser offers a choice; the row check shows item 0 is
        // たろう.
        int taro = storeBaby("たろう", "m", 20300101);
        storeBaby("じろう", "m", 20300301);
        ScheduleInputActivity s = newSchedule(10);
        ((EditText) s.findViewById(R.id.schedule_title)).setText("BCG");
        choose(s, R.id.schedule_btn_kind, 1);
        choose(s, R.id.schedule_btn_child, 0);
        pick(s, R.id.schedule_btn_start_date, 12, 0);
        pick(s, R.id.schedule_btn_end_date, 12, 0);
        // Setting the start to 9:30 moves the end to 10:30, one hour later, as the assertion
        // shows.
        pick(s, R.id.schedule_btn_start_time, 9, 30);
        assertEquals("10:30", text(s, R.id.schedule_btn_end_time));
        pick(s, R.id.schedule_btn_end_time, 11, 15);
        choose(s, R.id.schedule_btn_notification, 3);
        ((EditText) s.findViewById(R.id.schedule_memo)).setText("母子手帳");
        menu(s, R.id.schedule_toolbar, "登録");
        assertTrue(s.isFinishing());
        // start_time 930 is 09:30 in HHmm; kind 1 comes from list item 1, and notification item 3
        // is stored as 15 minutes.
        assertEquals("BCG|20300612|930|20300612|1115|1|" + taro + "|0|15|母子手帳", row());
        // The reminder: 15 minutes before the start (ConvertUtil.toDate keeps the current milliseconds).
        long reminder = 0;
        for (ScheduledAlarm a : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(a.operation).getSavedIntent().getLongExtra("scheduleId", 0) == 1) {
                // Dividing and then multiplying by 1000 drops the milliseconds before the
                // comparison.
                reminder = a.getTriggerAtMs() / 1000 * 1000;
            }
        }
        // GregorianCalendar months are zero-based, so 5 is June; 09:30 minus 15 minutes is 09:15.
        assertEquals(new GregorianCalendar(2030, 5, 12, 9, 15).getTimeInMillis(), reminder);

        // The schedule lies on day 12, so that day view lists it.
        s = editSchedule(12);
        assertEquals("BCG たろう 15分前", text(s, R.id.schedule_title) + " " + text(s, R.id.schedule_btn_child)
                + " " + text(s, R.id.schedule_btn_notification));
        ((EditText) s.findViewById(R.id.schedule_title)).setText("BCG接種");
        // Switching to all-day hides the time buttons; the saved row then has null times and
        // allday_flag 1.
        s.findViewById(R.id.schedule_switch_allday).performClick();
        assertEquals(View.GONE, s.findViewById(R.id.schedule_btn_start_time).getVisibility());
        menu(s, R.id.schedule_toolbar, "登録");
        assertEquals("BCG接種|20300612|null|20300612|null|1|" + taro + "|1|15|母子手帳", row());

        s = editSchedule(12);
        // Delete asks for confirmation; OK removes the row and finishes the screen.
        press(tap(s, R.id.schedule_btn_delete), OK);
        assertTrue(s.isFinishing());
        assertNull(row());
    }

    @Test
    public void refusesEmptyTitleAndStartAfterEndAndAsksOnCloseVaccinations() {
        int taro = storeBaby("たろう", "m", 20300101);
        // A kind 2 schedule on 20300601 is inserted directly, as the earlier vaccination for the
        // interval check below.
        db().execSQL("INSERT INTO schedule (title, start_date, start_time, end_date, end_time, kind, baby_id,"
                + " repeat_flag, allday_flag, notice_flag, memo) VALUES ('ヒブ', 20300601, 1000, 20300601, 1100, 2, "
                + taro + ", 0, 0, 0, '')");
        // The screen for day 5 is saved first with no title, to trigger the empty-title message.
        ScheduleInputActivity s = newSchedule(5);
        menu(s, R.id.schedule_toolbar, "登録");
        assertEquals("タイトルを入力してください。", message());
        press(ShadowDialog.getLatestDialog(), NO);

        ((EditText) s.findViewById(R.id.schedule_title)).setText("四種混合");
        // The end is moved to day 4, before the start on day 5, which triggers the order message.
        pick(s, R.id.schedule_btn_end_date, 4, 0);
        menu(s, R.id.schedule_toolbar, "登録");
        assertEquals("開始日は終了日より前に設定してください。", message());
        press(ShadowDialog.getLatestDialog(), NO);

        // 4 days after a vaccination without live vaccine (7-day window): asked before saving.
        pick(s, R.id.schedule_btn_end_date, 5, 0);
        choose(s, R.id.schedule_btn_kind, 2);
        menu(s, R.id.schedule_toolbar, "登録");
        assertEquals("前回(2030/06/01)の予防接種から6日以上経過していませんが、予防接種の予定を登録しますか？", message());
        // The screen stays open while the question is shown; only OK saves and finishes.
        assertFalse(s.isFinishing());
        press(ShadowDialog.getLatestDialog(), OK);
        assertTrue(s.isFinishing());
    }

    @Test
    public void rotationKeepsTheEditedDatesKindAndChildOnScreen() {
        int taro = storeBaby("たろう", "m", 20300101);
        storeBaby("じろう", "m", 20300301);
        CalendarActivity calendar = dayView(10);
        menu(calendar, R.id.toolbar, "予定追加");
        // Keeping the controller lets recreate() rebuild this same screen, as a rotation does.
        ActivityController<ScheduleInputActivity> screen = Robolectric.buildActivity(ScheduleInputActivity.class, next(calendar)).setup();
        ScheduleInputActivity s = screen.get();
        ((EditText) s.findViewById(R.id.schedule_title)).setText("BCG");
        choose(s, R.id.schedule_btn_kind, 1);
        choose(s, R.id.schedule_btn_child, 0);
        pick(s, R.id.schedule_btn_start_date, 12, 0);
        pick(s, R.id.schedule_btn_end_date, 13, 0);
        s = screen.recreate().get();
        assertEquals(View.VISIBLE, s.findViewById(R.id.schedule_container_chlid).getVisibility());
        assertEquals("予防接種（生ワクチンあり） たろう 2030年06月12日 2030年06月13日", text(s, R.id.schedule_btn_kind) + " "
                + text(s, R.id.schedule_btn_child) + " " + text(s, R.id.schedule_btn_start_date) + " " + text(s, R.id.schedule_btn_end_date));
        menu(s, R.id.schedule_toolbar, "登録");
        // The times were never picked: the 10:37 tap gives a start of 1000 and an end of 1100. The
        // notice is 0 and the memo is empty, after the last bar.
        assertEquals("BCG|20300612|1000|20300613|1100|1|" + taro + "|0|0|", row());
    }

    /** Top, its calendar button, then June {day} 2030 (10:37) as a tap on the month grid delivers it. */
    private static CalendarActivity dayView(int day) {
        TopActivity top = open(TopActivity.class);
        top.findViewById(R.id.top_image_calendar).performClick();
        CalendarActivity calendar = open(next(top));
        // The time passed with the date sets the default times, as the rotation test's saved row
        // shows.
        calendar.onDateSelected(new GregorianCalendar(2030, 5, day, 10, 37).getTime());
        idle(100);
        return calendar;
    }

    private static ScheduleInputActivity newSchedule(int day) {
        CalendarActivity calendar = dayView(day);
        menu(calendar, R.id.toolbar, "予定追加");
        return open(next(calendar));
    }

    /**
     * Taps the first child of the day view's schedule container, which opens that day's first
     * schedule for editing.
     */
    private static ScheduleInputActivity editSchedule(int day) {
        CalendarActivity calendar = dayView(day);
        ((ViewGroup) calendar.findViewById(R.id.daily_view_data_container_schedule)).getChildAt(0).performClick();
        return open(next(calendar));
    }

    private static void menu(Activity activity, int toolbar, String title) {
        // Items are found by title and run through the toolbar's menu, then idle(100) lets their
        // effects settle.
        Menu menu = ((Toolbar) activity.findViewById(toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
                idle(100);
                return;
            }
        }
        // A title that is not on the menu fails with that title, instead of doing nothing.
        throw new AssertionError("no menu item " + title);
    }

    /** Taps the button (past the double-tap guard's 500 ms) and returns the dialog it shows. */
    private static Dialog tap(Activity activity, int button) {
        idle(600);
        activity.findViewById(button).performClick();
        idle(100);
        return ShadowDialog.getLatestDialog();
    }

    private static void choose(Activity activity, int button, int item) {
        ListView list = ((AlertDialog) tap(activity, button)).getListView();
        // The item index is passed as both the position and the id.
        list.performItemClick(list.getChildAt(item), item, item);
        idle(100);
    }

    /** Sets June {a} 2030, or {a}:{b}, in the picker that the button shows, and presses OK. */
    private static void pick(Activity activity, int button, int a, int b) {
        Dialog picker = tap(activity, button);
        // The button decides the dialog type; anything other than a date picker is treated as a
        // time picker. Month 5 is June.
        if (picker instanceof DatePickerDialog) {
            ((DatePickerDialog) picker).updateDate(2030, 5, a);
        } else {
            ((TimePickerDialog) picker).updateTime(a, b);
        }
        press(picker, OK);
    }

    private static void press(Dialog dialog, int button) {
        // The button is found by id on the dialog and clicked, so the dialog's own listeners run.
        dialog.findViewById(button).performClick();
        idle(100);
    }

    private static String message() {
        // Reads the message view of the most recent dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The only schedule row as title|start|time|end|time|kind|baby|all-day|notice|memo, null if none. */
    private static String row() {
        try (Cursor c = db().rawQuery("SELECT title, start_date, start_time, end_date, end_time, kind, baby_id,"
                + " allday_flag, notice_flag, memo FROM schedule", null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            StringBuilder sb = new StringBuilder(c.getString(0));
            // Columns 1 to 9 follow, each after '|'. getString gives null for SQL NULL, which the
            // builder appends as "null", as in the all-day row.
            for (int i = 1; i < 10; i++) {
                sb.append('|').append(c.getString(i));
            }
            return sb.toString();
        }
    }
}
