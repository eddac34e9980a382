/*
 * Drives TopActivity under Robolectric with data written straight into the app's tables and
 * preferences, then checks what the top screen shows and which intents its taps start. Each test
 * either stores its rows and then calls openTop, or stores them after opening and calls resume so
 * the screen shows them. The field top holds the controller that view, dialog, kiribanPicture and
 * the next(top.get()) calls read from, so openTop must run before any of them. Expected dates and
 * counters are derived from today, so the assertions hold on any date.
 */
package jp.co.galnevia.ninpumemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Map;

import jp.co.galnevia.ninpumemo.calendar.CalendarActivity;
import jp.co.galnevia.ninpumemo.diary.DiaryInputActivity;
import jp.co.galnevia.ninpumemo.mytool.HealthListActivity;
import jp.co.galnevia.ninpumemo.mytool.PlaySoundActivity;
import jp.co.galnevia.ninpumemo.setting.ChildEditActivity;
import jp.co.galnevia.ninpumemo.setting.EtcActivity;
import jp.co.galnevia.ninpumemo.timeline.BabyTimelineActivity;
import jp.co.galnevia.ninpumemo.top.TopActivity;
import jp.co.galnevia.ninpumemo.util.ConvertUtil;
import jp.co.galnevia.ninpumemo.www.BrowserActivity;

/** The top screen: dashboard, milestone picture, birth report, banner or ad slot, and the screens it opens. */
public class TopScreenTest extends AppTestSupport {

    /**
     * Ids of the title and time text views inside each row of top_container_schedule.
     */
    private static final int TITLE = R.id.calendar_daily_view_schedule_title;
    private static final int TIME = R.id.calendar_daily_view_schedule_time;
    /**
     * Common prefix of the banner target pages; the candidates map in bannerOrAdSlotOnEachResume
     * appends page names to it.
     */
    private static final String BNR = "https://www.banner-site.example/app/html/mom/bnr/";

    /** Today as the code sees it (the real clock); expected values are computed from it. */
    private final LocalDate today = LocalDate.now();
    /**
     * Controller of the screen under test; openTop sets it and resume drives it through a
     * lifecycle cycle.
     */
    private ActivityController<TopActivity> top;

    @Test
    public void dashboardShowsCountdownChildrenAndTodaysSchedules() {
        // With nothing stored yet, the no-data panel shows and the pregnancy panel is hidden.
        openTop();
        assertEquals(View.VISIBLE, view(R.id.top_container_nodata).getVisibility());
        assertEquals(View.GONE, view(R.id.top_container_pregnancy).getVisibility());

        storeMother(ymd(today.plusDays(103)), 52.5); // 177 days in: week 25 day 2, month 7
        LocalDate born = today.minusDays(400);
        storeBaby("たろう", "m", ymd(born));
        // Born exactly four years before today, so today is her birthday and her row uses the
        // birthday layout checked below.
        int hanako = storeBaby("はなこ", "f", ymd(today.minusYears(4)));
        storeSchedule("健診", 0, 0, 1000, 1130, 0);
        storeSchedule("BCG", 1, hanako, 0, 0, 1);
        // The rows are stored after the screen opened, and the test relies on the restart cycle in
        // resume to show them.
        resume();

        assertEquals(View.GONE, view(R.id.top_container_nodata).getVisibility());
        View panel = view(R.id.top_container_pregnancy);
        // The four counters are joined into one string so a mismatch shows all of them at once;
        // the first is the 103 days passed to storeMother.
        assertEquals("103 25 2 7", text(panel, R.id.top_text_baby_count) + " " + text(panel, R.id.top_text_pregnancy_weeks)
                + " " + text(panel, R.id.top_text_pregnancy_days) + " " + text(panel, R.id.top_text_pregnancy_months));

        ViewGroup children = view(R.id.top_container_timeline);
        // One row per stored child, in the order they were stored.
        assertEquals(2, children.getChildCount());
        // Years and months are computed with Period.between instead of fixed numbers, so the
        // expected age stays right on any date; the day counter is the plain 400.
        Period age = Period.between(born, today);
        View taro = children.getChildAt(0);
        assertEquals("たろう " + age.getYears() + " " + age.getMonths() + " 400", text(taro, R.id.top_child_name) + " "
                + text(taro, R.id.top_child_age) + " " + text(taro, R.id.top_child_month) + " " + text(taro, R.id.top_child_days));
        View birthday = children.getChildAt(1); // the birthday layout has no month/day counters
        assertEquals("4", text(birthday, R.id.top_child_age));
        assertNull(birthday.findViewById(R.id.top_child_month));

        ViewGroup schedules = view(R.id.top_container_schedule);
        // storeSchedule dates both schedules today, so both are listed.
        assertEquals(2, schedules.getChildCount());
        // The all-day schedule is listed first even though it was inserted second; its title
        // carries the name of the child whose id it holds, and its time reads 終日. The other shows
        // its 1000 and 1130 as 10:00～11:30.
        assertEquals("はなこ BCG 終日", text(schedules.getChildAt(0), TITLE) + " " + text(schedules.getChildAt(0), TIME));
        assertEquals("健診 10:00～11:30", text(schedules.getChildAt(1), TITLE) + " " + text(schedules.getChildAt(1), TIME));
    }

    @Test
    public void milestonePictureShowsOncePerValueAndAgainOnTap() {
        // An expected date 100 days away gives the count 100, and the dialog opened by openTop
        // shows the bg_100 picture.
        storeMother(ymd(today.plusDays(100)), 50);
        openTop();
        assertEquals(R.drawable.bg_100, kiribanPicture());
        // The shown value is recorded in the preferences; after the resume below no new
        // kiribanDialog appears.
        assertEquals(100, prefs().getLastShowedKiribanPregnancy());
        // The dialog is closed with its own button; idle(0) then runs the pending fragment
        // removal.
        dialog("kiribanDialog").getDialog().findViewById(R.id.btn_close).performClick();
        idle(0);

        resume();
        assertNull(top.get().getSupportFragmentManager().findFragmentByTag("kiribanDialog"));
        // The top_btn_ex button reopens the same picture on demand.
        view(R.id.top_btn_ex).performClick();
        idle(0);
        assertEquals(R.drawable.bg_100, kiribanPicture());
    }

    @Test
    public void birthReportStoresChildDropsPregnancyAndOpensPage() {
        storeMother(ymd(today.plusDays(33)), 50); // 247 days in: month 9
        openTop();
        // The birth button asks for confirmation first; its positive button starts the child
        // registration screen.
        view(R.id.top_btn_birth).performClick();
        idle(0);
        ((AlertDialog) dialog("birthDialog").getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent intent = next(top.get());
        assertEquals(ChildEditActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("register_type", 0));

        // The form is filled as a user would; DatePicker counts months from 0, hence
        // getMonthValue() − 1.
        ChildEditActivity edit = open(intent);
        ((TextView) edit.findViewById(R.id.text_child_name)).setText("ゆう");
        ((RadioGroup) edit.findViewById(R.id.radio_group)).check(R.id.radio_female);
        ((DatePicker) edit.findViewById(R.id.datePicker))
                .updateDate(today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth());
        edit.onOptionsItemSelected(new RoboMenuItem(android.view.Menu.FIRST)); // "登録"

        // The saved child reads back as name, sex and yyyyMMdd birth date, and init_info is empty
        // afterwards, so the pregnancy data is gone.
        assertEquals("ゆう f " + ymd(today), DatabaseUtils.stringForQuery(db(),
                "SELECT name || ' ' || sex || ' ' || birth_date FROM baby", null));
        assertEquals(0, DatabaseUtils.queryNumEntries(db(), "init_info"));
        // After saving, the edit screen starts an ACTION_VIEW intent for a fixed page instead of
        // another screen of the app.
        Intent page = next(edit);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.maternity.example/app/html/mom/umareta/", page.getDataString());
    }

    @Test
    public void bannerOrAdSlotOnEachResume() {
        storeMother(ymd(today.plusDays(33)), 50); // month 9
        storeBaby("たろう", "m", ymd(today.minusDays(400))); // 13 months
        // Each banner target page paired with the drawable its banner must show; the test checks
        // only that the clicked banner's image and target belong together.
        Map<String, Integer> candidates = Map.of(BNR + "p8-1.html", R.drawable.bnr_750_120_3, BNR + "p8-2.html",
                R.drawable.bnr_750_120_4, BNR + "m12.html", R.drawable.bnr_750_120_8, BNR + "otoku.html", R.drawable.bnr_750_120_12);
        openTop();
        boolean sawBanner = false, sawAd = false;
        // The choice is random (50 %): resume until both outcomes were seen.
        for (int n = 0; n < 100 && !(sawBanner && sawAd); n++) {
            // The first pass checks the state left by openTop, later passes each go through a full
            // resume. With two equally likely outcomes, missing one of them in 100 passes has a
            // chance of 0.5^99.
            if (n > 0) resume();
            ImageView banner = view(R.id.top_image_banner);
            boolean adShown = view(R.id.ad_view).getVisibility() == View.VISIBLE;
            // Exactly one of the ad view and the banner is visible on each pass.
            assertNotEquals(adShown, banner.getVisibility() == View.VISIBLE);
            if (adShown) {
                sawAd = true;
                continue;
            }
            sawBanner = true;
            // Clearing the log first makes entry 0 of the FirebaseAnalytics tag the one written by
            // this click.
            ShadowLog.clear();
            banner.performClick();
            Intent intent = next(top.get());
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            // The image's source resource must be the one paired with the URL the click opened; a
            // URL outside the map gives null and fails.
            assertEquals(candidates.get(intent.getDataString()),
                    (Integer) shadowOf(banner.getDrawable()).getCreatedFromResId());
            assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("banner"));
        }
        assertTrue(sawBanner && sawAd);
    }

    @Test
    public void buttonsOpenTheirScreens() {
        openTop();
        view(R.id.top_image_timeline).performClick(); // no child yet: a dialog instead
        idle(0);
        assertTrue(dialog("timelineError").getDialog().isShowing());
        // The tap without a child started no activity.
        assertNull(next(top.get()));
        storeBaby("たろう", "m", ymd(today.minusDays(400)));
        // The looper clock is moved on by 600 ms before the next taps; the child stored here lets
        // the timeline button open its screen.
        idle(600);

        assertOpens(R.id.top_image_timeline, BabyTimelineActivity.class);
        assertOpens(R.id.top_image_calendar, CalendarActivity.class);
        Intent diary = assertOpens(R.id.top_image_diary, DiaryInputActivity.class);
        // The diary screen receives today as a Date extra, compared through its yyyyMMdd number.
        assertEquals(ymd(today), ConvertUtil.toYYYYMMDD((Date) diary.getSerializableExtra("diary_date")));
        assertOpens(R.id.top_image_tool, HealthListActivity.class);
        assertOpens(R.id.top_image_etc, EtcActivity.class);
        assertOpens(R.id.top_image_mammy, BrowserActivity.class); // its extras: BrowserTest

        view(R.id.top_image_menu).performClick(); // the menu row holds sounds and name fortune
        // The menu button only reveals the extra row; its buttons are tapped next.
        assertEquals(View.VISIBLE, view(R.id.top_container_menu_rows).getVisibility());
        assertOpens(R.id.top_image_sound, PlaySoundActivity.class);
        view(R.id.top_image_onamae).performClick();
        Intent onamae = next(top.get());
        assertEquals(Intent.ACTION_VIEW, onamae.getAction());
        assertEquals("https://www.maternity-portal.example/fc/onamaeuranai/?app=mmm", onamae.getDataString());
    }

    /**
     * Clicks the button, checks which activity the resulting intent names, and also opens that
     * activity so its startup runs; returns the intent for checks on its extras.
     */
    private Intent assertOpens(int buttonId, Class<?> screen) {
        view(buttonId).performClick();
        Intent intent = next(top.get());
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        open(intent);
        return intent;
    }

    private void openTop() {
        // setup() takes the activity through create, start and resume; idle(0) then runs whatever
        // was posted during them.
        top = Robolectric.buildActivity(TopActivity.class).setup();
        idle(0);
    }

    private void resume() {
        // The full cycle a screen passes through when the user leaves and comes back; the tests
        // use it to make the screen show newly stored data and choose its banner or ad again.
        top.pause().stop().restart().start().resume();
        idle(0);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        // The cast is unchecked, so a wrong type for the id fails with ClassCastException at the
        // caller's assignment.
        return (T) top.get().findViewById(id);
    }

    private DialogFragment dialog(String tag) {
        // Returns null when no fragment has the tag, as asserted for kiribanDialog after a resume.
        return (DialogFragment) top.get().getSupportFragmentManager().findFragmentByTag(tag);
    }

    private int kiribanPicture() {
        ImageView image = dialog("kiribanDialog").getDialog().findViewById(R.id.imageView);
        // Robolectric's shadow keeps the resource id a drawable was loaded from, so the picture is
        // checked by id rather than by pixels.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int ymd(LocalDate d) {
        // BASIC_ISO_DATE formats yyyyMMdd, so a LocalDate for 2030-05-10 becomes 20300510, the
        // integer form the app's tables hold.
        return Integer.parseInt(d.format(DateTimeFormatter.BASIC_ISO_DATE));
    }

    private void storeSchedule(String title, int kind, int babyId, int start, int end, int allDay) {
        // Start and end are both today, so each schedule is a one-day entry; times are HHmm
        // numbers such as 1000, and repeat and notice flags are fixed at 0.
        db().execSQL("INSERT INTO schedule (title, start_date, start_time, end_date, end_time, kind, baby_id,"
                + " repeat_flag, allday_flag, notice_flag) VALUES (?, ?, ?, ?, ?, ?, ?, 0, ?, 0)",
                new Object[]{title, ymd(today), start, ymd(today), end, kind, babyId, allDay});
    }
}
