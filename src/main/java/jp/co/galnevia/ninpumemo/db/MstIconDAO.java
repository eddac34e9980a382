/*
 * Reads and maintains the icon master table mst_icon, whose rows hold an icon number, name,
 * default comment, display number and category number. Both reads project the five columns in the
 * same order and copy them into MstIconDTO by the COLUMN_INDEX positions; the list read sorts by
 * display number ascending. Writes use positional SQLiteStatement binds, with the icon number as
 * the key for update and single delete, and a separate delete that empties the table.
 */
package jp.co.galnevia.ninpumemo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * アイコン(マスタデータ)DAO
 *
 */
public class MstIconDAO extends BaseDAO {

    /** アイコン番号カラム論理名 */
    public static final String COLUMN_NAME_ICON_INDEX = "icon_index";

    /** アイコン名カラム論理名 */
    public static final String COLUMN_NAME_ICON_NAME = "icon_name";

    /** デフォルトコメントカラム論理名 */
    public static final String COLUMN_NAME_DEFAULT_COMMENT = "default_comment";

    /** 表示順カラム論理名 */
    public static final String COLUMN_NAME_DISP_NUMBER = "disp_number";

    /** カテゴリ番号カラム論理名 */
    public static final String COLUMN_NAME_CATEGORY_INDEX = "category_index";

    /** カラム位置：アイコン番号 */
    public static final int COLUMN_INDEX_ICON_INDEX = 0;

    /** カラム位置：アイコン名 */
    public static final int COLUMN_INDEX_ICON_NAME = 1;

    /** カラム位置：デフォルトコメント */
    public static final int COLUMN_INDEX_DEFAULT_COMMENT = 2;

    /** カラム位置：表示順 */
    public static final int COLUMN_INDEX_DISP_NUMBER = 3;

    /** カラム位置：カテゴリ番号 */
    public static final int COLUMN_INDEX_CATEGORY_INDEX = 4;

    /**
     * テーブル名
     */
    public static final String TBL_NAME = "mst_icon";

    // ==========================
    // SELECT文
    // ==========================
    /**
     * アイコン(マスタデータ)SELECT処理
     *
     * @param db データベース
     * @return アイコン(マスタデータ)取得情報
     */
    public List<MstIconDTO> getMstIconList(SQLiteDatabase db) {
        // Never null; empty when the table has no rows.
        List<MstIconDTO> list = new ArrayList<MstIconDTO>();

        // 検索条件指定
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TBL_NAME);

        // 検索実行
        Cursor c = qb.query(db, new String[] {
                COLUMN_NAME_ICON_INDEX, COLUMN_NAME_ICON_NAME, COLUMN_NAME_DEFAULT_COMMENT,COLUMN_NAME_DISP_NUMBER ,COLUMN_NAME_CATEGORY_INDEX
        }, null, null,
                null, null, COLUMN_NAME_DISP_NUMBER + " ASC ", null);

        c.moveToFirst();
        int cnt = c.getCount();
        if (cnt != 0) {
            for (int i = 0; i < cnt; i++) {
                MstIconDTO dto = new MstIconDTO();
                // icon_index and category_index are read as long and narrowed with intValue, which
                // keeps only the low 32 bits, so values outside int range wrap.
                dto.setIconIndex(new Long(c.getLong(COLUMN_INDEX_ICON_INDEX)).intValue());
                dto.setIconName(c.getString(COLUMN_INDEX_ICON_NAME));
                dto.setDefaultComment(c.getString(COLUMN_INDEX_DEFAULT_COMMENT));
                // disp_number is read as text and parsed by the Long constructor, so it must hold
                // a decimal integer or NumberFormatException is thrown; a stored 3 comes back as
                // the text 3 and becomes 3.
                dto.setDispNumber(new Long(c.getString(COLUMN_INDEX_DISP_NUMBER)).intValue());
                dto.setCategoryIndex(new Long(c.getLong(COLUMN_INDEX_CATEGORY_INDEX)).intValue());
                list.add(dto);
                c.moveToNext();
            }
        }
        c.close();
        return list;
    }

    /**
     * アイコン番号指定検索処理
     *
     * @param db データベース
     * @param iconIndex アイコン番号
     * @return アイコン(マスタデータ)。該当なしの場合はnull
     */
    public MstIconDTO getMstIconFromIconIndex(SQLiteDatabase db, String iconIndex) {

        // iconIndex is compared with icon_index as a bound string. Only the first matching
        // row is read; null is returned when none matches.
        MstIconDTO dto;

        // 検索条件指定
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TBL_NAME);

        // 検索実行
        Cursor c = qb.query(db, new String[] {
                COLUMN_NAME_ICON_INDEX, COLUMN_NAME_ICON_NAME, COLUMN_NAME_DEFAULT_COMMENT,COLUMN_NAME_DISP_NUMBER ,COLUMN_NAME_CATEGORY_INDEX
        }, COLUMN_NAME_ICON_INDEX + " = ?" , new String[]{iconIndex},
                null, null, null, null);

        c.moveToFirst();
        int cnt = c.getCount();
        if (cnt != 0) {

            dto = new MstIconDTO();
            // Same column mapping as getMstIconList; the two copies must change together.
            dto.setIconIndex(new Long(c.getLong(COLUMN_INDEX_ICON_INDEX)).intValue());
            dto.setIconName(c.getString(COLUMN_INDEX_ICON_NAME));
            dto.setDefaultComment(c.getString(COLUMN_INDEX_DEFAULT_COMMENT));
            dto.setDispNumber(new Long(c.getString(COLUMN_INDEX_DISP_NUMBER)).intValue());
            dto.setCategoryIndex(new Long(c.getLong(COLUMN_INDEX_CATEGORY_INDEX)).intValue());
        }else{
            dto = null;
        }

        c.close();
        return dto;
    }

    // ==========================
    // INSERT/UPDATE/DELETE文
    // ==========================
    /**
     * マスターデータ登録
     *
     * @param db データベース
     * @param dto アイコン(マスタデータ)
     * @return 結果
     */
    public long insertMstIcon(SQLiteDatabase db, MstIconDTO dto) {
        StringBuffer sql = new StringBuffer();
        // With no column list, the five parameters fill the table's columns in their declared
        // order: icon number, name, default comment, display number, category number.
        sql.append("INSERT INTO ").append(TBL_NAME).append(" ").append("VALUES ").append("(?, ?, ?, ?, ?);");
        SQLiteStatement stmt = db.compileStatement(sql.toString());

        // All five values are required: the numbers are unboxed for bindLong, and bindString
        // throws IllegalArgumentException on a null name or comment.
        stmt.bindLong(1, dto.getIconIndex());
        stmt.bindString(2, dto.getIconName());
        stmt.bindString(3, dto.getDefaultComment());
        stmt.bindLong(4, dto.getDispNumber());
        stmt.bindLong(5, dto.getCategoryIndex());

        // executeInsert returns the new row's ID, or -1 on failure.
        return stmt.executeInsert();
    }

    /**
     * アイコン(マスタデータ) UPDATE処理
     *
     * @param db データベース
     * @param dto アイコン(マスタデータ)
     * @return 結果
     */
    public long updateMstIcon(SQLiteDatabase db, MstIconDTO dto) {
        StringBuffer sql = new StringBuffer();
        // icon_index is the key: it is bound last, at position 5 in the WHERE clause, and the
        // other four columns are overwritten.
        sql.append("UPDATE ").append(TBL_NAME).append(" ").append("SET ").append(COLUMN_NAME_ICON_NAME).append(" = ?, ")
                .append(COLUMN_NAME_DEFAULT_COMMENT).append(" = ?, ")
                .append(COLUMN_NAME_DISP_NUMBER).append(" = ?, ")
                .append(COLUMN_NAME_CATEGORY_INDEX).append(" = ? ")
                .append("WHERE ")
                .append(COLUMN_NAME_ICON_INDEX).append(" = ?;"); // 列数に応じて設定
        SQLiteStatement stmt = db.compileStatement(sql.toString());

        stmt.bindString(1, dto.getIconName());
        stmt.bindString(2, dto.getDefaultComment());
        stmt.bindLong(3, dto.getDispNumber());
        stmt.bindLong(4, dto.getCategoryIndex());
        stmt.bindLong(5, dto.getIconIndex());
        // Returns the number of rows changed: 0 when no row has that icon number.
        return stmt.executeUpdateDelete();
    }

    /**
     * アイコン(マスタデータ) DELETE処理
     *
     * @param db データベース
     * @param index アイコン番号
     * @return 結果
     */
    public long deleteMstIcon(SQLiteDatabase db, String index) {
        StringBuffer sql = new StringBuffer();
        sql.append("DELETE FROM ").append(TBL_NAME).append(" ").append("WHERE ")
                .append(COLUMN_NAME_ICON_INDEX).append(" = ?;");
        SQLiteStatement stmt = db.compileStatement(sql.toString());

        // index is parsed with Long.valueOf, so it must be a decimal integer string; otherwise
        // NumberFormatException is thrown before the delete runs.
        stmt.bindLong(1, Long.valueOf(index));

        return stmt.executeUpdateDelete();
    }

    /**
     * アイコン(マスタデータ) 全件DELETE処理
     *
     * @param db データベース
     * @return 結果
     */
    public long deleteAllMstIcon(SQLiteDatabase db) {
        StringBuffer sql = new StringBuffer();
        // With no WHERE clause, every icon row is removed.
        sql.append("DELETE FROM ").append(TBL_NAME);
        SQLiteStatement stmt = db.compileStatement(sql.toString());
        return stmt.executeInsert();
    }
}
