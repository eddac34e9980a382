/*
 * Reads notification_message rows into NotificationMessageDTO objects in three ways. It can fetch
 * every message for a setting filtered by age, one random message with no age for a setting, or
 * one message by its id. All three project the same six columns in the same order and copy them by
 * literal positions 0 to 5, then close the cursor before returning. The list query and the random
 * query both sort by RANDOM(), so repeated calls can return rows in a different order or a
 * different row.
 */
package jp.co.galnevia.ninpumemo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class NotificationMessageDAO extends BaseDAO {
    /** テーブル名 */
    public static final String TBL_NAME = "notification_message";

    /** カラム名 */
    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_TITLE = "title";
    public static final String COLUMN_NAME_SETTING_ID = "setting_id";
    public static final String COLUMN_NAME_AGE = "age";
    public static final String COLUMN_NAME_NOW_MESSAGE = "now_message";
    public static final String COLUMN_NAME_BEFORE_MESSAGE = "before_message";


    /**
     * お知らせメッセージ取得
     * ageがnullの場合は年齢が無いメッセージを対象とする
     */
    public List<NotificationMessageDTO> getNotificationMessage(SQLiteDatabase db, String settingId, String age, String operator) {
        List<NotificationMessageDTO> list = new ArrayList<NotificationMessageDTO>();

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(TBL_NAME);

        String where;
        String[] selectionArgs;
        // A null age selects only messages whose age column is NULL; operator is then ignored.
        if (age == null) {
            // NULLはパラメータとしてバインドできないため直接指定する
            where = COLUMN_NAME_SETTING_ID + " = ? AND " +
                    COLUMN_NAME_AGE + " IS NULL";
            selectionArgs = new String[] { settingId };
        } else {
            where = COLUMN_NAME_SETTING_ID + " = ? AND " +
                    COLUMN_NAME_AGE + " " + operator + " ?";
            selectionArgs = new String[] { settingId, age };
        }
        // Random ordering with no limit returns every matching row but shuffles the list on each
        // call.
        String sortOrder = "RANDOM()";
        String limit = null;

        Cursor cursor = builder.query(
                db,
                new String[] {
                        COLUMN_NAME_ID,
                        COLUMN_NAME_TITLE,
                        COLUMN_NAME_SETTING_ID,
                        COLUMN_NAME_AGE,
                        COLUMN_NAME_NOW_MESSAGE,
                        COLUMN_NAME_BEFORE_MESSAGE },
                where,
                selectionArgs,
                null,
                null,
                sortOrder,
                limit);

        cursor.moveToFirst();
        int len = cursor.getCount();

        // An empty result yields an empty list rather than null.
        if (len != 0) {
            for (int i = 0; i < len; i++) {
                NotificationMessageDTO data = new NotificationMessageDTO();
                // These positions follow the projection array above, because this class defines no
                // index constants; changing that array means changing these literals too.
                data.setId(cursor.getInt(0));
                data.setTitle(cursor.getString(1));
                data.setSettingId(cursor.getInt(2));
                // Age is copied with getInt even for rows chosen by the IS NULL filter, so the DTO
                // always gets some Integer and not the column's NULL.
                data.setAge(cursor.getInt(3));
                data.setNowMessage(cursor.getString(4));
                data.setBeforeMessage(cursor.getString(5));
                list.add(data);
                cursor.moveToNext();
            }
        }

        cursor.close();

        return list;
    }

    /**
     * ランダムで年齢が無いお知らせメッセージを1件取得
     */
    public NotificationMessageDTO getNotificationMessageByRandom(SQLiteDatabase db, String settingId) {
        NotificationMessageDTO data = null;

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(TBL_NAME);

        // This is the same filter as getNotificationMessage with a null age, but limit 1 makes
        // SQLite return one randomly chosen row. Null is returned when this setting has no message
        // without an age.
        String where = COLUMN_NAME_SETTING_ID + " = ? AND " +
                       COLUMN_NAME_AGE + " IS NULL";
        String sortOrder = "RANDOM()";
        String limit = "1";

        Cursor cursor = builder.query(
                db,
                new String[] {
                        COLUMN_NAME_ID,
                        COLUMN_NAME_TITLE,
                        COLUMN_NAME_SETTING_ID,
                        COLUMN_NAME_AGE,
                        COLUMN_NAME_NOW_MESSAGE,
                        COLUMN_NAME_BEFORE_MESSAGE },
                where,
                new String[] { settingId },
                null,
                null,
                sortOrder,
                limit);

        // With limit "1" the cursor holds at most one row, so no loop is needed.
        cursor.moveToFirst();
        int len = cursor.getCount();

        if (len != 0) {
            data = new NotificationMessageDTO();
            data.setId(cursor.getInt(0));
            data.setTitle(cursor.getString(1));
            data.setSettingId(cursor.getInt(2));
            data.setAge(cursor.getInt(3));
            data.setNowMessage(cursor.getString(4));
            data.setBeforeMessage(cursor.getString(5));
        }

        cursor.close();

        return data;
    }

    /**
     * 指定されたIDのお知らせメッセージを取得する。該当データがなければnullを返す
     */
    public NotificationMessageDTO getNotificationMessageFromId(SQLiteDatabase db, Integer messageId) {
        // Stays null when no message has the requested id.
        NotificationMessageDTO data = null;
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        builder.setTables(TBL_NAME);

        // messageId is bound through toString, so a null id throws NullPointerException before
        // querying.
        String where = COLUMN_NAME_ID + " = ?";
        Cursor cursor = builder.query(
                db,
                new String[] {
                        COLUMN_NAME_ID,
                        COLUMN_NAME_TITLE,
                        COLUMN_NAME_SETTING_ID,
                        COLUMN_NAME_AGE,
                        COLUMN_NAME_NOW_MESSAGE,
                        COLUMN_NAME_BEFORE_MESSAGE },
                where,
                new String[] { messageId.toString() },
                null,
                null,
                null,
                null);

        cursor.moveToFirst();
        int len = cursor.getCount();
        // Only the first matching row is copied into the DTO.
        if (len != 0) {
            data = new NotificationMessageDTO();
            data.setId(cursor.getInt(0));
            data.setTitle(cursor.getString(1));
            data.setSettingId(cursor.getInt(2));
            data.setAge(cursor.getInt(3));
            data.setNowMessage(cursor.getString(4));
            data.setBeforeMessage(cursor.getString(5));
        }

        cursor.close();

        return data;
    }
}
