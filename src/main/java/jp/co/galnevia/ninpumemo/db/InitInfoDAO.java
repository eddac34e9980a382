/*
 * Keeps the initial-setup values in the init_info table: a date-kind flag, an expected date stored
 * as an integer, and an optional pre-pregnancy weight. getInitInfo reads them into an InitInfoDTO
 * by fixed column positions, insertInitInfo adds a row, and deleteInitInfo empties the table. The
 * read returns one DTO even when the table holds several rows.
 */
package jp.co.galnevia.ninpumemo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;

/**
 * 初期入力情報DAO
 *
 */
public class InitInfoDAO extends BaseDAO {

    /** 日付区分カラム論理名 */
    public static final String COLUMN_NAME_DATE_KIND = "date_kind";

    /** 予定日カラム論理名 */
    public static final String COLUMN_NAME_EXPECTED_DATE = "expected_date";

    /** 妊娠初期体重カラム論理名 */
    public static final String COLUMN_NAME_PREPREGNANCY_WEIGHT = "prepregnancy_weight";

    /** カラム位置：日付区分 */
    public static final int COLUMN_INDEX_DATE_KIND = 0;

    /** カラム位置：予定日 */
    public static final int COLUMN_INDEX_EXPECTED_DATE = 1;

    /** カラム位置：妊娠初期体重 */
    public static final int COLUMN_INDEX_PREPREGNANCY_WEIGHT = 2;

    /** 期間日フラグ */
    public static final int COLUMN_VALUE_DATE_KIND_PERIOD = 0;

    /** 予定日フラグ */
    public static final int COLUMN_VALUE_DATE_KIND_EXPECTED = 1;

    /**
     * テーブル名
     */
    public static final String TBL_NAME = "init_info";

    // ==========================
    // SELECT文
    // ==========================
    /**
     * 初期入力情報データSELECT処理
     *
     * @param db データベース
     * @return 初期入力情報取得情報
     */
    public InitInfoDTO getInitInfo(SQLiteDatabase db) {
        // Null when the table is empty.
        InitInfoDTO dto = null;

        // 検索条件指定
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TBL_NAME);

        // 検索実行
        Cursor c = qb.query(db, new String[] {
                COLUMN_NAME_DATE_KIND,
                COLUMN_NAME_EXPECTED_DATE,
                COLUMN_NAME_PREPREGNANCY_WEIGHT
        }, null, null,
                null, null, null, null);

        c.moveToFirst();
        int cnt = c.getCount();
        if (cnt != 0) {
            // Each pass builds a fresh DTO, so with several rows only the one the cursor yields
            // last is returned; the query has no ORDER BY, so which row that is depends on
            // SQLite's scan order.
            for (int i = 0; i < cnt; i++) {
                dto = new InitInfoDTO();
                dto.setDateKind(c.getInt(COLUMN_INDEX_DATE_KIND));
                dto.setExpectedDate(c.getInt(COLUMN_INDEX_EXPECTED_DATE));

                // A NULL weight leaves the DTO field null instead of 0.0.
                if (!c.isNull(COLUMN_INDEX_PREPREGNANCY_WEIGHT)) {
                    dto.setPrepregnancyWeight(c.getDouble(COLUMN_INDEX_PREPREGNANCY_WEIGHT));
                }
                c.moveToNext();
            }
        }
        c.close();
        return dto;
    }

    // ==========================
    // INSERT/UPDATE/DELETE文
    // ==========================
    /**
     * 初期入力情報テーブル INSERT処理
     *
     * @param db データベース
     * @param dto 初期入力情報取得情報
     * @return 結果
     */
    public long insertInitInfo(SQLiteDatabase db, InitInfoDTO dto) {
        StringBuffer sql = new StringBuffer();
        // With no column list, the three parameters fill the table's columns in their declared
        // order; the binds go date kind, expected date, weight.
        sql.append("INSERT INTO ").append(TBL_NAME).append(" ").append("VALUES ").append("(?, ?, ?);");
        SQLiteStatement stmt = db.compileStatement(sql.toString());

        // 日付区分
        stmt.bindLong(1, dto.getDateKind());
        // 予定日
        stmt.bindLong(2, dto.getExpectedDate());
        // 妊娠初期体重
        if (dto.getPrepregnancyWeight() == null) {
            // dateKind and expectedDate are unboxed above and must be non-null; only the weight
            // may be stored as NULL.
            stmt.bindNull(3);
        } else {
            stmt.bindDouble(3, dto.getPrepregnancyWeight());
        }

        return stmt.executeInsert();
    }

    /**
     * 初期入力情報テーブル DELETE処理
     *
     * @param db データベース
     * @return 結果
     */
    public long deleteInitInfo(SQLiteDatabase db) {
        StringBuffer sql = new StringBuffer();
        sql.append("DELETE FROM ").append(TBL_NAME).append(" ");
        SQLiteStatement stmt = db.compileStatement(sql.toString());

        // Deletes every row and returns how many rows were removed.
        return stmt.executeUpdateDelete();
    }

}
