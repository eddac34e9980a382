/*
 * Reads rows of the mst_tl_icon table into MstTLIconDTO objects, either every row ordered by
 * disp_order or the single row with a given id. Both methods build a SQLiteQueryBuilder on the
 * same table and project the same four columns in the same order. They read the cursor through the
 * COLUMN_INDEX_* positions, set the DTO through setId and setDispOrder, and close the cursor
 * before returning. Neither method writes to the database.
 */
package jp.co.galnevia.ninpumemo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class MstTLIconDAO extends BaseDAO {
    /** テーブル名 */
    public static final String TBL_NAME = "mst_tl_icon";

    /** カラム名 */
    public static final String COLUMN_NAME_ICON_INDEX = "id";
    public static final String COLUMN_NAME_ICON_NAME = "icon_name";
    public static final String COLUMN_NAME_DEFAULT_COMMENT = "default_comment";
    public static final String COLUMN_NAME_DISP_ORDER = "disp_order";

    /** カラム位置 */
    public static final int COLUMN_INDEX_ICON_INDEX = 0;
    public static final int COLUMN_INDEX_ICON_NAME = 1;
    public static final int COLUMN_INDEX_DEFAULT_COMMENT = 2;
    public static final int COLUMN_INDEX_DISP_ORDER = 3;


    /**
     * アイコンリストを取得する
     */
    public List<MstTLIconDTO> getMstIconList(SQLiteDatabase db) {
        List<MstTLIconDTO> list = new ArrayList<MstTLIconDTO>();

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(TBL_NAME);

        // Rows with equal disp_order have no ordering guarantee in SQLite, so their relative order
        // may differ between calls.
        String sortOrder = COLUMN_NAME_DISP_ORDER + " ASC ";

        Cursor cursor = builder.query(
                db,
                new String[] { COLUMN_NAME_ICON_INDEX, COLUMN_NAME_ICON_NAME, COLUMN_NAME_DEFAULT_COMMENT, COLUMN_NAME_DISP_ORDER },
                null,
                null,
                null,
                null,
                sortOrder,
                null);

        // On an empty result moveToFirst returns false and len is 0, so the loop is skipped and an
        // empty list, never null, is returned.
        cursor.moveToFirst();
        int len = cursor.getCount();

        if (len != 0) {
            for (int i = 0; i < len; i++) {
                MstTLIconDTO data= new MstTLIconDTO();
                data.setId(cursor.getInt(COLUMN_INDEX_ICON_INDEX));
                data.setIconName(cursor.getString(COLUMN_INDEX_ICON_NAME));
                data.setDefaultComment(cursor.getString(COLUMN_INDEX_DEFAULT_COMMENT));
                data.setDispOrder(cursor.getInt(COLUMN_INDEX_DISP_ORDER));
                list.add(data);
                // Each pass reads the current row and then advances, so exactly len rows are
                // copied in sort order.
                cursor.moveToNext();
            }
        }

        cursor.close();

        return list;
    }

    /**
     * 指定されたIDのアイコンを取得する。該当データがなければnullを返す
     */
    public MstTLIconDTO getMstIcon(SQLiteDatabase db, Integer iconIndex) {
        // Stays null when no row has the requested id, which is how callers detect a miss.
        MstTLIconDTO data = null;

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(TBL_NAME);

        // The id is bound as a string argument; a null iconIndex throws NullPointerException at
        // toString before any query runs.
        String selection = COLUMN_NAME_ICON_INDEX + " = ?";

        Cursor cursor = builder.query(
                db,
                new String[] { COLUMN_NAME_ICON_INDEX, COLUMN_NAME_ICON_NAME, COLUMN_NAME_DEFAULT_COMMENT, COLUMN_NAME_DISP_ORDER },
                selection,
                new String[] { iconIndex.toString() },
                null,
                null,
                null,
                null);

        cursor.moveToFirst();

        int iconCount = cursor.getCount();
        // Only the first row is read, so if several rows shared an id the rest would be ignored.
        if (iconCount != 0) {
            data = new MstTLIconDTO();
            data.setId(cursor.getInt(COLUMN_INDEX_ICON_INDEX));
            data.setIconName(cursor.getString(COLUMN_INDEX_ICON_NAME));
            data.setDefaultComment(cursor.getString(COLUMN_INDEX_DEFAULT_COMMENT));
            data.setDispOrder(cursor.getInt(COLUMN_INDEX_DISP_ORDER));
        }

        cursor.close();

        return data;
    }

}
