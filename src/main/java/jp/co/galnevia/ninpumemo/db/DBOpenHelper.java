/*
 * Creates and migrates the app's single SQLite database file, defining every table and seeding the
 * lookup and notification rows it needs. Callers get the one shared helper through getInstance,
 * and the framework then calls onCreate for a new file or onUpgrade when the stored version is
 * below DB_VERSION. onCreate builds the full current schema directly and ends by calling
 * updateForVersion3. onUpgrade walks version by version through upgrade, which applies one step
 * per old version. updateForVersion3 is shared by both paths, so its tables and rows must fit both
 * a brand-new database and a version-2 one.
 */
package jp.co.galnevia.ninpumemo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.co.galnevia.ninpumemo.util.LogUtil;

/**
 * SQLiteOpenHelper opens nothing until a readable or writable database is requested; it then
 * compares the file's stored version with DB_VERSION and calls onCreate or onUpgrade before
 * returning the database.
 */
public class DBOpenHelper extends SQLiteOpenHelper {

    private static final String TAG = DBOpenHelper.class.getSimpleName();
    
    /**
     * File name of the database in the app's database directory; changing it makes the helper open
     * and create a different, empty file rather than migrate the existing one.
     */
    public static final String DB_NAME = "mammy.db";
    /**
     * Raising this runs onUpgrade on existing installs, one step per version. Each new version
     * needs a case in upgrade, and onCreate must reach the same end state.
     */
    public static final int DB_VERSION = 3;
    
    /**
     * Single lazily built instance handed to every caller; it is read and written only inside the
     * synchronized getInstance.
     */
    private static DBOpenHelper me;

    private DBOpenHelper(Context context) {
        // A null cursor factory makes queries return the framework's default cursors; the version
        // passed here is the one the framework compares against the file to choose onCreate or
        // onUpgrade.
        super(context, DB_NAME, null, DB_VERSION);
        LogUtil.d(TAG, DB_NAME);
    }
    
    /**
     * Synchronized on the class, so two threads calling at once cannot both see null and each
     * construct a helper. Only the Context from the first call reaches the constructor; later
     * arguments are ignored and the same instance is returned.
     */
    public synchronized static DBOpenHelper getInstance(Context context) {
        if (me == null) {
            me = new DBOpenHelper(context);
        }
        return me;
    }

    /**
     * Runs once, for a file with no version yet, inside a transaction the framework opens, so an
     * exception here rolls back every table and row created so far. Tables are built at their
     * latest shape (health already has body_temperature), so upgrade case 1 is not needed on a
     * fresh install.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.d(TAG, "#onCreate");  

        // Each CREATE TABLE is assembled by appending name and type pairs; every column but the
        // last ends with a comma, and a trailing comma before the closing parenthesis would make
        // the statement fail to parse.
        db.compileStatement(new StringBuffer()
	        .append("CREATE TABLE ").append("diary").append(" ")
	        .append("( ")
	        .append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
	        .append("diary_date").append(" INTEGER, ")
	        .append("icon_index").append(" INTEGER, ")
	        .append("image_name").append(" TEXT, ")
	        .append("diary_memo").append(" TEXT, ")
	        .append("migration_flag").append(" INTEGER, ")
	        .append("diary_time").append(" INTEGER ")
	        .append(");").toString()).execute();
        // init_info declares no primary key, so nothing in the schema limits it to one row or
        // stops duplicate rows.
        db.compileStatement(new StringBuffer()
	        .append("CREATE TABLE ").append("init_info").append(" ")
	        .append("( ")
	        .append("date_kind").append(" INTEGER, ")
	        .append("expected_date").append(" INTEGER, ")
	        .append("prepregnancy_weight").append(" REAL ")
	        .append(");").toString()).execute();
        // baby ids come from AUTOINCREMENT; schedule, tl_comment and health carry a baby_id
        // column, but no foreign key is declared, so the database does not check that the baby
        // exists or remove dependent rows when it is deleted.
        db.compileStatement(new StringBuffer()
	        .append("CREATE TABLE ").append("baby").append(" ")
	        .append("( ")
	        .append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
	        .append("name").append(" TEXT, ")
	        .append("sex").append(" TEXT, ")
	        .append("birth_date").append(" INTEGER, ")
	        .append("image_name").append(" TEXT, ")
	        .append("migration_flag").append(" INTEGER ")
	        .append(");").toString()).execute();
        // start_date and end_date are the only NOT NULL columns besides the key, so an insert
        // lacking either fails with a constraint error, while times, flags and memo may be null.
        db.compileStatement(new StringBuffer()
	        .append("CREATE TABLE ").append("schedule").append(" ")
	        .append("( ")
	        .append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
	        .append("title").append(" TEXT, ")
	        .append("start_date").append(" INTEGER NOT NULL, ")
	        .append("start_time").append(" INTEGER, ")
	        .append("end_date").append(" INTEGER NOT NULL, ")
	        .append("end_time").append(" INTEGER, ")
	        .append("kind").append(" INTEGER, ")
	        .append("baby_id").append(" INTEGER, ")
	        .append("repeat_flag").append(" INTEGER, ")
	        .append("allday_flag").append(" INTEGER, ")
	        .append("notice_flag").append(" INTEGER, ")
	        .append("memo").append(" TEXT ")
	        .append(");").toString()).execute();
        // tl_comment pairs a baby_id with an icon_index; no constraint ties icon_index to either
        // master table.
        db.compileStatement(new StringBuffer()
	        .append("CREATE TABLE ").append("tl_comment").append(" ")
	        .append("( ")
	        .append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
	        .append("baby_id").append(" INTEGER, ")
	        .append("comment_date").append(" INTEGER, ")
	        .append("comment").append(" TEXT, ")
	        .append("icon_index").append(" INTEGER, ")
	        .append("migration_flag").append(" INTEGER ")
	        .append(");").toString()).execute();
        // Master table whose rows are inserted below with explicit ids 1 to 46; with
        // AUTOINCREMENT, a later insert without an id continues after 46.
        db.compileStatement(new StringBuffer()
	        .append("CREATE TABLE ").append("mst_diary_icon").append(" ")
	        .append("( ")
	        .append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
	        .append("disp_order").append(" INTEGER ")
	        .append(");").toString()).execute();
        // Values are positional (id, disp_order). Across the 46 rows disp_order is a permutation
        // of 1 to 46, each used once: ids 1–12 take 2–13, id 26 takes 1, ids 27–37 take 14–24, id
        // 13 takes 25, ids 38–46 take 26–34 and ids 14–25 take 35–46. Sorting by disp_order thus
        // puts id 26 first and id 25 last; keep the values distinct when editing or the order
        // becomes ambiguous.
        db.execSQL("INSERT INTO mst_diary_icon VALUES ( 1, 2 );");
        db.execSQL("INSERT INTO mst_diary_icon VALUES ( 2, 3 );");
        db.execSQL("INSERT INTO mst_diary_icon VALUES ( 3, 4 );");
        db.execSQL("INSERT INTO mst_diary_icon VALUES ( 4, 5 );");
        db.execSQL("INSERT INTO mst_diary_icon VALUES ( 5, 6 );");
        db.execSQL("INSERT INTO mst_diary_icon VALUES ( 6, 7 );");
        db.execSQL("INSERT INTO mst_diary_icon VALUES ( 7, 8 );");
        db.execSQL("INSERT INTO mst_diary_icon VALUES ( 8, 9 );");
        db.execSQL("INSERT INTO mst_diary_icon VALUES ( 9, 10 );");
        db.execSQL("INSERT INTO mst_diary_icon VALUES ( 10, 11 );");
        db.execSQL("INSERT INTO mst_diary_icon VALUES ( 11, 12 );");
        db.execSQL("INSERT INTO mst_diary_icon VALUES ( 12, 13 );");
        db.execSQL("INSERT INTO mst_diary_icon VALUES ( 13, 25 );");
        db.execSQL("INSERT INTO mst_diary_icon VALUES ( 14, 35 );");
        db.execSQL("INSERT INTO mst_diary_icon VALUES ( 15, 36 );");
        db.execSQL("INSERT INTO mst_diary_icon VALUES ( 16, 37 );");
        db.execSQL("INSERT INTO mst_diary_icon VALUES ( 17, 38 );");
        db.execSQL("INSERT INTO mst_diary_icon VALUES ( 18, 39 );");
        db.execSQL("INSERT INTO mst_diary_icon VALUES ( 19, 40 );");
        db.execSQL("INSERT INTO mst_diary_icon VALUES ( 20, 41 );");
        db.execSQL("INSERT INTO mst_diary_icon VALUES ( 21, 42 );");
        db.execSQL("INSERT INTO mst_diary_icon VALUES ( 22, 43 );");
        db.execSQL("INSERT INTO mst_diary_icon VALUES ( 23, 44 );");
        db.execSQL("INSERT INTO mst_diary_icon VALUES ( 24, 45 );");
        db.execSQL("INSERT INTO mst_diary_icon VALUES ( 25, 46 );");
        db.execSQL("INSERT INTO mst_diary_icon VALUES ( 26, 1 );");
        db.execSQL("INSERT INTO mst_diary_icon VALUES ( 27, 14 );");
        db.execSQL("INSERT INTO mst_diary_icon VALUES ( 28, 15 );");
        db.execSQL("INSERT INTO mst_diary_icon VALUES ( 29, 16 );");
        db.execSQL("INSERT INTO mst_diary_icon VALUES ( 30, 17 );");
        db.execSQL("INSERT INTO mst_diary_icon VALUES ( 31, 18 );");
        db.execSQL("INSERT INTO mst_diary_icon VALUES ( 32, 19 );");
        db.execSQL("INSERT INTO mst_diary_icon VALUES ( 33, 20 );");
        db.execSQL("INSERT INTO mst_diary_icon VALUES ( 34, 21 );");
        db.execSQL("INSERT INTO mst_diary_icon VALUES ( 35, 22 );");
        db.execSQL("INSERT INTO mst_diary_icon VALUES ( 36, 23 );");
        db.execSQL("INSERT INTO mst_diary_icon VALUES ( 37, 24 );");
        db.execSQL("INSERT INTO mst_diary_icon VALUES ( 38, 26 );");
        db.execSQL("INSERT INTO mst_diary_icon VALUES ( 39, 27 );");
        db.execSQL("INSERT INTO mst_diary_icon VALUES ( 40, 28 );");
        db.execSQL("INSERT INTO mst_diary_icon VALUES ( 41, 29 );");
        db.execSQL("INSERT INTO mst_diary_icon VALUES ( 42, 30 );");
        db.execSQL("INSERT INTO mst_diary_icon VALUES ( 43, 31 );");
        db.execSQL("INSERT INTO mst_diary_icon VALUES ( 44, 32 );");
        db.execSQL("INSERT INTO mst_diary_icon VALUES ( 45, 33 );");
        db.execSQL("INSERT INTO mst_diary_icon VALUES ( 46, 34 );");
        // Second master table; the rows below fill id, icon_name, default_comment and disp_order
        // positionally, so the column order here must not change without rewriting them.
        db.compileStatement(new StringBuffer()
	        .append("CREATE TABLE ").append("mst_tl_icon").append(" ")
	        .append("( ")
	        .append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
	        .append("icon_name").append(" TEXT, ")
	        .append("default_comment").append(" TEXT, ")
	        .append("disp_order").append(" INTEGER ")
	        .append(");").toString()).execute();
        // In each of the 18 rows icon_name and default_comment hold the same text, and disp_order
        // is a permutation of 1 to 18: id 1 sorts first, id 18 second, id 2 third and id 17 last.
        db.execSQL("INSERT INTO mst_tl_icon VALUES ( 1, 'ミルク', 'ミルク', 1 );");
        db.execSQL("INSERT INTO mst_tl_icon VALUES ( 2, 'ごはん', 'ごはん', 3 );");
        db.execSQL("INSERT INTO mst_tl_icon VALUES ( 3, 'うんち', 'うんち', 10 );");
        db.execSQL("INSERT INTO mst_tl_icon VALUES ( 4, 'お昼寝', 'お昼寝', 6 );");
        db.execSQL("INSERT INTO mst_tl_icon VALUES ( 5, '遊び', '遊び', 13 );");
        db.execSQL("INSERT INTO mst_tl_icon VALUES ( 6, 'お風呂', 'お風呂', 9 );");
        db.execSQL("INSERT INTO mst_tl_icon VALUES ( 7, 'おでかけ', 'おでかけ', 15 );");
        db.execSQL("INSERT INTO mst_tl_icon VALUES ( 8, 'マッサージ', 'マッサージ', 16 );");
        db.execSQL("INSERT INTO mst_tl_icon VALUES ( 9, '病気', '病気', 17 );");
        db.execSQL("INSERT INTO mst_tl_icon VALUES ( 10, '目覚め', '目覚め', 8 );");
        db.execSQL("INSERT INTO mst_tl_icon VALUES ( 11, '就寝', '就寝', 7 );");
        db.execSQL("INSERT INTO mst_tl_icon VALUES ( 12, 'オシッコ', 'オシッコ', 11 );");
        db.execSQL("INSERT INTO mst_tl_icon VALUES ( 13, 'おやつ', 'おやつ', 5 );");
        db.execSQL("INSERT INTO mst_tl_icon VALUES ( 14, '飲み物', '飲み物', 4 );");
        db.execSQL("INSERT INTO mst_tl_icon VALUES ( 15, 'おむつかえ', 'おむつかえ', 12 );");
        db.execSQL("INSERT INTO mst_tl_icon VALUES ( 16, 'お散歩', 'お散歩', 14 );");
        db.execSQL("INSERT INTO mst_tl_icon VALUES ( 17, 'お薬', 'お薬', 18 );");
        db.execSQL("INSERT INTO mst_tl_icon VALUES ( 18, 'おっぱい', 'おっぱい', 2 );");
        // health is created already including body_temperature as its last column, the same column
        // and position that upgrade case 1 appends to version-1 databases, so both paths end with
        // identical columns. Here baby_id is NOT NULL, unlike in schedule and tl_comment.
        db.compileStatement(new StringBuffer()
	        .append("CREATE TABLE ").append("health").append(" ")
	        .append("( ")
	        .append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
	        .append("baby_id").append(" INTEGER NOT NULL, ")
	        .append("regist_date").append(" INTEGER, ")
	        .append("height").append(" REAL, ")
	        .append("weight").append(" REAL, ")
	        .append("weight_unit").append(" INTEGER, ")
	        .append("migration_flag").append(" INTEGER, ")
	        .append("body_temperature").append(" REAL ")
	        .append(");").toString()).execute();
        
        // Called last so a fresh database also gets the version-3 notification tables; without it
        // a new install would lack them while the framework still records version 3, and onUpgrade
        // would never run to add them.
        updateForVersion3(db);
    }

    /**
     * The framework runs this in a single transaction when the stored version is lower than
     * DB_VERSION; if any step throws, all steps roll back and the stored version stays old, so the
     * next open retries from the same version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.d(TAG, "#onUpgrade oldVersion=" + oldVersion + " newVersion=" + newVersion);
        // One call per version crossed, in ascending order. With oldVersion 1 and newVersion 3
        // this calls upgrade(db, 1) and then upgrade(db, 2); with oldVersion 2 it calls only
        // upgrade(db, 2). Steps are keyed by the version being left, not the one reached.
        for (int i = oldVersion; i < newVersion; i ++) {
            upgrade(db, i);
        }
    }

    /**
     * oldVersion is the version the database is at before this single step; a value with no
     * matching case leaves the switch without changing anything.
     */
    private void upgrade(SQLiteDatabase db, int oldVersion) {
        LogUtil.d(TAG, "#upgrade oldVersion=" + oldVersion);
        switch(oldVersion) {
        // Version-1 health tables lack body_temperature; ALTER TABLE ADD COLUMN appends it as the
        // last column, and existing rows read it as NULL.
        case 1:
            db.compileStatement(new StringBuffer()
            .append("ALTER TABLE ").append("health").append(" ")
            .append("ADD COLUMN ").append("body_temperature").append(" REAL;").toString()).execute();
            break;
        // Leaving version 2 adds the notification tables and their seed rows. Being the last case,
        // control exits the switch after it; a case placed below it would also run unless a break
        // is added here.
        case 2:
            updateForVersion3(db);
        }
    }

    /**
     * Shared by onCreate and the version-2 step, so it must run once per database: its CREATE
     * TABLE statements have no IF NOT EXISTS, so a second run fails on the table that already
     * exists.
     */
    private void updateForVersion3(SQLiteDatabase db) {
        // Unlike the earlier tables, ids here are plain INTEGER PRIMARY KEY without AUTOINCREMENT,
        // and each row is inserted with the fixed id that notification_message.setting_id refers
        // to. kind and the three trailing fields are NOT NULL, while delivery_time and sex may be
        // null.
        db.compileStatement(new StringBuffer()
            .append("CREATE TABLE ").append("notification_setting").append(" ")
            .append("( ")
            .append("id").append(" INTEGER NOT NULL PRIMARY KEY, ")
            .append("description").append(" TEXT NOT NULL, ")
            .append("kind").append(" INTEGER NOT NULL, ")
            .append("delivery_time").append(" INTEGER, ")
            .append("sex").append(" TEXT, ")
            .append("now_flag").append(" INTEGER NOT NULL, ")
            .append("before_flag").append(" INTEGER NOT NULL, ")
            .append("before_day_count").append(" INTEGER NOT NULL")
            .append(");").toString()).execute();
        // Values follow column order: id, description, kind, delivery_time, sex, now_flag,
        // before_flag, before_day_count. Only row 1 has kind 0 and a NULL delivery_time; sex is
        // 'm', 'f' or NULL; now_flag and before_flag are 1 in all 12 rows, while before_day_count
        // varies, e.g. 1 for row 2 and 15 for rows 3 and 4.
        db.execSQL("INSERT INTO notification_setting VALUES ( 1, '誕生日', 0, NULL, NULL, 1, 1, 30 );");
        db.execSQL("INSERT INTO notification_setting VALUES ( 2, 'お七夜', 2, 7, NULL, 1, 1, 1 );");
        db.execSQL("INSERT INTO notification_setting VALUES ( 3, 'お宮参り（男の子）', 2, 31, 'm', 1, 1, 15 );");
        db.execSQL("INSERT INTO notification_setting VALUES ( 4, 'お宮参り（女の子）', 2, 32, 'f', 1, 1, 15 );");
        db.execSQL("INSERT INTO notification_setting VALUES ( 5, 'お食い初め', 2, 100, NULL, 1, 1, 30 );");
        db.execSQL("INSERT INTO notification_setting VALUES ( 6, 'ハーフバースデー', 3, 6, NULL, 1, 1, 30 );");
        // Rows 7 to 11 use kind 1, rows 2–5 and 12 use kind 2 and row 6 uses kind 3; rows 9, 10
        // and 11 share one delivery_time and differ in description and sex.
        db.execSQL("INSERT INTO notification_setting VALUES ( 7, '初節句（桃の節句）', 1, 303, 'f', 1, 1, 30 );");
        db.execSQL("INSERT INTO notification_setting VALUES ( 8, '初節句（端午の節句）', 1, 505, 'm', 1, 1, 30 );");
        db.execSQL("INSERT INTO notification_setting VALUES ( 9, '七五三（3歳）', 1, 1115, 'f', 1, 1, 30 );");
        db.execSQL("INSERT INTO notification_setting VALUES ( 10, '七五三（5歳）', 1, 1115, 'm', 1, 1, 30 );");
        db.execSQL("INSERT INTO notification_setting VALUES ( 11, '七五三（7歳）', 1, 1115, 'f', 1, 1, 30 );");
        db.execSQL("INSERT INTO notification_setting VALUES ( 12, '生まれてから十月十日', 2, 280, NULL, 1, 1, 30 );");

        // Each message names its notification_setting through setting_id; no foreign key is
        // declared, so every setting_id inserted below must match one of the 12 setting ids above
        // without any check by the database. now_message is NOT NULL; title, age and
        // before_message may be null.
        db.compileStatement(new StringBuffer()
            .append("CREATE TABLE ").append("notification_message").append(" ")
            .append("( ")
            .append("id").append(" INTEGER NOT NULL PRIMARY KEY, ")
            .append("title").append(" TEXT, ")
            .append("setting_id").append(" INTEGER NOT NULL, ")
            .append("age").append(" INTEGER, ")
            .append("now_message").append(" TEXT NOT NULL, ")
            .append("before_message").append(" TEXT")
            .append(");").toString()).execute();
        // Column order: id, title, setting_id, age, now_message, before_message. Tokens such as
        // $BABY_NAME$, $NOTIF_MD$ and $BABY_AGE$ are stored as literal text; nothing in this class
        // replaces them.
        db.execSQL("INSERT INTO notification_message VALUES (1, '$BABY_NAME$ 初めてのお誕生日', 1, 1, '今日は$BABY_NAME$初めてのお誕生日ですね！1歳のお誕生日おめでとう♪', '$NOTIF_MD$は$BABY_NAME$初めてのお誕生日です。' );");
        db.execSQL("INSERT INTO notification_message VALUES (2, '$BABY_NAME$ 2歳のお誕生日', 1, 2, '$BABY_NAME$2歳のお誕生日おめでとう！今年は去年よりももっと楽しく過ごそうね！', '$NOTIF_MD$は$BABY_NAME$2歳のお誕生日です。' );");
        db.execSQL("INSERT INTO notification_message VALUES (3, '$BABY_NAME$ 3歳のお誕生日', 1, 3, '$BABY_NAME$3歳のお誕生日おめでとう！ロウソクの火、吹き消せるかな？', '$NOTIF_MD$は$BABY_NAME$3歳のお誕生日です。' );");
        db.execSQL("INSERT INTO notification_message VALUES (4, '$BABY_NAME$ 4歳のお誕生日', 1, 4, '$BABY_NAME$4歳のお誕生日おめでとう！今日から一年間、元気いっぱい過ごそうね！', '$NOTIF_MD$は$BABY_NAME$4歳のお誕生日です。' );");
        db.execSQL("INSERT INTO notification_message VALUES (5, '$BABY_NAME$ 5歳のお誕生日', 1, 5, '$BABY_NAME$5歳のお誕生日おめでとう！お誕生日プレゼントはなにかな？', '$NOTIF_MD$は$BABY_NAME$5歳のお誕生日です。' );");
        db.execSQL("INSERT INTO notification_message VALUES (6, '$BABY_NAME$ 6歳のお誕生日', 1, 6, '$BABY_NAME$6歳のお誕生日おめでとう！今日はハッピーな一日♪楽しく過ごそう♪', '$NOTIF_MD$は$BABY_NAME$6歳のお誕生日です。' );");
        db.execSQL("INSERT INTO notification_message VALUES (7, '$BABY_NAME$ 7歳のお誕生日', 1, 7, '$BABY_NAME$7歳のお誕生日おめでとう！ピッカピカの一年生、ひとりで何でもできるかな？！', '$NOTIF_MD$は$BABY_NAME$7歳のお誕生日です。' );");
        db.execSQL("INSERT INTO notification_message VALUES (8, '$BABY_NAME$ 8歳のお誕生日', 1, 8, '$BABY_NAME$8歳のお誕生日おめでとう！末広がりの八！なんだかいいことある予感♪', '$NOTIF_MD$は$BABY_NAME$8歳のお誕生日です。' );");
        db.execSQL("INSERT INTO notification_message VALUES (9, '$BABY_NAME$ 9歳のお誕生日', 1, 9, '$BABY_NAME$9歳のお誕生日おめでとう！今夜のディナーはなんでしょう♪', '$NOTIF_MD$は$BABY_NAME$9歳のお誕生日です。' );");
        db.execSQL("INSERT INTO notification_message VALUES (10, '$BABY_NAME$ 10歳のお誕生日', 1, 10, '$BABY_NAME$10歳のお誕生日おめでとう！10周年、今のお気持ちをドウゾ！', '$NOTIF_MD$は$BABY_NAME$10歳のお誕生日です。' );");
        db.execSQL("INSERT INTO notification_message VALUES (11, '$BABY_NAME$ 11歳のお誕生日', 1, 11, '$BABY_NAME$11歳のお誕生日おめでとう！イイ一年になりますように…☆', '$NOTIF_MD$は$BABY_NAME$11歳のお誕生日です。' );");
        db.execSQL("INSERT INTO notification_message VALUES (12, '$BABY_NAME$ 12歳のお誕生日', 1, 12, '$BABY_NAME$12歳のお誕生日おめでとう！ついに小学校も卒業。6年間ですっかり成長したのでは？', '$NOTIF_MD$は$BABY_NAME$12歳のお誕生日です。' );");
        db.execSQL("INSERT INTO notification_message VALUES (13, '$BABY_NAME$ 13歳のお誕生日', 1, 13, '$BABY_NAME$13歳のお誕生日おめでとう！中学生になって少し大人っぽくなりましたか？', '$NOTIF_MD$は$BABY_NAME$13歳のお誕生日です。' );");
        db.execSQL("INSERT INTO notification_message VALUES (14, '$BABY_NAME$ 14歳のお誕生日', 1, 14, '$BABY_NAME$14歳のお誕生日おめでとう！この調子でガンガンいっちゃいましょう！', '$NOTIF_MD$は$BABY_NAME$14歳のお誕生日です。' );");
        db.execSQL("INSERT INTO notification_message VALUES (15, '$BABY_NAME$ 15歳のお誕生日', 1, 15, '$BABY_NAME$15歳のお誕生日おめでとう！いよいよ中学校も卒業。次のステージへGO☆', '$NOTIF_MD$は$BABY_NAME$15歳のお誕生日です。' );");
        db.execSQL("INSERT INTO notification_message VALUES (16, '$BABY_NAME$ 16歳のお誕生日', 1, 16, '$BABY_NAME$16歳のお誕生日おめでとう！この一年、どんな風に過ごすのかな？', '$NOTIF_MD$は$BABY_NAME$16歳のお誕生日です。' );");
        db.execSQL("INSERT INTO notification_message VALUES (17, '$BABY_NAME$ 17歳のお誕生日', 1, 17, '$BABY_NAME$17歳のお誕生日おめでとう！大人の階段、のぼってますね！その調子！', '$NOTIF_MD$は$BABY_NAME$17歳のお誕生日です。' );");
        db.execSQL("INSERT INTO notification_message VALUES (18, '$BABY_NAME$ 18歳のお誕生日', 1, 18, '$BABY_NAME$18歳のお誕生日おめでとうございます！18歳といえば選挙に参加できる年齢。立派な大人です！', '$NOTIF_MD$は$BABY_NAME$18歳のお誕生日です。' );");
        db.execSQL("INSERT INTO notification_message VALUES (19, '$BABY_NAME$ 19歳のお誕生日', 1, 19, '今日は$BABY_NAME$19歳のお誕生日ですね。おめでとうございます！', '$NOTIF_MD$は$BABY_NAME$19歳のお誕生日です。' );");
        db.execSQL("INSERT INTO notification_message VALUES (20, '$BABY_NAME$ 20歳のお誕生日', 1, 20, '今日は$BABY_NAME$20歳のお誕生日ですね。おめでとうございます！', '$NOTIF_MD$は$BABY_NAME$20歳のお誕生日です。' );");
        // From id 21 on, the birthday rows skip ages: 25 to 60 in steps of 5, then 70, 80, 90, 99
        // and 100, so setting 1 has 33 rows with a fixed age, ids 1 to 33, one per listed age.
        db.execSQL("INSERT INTO notification_message VALUES (21, '$BABY_NAME$ 25歳のお誕生日', 1, 25, '今日は$BABY_NAME$25歳のお誕生日ですね。おめでとうございます！', '$NOTIF_MD$は$BABY_NAME$25歳のお誕生日です。' );");
        db.execSQL("INSERT INTO notification_message VALUES (22, '$BABY_NAME$ 30歳のお誕生日', 1, 30, '今日は$BABY_NAME$30歳のお誕生日ですね。おめでとうございます！', '$NOTIF_MD$は$BABY_NAME$30歳のお誕生日です。' );");
        db.execSQL("INSERT INTO notification_message VALUES (23, '$BABY_NAME$ 35歳のお誕生日', 1, 35, '今日は$BABY_NAME$35歳のお誕生日ですね。おめでとうございます！', '$NOTIF_MD$は$BABY_NAME$35歳のお誕生日です。' );");
        db.execSQL("INSERT INTO notification_message VALUES (24, '$BABY_NAME$ 40歳のお誕生日', 1, 40, '今日は$BABY_NAME$40歳のお誕生日ですね。おめでとうございます！', '$NOTIF_MD$は$BABY_NAME$40歳のお誕生日です。' );");
        db.execSQL("INSERT INTO notification_message VALUES (25, '$BABY_NAME$ 45歳のお誕生日', 1, 45, '今日は$BABY_NAME$45歳のお誕生日ですね。おめでとうございます！', '$NOTIF_MD$は$BABY_NAME$45歳のお誕生日です。' );");
        db.execSQL("INSERT INTO notification_message VALUES (26, '$BABY_NAME$ 50歳のお誕生日', 1, 50, '今日は$BABY_NAME$50歳のお誕生日ですね。生まれてから半世紀経っちゃいました！', '$NOTIF_MD$は$BABY_NAME$50歳のお誕生日です。' );");
        db.execSQL("INSERT INTO notification_message VALUES (27, '$BABY_NAME$ 55歳のお誕生日', 1, 55, '今日は$BABY_NAME$55歳のお誕生日ですね。ゴーゴー55歳！', '$NOTIF_MD$は$BABY_NAME$55歳のお誕生日です。' );");
        db.execSQL("INSERT INTO notification_message VALUES (28, '$BABY_NAME$ 60歳のお誕生日', 1, 60, '今日は$BABY_NAME$60歳のお誕生日ですね。祝・還暦！', '$NOTIF_MD$は$BABY_NAME$60歳のお誕生日です。' );");
        db.execSQL("INSERT INTO notification_message VALUES (29, '$BABY_NAME$ 70歳のお誕生日', 1, 70, '今日は$BABY_NAME$70歳のお誕生日ですね。おめでとうございます！', '$NOTIF_MD$は$BABY_NAME$70歳のお誕生日です。' );");
        db.execSQL("INSERT INTO notification_message VALUES (30, '$BABY_NAME$ 80歳のお誕生日', 1, 80, '今日は$BABY_NAME$80歳のお誕生日ですね。おめでとうございます！', '$NOTIF_MD$は$BABY_NAME$80歳のお誕生日です。' );");
        db.execSQL("INSERT INTO notification_message VALUES (31, '$BABY_NAME$ 90歳のお誕生日', 1, 90, '今日は$BABY_NAME$90歳のお誕生日ですね。おめでとうございます！', '$NOTIF_MD$は$BABY_NAME$90歳のお誕生日です。' );");
        db.execSQL("INSERT INTO notification_message VALUES (32, '$BABY_NAME$ 99歳のお誕生日', 1, 99, '今日は$BABY_NAME$99歳のお誕生日ですね。ついに100歳目前！', '$NOTIF_MD$は$BABY_NAME$99歳のお誕生日です。' );");
        db.execSQL("INSERT INTO notification_message VALUES (33, '$BABY_NAME$ 100歳のお誕生日', 1, 100, '$BABY_NAME$100歳のお誕生日おめでとうございます！生まれてから一世紀！すごいです！！', '$NOTIF_MD$は$BABY_NAME$100歳のお誕生日です。' );");
        // Rows 34 to 37 also belong to setting 1 but leave age NULL and are the only rows whose
        // text uses $BABY_AGE$, so setting 1 has 37 messages in all.
        db.execSQL("INSERT INTO notification_message VALUES (34, '$BABY_NAME$ $BABY_AGE$歳のお誕生日', 1, NULL, '$BABY_NAME$$BABY_AGE$歳のお誕生日おめでとうございます！今日は特別な一日♪', '$NOTIF_MD$は$BABY_NAME$$BABY_AGE$歳のお誕生日です。' );");
        db.execSQL("INSERT INTO notification_message VALUES (35, '$BABY_NAME$ $BABY_AGE$歳のお誕生日', 1, NULL, '今日は$BABY_NAME$$BABY_AGE$歳のお誕生日ですね！おめでとうございます♪', '$NOTIF_MD$は$BABY_NAME$$BABY_AGE$歳のお誕生日です。' );");
        db.execSQL("INSERT INTO notification_message VALUES (36, '$BABY_NAME$ $BABY_AGE$歳のお誕生日', 1, NULL, '今日は$BABY_NAME$$BABY_AGE$歳のお誕生日です！パチパチパチパチ☆', '$NOTIF_MD$は$BABY_NAME$$BABY_AGE$歳のお誕生日です。' );");
        db.execSQL("INSERT INTO notification_message VALUES (37, '$BABY_NAME$ $BABY_AGE$歳のお誕生日', 1, NULL, '♪♪♪Happy Birthday♪♪♪ 今日は$BABY_NAME$$BABY_AGE$歳のお誕生日です！', '$NOTIF_MD$は$BABY_NAME$$BABY_AGE$歳のお誕生日です。' );");
        // From here each row belongs to one of settings 2 to 12 and has age 0, except the rows for
        // settings 9, 10 and 11, which use ages 2 to 7.
        db.execSQL("INSERT INTO notification_message VALUES (38, '$BABY_NAME$のお七夜', 2, 0, '今日は$BABY_NAME$のお七夜です。生まれて初めてのお祝いの日♪', '$NOTIF_MD$は$BABY_NAME$のお七夜です。' );");
        // Settings 3 and 4 each get their own row, ids 39 and 40, with identical title and
        // messages; the rows differ only in id and setting_id.
        db.execSQL("INSERT INTO notification_message VALUES (39, '$BABY_NAME$のお宮参り', 3, 0, '今日は$BABY_NAME$のお宮参りの日です。生まれて1か月のお祝い。神様に健やかな成長を見守ってもらいましょう。', '$NOTIF_MD$は$BABY_NAME$のお宮参りの日です。' );");
        db.execSQL("INSERT INTO notification_message VALUES (40, '$BABY_NAME$のお宮参り', 4, 0, '今日は$BABY_NAME$のお宮参りの日です。生まれて1か月のお祝い。神様に健やかな成長を見守ってもらいましょう。', '$NOTIF_MD$は$BABY_NAME$のお宮参りの日です。' );");
        db.execSQL("INSERT INTO notification_message VALUES (41, '$BABY_NAME$のお食い初め', 5, 0, '今日は$BABY_NAME$のお食い初めの日です。生後100日を祝って、健やかな成長を祈願しましょう♪', '$NOTIF_MD$は$BABY_NAME$のお食い初めの日です。' );");
        db.execSQL("INSERT INTO notification_message VALUES (42, '$BABY_NAME$のハーフバースデー', 6, 0, '$BABY_NAME$が生まれてから半年経ちました！ハーフバースデーのお祝いをしましょう♪', '$NOTIF_MD$は$BABY_NAME$のハーフバースデーです。' );");
        db.execSQL("INSERT INTO notification_message VALUES (43, '$BABY_NAME$の初節句', 7, 0, '今日は$BABY_NAME$の初節句です。お雛様も見守ってくれていますよ♪', '$NOTIF_MD$は$BABY_NAME$の初節句です。' );");
        db.execSQL("INSERT INTO notification_message VALUES (44, '$BABY_NAME$の初節句', 8, 0, '今日は$BABY_NAME$の初節句です。こいのぼりのように元気に育ってね♪', '$NOTIF_MD$は$BABY_NAME$の初節句です。' );");
        // Settings 9, 10 and 11 each have two rows: ids 45–47 with ages 2, 4 and 6, and ids 48–50
        // with ages 3, 5 and 7. For example, setting 9 has age 2 in id 45 and age 3 in id 48.
        db.execSQL("INSERT INTO notification_message VALUES (45, '$BABY_NAME$の七五三（数え年）', 9, 2, '今日は$BABY_NAME$の七五三（数え年）です。昔は数え年だったそうですが、現在は数え年・満年齢どちらでお祝いしても◎', '$NOTIF_MD$は$BABY_NAME$の七五三（数え年）です。' );");
        db.execSQL("INSERT INTO notification_message VALUES (46, '$BABY_NAME$の七五三（数え年）', 10, 4, '今日は$BABY_NAME$の七五三（数え年）です。昔は数え年だったそうですが、現在は数え年・満年齢どちらでお祝いしても◎', '$NOTIF_MD$は$BABY_NAME$の七五三（数え年）です。' );");
        db.execSQL("INSERT INTO notification_message VALUES (47, '$BABY_NAME$の七五三（数え年）', 11, 6, '今日は$BABY_NAME$の七五三（数え年）です。もう数えで7歳だなんて、月日が経つのは早いですね！', '$NOTIF_MD$は$BABY_NAME$の七五三（数え年）です。' );");
        db.execSQL("INSERT INTO notification_message VALUES (48, '$BABY_NAME$の七五三（満年齢）', 9, 3, '今日は$BABY_NAME$の七五三（満年齢）です。千歳飴の準備、できてますか？！', '$NOTIF_MD$は$BABY_NAME$の七五三（満年齢）です。' );");
        db.execSQL("INSERT INTO notification_message VALUES (49, '$BABY_NAME$の七五三（満年齢）', 10, 5, '今日は$BABY_NAME$の七五三（満年齢）です。凛々しいポーズで写真撮っちゃいましょう！', '$NOTIF_MD$は$BABY_NAME$の七五三（満年齢）です。' );");
        db.execSQL("INSERT INTO notification_message VALUES (50, '$BABY_NAME$の七五三（満年齢）', 11, 7, '今日は$BABY_NAME$の七五三（満年齢）です。三歳の時の写真と比べると成長が一目瞭然！', '$NOTIF_MD$は$BABY_NAME$の七五三（満年齢）です。' );");
        // Last seed row: id 51 for setting 12 brings the table to 51 rows, and any later insert
        // that reuses an id from 1 to 51 fails on the primary key.
        db.execSQL("INSERT INTO notification_message VALUES (51, '$BABY_NAME$が生まれてから十月十日', 12, 0, '$BABY_NAME$が生まれてから280日。おなかの中にいた頃と同じくらいの日数が経ちましたね！', '$NOTIF_MD$は$BABY_NAME$が生まれてから280日目です。' );");
    }
}
