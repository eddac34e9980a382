/*
 * Tests the calendar screen reached through the top screen's button, reading the month grid from
 * the calls CalendarView.onDraw makes instead of from pixels. draw scrolls the month ListView to a
 * month counted from the current one and replays onDraw into Grid, which notes per day number the
 * icon bitmap, the outline colours and the text position drawn for it. tap then touches a day at
 * that position to open the day view, whose rows and toolbar menu are followed to the screens they
 * start. Rows are written with raw SQL before the calendar opens.
 */
package jp.co.galnevia.ninpumemo.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jp.co.galnevia.ninpumemo.AppTestSupport;
import jp.co.galnevia.ninpumemo.R;
import jp.co.galnevia.ninpumemo.diary.DiaryInputActivity;
import jp.co.galnevia.ninpumemo.schedule.ScheduleInputActivity;
import jp.co.galnevia.ninpumemo.timeline.TLListActivity;
import jp.co.galnevia.ninpumemo.top.TopActivity;
import jp.co.galnevia.ninpumemo.util.ApplicationUtil;
import jp.co.galnevia.ninpumemo.util.ConvertUtil;

/** Month calendar (icons read from what CalendarView draws), day view, multi-day schedules. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarTest extends AppTestSupport {

    /** Outline colours of today and of the selected day (CalendarView.onDraw). */
    private static final int TODAY = Color.argb(0x40, 0xd2, 0x39, 0x43), SELECTED = Color.argb(0xff, 0xd2, 0x39, 0x43);
    /**
     * Drawable names Grid matches drawn bitmaps against; when several match, the later name in
     * this array wins.
     */
    private static final String[] ICONS = {"icon_05", "icon_99", "icon_100", "icon_schedule_normal", "icon_schedule_vaccine"};

    @Test
    public void monthShowsIconsAndTapOpensDay() {
        int baby = storeBaby("たろう", "m", 20280101);
        storeMother(20300520, 50.0);
        // Diary icon_index 5 is expected as icon_05 on day 10; the schedule of kind 0 and the one
        // of kind 1 with a child are expected as the normal and the vaccine schedule icons on days
        // 12 and 14.
        sql("INSERT INTO diary (diary_date, icon_index, diary_memo) VALUES (20300510, 5, 'はじめての日記')");
        schedule("健診", 20300512, 20300512, 0, null);
        schedule("BCG", 20300514, 20300514, 1, baby);
        CalendarActivity calendar = openCalendar();
        Calendar now = Calendar.getInstance();
        // The current month is drawn first to check today's outline, using the device clock.
        Grid grid = draw(calendar, now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
        // outlines holds the stroke colours as decimal ints, so the check is a substring test on
        // that string.
        assertTrue(grid.outlines.get(now.get(Calendar.DATE)).contains("" + TODAY));

        grid = draw(calendar, 2030, 5);
        for (int day = 1; day <= 31; day++) {
            // Days 10, 12 and 14 carry the stored diary and schedules and day 20 is the stored
            // expected date; any other day shows icon_99 where ApplicationUtil.isDogDay holds and
            // no icon otherwise.
            String icon = day == 10 ? "icon_05" : day == 12 ? "icon_schedule_normal" : day == 14 ? "icon_schedule_vaccine"
                    : day == 20 ? "icon_100" : ApplicationUtil.isDogDay(2030, 5, day) ? "icon_99" : null;
            assertEquals("day " + day, icon, grid.icons.get(day));
        }
        // Tapping day 10 opens the day view, whose diary section shows the stored memo.
        tap(calendar, grid, 10);
        assertEquals("はじめての日記", text(calendar, R.id.calendar_daily_view_diary_memo));
        // Popping the back stack closes the day view; the redrawn month then outlines day 10 in
        // the selected colour.
        calendar.getSupportFragmentManager().popBackStack();
        idle(100);
        assertTrue(draw(calendar, 2030, 5).outlines.get(10).contains("" + SELECTED));
    }

    @Test
    public void dayViewListsTheDayAndOpensEachEntry() {
        int baby = storeBaby("はなこ", "f", 20300101);
        // Three entries fall on May 10 (two with icon 1, one with icon 2) and one on May 11;
        // comment_date is yyyyMMddHHmmss. The day view counts the 10th only, giving ミルク(2) and
        // ごはん(1).
        for (String timeAndIcon : new String[]{"20300510083000, 1", "20300510120000, 1", "20300510130000, 2", "20300511083000, 3"}) {
            sql("INSERT INTO tl_comment (baby_id, comment_date, icon_index) VALUES (" + baby + ", " + timeAndIcon + ")");
        }
        schedule("健診", 20300510, 20300510, 0, null);
        sql("INSERT INTO diary (diary_date, icon_index, diary_memo) VALUES (20300510, 0, '日記メモ')");
        CalendarActivity calendar = openCalendar();
        tap(calendar, draw(calendar, 2030, 5), 10);
        assertEquals("はなこ ミルク(2) | ごはん(1) 健診 日記メモ", text(calendar, R.id.calendar_daily_view_timeline_name) + " "
                + text(calendar, R.id.calendar_daily_view_timeline_summary) + " "
                + text(calendar, R.id.calendar_daily_view_schedule_title) + " " + text(calendar, R.id.calendar_daily_view_diary_memo));

        // Each section's first row opens its entry: the timeline list for that child and date, the
        // schedule by id, the diary screen with its memo.
        Intent intent = tapRow(calendar, R.id.daily_view_data_container_timeline);
        assertEquals(TLListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(baby, intent.getIntExtra(TLListActivity.INTENT_KEY_BABY_ID, -1));
        assertEquals(20300510, ConvertUtil.toYYYYMMDD((Date) intent.getSerializableExtra(TLListActivity.INTENT_KEY_TARGET_DATE)));
        intent = tapRow(calendar, R.id.daily_view_data_container_schedule);
        // 1 is the id SQLite's AUTOINCREMENT gives the first row of the empty schedule table.
        assertEquals(1, intent.getLongExtra(ScheduleInputActivity.INTENT_KEY_SCHEDULE_ID, 0));
        DiaryInputActivity diary = open(tapRow(calendar, R.id.daily_view_data_container_diary));
        assertEquals("日記メモ", text(diary, R.id.diary_memo));

        // The screen's own menu adds a schedule or a diary for that day.
        intent = menu(calendar, "予定追加");
        assertEquals(ScheduleInputActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(20300510, ConvertUtil.toYYYYMMDD((Date) intent.getSerializableExtra(ScheduleInputActivity.INTENT_KEY_SCHEDULE_DATE)));
        // The diary screen opened from the menu shows the selected day as yyyy年MM月dd日.
        assertEquals("2030年05月10日", text(open(menu(calendar, "日記追加")), R.id.diary_text_date));
    }

    @Test
    public void multiDayScheduleMarksItsLastDayAndTheMonthsLastDay() {
        // One schedule lies inside May, the other crosses into June.
        schedule("旅行", 20300515, 20300517, 0, null);
        schedule("帰省", 20300528, 20300603, 0, null);
        CalendarActivity calendar = openCalendar();
        Grid may = draw(calendar, 2030, 5);
        for (int day : new int[]{14, 15, 16, 17, 18, 27, 28, 29, 30, 31}) {
            // Marked days: 15 to 17, the last day included, and 28 to 31 for the schedule that
            // runs on; 14, 18 and 27 stay unmarked.
            assertEquals("day " + day, day >= 15 && day <= 17 || day >= 28, "icon_schedule_normal".equals(may.icons.get(day)));
        }
        // The day view lists it on the month's last day too.
        tap(calendar, may, 31);
        // The schedule that started on the 28th is listed on the 31st as well.
        assertEquals("帰省", text(calendar, R.id.calendar_daily_view_schedule_title));
        calendar.getSupportFragmentManager().popBackStack();
        idle(100);
        Grid june = draw(calendar, 2030, 6);
        for (int day = 1; day <= 4; day++) {
            // June continues the crossing schedule on days 1 to 3, its end date included, and day
            // 4 is clear.
            assertEquals("day " + day, day < 4, "icon_schedule_normal".equals(june.icons.get(day)));
        }
    }

    @Test
    public void monthWithASelectedDayStartsAtItsFirstWeek() {
        // Built directly rather than taken from the list, with day 20 of May 2030 selected.
        CalendarView view = new CalendarView(openCalendar());
        view.setCalendar(2030, 5, 20);
        // 720 px wide exactly; the height spec 0 is UNSPECIFIED, so the view picks its own height,
        // and layout gives it the size Grid backs with a bitmap.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), 0);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Grid grid = new Grid(view);
        view.onDraw(grid);
        // All 31 days of May are drawn in non-grey text, so the whole month is shown with the
        // selected day outlined inside it.
        assertEquals(31, grid.icons.size());
        assertTrue(grid.outlines.get(20).contains("" + SELECTED));
    }

    /** Opens the calendar as the user does: the calendar button on the top screen. */
    private static CalendarActivity openCalendar() {
        TopActivity top = open(TopActivity.class);
        top.findViewById(R.id.top_image_calendar).performClick();
        return open(next(top));
    }

    /** Scrolls the month list to the month and draws its row. */
    private static Grid draw(CalendarActivity calendar, int year, int month) {
        ListView list = calendar.findViewById(R.id.listView);
        Calendar now = Calendar.getInstance();
        // getStartPosition is taken as the row of the current month and months are counted from
        // there, Calendar.MONTH being 0-based: if now is March of year Y, May of Y + 4 is 4 × 12 +
        // 5 − 1 − 2 = 50 rows later.
        int position = ((CalendarAdapter) list.getAdapter()).getStartPosition()
                + (year - now.get(Calendar.YEAR)) * 12 + month - 1 - now.get(Calendar.MONTH);
        list.setSelection(position);
        idle(100);
        // Confirms the scroll landed, so that child 0 is the wanted month's row.
        assertEquals(position, list.getFirstVisiblePosition());
        Grid grid = new Grid((CalendarView) list.getChildAt(0));
        // onDraw draws into Grid, so the calls are recorded and not painted.
        grid.view.onDraw(grid);
        return grid;
    }

    /** Presses and releases on the day's cell. */
    private static void tap(CalendarActivity calendar, Grid grid, int day) {
        PointF p = grid.cells.get(day);
        // A press and a release at the day number's drawn position, with zero times and no meta
        // state.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            grid.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, p.x, p.y, 0));
        }
        idle(100);
    }

    /** Notes, per day of the drawn month (grey days left out), its icon, its outlines and its number's place. */
    private static class Grid extends Canvas {
        final CalendarView view;
        final Map<Integer, String> icons = new HashMap<>(), outlines = new HashMap<>();
        final Map<Integer, PointF> cells = new HashMap<>();
        /**
         * Icon and stroke colours seen since the last drawText; a cell's number closes them, so
         * this relies on onDraw drawing each cell's icon and outlines before its number.
         */
        private String icon, strokes = "";

        Grid(CalendarView view) {
            // A Canvas needs a backing bitmap; createBitmap rejects a zero width or height, so the
            // view must already be laid out.
            super(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
            this.view = view;
        }

        @Override
        public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
            for (String name : ICONS) {
                int id = view.getResources().getIdentifier(name, "drawable", view.getContext().getPackageName());
                // Decodes each named drawable and compares pixels with sameAs; a bitmap matching
                // none leaves icon as it was.
                icon = BitmapFactory.decodeResource(view.getResources(), id).sameAs(bitmap) ? name : icon;
            }
        }

        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            // Filled rectangles are ignored; each outlined one adds its colour and a space.
            strokes += paint.getStyle() == Paint.Style.STROKE ? paint.getColor() + " " : "";
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            // Grey numbers are days of neighbouring months and other text is no day, so both are
            // skipped, yet they still reset icon and strokes below.
            if (paint.getColor() != Color.LTGRAY && text.matches("\\d+")) {
                int day = Integer.parseInt(text);
                icons.put(day, icon);
                outlines.put(day, strokes);
                cells.put(day, new PointF(x, y));
            }
            icon = null;
            strokes = "";
        }
    }

    /**
     * Clicks the first row of a day view section and returns the intent it started.
     */
    private static Intent tapRow(CalendarActivity calendar, int section) {
        ((ViewGroup) calendar.findViewById(section)).getChildAt(0).performClick();
        return next(calendar);
    }

    /** Chooses the toolbar menu item with the title; returns the screen it starts. */
    private static Intent menu(CalendarActivity calendar, String title) {
        Menu menu = ((Toolbar) calendar.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // getTitle returns a CharSequence, hence contentEquals.
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            }
        }
        return next(calendar);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void sql(String sql) {
        db().execSQL(sql);
    }

    private static void schedule(String title, int start, int end, int kind, Integer baby) {
        // Times are fixed at 10:00 to 11:00; a null baby is concatenated as the text null, which
        // SQLite stores as NULL.
        sql("INSERT INTO schedule (title, start_date, start_time, end_date, end_time, kind, baby_id, allday_flag, notice_flag)"
                + " VALUES ('" + title + "', " + start + ", 1000, " + end + ", 1100, " + kind + ", " + baby + ", 0, 0)");
    }
}
