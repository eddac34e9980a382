/*
 * Loads the initial settings (date kind, expected date and pre-pregnancy weight) from init_info.
 * getInitInfo first asks sqlite_master whether the table exists, so a database without it yields
 * null instead of a query error.
 */
package jp.co.galnevia.ninpumemo.dbnmp;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import jp.co.galnevia.ninpumemo.db.BaseDAO;

public class NMPInitInfoDAO extends BaseDAO {

    public static final String TBL_NAME = "init_info";

    public static final String COLUMN_NAME_DATE_KIND = "date_kind";
    public static final String COLUMN_NAME_EXPECTED_DATE = "expected_date";
    public static final String COLUMN_NAME_PREPREGNANCY_WEIGHT = "prepregnancy_weight";


    /**
     * All three indexes follow the projection order in getInitInfo.
     */
    public static final int COLUMN_INDEX_DATE_KIND = 0;
    public static final int COLUMN_INDEX_EXPECTED_DATE = 1;
    public static final int COLUMN_INDEX_PREPREGNANCY_WEIGHT = 2;

    /**
     * The two named values of date_kind. getInitInfo copies the stored number as it is and does
     * not check it against these.
     */
    public static final int COLUMN_VALUE_DATE_KIND_PERIOD = 0;
    public static final int COLUMN_VALUE_DATE_KIND_EXPECTED = 1;

    public NMPInitInfoDTO getInitInfo(SQLiteDatabase database) {
        // Counts schema entries of type table named init_info: 1 when it exists, 0 when it does
        // not.
        String sqlStr = "SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name='" + TBL_NAME + "'";
        Cursor cursorDB = database.rawQuery(sqlStr, null);

        NMPInitInfoDTO dto = null;
        if (cursorDB != null && cursorDB.moveToFirst()) {
            if (cursorDB.getInt(0) == 1) {

                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables(TBL_NAME);

                Cursor cursor = queryBuilder.query(
                        database,
                        new String[]{
                                COLUMN_NAME_DATE_KIND,
                                COLUMN_NAME_EXPECTED_DATE,
                                COLUMN_NAME_PREPREGNANCY_WEIGHT
                        },
                        null,
                        null,
                        null,
                        null,
                        null,
                        null
                );

                // On an empty result moveToFirst just returns false; the count check that follows
                // keeps the loop from reading, so dto stays null.
                cursor.moveToFirst();
                int count = cursor.getCount();

                if (count != 0) {
                    // Each pass builds a new DTO and overwrites dto. With three rows, the third
                    // row's values are returned and the first two are discarded.
                    for (int i = 0;  i < count; i++) {
                        dto = new NMPInitInfoDTO();
                        dto.setDateKind(cursor.getInt(COLUMN_INDEX_DATE_KIND));
                        dto.setExpectedDate(cursor.getInt(COLUMN_INDEX_EXPECTED_DATE));
                        dto.setPrepregnancyWeight(cursor.getDouble(COLUMN_INDEX_PREPREGNANCY_WEIGHT));

                        cursor.moveToNext();
                    }
                }
                // Both cursors get closed, this one on the path where the table exists and the
                // sqlite_master cursor below on every path where it was opened.
                cursor.close();
            }
        }
        if (cursorDB != null) {
            cursorDB.close();
        }
        // Null when the table is missing or has no rows.
        return dto;
    }
}
