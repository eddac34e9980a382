/*
 * Reads notification_setting rows into NotificationSettingDTO objects, either the list that
 * applies to a given sex or the single setting with a given id. Both methods project the same
 * eight columns in the same order and copy them by literal positions 0 to 7, then close the
 * cursor. The list query always includes settings whose sex is NULL and adds rows matching the
 * passed sex, unless that value is null or "u". Neither method writes to the database.
 */
package jp.co.galnevia.ninpumemo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class NotificationSettingDAO extends BaseDAO {
    /** テーブル名 */
    public static final String TBL_NAME = "notification_setting";

    /** カラム名 */
    public static final String COLUMN_NAME_ID = "id";
    public static final String COLUMN_NAME_DESCRIPTION = "description";
    public static final String COLUMN_NAME_KIND = "kind";
    public static final String COLUMN_NAME_DELIVERY_TIME = "delivery_time";
    public static final String COLUMN_NAME_SEX = "sex";
    public static final String COLUMN_NAME_NOW_FLAG = "now_flag";
    public static final String COLUMN_NAME_BEFORE_FLAG = "before_flag";
    public static final String COLUMN_NAME_BEFORE_DAY_COUNT = "before_day_count";


    /**
     * お知らせ設定一覧取得
     * 性別指定のない設定と、指定された性別の設定を取得する
     */
    public List<NotificationSettingDTO> getNotificationSettingList(SQLiteDatabase db, String sex){
        List<NotificationSettingDTO> list = new ArrayList<NotificationSettingDTO>();
        // The where clause is built as a fixed "sex IS NULL" part plus this optional suffix, so an
        // empty selection and null arguments leave only rows that have no sex.
        String selection = "";
        String[] selectionArgs = null;

        // Example: sex "x" gives "sex IS NULL OR sex = ?" with arguments {"x"}, while null or "u"
        // gives just "sex IS NULL".
        if(sex != null && !"u".equals(sex)){
            // 性別固有のお知らせ設定も取得
            selection += " OR sex = ?";
            selectionArgs = new String[]{sex};
        }

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(TBL_NAME);
        String where = COLUMN_NAME_SEX + " IS NULL" + selection;

        // No sort order is passed, so the list comes back in whatever order SQLite returns the
        // rows.
        Cursor cursor = builder.query(
                db,
                new String[] {
                        COLUMN_NAME_ID,
                        COLUMN_NAME_DESCRIPTION,
                        COLUMN_NAME_KIND,
                        COLUMN_NAME_DELIVERY_TIME,
                        COLUMN_NAME_SEX,
                        COLUMN_NAME_NOW_FLAG,
                        COLUMN_NAME_BEFORE_FLAG,
                        COLUMN_NAME_BEFORE_DAY_COUNT },
                where,
                selectionArgs,
                null,
                null,
                null,
                null);

        cursor.moveToFirst();
        int len = cursor.getCount();

        // An empty result yields an empty list, not null.
        if (len != 0) {
            for (int i = 0; i < len; i++) {
                NotificationSettingDTO data = new NotificationSettingDTO();
                // The positions 0 to 7 match the order of the projection array above, so the two
                // must change together.
                data.setId(cursor.getInt(0));
                data.setDescription(cursor.getString(1));
                data.setKind(cursor.getInt(2));
                data.setDeliveryTime(cursor.getInt(3));
                data.setSex(cursor.getString(4));
                data.setNowFlag(cursor.getInt(5));
                data.setBeforeFlag(cursor.getInt(6));
                data.setBeforeDayCount(cursor.getInt(7));
                list.add(data);
                cursor.moveToNext();
            }
        }

        cursor.close();
        return list;
    }


    /**
     * 指定されたIDのお知らせ設定を取得する。該当データがなければnullを返す
     */
    public NotificationSettingDTO getNotificationSettingFromId(SQLiteDatabase db, Integer settingId) {
        // Stays null when no setting has the requested id.
        NotificationSettingDTO data = null;
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        builder.setTables(TBL_NAME);

        // settingId is bound through toString, so a null id throws NullPointerException before the
        // query runs.
        String where = COLUMN_NAME_ID + " = ?";
        Cursor cursor = builder.query(
                db,
                new String[] {
                        COLUMN_NAME_ID,
                        COLUMN_NAME_DESCRIPTION,
                        COLUMN_NAME_KIND,
                        COLUMN_NAME_DELIVERY_TIME,
                        COLUMN_NAME_SEX,
                        COLUMN_NAME_NOW_FLAG,
                        COLUMN_NAME_BEFORE_FLAG,
                        COLUMN_NAME_BEFORE_DAY_COUNT },
                where,
                new String[] { settingId.toString() },
                null,
                null,
                null,
                null);

        cursor.moveToFirst();
        int len = cursor.getCount();
        // Only the first matching row is read, even if several rows shared the id.
        if (len != 0) {
            data = new NotificationSettingDTO();
            data.setId(cursor.getInt(0));
            data.setDescription(cursor.getString(1));
            data.setKind(cursor.getInt(2));
            data.setDeliveryTime(cursor.getInt(3));
            data.setSex(cursor.getString(4));
            data.setNowFlag(cursor.getInt(5));
            data.setBeforeFlag(cursor.getInt(6));
            data.setBeforeDayCount(cursor.getInt(7));
        }

        cursor.close();

        return data;
    }

}
