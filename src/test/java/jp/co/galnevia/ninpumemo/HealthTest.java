/*
 * Robolectric tests of the health-record screens, reached from the top screen as a user would
 * reach them: adding, listing, editing and deleting a child's records; the mother's narrower form;
 * the graph's per-day values, period and paging; and recreation after rotation. Test data is
 * inserted straight into the health table and checked with rows(), which reads the table back. The
 * graph's internal state is read by reflection through page() and values(). day() counts from the
 * moment each test instance was created, so the graph checks follow the current date.
 */
package jp.co.galnevia.ninpumemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import jp.co.galnevia.ninpumemo.mytool.HealthEditActivity;
import jp.co.galnevia.ninpumemo.mytool.HealthGraphActivity;
import jp.co.galnevia.ninpumemo.mytool.HealthListActivity;
import jp.co.galnevia.ninpumemo.top.TopActivity;
import jp.co.galnevia.ninpumemo.util.ConvertUtil;

public class HealthTest extends AppTestSupport {

    /**
     * Must match the save menu id used by the edit fragment; clickMenuItem finds the item by this
     * number.
     */
    private static final int MENU_SAVE = 2; // HealthEditFragment.MENU_SAVE
    private static final String REAL_SPINNER = "robolectric.useRealSpinnerSelection";

    /** The spinner reports a selection after layout, as on a device (the shadow would report it at once). */
    @Before
    public void realSpinner() {
        // Set before each test and cleared after it, so the setting does not carry over to other
        // test classes run in the same process.
        System.setProperty(REAL_SPINNER, "true");
    }

    @After
    public void fakeSpinner() {
        System.clearProperty(REAL_SPINNER);
    }

    /** A child's records: add (g), list by year, edit (kg), delete. */
    @Test
    public void childRecords() {
        int baby = storeBaby("たろう", "m", 20230301);
        storeHealth(baby, 20231220, 3000.0, 1, null);

        HealthListActivity list = openList();
        Spinner spinner = list.findViewById(R.id.toolbar_spinner_baby);
        // The real spinner reports its selection only after layout, so the looper runs before the
        // saved choice is checked.
        spinner.setSelection(1);
        idle(100);
        assertEquals(baby, prefs().getLastSelectedChildIdBody());

        Intent add = menu(list, HealthListActivity.MENU_ADD);
        assertEquals(baby, add.getIntExtra("baby_id", -1));
        HealthEditActivity edit = open(add);
        ((DatePicker) edit.findViewById(R.id.datePicker)).updateDate(2024, 0, 15);
        save(edit);
        // Saving with no value shows an error dialog; error() closes it so the same screen can be
        // saved again.
        assertEquals("身長、体重、体温のいずれかを入力してください。", error(edit));
        edit.findViewById(R.id.radio_g).performClick();
        text(edit, R.id.text_height, "50.5");
        text(edit, R.id.text_weight, "3250");
        text(edit, R.id.text_body_temperature, "36.8");
        save(edit);
        assertTrue(edit.isFinishing());
        // Under the g unit, "3250" is stored as 3250.0 with unit 1, next to the existing record.
        assertEquals("20231220 null 3000.0 1 null, 20240115 50.5 3250.0 1 36.8", rows(baby));

        list = openList();
        ListView lv = list.findViewById(R.id.list_view);
        // Rows are grouped by year with the newest year first, and each year has a header row.
        assertEquals(5, lv.getCount()); // 2024, record, 2023, record, footer
        assertEquals("2024年", rowText(lv, 0, R.id.label_year));
        assertEquals("3250g", rowText(lv, 1, R.id.text_weight));
        assertEquals("2023年", rowText(lv, 2, R.id.label_year));

        // Position 1 is the 2024 record, just below its year header.
        lv.performItemClick(null, 1, 0);
        Intent row = next(list);
        assertEquals(baby, row.getIntExtra("baby_id", -1));
        edit = open(row);
        assertEquals("3250", ((TextView) edit.findViewById(R.id.text_weight)).getText().toString());
        edit.findViewById(R.id.radio_kg).performClick();
        text(edit, R.id.text_weight, "3.4");
        save(edit);
        // Switching to kg and entering "3.4" stores 3400.0 g with unit 2; the date, height and
        // temperature stay the same.
        assertEquals("20231220 null 3000.0 1 null, 20240115 50.5 3400.0 2 36.8", rows(baby));

        edit = open(row);
        edit.findViewById(R.id.btn_delete).performClick();
        idle(0);
        // The delete confirmation is a dialog fragment found by its tag, and its positive button
        // deletes the record.
        DialogFragment confirm = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("deleteHealth");
        ((AlertDialog) confirm.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(edit.isFinishing());
        assertEquals("20231220 null 3000.0 1 null", rows(baby));
    }

    /** The mother's records: no height, kg forced, no value and a taken date refused. */
    @Test
    public void motherRecords() {
        storeMother(20250101, 50.0);
        HealthListActivity list = openList();
        // The height column is hidden in the list for the mother's records.
        assertEquals(View.INVISIBLE, list.findViewById(R.id.label_height).getVisibility());

        HealthEditActivity edit = open(menu(list, HealthListActivity.MENU_ADD));
        assertEquals(View.GONE, edit.findViewById(R.id.text_height).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.radio_group).getVisibility());
        ((DatePicker) edit.findViewById(R.id.datePicker)).updateDate(2024, 5, 1);
        save(edit);
        assertEquals("体重または体温を入力してください。", error(edit));
        text(edit, R.id.text_weight, "55.2");
        save(edit);
        // The mother's records use person id 0; 55.2 is stored as 55200.0 g with unit 2 even
        // though no unit choice is shown.
        assertEquals("20240601 null 55200.0 2 null", rows(0));

        edit = open(menu(list, HealthListActivity.MENU_ADD));
        ((DatePicker) edit.findViewById(R.id.datePicker)).updateDate(2024, 5, 1);
        text(edit, R.id.text_body_temperature, "36.5");
        save(edit);
        // A second record for a date that already has one is refused; the screen stays open and
        // nothing new is stored.
        assertEquals("データ登録済みの日付です。変更してください。", error(edit));
        assertFalse(edit.isFinishing());
        assertEquals("20240601 null 55200.0 2 null", rows(0));
    }

    /** The graph: interpolated values, nearest records outside the window, period per person, paging, mother's band. */
    @Test
    public void graph() {
        storeMother(20250101, 50.0);
        int baby = storeBaby("はなこ", "f", 20230301);
        // Weights of 2000, 3000 and 3500 g and heights of 50, 54 and 56 cm on days -40, -20 and
        // -10.
        storeHealth(baby, day(-40), 2000.0, 1, 50.0);
        storeHealth(baby, day(-20), 3000.0, 1, 54.0);
        storeHealth(baby, day(-10), 3500.0, 1, 56.0);
        prefs().setLastSelectedChildIdBody(baby);

        HealthGraphActivity graph = open(menu(openList(), HealthListActivity.MENU_GRAPH));
        ToggleButton month1 = graph.findViewById(R.id.toggle_1month);
        assertTrue(((ToggleButton) graph.findViewById(R.id.toggle_3month)).isChecked());
        month1.performClick();
        idle(0);
        assertEquals(1, prefs().getLastSelectedGraphMonth(baby));
        // The graph period is kept per person: the child now has 1 month, while the mother still
        // has the default of 3.
        assertEquals(3, prefs().getLastSelectedGraphMonth(0));

        // the window is the 30 days up to today + 4 (checks keep a day's margin from its edges)
        Map<Integer, Double> w = values(page(graph, 0));
        assertEquals(30, w.size());
        // The record at -40 (2000 g) and the one at -20 (3000 g) give 50 g a day; day -24 is 16
        // days after -40, so 2000 + 800 = 2800 g, or 2.8 kg. Day -15 works out the same way: 3000
        // + 5 × 50 = 3250 g.
        assertEquals(2.8, w.get(day(-24)), 1e-9);  // from the record at -40 before the window
        assertEquals(3.25, w.get(day(-15)), 1e-9);
        assertEquals(3.5, w.get(day(-10)), 1e-9);
        // Past the last record at -10 there is nothing to interpolate toward, so the day has no
        // value.
        assertNull(w.get(day(-9)));
        assertNull(ReflectionHelpers.getField(page(graph, 0), "mWeightBeforePregnancy"));

        graph.findViewById(R.id.toggle_height).performClick();
        idle(0);
        // The height on day -15 lies halfway between 54 and 56, so it is 55.0.
        assertEquals(55.0, values(page(graph, 0)).get(day(-15)), 1e-9);

        ((ViewPager) graph.findViewById(R.id.pager_graph)).setCurrentItem(1199, false); // swipe back
        idle(0);
        Map<Integer, Double> h = values(page(graph, -1));
        assertEquals(30, h.size());
        assertTrue(h.containsKey(day(-40)) && !h.containsKey(day(-20))); // the 30 days before
        // Between 50 cm at -40 and 54 cm at -20 the height grows 0.2 a day; day -34 is 6 days in,
        // so 51.2.
        assertEquals(51.2, h.get(day(-34)), 1e-9);

        graph = open(menu(openList(), HealthListActivity.MENU_GRAPH));
        // The 1-month choice saved for this child is used when the graph screen opens again.
        assertTrue(((ToggleButton) graph.findViewById(R.id.toggle_1month)).isChecked());

        storeHealth(0, day(-30), 52000.0, 2, null);
        storeHealth(0, day(-2), 54000.0, 2, null);
        prefs().setLastSelectedChildIdBody(0);
        graph = open(menu(openList(), HealthListActivity.MENU_GRAPH));
        assertFalse(graph.findViewById(R.id.toggle_height).isEnabled());
        View mother = page(graph, 0);
        // The mother keeps the default 3-month period, which gives 90 days.
        assertEquals(90, values(mother).size());
        // Between 52000 g at -30 and 54000 g at -2, day -16 is halfway, so 53000 g, or 53.0 kg.
        assertEquals(53.0, values(mother).get(day(-16)), 1e-9);
        assertEquals(50.0, (Double) ReflectionHelpers.getField(mother, "mWeightBeforePregnancy"), 0);
        assertEquals(54.5, (Double) ReflectionHelpers.getField(mother, "mMaxValue"), 1e-9);
        assertEquals(51.0, (Double) ReflectionHelpers.getField(mother, "mMinValue"), 1e-9);
    }

    /** Rotation recreates the edit and graph screens with their one restored fragment; an unreadable number is refused. */
    @Test
    public void recreatedScreensAndUnreadableNumber() {
        // Uses person id 0, the id the other tests use for the mother.
        Intent intent = new Intent(app(), HealthEditActivity.class).putExtra("baby_id", 0);
        for (Class<? extends AppCompatActivity> c : java.util.Arrays.asList(HealthEditActivity.class, HealthGraphActivity.class)) {
            ActivityController<? extends AppCompatActivity> screen = Robolectric.buildActivity(c, intent.setClass(app(), c)).setup();
            screen.recreate();
            // Exactly one fragment after recreation shows that the screen does not add its
            // fragment again on top of the restored one.
            assertEquals(1, screen.get().getSupportFragmentManager().getFragments().size());
        }

        HealthEditActivity edit = open(intent.setClass(app(), HealthEditActivity.class));
        // "." cannot be read as a number, so the save fails with the general message and nothing
        // is stored.
        text(edit, R.id.text_weight, ".");
        save(edit);
        assertEquals("データを登録できませんでした。", error(edit));
        assertFalse(edit.isFinishing());
        assertEquals("", rows(0));
    }

    /**
     * Opens the list through the top screen's tool button, as a user would.
     */
    private static HealthListActivity openList() {
        TopActivity top = open(TopActivity.class);
        top.findViewById(R.id.top_image_tool).performClick();
        return open(next(top));
    }

    private static Intent menu(Activity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        return next(activity);
    }

    private static void save(AppCompatActivity edit) {
        // Runs the looper after the click so any dialog or finish caused by the save has happened
        // before the test checks.
        shadowOf(edit).clickMenuItem(MENU_SAVE);
        idle(0);
    }

    private static void text(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /** The message of the shown input-error dialog, which is then closed with OK. */
    private static String error(AppCompatActivity a) {
        // Input errors are shown in a dialog fragment tagged "input_error"; pressing OK closes it
        // so the next save can show a new one.
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("input_error");
        AlertDialog d = (AlertDialog) f.getDialog();
        String message = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        return message;
    }

    private static String rowText(ListView lv, int position, int id) {
        // Builds the row view straight from the adapter with no recycled view, so it reflects only
        // the adapter's data.
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
    }

    /** Stores a record: weight in grams with its display unit (1 g, 2 kg), height in cm or null. */
    private static void storeHealth(int babyId, int date, double weight, int unit, Double height) {
        ContentValues v = new ContentValues();
        v.put("baby_id", babyId);
        v.put("regist_date", date);
        v.put("weight", weight);
        v.put("weight_unit", unit);
        v.put("height", height);
        db().insert("health", null, v);
    }

    /** The person's rows as "date height weight unit temperature", ordered by date. */
    private static String rows(int babyId) {
        StringBuilder sb = new StringBuilder();
        // Each row prints the unit as an int, the other numbers as doubles and NULL as "null", for
        // example "20231220 null 3000.0 1 null", with rows joined by ", ".
        try (Cursor c = db().rawQuery("SELECT regist_date, height, weight, weight_unit, body_temperature"
                + " FROM health WHERE baby_id = ? ORDER BY regist_date", new String[]{"" + babyId})) {
            while (c.moveToNext()) {
                sb.append(sb.length() > 0 ? ", " : "").append(c.getInt(0));
                for (int i = 1; i < 5; i++) {
                    sb.append(' ').append(c.isNull(i) ? "null" : i == 3 ? "" + c.getInt(i) : "" + c.getDouble(i));
                }
            }
        }
        return sb.toString();
    }

    /**
     * JUnit makes a new instance for each test, so all day() calls in one test share the same base
     * even if the test runs past midnight.
     */
    private final long now = System.currentTimeMillis();

    /** yyyyMMdd of the test's start day plus the given days. */
    private int day(int offset) {
        // Uses the default time zone, as the screens do when they date records.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        c.add(Calendar.DATE, offset);
        return ConvertUtil.toYYYYMMDD(c.getTime());
    }

    /** The graph view of the page at the given offset from the start page. */
    private static View page(Activity graph, int offset) {
        ViewPager pager = graph.findViewById(R.id.pager_graph);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            Object lp = child.getLayoutParams();
            // Decor views are skipped; the other children are matched by their ViewPager page
            // position, read by reflection, where 1200 is the start page.
            if (!(boolean) ReflectionHelpers.getField(lp, "isDecor")
                    && (int) ReflectionHelpers.getField(lp, "position") == 1200 + offset) {
                return child;
            }
        }
        throw new AssertionError("no page " + offset);
    }

    /** The values the graph view holds, by yyyyMMdd. */
    private static Map<Integer, Double> values(View graphView) {
        // Reads only the first data series and converts its Date keys to yyyyMMdd; the TreeMap
        // sorts the result by date.
        java.util.List<Map<Date, ?>> list = ReflectionHelpers.getField(graphView, "mGraphDataList");
        Map<Integer, Double> out = new java.util.TreeMap<>();
        for (Map.Entry<Date, ?> e : list.get(0).entrySet()) {
            out.put(ConvertUtil.toYYYYMMDD(e.getKey()), ReflectionHelpers.getField(e.getValue(), "val"));
        }
        return out;
    }
}
