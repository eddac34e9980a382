package jp.co.galnevia.ninpumemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.text.format.DateFormat;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Date;

import jp.co.galnevia.ninpumemo.calendar.CalendarActivity;
import jp.co.galnevia.ninpumemo.calendar.CalendarAdapter;
import jp.co.galnevia.ninpumemo.calendar.CalendarFragment;
import jp.co.galnevia.ninpumemo.diary.DiaryInputActivity;
import jp.co.galnevia.ninpumemo.schedule.ScheduleInputActivity;
import jp.co.galnevia.ninpumemo.timeline.BabyTimelineActivity;
import jp.co.galnevia.ninpumemo.timeline.TLEditActivity;
import jp.co.galnevia.ninpumemo.top.TopActivity;
import jp.co.galnevia.ninpumemo.tutorial.TutorialActivity;

/** The start and the three screens the top screen opens: calendar, diary, care log. */
public class ScreensTest extends AppTestSupport {

    private Intent launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(1500);
        return next(splash);
    }

    @Test
    public void launchRoutesFirstRunToTutorialAndSetUpAppToTop() {
        Intent first = launch();
        assertEquals(TutorialActivity.class.getName(), first.getComponent().getClassName());
        assertTrue(first.getBooleanExtra("init", false));

        storeMother(20270301, 52.5);
        assertEquals(TopActivity.class.getName(), launch().getComponent().getClassName());
    }

    private TopActivity top() {
        storeMother(20270301, 52.5);
        return open(TopActivity.class);
    }

    @Test
    public void calendarOpensDayViewAndItsNewSchedule() {
        TopActivity top = top();
        top.findViewById(R.id.top_image_calendar).performClick();
        CalendarActivity calendar = open(next(top));
        CalendarFragment month = (CalendarFragment) calendar.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ListView months = calendar.findViewById(R.id.listView);
        assertEquals(((CalendarAdapter) months.getAdapter()).getStartPosition(), months.getFirstVisiblePosition());

        Date day = new Date();
        month.onDateSelected(day);
        idle(0);
        Fragment shown = calendar.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals("CalendarDailyFragment", shown.getClass().getSimpleName());

        calendar.onOptionsItemSelected(new RoboMenuItem(1));
        Intent schedule = next(calendar);
        assertEquals(ScheduleInputActivity.class.getName(), schedule.getComponent().getClassName());
        assertEquals(day, schedule.getSerializableExtra("schedule_date"));

        calendar.onBackPressed();
        idle(0);
        assertTrue(calendar.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof CalendarFragment);
    }

    @Test
    public void diaryFromTopIsStoredForToday() {
        TopActivity top = top();
        top.findViewById(R.id.top_image_diary).performClick();
        DiaryInputActivity diary = open(next(top));
        ((EditText) diary.findViewById(R.id.diary_memo)).setText("初めての胎動");
        diary.onOptionsItemSelected(new RoboMenuItem(1));

        assertTrue(diary.isFinishing());
        try (Cursor c = db().rawQuery("SELECT diary_date, diary_memo FROM diary", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(Integer.parseInt(DateFormat.format("yyyyMMdd", new Date()).toString()), c.getInt(0));
            assertEquals("初めての胎動", c.getString(1));
        }
    }

    @Test
    public void careLogIconOpensEditorForChosenChild() {
        storeBaby("はな", "f", 20250101);
        int taro = storeBaby("たろう", "m", 20240101);
        prefs().setLastSelectedChildIdTimeline(taro);
        TopActivity top = top();
        top.findViewById(R.id.top_image_timeline).performClick();
        BabyTimelineActivity timeline = open(next(top));

        timeline.findViewById(R.id.timeline_btn_icon_01).performClick();
        Intent edit = next(timeline);
        assertEquals(TLEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(taro, edit.getIntExtra("babyId", -1));
        assertEquals(1, edit.getIntExtra("iconIndex", -1));
        assertEquals(DateFormat.format("yyyyMMdd", new Date()).toString(), edit.getStringExtra("commentDate"));
        assertNotNull(edit.getStringExtra("iconDefaultComment"));
    }
}
