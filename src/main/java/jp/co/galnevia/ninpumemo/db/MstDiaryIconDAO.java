/*
 * Loads the diary-icon master rows, each an id and a display order, from mst_diary_icon into
 * MstDiaryIconDTO objects sorted by display order ascending. Only reading is defined here.
 */
package jp.co.galnevia.ninpumemo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 日記アイコン(マスタデータ)DAO
 *
 */
public class MstDiaryIconDAO extends BaseDAO {

    /** ID */
    public static final String COLUMN_NAME_ID = "id";

    /** 表示順カラム論理名 */
    public static final String COLUMN_NAME_DISP_ORDER = "disp_order";

    /** カラム位置：ID */
    public static final int COLUMN_INDEX_ID = 0;

    /** カラム位置：表示順 */
    public static final int COLUMN_INDEX_DISP_ORDER = 1;

    /**
     * テーブル名
     */
    public static final String TBL_NAME = "mst_diary_icon";

    // ==========================
    // SELECT文
    // ==========================
    /**
     * 日記アイコン(マスタデータ)SELECT処理
     *
     * @param db データベース
     * @return 日記アイコン(マスタデータ)取得情報
     */
    public List<MstDiaryIconDTO> getMstIconList(SQLiteDatabase db) {
        // Never null; empty when the table has no rows.
        List<MstDiaryIconDTO> list = new ArrayList<MstDiaryIconDTO>();

        // 検索条件指定
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TBL_NAME);

        // 検索実行
        Cursor c = qb.query(db, new String[] {
                COLUMN_NAME_ID, COLUMN_NAME_DISP_ORDER
        }, null, null,
                null, null, COLUMN_NAME_DISP_ORDER + " ASC ", null);

        c.moveToFirst();
        int cnt = c.getCount();
        if (cnt != 0) {
            for (int i = 0; i < cnt; i++) {
                MstDiaryIconDTO dto = new MstDiaryIconDTO();
                // Positions 0 and 1 follow the projection order id, disp_order, so changing one
                // requires changing the other.
                dto.setId(c.getInt(COLUMN_INDEX_ID));
                dto.setDispOrder(c.getInt(COLUMN_INDEX_DISP_ORDER));
                list.add(dto);
                c.moveToNext();
            }
        }
        c.close();
        return list;
    }
}
