/*
 * Checks the database behind DBOpenHelper after a first start and after upgrades from hand-built
 * version 1 and 2 files, and checks how CommentInfoDAO splits comments by age. The upgrade test
 * writes the old schema with one child and one health record, sets the file's version, then reads
 * it through db() and expects version 3 with those rows kept and the notification tables seeded.
 * count and columns query the tables directly.
 */
package jp.co.galnevia.ninpumemo.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import jp.co.galnevia.ninpumemo.AppTestSupport;
import jp.co.galnevia.ninpumemo.SplashActivity;
import jp.co.galnevia.ninpumemo.util.ApplicationUtil;

/** mammy.db: created and seeded at version 3 by the first start; version 1 and 2 files are upgraded. */
public class DatabaseTest extends AppTestSupport {

    /** The version 1 tables (onCreate without body_temperature and the two notification tables). */
    private static final String[] V1 = {
        "CREATE TABLE diary (id INTEGER PRIMARY KEY AUTOINCREMENT, diary_date INTEGER, icon_index INTEGER, image_name TEXT, diary_memo TEXT, migration_flag INTEGER, diary_time INTEGER)",
        "CREATE TABLE init_info (date_kind INTEGER, expected_date INTEGER, prepregnancy_weight REAL)",
        "CREATE TABLE baby (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, sex TEXT, birth_date INTEGER, image_name TEXT, migration_flag INTEGER)",
        "CREATE TABLE schedule (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, start_date INTEGER NOT NULL, start_time INTEGER, end_date INTEGER NOT NULL, end_time INTEGER, kind INTEGER, baby_id INTEGER, repeat_flag INTEGER, allday_flag INTEGER, notice_flag INTEGER, memo TEXT)",
        "CREATE TABLE tl_comment (id INTEGER PRIMARY KEY AUTOINCREMENT, baby_id INTEGER, comment_date INTEGER, comment TEXT, icon_index INTEGER, migration_flag INTEGER)",
        "CREATE TABLE mst_diary_icon (id INTEGER PRIMARY KEY AUTOINCREMENT, disp_order INTEGER)",
        "CREATE TABLE mst_tl_icon (id INTEGER PRIMARY KEY AUTOINCREMENT, icon_name TEXT, default_comment TEXT, disp_order INTEGER)",
        "CREATE TABLE health (id INTEGER PRIMARY KEY AUTOINCREMENT, baby_id INTEGER NOT NULL, regist_date INTEGER, height REAL, weight REAL, weight_unit INTEGER, migration_flag INTEGER)",
        "INSERT INTO baby (name, sex, birth_date) VALUES ('Taro', 'm', 20200101)",
        "INSERT INTO health (baby_id, regist_date, weight, weight_unit) VALUES (1, 20200201, 4200, 1)",
    };

    @Test
    public void firstStartCreatesAndSeedsVersion3() {
        // The splash screen's first start creates the file; idle(1500) runs the delayed work it
        // posts.
        Robolectric.buildActivity(SplashActivity.class).setup();
        idle(1500);
        assertTrue(app().getDatabasePath(DBOpenHelper.DB_NAME).exists());

        SQLiteDatabase db = db();
        assertEquals(3, db.getVersion());
        // Seeded row counts expected in a new version 3 file.
        assertEquals(46, count(db, "mst_diary_icon"));
        assertEquals(18, count(db, "mst_tl_icon"));
        assertEquals(12, count(db, "notification_setting"));
        assertEquals(51, count(db, "notification_message"));
        assertTrue(columns(db, "health").contains("body_temperature"));
    }

    @Test
    public void version1And2FilesAreUpgradedToVersion3() {
        for (int version = 1; version <= 2; version++) {
            // The shared helper is closed and the file deleted before each pass, so the next db()
            // reads the hand-built file.
            DBOpenHelper.getInstance(app()).close();
            app().deleteDatabase(DBOpenHelper.DB_NAME);
            SQLiteDatabase old = app().openOrCreateDatabase(DBOpenHelper.DB_NAME, 0, null);
            for (String sql : V1) old.execSQL(sql);
            // The version 2 file differs from version 1 only by this column.
            if (version == 2) old.execSQL("ALTER TABLE health ADD COLUMN body_temperature REAL");
            // setVersion writes SQLite's user_version, the number the helper compares with 3 on
            // opening.
            old.setVersion(version);
            old.close();

            SQLiteDatabase db = db();
            assertEquals(3, db.getVersion());
            assertTrue(columns(db, "health").contains("body_temperature"));
            // The health row and the child Taro written at version 1 are still there after the
            // upgrade.
            assertEquals(1, count(db, "health"));
            assertEquals(12, count(db, "notification_setting"));
            assertEquals(51, count(db, "notification_message"));
            // Eight of the twelve seeded settings are returned for m.
            assertEquals(8, new NotificationSettingDAO().getNotificationSettingList(db, "m").size());
            assertEquals("Taro", new BabyDAO().getBabyList(db).get(0).getName());
        }
    }

    @Test
    public void commentsSplitAtFortyEightHoursAgo() {
        int babyId = storeBaby("Hana", "f", 20260101);
        CommentInfoDAO dao = new CommentInfoDAO();
        // One comment 1 hour old and one 72 hours old, on either side of the 48-hour boundary; two
        // zeros are appended to the time string before it becomes the long comment_date.
        for (int hoursAgo : new int[]{1, 72}) {
            CommentInfoDTO dto = new CommentInfoDTO();
            dto.setBabyId(babyId);
            dto.setCommentDate(Long.valueOf(ApplicationUtil.getHoursBeforeDateStr(hoursAgo) + "00"));
            dto.setComment(hoursAgo + "h");
            dao.insertCommentInfo(db(), dto);
        }

        // The recent query holds the 1-hour comment, the older query only the 72-hour one.
        assertEquals("1h", dao.getCommentInfoLast48Hour(db(), babyId).get(0).getComment());
        List<CommentInfoDTO> older = dao.getCommentInfoPastFortyEightHour(db(), babyId);
        assertEquals(1, older.size());
        assertEquals("72h", older.get(0).getComment());
    }

    private static int count(SQLiteDatabase db, String table) {
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            // COUNT(*) always yields one row, so moveToFirst needs no check.
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private static String columns(SQLiteDatabase db, String table) {
        StringBuilder names = new StringBuilder();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) names.append(c.getString(1)).append(' ');
        }
        return names.toString();
    }
}
