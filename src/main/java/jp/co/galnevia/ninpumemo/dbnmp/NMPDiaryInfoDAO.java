/*
 * Reads diary rows from the diary table. getCursorAll returns a cursor over five columns, and
 * fetchRow turns the cursor's current row into an NMPDiaryInfoDTO. The COLUMN_INDEX constants must
 * match the projection order in getCursorAll, because fetchRow reads by position.
 */
package jp.co.galnevia.ninpumemo.dbnmp;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import jp.co.galnevia.ninpumemo.db.BaseDAO;

public class NMPDiaryInfoDAO extends BaseDAO {

    public static final String TBL_NAME = "diary_info";

    public static final String COLUMN_NAME_DIARY_DATE = "diary_date";
    public static final String COLUMN_NAME_WEIGHT = "weight";
    public static final String COLUMN_NAME_ICON_INDEX = "icon";
    public static final String COLUMN_NAME_IMAGE_NAME = "image_name";
    public static final String COLUMN_NAME_MEMO = "diary_memo";

    /**
     * Positions 0 to 4 mirror the projection array in getCursorAll; reordering either one without
     * the other makes fetchRow read the wrong columns.
     */
    public static final int COLUMN_INDEX_DIARY_DATE = 0;
    public static final int COLUMN_INDEX_WEIGHT = 1;
    public static final int COLUMN_INDEX_ICON_INDEX = 2;
    public static final int COLUMN_INDEX_IMAGE_NAME = 3;
    public static final int COLUMN_INDEX_MEMO = 4;

    /**
     * No selection, grouping, ordering or limit is passed, so every row comes back in whatever
     * order SQLite returns. The caller owns the returned cursor and must close it.
     */
    public Cursor getCursorAll(SQLiteDatabase database) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(TBL_NAME);

        return queryBuilder.query(
                database,
                new String[]{
                        COLUMN_NAME_DIARY_DATE,
                        COLUMN_NAME_WEIGHT,
                        COLUMN_NAME_ICON_INDEX,
                        COLUMN_NAME_IMAGE_NAME,
                        COLUMN_NAME_MEMO

                },
                null,
                null,
                null,
                null,
                null,
                null
        );
    }

    /**
     * Reads only the row the cursor currently points at, so the caller must move it onto a row
     * first, for example with moveToNext.
     */
    public static NMPDiaryInfoDTO fetchRow(Cursor cursor) {
        NMPDiaryInfoDTO diaryInfoDTO = new NMPDiaryInfoDTO();

        // diary_date is read with getInt, so the stored value must fit in a 32-bit int.
        diaryInfoDTO.setDiaryDate(cursor.getInt(COLUMN_INDEX_DIARY_DATE));
        diaryInfoDTO.setWeight(cursor.getDouble(COLUMN_INDEX_WEIGHT));
        diaryInfoDTO.setIconIndex(cursor.getInt(COLUMN_INDEX_ICON_INDEX));
        diaryInfoDTO.setImageName(cursor.getString(COLUMN_INDEX_IMAGE_NAME));
        diaryInfoDTO.setMemo(cursor.getString(COLUMN_INDEX_MEMO));


        return diaryInfoDTO;
    }

}
