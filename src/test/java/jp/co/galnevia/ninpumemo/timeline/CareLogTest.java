/*
 * Drives the care log through its screens under Robolectric and checks both what is shown and the
 * rows saved in the tl_comment table. The first test goes from the top screen to the timeline,
 * switches baby, picks an icon on the second page, saves an entry and reopens the timeline. The
 * second test goes from the calendar to one day's list, where entries are added, edited and
 * deleted. The third test checks that a future date is refused. The last two check the icon rows
 * after a restart and the comment field's line-break filter. The private helpers at the end read
 * list rows, tap rows, find dialogs by fragment tag and send a swipe.
 */
package jp.co.galnevia.ninpumemo.timeline;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.co.galnevia.ninpumemo.AppTestSupport;
import jp.co.galnevia.ninpumemo.R;
import jp.co.galnevia.ninpumemo.calendar.CalendarActivity;
import jp.co.galnevia.ninpumemo.filter.NoBrInputFilter;
import jp.co.galnevia.ninpumemo.top.TopActivity;

public class CareLogTest extends AppTestSupport {

    @Test
    public void careLogFromTopScreen() {
        // Aoi is stored first and is the name the baby button shows before any choice is made.
        storeBaby("Aoi", "f", 20230101);
        int kai = storeBaby("Kai", "m", 20240202);
        TopActivity top = open(TopActivity.class);
        top.findViewById(R.id.top_image_timeline).performClick();
        BabyTimelineActivity log = open(next(top));
        Button baby = log.findViewById(R.id.btn_baby);
        assertEquals("Aoi", baby.getText().toString());

        // choose Kai
        baby.performClick();
        idle(0);
        AlertDialog picker = (AlertDialog) dialog(log, "babyPicker");
        // Position 1 is the second item, Kai, because the picker lists the babies in the order
        // they were stored here.
        picker.getListView().performItemClick(null, 1, 1);
        idle(0);
        assertEquals("Kai", baby.getText().toString());
        // The choice is kept in preferences, which is why the timeline reopened below shows Kai
        // again.
        assertEquals(kai, prefs().getLastSelectedChildIdTimeline());

        // page 2 holds display orders 7-12; its first slot is 就寝 (icon 11)
        TLIconViewFlipper flipper = log.findViewById(R.id.timeline_flipper);
        // A leftward swipe moves the flipper from page 0 to page 1.
        swipeLeft(flipper);
        assertEquals(1, flipper.getDisplayedChild());
        // The first icon slot of page 1 opens the editor with that icon's default comment already
        // filled in.
        flipper.getChildAt(1).findViewById(R.id.timeline_btn_icon_01).performClick();
        TLEditActivity edit = open(next(log));
        EditText comment = edit.findViewById(R.id.edit_comment);
        assertEquals("就寝", comment.getText().toString());

        Calendar now = Calendar.getInstance();
        edit.findViewById(R.id.timeline_edit_btn_time).performClick();
        idle(0);
        TimePickerDialog time = (TimePickerDialog) dialog(edit, "timePicker");
        // Setting the picker to the current hour and minute keeps the entry from being in the
        // future, which futureTimeIsRefused shows would block saving.
        time.updateTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        comment.setText("ぐっすり");
        // Menu item 1 saves the entry, and the editor finishing is the sign that the save was
        // accepted.
        shadowOf(edit).clickMenuItem(1);
        assertTrue(edit.isFinishing());

        Cursor c = db().rawQuery("SELECT baby_id, comment_date, comment, icon_index FROM tl_comment", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(kai, c.getInt(0));
        // The date is kept as yyyyMMddHHmm followed by "00" seconds. For example, 10 March 2024 at
        // 08:15 is stored as "20240310081500", the same form storeComment writes.
        assertEquals(String.format("%1$tY%1$tm%1$td%1$tH%1$tM00", now), c.getString(1));
        assertEquals("ぐっすり", c.getString(2));
        assertEquals(11, c.getInt(3));
        c.close();

        // reopened: Kai is remembered and the entry is listed
        log = open(BabyTimelineActivity.class);
        assertEquals("Kai", ((Button) log.findViewById(R.id.btn_baby)).getText().toString());
        ListView list = log.findViewById(R.id.timeline_recent_list);
        assertEquals(1, list.getCount());
        // A null convertView makes the adapter build a new row, so the texts read back come from
        // the current data.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("ぐっすり", ((TextView) row.findViewById(R.id.comment_body)).getText().toString());
        // The list shows the time as MM/dd HH:mm, which drops the year and the seconds.
        assertEquals(String.format("%1$tm/%1$td %1$tH:%1$tM", now),
                ((TextView) row.findViewById(R.id.comment_datetime)).getText().toString());
    }

    @Test
    public void dayListAddsEditsAndDeletes() {
        int aoi = storeBaby("Aoi", "f", 20230101);
        storeComment(aoi, 20240310081500L, "ミルク 120ml", 1);
        storeComment(aoi, 20240310143000L, "うんち", 3);
        // An entry on the next day checks that the day list shows only 10 March.
        storeComment(aoi, 20240311090000L, "next day", 1);
        TopActivity top = open(TopActivity.class);
        top.findViewById(R.id.top_image_calendar).performClick();
        CalendarActivity cal = open(next(top));
        // date() returns midday, so the selected day does not depend on the hour the test runs.
        cal.onDateSelected(date(2024, 3, 10));
        idle(0);
        ((ViewGroup) cal.findViewById(R.id.daily_view_data_container_timeline)).getChildAt(0).performClick();
        Intent day = next(cal);
        TLListActivity list = open(day);
        // Position 0 is the date header and the last position is an empty footer. Entries are
        // listed latest first, so 14:30 comes before 08:15.
        assertEquals(asList("2024/03/10", "14:30 うんち", "08:15 ミルク 120ml", ""), rows(list));

        // "+" → icon picker → editor: おっぱい (icon 18, display order 2) at 00:00 of that day
        shadowOf(list).clickMenuItem(TLListActivity.MENU_ADD);
        // The icon picker is opened from the intent the add item started.
        TLIconActivity icons = open(next(list));
        ((ViewGroup) icons.findViewById(R.id.timeline_icon_layout_icon)).getChildAt(0)
                .findViewById(R.id.btn_tlicon02).performClick();
        // The picker finishes as soon as an icon is tapped, so closing the editor returns to the
        // day list.
        assertTrue(icons.isFinishing());
        TLEditActivity edit = open(next(icons));
        // The editor takes its date from the day list. Because no time is set, the entry is saved
        // at 00:00 and is listed last.
        assertEquals("2024年03月10日", ((TextView) edit.findViewById(R.id.comment_date)).getText().toString());
        shadowOf(edit).clickMenuItem(1);
        assertTrue(edit.isFinishing());
        // The list is reopened with the same intent so that it reads the rows again from the
        // table.
        list = open(day);
        assertEquals(asList("2024/03/10", "14:30 うんち", "08:15 ミルク 120ml", "00:00 おっぱい", ""), rows(list));

        // tap an entry: edit its comment
        edit = open(tapRow(list, 2));
        assertEquals("08:15", ((Button) edit.findViewById(R.id.timeline_edit_btn_time)).getText().toString());
        ((EditText) edit.findViewById(R.id.edit_comment)).setText("ミルク 160ml");
        shadowOf(edit).clickMenuItem(1);
        assertTrue(edit.isFinishing());

        // tap another: delete it
        edit = open(tapRow(list, 1));
        edit.findViewById(R.id.timeline_edit_btn_delete).performClick();
        idle(0);
        ((AlertDialog) dialog(edit, "deleteTimeline")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(edit.isFinishing());
        list = open(day);
        assertEquals(asList("2024/03/10", "08:15 ミルク 160ml", "00:00 おっぱい", ""), rows(list));
    }

    @Test
    public void futureTimeIsRefused() {
        int aoi = storeBaby("Aoi", "f", 20230101);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // Only the date is passed, as yyyyMMdd of tomorrow, so the entry is in the future whatever
        // time is chosen.
        Intent intent = new Intent(app(), TLEditActivity.class)
                .putExtra("babyId", aoi).putExtra("commentDate", String.format("%1$tY%1$tm%1$td", tomorrow))
                .putExtra("iconIndex", 1).putExtra("iconDefaultComment", "ミルク");
        TLEditActivity edit = open(intent);
        shadowOf(edit).clickMenuItem(1);
        idle(0);
        // A refused save keeps the editor open, shows the error dialog and writes no row.
        assertFalse(edit.isFinishing());
        assertTrue(dialog(edit, "tlinputError").isShowing());
        assertEquals(0, DatabaseUtils.queryNumEntries(db(), "tl_comment"));
    }

    /** The icon picker shown again after the home button keeps one set of icon rows. */
    @Test
    public void iconPickerShownAgain() {
        int aoi = storeBaby("Aoi", "f", 20230101);
        ActivityController<TLIconActivity> icons = Robolectric.buildActivity(TLIconActivity.class,
                new Intent(app(), TLIconActivity.class).putExtra("babyId", aoi).putExtra("commentDate", "20240310")).setup();
        ViewGroup lines = icons.get().findViewById(R.id.timeline_icon_layout_icon);
        assertEquals(5, lines.getChildCount());
        // Restarting runs the visible part of the lifecycle again. The count stays at 5 only if
        // the rows are not added a second time.
        icons.pause().stop().restart().resume();
        assertEquals(5, lines.getChildCount());
    }

    @Test
    public void commentFilterKeepsOnlyTheGivenRange() {
        NoBrInputFilter filter = new NoBrInputFilter();
        SpannableString source = new SpannableString("xyab\r\ncd");
        UnderlineSpan composing = new UnderlineSpan();
        source.setSpan(composing, 2, 8, 0);
        // The range 2 to 8 of "xyab\r\ncd" is "ab\r\ncd". Dropping \r and \n leaves "abcd", and
        // the span that covered 2 to 8 now covers 0 to 4. This shows that positions in the result
        // count from the start of the range.
        Spanned out = (Spanned) filter.filter(source, 2, 8, new SpannedString(""), 0, 0);
        assertEquals("abcd", out.toString());
        assertEquals(0, out.getSpanStart(composing));
        assertEquals(4, out.getSpanEnd(composing));

        // as an input method commits a sub-range into the comment field
        EditText comment = new EditText(app());
        comment.setFilters(new InputFilter[]{filter});
        comment.setText("12");
        // Characters 2 to 7 of "xyab\ncd" are "ab\ncd". The filter strips the line break, and
        // "abcd" is inserted at index 1 of "12".
        comment.getText().replace(1, 1, "xyab\ncd", 2, 7);
        assertEquals("1abcd2", comment.getText().toString());
    }

    /**
     * Writes the row straight into the table, with the date as a yyyyMMddHHmmss number, so the
     * test does not go through any screen.
     */
    private static void storeComment(int babyId, long date, String comment, int icon) {
        ContentValues v = new ContentValues();
        v.put("baby_id", babyId);
        v.put("comment_date", date);
        v.put("comment", comment);
        v.put("icon_index", icon);
        db().insert("tl_comment", null, v);
    }

    private static Date date(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        c.clear();
        // Calendar months start at 0, so m - 1 is used. clear() removes the seconds and
        // milliseconds, leaving exactly 12:00 on that day.
        c.set(y, m - 1, d, 12, 0);
        return c.getTime();
    }

    /** Each row of the day list as shown: header date, "time comment", or "" for the footer. */
    private static List<String> rows(TLListActivity list) {
        ListView lv = list.findViewById(R.id.timeline_list_list_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            if (row.findViewById(R.id.result_list_header_layout).getVisibility() == View.VISIBLE) {
                rows.add(((TextView) row.findViewById(R.id.timeline_header_date)).getText().toString());
            } else if (row.findViewById(R.id.result_list_layout).getVisibility() == View.VISIBLE) {
                rows.add(((TextView) row.findViewById(R.id.comment_datetime)).getText() + " "
                        + ((TextView) row.findViewById(R.id.comment_body)).getText());
            } else {
                rows.add("");
            }
        }
        return rows;
    }

    private static Intent tapRow(TLListActivity list, int position) {
        ListView lv = list.findViewById(R.id.timeline_list_list_view);
        // The item is clicked with the built row view, and the position is passed as both the
        // position and the id.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        return next(list);
    }

    private static android.app.Dialog dialog(FragmentActivity a, String tag) {
        // If no fragment has this tag, the call fails with a NullPointerException.
        return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static void swipeLeft(View v) {
        long t = SystemClock.uptimeMillis();
        // All three events share the same y. x falls from 300 to 100 over 20 ms, which makes a
        // fast leftward swipe of 200 pixels.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 50, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 50, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 50, 0));
    }
}
