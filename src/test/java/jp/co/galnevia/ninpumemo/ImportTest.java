/*
 * Drives the data import end to end under Robolectric. Each test first seeds either old tables in
 * the NMPDBOpenHelper database or rows served by PartnerAppProvider, then opens TopActivity and
 * waits for the "dialog_loading" fragment to go away. Results are read back from db() as flat
 * strings by rows(), so each expectation is a single string compare. awaitClose follows every
 * TopActivity open that starts an import, because the checks after it expect the dialog to be
 * closed. installPartner clears the provider's static rows before setting new ones, so tests do
 * not see each other's data.
 */
package jp.co.galnevia.ninpumemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import jp.co.galnevia.ninpumemo.dbnmp.NMPDBOpenHelper;
import jp.co.galnevia.ninpumemo.setting.PregnancyActivity;
import jp.co.galnevia.ninpumemo.top.TopActivity;
import partner.PartnerAppProvider;

/** Data import from the old local database and from the partner app (DataImporter via TopActivity). */
public class ImportTest extends AppTestSupport {

    @Test
    public void importsTheOldLocalDatabaseOnce() throws Exception {
        // The old tables go into the helper's own database before any screen opens, so the first
        // launch finds them there and imports them.
        SQLiteDatabase old = NMPDBOpenHelper.getInstance(app()).getWritableDatabase();
        old.execSQL("CREATE TABLE init_info (date_kind INTEGER, expected_date INTEGER, prepregnancy_weight REAL)");
        old.execSQL("INSERT INTO init_info VALUES (1, 20270301, 51.5)");
        old.execSQL("CREATE TABLE diary_info (diary_date INTEGER, weight REAL, icon INTEGER, image_name TEXT, diary_memo TEXT)");
        old.execSQL("INSERT INTO diary_info VALUES (20261010, 53.2, 5, 'pic1', 'kicked')");
        // This row carries no weight, icon, picture or memo, and the expectations below show it
        // produces no diary row. The next row carries only a memo.
        old.execSQL("INSERT INTO diary_info VALUES (20261011, 0, 0, NULL, NULL)");
        old.execSQL("INSERT INTO diary_info VALUES (20261012, 0, 0, NULL, 'memo only')");
        // The helper is closed before the app starts, leaving only the written tables on disk for
        // the import to read.
        NMPDBOpenHelper.getInstance(app()).close();

        SplashActivity splash = open(SplashActivity.class);
        idle(1500);
        TopActivity top = open(next(splash));
        // The loading dialog is up while the import runs, and resultMessage only appears once it
        // has closed.
        assertNotNull(fragment(top, "dialog_loading"));
        awaitClose(top);
        assertNotNull(fragment(top, "resultMessage"));

        assertEquals("1,20270301,51.5", rows("SELECT date_kind, expected_date, prepregnancy_weight FROM init_info"));
        // Worked values: 'pic1' is stored as 'pic1.png', icon 5 stays 5, and a 0 icon or missing
        // picture reads back as null. The empty 20261011 row is absent, and every imported row has
        // migration_flag 1.
        assertEquals("20261010,5,pic1.png,kicked,1;20261012,null,null,memo only,1", rows(
                "SELECT diary_date, icon_index, image_name, diary_memo, migration_flag FROM diary ORDER BY diary_date"));
        // Only the row with a weight gets a health row. 53.2 comes back as 53200, and ROUND before
        // the cast keeps a REAL like 53199.99 from truncating to 53199.
        assertEquals("0,20261010,53200,2,1", rows(
                "SELECT baby_id, regist_date, CAST(ROUND(weight) AS INTEGER), weight_unit, migration_flag FROM health"));
        assertTrue(prefs().isImportedFromNinpuMemo());

        // A second open must not start another import: there is no loading dialog and init_info
        // still holds its single row.
        TopActivity again = open(TopActivity.class);
        assertNull(fragment(again, "dialog_loading"));
        assertEquals(1, DatabaseUtils.queryNumEntries(db(), "init_info"));
    }

    @Test
    public void refusesThePartnerAppAndClosesTheDialog() throws Exception {
        installPartner();
        PregnancyActivity mother = open(new Intent(app(), PregnancyActivity.class)
                .putExtra(PregnancyActivity.INTENT_KEY_INIT, true));
        shadowOf(mother).clickMenuItem(2); // skip: the partner app has children, so setup is done
        Intent toTop = next(mother);
        assertEquals(TopActivity.class.getName(), toTop.getComponent().getClassName());
        // Skipping still marks setup as done, so the import is reached from TopActivity.
        assertNotEquals(0, prefs().getInitializedVersion());

        TopActivity top = open(toTop);
        assertNotNull(fragment(top, "dialog_loading"));
        awaitClose(top);
        // The partner package is refused, so the dialog closes with no baby, diary or comment row
        // copied and the import flag left false.
        assertNull(fragment(top, "dialog_loading"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db(), "baby"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db(), "diary"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db(), "tl_comment"));
        assertFalse(prefs().isImportedFromBabyMemo());
    }

    @Test
    public void recreatedScreenTakesOverTheRunningImport() throws Exception {
        installPartner();
        // setup() runs through resume, so the import starts before the recreate below.
        ActivityController<TopActivity> top = Robolectric.buildActivity(TopActivity.class).setup();
        top.recreate(); // e.g. rotated while the dialog shows
        // awaitClose looks in the recreated instance's fragment manager. The dialog closing there
        // and resultMessage appearing show that the new instance got the end of the import started
        // by the old one.
        awaitClose(top.get());
        assertNull(fragment(top.get(), "dialog_loading"));
        assertNotNull(fragment(top.get(), "resultMessage"));
    }

    @Test
    public void noDataMessageHidesOnceAChildIsAddedAfterTheImport() throws Exception {
        installPartner();
        ActivityController<TopActivity> top = Robolectric.buildActivity(TopActivity.class).setup();
        awaitClose(top.get());
        // The refused import leaves no child, so the no-data panel shows.
        assertEquals(View.VISIBLE, top.get().findViewById(R.id.top_container_nodata).getVisibility());
        storeBaby("たろう", "m", 20250505);
        // Leaving and returning makes TopActivity read the stored child again. idle(0) runs what
        // that posts.
        top.pause().stop().restart().start().resume();
        idle(0);
        assertEquals(View.GONE, top.get().findViewById(R.id.top_container_nodata).getVisibility());
    }

    /** Installs the partner app's stand-in as a package that declares its authorities, signed with an unlisted cert. */
    private static void installPartner() {
        // The provider's rows are static, so they are cleared before each test sets its own.
        PartnerAppProvider.clear();
        PartnerAppProvider.setRows(PartnerAppProvider.BABY, new Object[]{3, "はな", 0, 20250505, null, null});
        PartnerAppProvider.setRows(PartnerAppProvider.DIARY,
                new Object[]{3, 20250601, 55.0, 4.8, 2, 2, null, "first smile"});
        PartnerAppProvider.setRows(PartnerAppProvider.COMMENT,
                new Object[]{1, 3, 202506010930L, "milk", 1});
        ProviderInfo info = new ProviderInfo();
        // Android takes several authorities for one provider as a ';'-separated list, so all three
        // tables resolve to this one provider.
        info.authority = PartnerAppProvider.BABY + ";" + PartnerAppProvider.DIARY + ";" + PartnerAppProvider.COMMENT;
        info.packageName = "jp.co.galnevia.babymemo";
        info.name = PartnerAppProvider.class.getName();
        // Creating the provider with this info registers it under those authorities.
        Robolectric.buildContentProvider(PartnerAppProvider.class).create(info);
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = info.packageName;
        pkg.providers = new ProviderInfo[]{info};
        pkg.signatures = new Signature[]{new Signature("30820122")};
        // The package manager must know the package with its providers and signatures, since the
        // app looks the partner up there before reading it.
        shadowOf(app().getPackageManager()).installPackage(pkg);
    }

    /** Lets the import thread finish and the main looper handle its close message (sent 2 s after the end). */
    private static void awaitClose(TopActivity top) throws InterruptedException {
        // Each pass gives the import thread 50 ms of real time and the looper 500 ms. The 2 s
        // close message is therefore handled after about four passes, and the 200-pass bound stops
        // a hung import from blocking forever.
        for (int i = 0; i < 200 && fragment(top, "dialog_loading") != null; i++) {
            Thread.sleep(50);
            idle(500);
        }
        // Runs whatever the dialog's close posted, such as showing resultMessage.
        idle(0);
    }

    private static Object fragment(TopActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The rows of a query on mammy.db, columns joined by ',' and rows by ';'. */
    private static String rows(String sql) {
        StringBuilder sb = new StringBuilder();
        try (Cursor c = db().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // The first column of the first row gets no separator, the first column of
                    // later rows gets ';', and the other columns get ','. A SQL NULL is appended
                    // as the text "null", as the diary expectation shows.
                    sb.append(i == 0 ? (sb.length() == 0 ? "" : ";") : ",").append(c.getString(i));
                }
            }
        }
        return sb.toString();
    }
}
