package jp.co.galnevia.ninpumemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;


import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;

import jp.co.galnevia.ninpumemo.db.DBOpenHelper;
import jp.co.galnevia.ninpumemo.dbnmp.NMPDBOpenHelper;
import jp.co.galnevia.ninpumemo.util.PreferenceUtil;

/**
 * Shared set-up for the Robolectric tests: the app's singletons (and FileProvider's roots) are dropped before each test (Robolectric
 * gives each test a new application and data folder), plus helpers to store data and follow screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestSupport {

    @Before
    public void resetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{DBOpenHelper.class, NMPDBOpenHelper.class, PreferenceUtil.class}) {
            Field f = c.getDeclaredField("me");
            f.setAccessible(true);
            f.set(null, null);
        }
        // FileProvider keeps each authority's roots; every test has new folders.
        Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    protected static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    protected static SQLiteDatabase db() {
        return DBOpenHelper.getInstance(app()).getWritableDatabase();
    }

    protected static PreferenceUtil prefs() {
        return PreferenceUtil.getInstance(app());
    }

    /** Stores the mother's data: expected date yyyyMMdd, weight in kg. */
    protected static void storeMother(int expectedDate, double weight) {
        ContentValues v = new ContentValues();
        v.put("date_kind", 1);
        v.put("expected_date", expectedDate);
        v.put("prepregnancy_weight", weight);
        db().insert("init_info", null, v);
    }

    /** Stores a child and returns its id. */
    protected static int storeBaby(String name, String sex, int birthDate) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        v.put("sex", sex);
        v.put("birth_date", birthDate);
        return (int) db().insert("baby", null, v);
    }

    /** Runs the main looper for the given time, as the user waiting. */
    protected static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** The intent of the next screen the activity started (null if none). */
    protected static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the screen that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(c, intent).setup().visible().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static <T extends Activity> T open(Class<T> c) {
        return open(new Intent(app(), c));
    }
}
