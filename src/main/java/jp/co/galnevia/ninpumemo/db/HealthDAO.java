/*
 * Reads and writes a child's health records (height, weight, weight unit, body temperature) in the
 * health table, each tied to a baby id and an integer registration date. The row lookups project
 * COLUMN_NAME_ALL and pass each cursor row to fetchRow, which maps columns by position, so that
 * projection and fetchRow's indices must stay in step. The date-relative lookups and the max/min
 * lookup take a RequiredTarget that names the measurement column a row must have non-null to
 * qualify. Writes compile a SQLiteStatement and bind parameters by position, binding a missing
 * measurement as SQL NULL.
 */
package jp.co.galnevia.ninpumemo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 子どもの健康DAO
 *
 */
public class HealthDAO extends BaseDAO {

    /** 身長 */
    public static final String COLUMN_NAME_HEIGHT = "height";

    /** 体重 */
    public static final String COLUMN_NAME_WEIGHT = "weight";

    /** 体温 */
    public static final String COLUMN_NAME_BODY_TEMPERATURE = "body_temperature";

    /** IDカラム論理名 */
    public static final String COLUMN_NAME_ID = "id";

    /** 乳幼児IDカラム論理名 */
    public static final String COLUMN_NAME_BABY_ID = "baby_id";

    /** 登録日カラム論理名 */
    public static final String COLUMN_NAME_REGIST_DATE = "regist_date";

    /** 体重区分カラム論理名 */
    public static final String COLUMN_NAME_WEIGHT_UNIT = "weight_unit";

    /** マイグレーション対象アプリフラグカラム論理名 */
    public static final String COLUMN_NAME_MIGRATION_FLAG = "migration_flag";

    /** 必須項目 */
    public enum RequiredTarget {
        /**
         * Each constant picks one measurement column in the lookups that take a RequiredTarget:
         * HEIGHT maps to height, WEIGHT to weight, TEMPERATURE to body_temperature.
         */
        HEIGHT, WEIGHT, TEMPERATURE
    }

    /**
     * テーブル名
     */
    public static final String TBL_NAME = "health";

    /** 全項目カラム論理名 */
    public static final String[] COLUMN_NAME_ALL = { COLUMN_NAME_ID, COLUMN_NAME_BABY_ID,
            COLUMN_NAME_REGIST_DATE, COLUMN_NAME_HEIGHT, COLUMN_NAME_WEIGHT,
            COLUMN_NAME_WEIGHT_UNIT, COLUMN_NAME_BODY_TEMPERATURE };

    // ==========================
    // SELECT文
    // ==========================
    /**
     * 子どもの健康ID指定検索処理
     *
     * @param db データベース
     * @param id 子どもの健康ID
     * @return 子どもの健康データ
     */
    public HealthDTO getHealthById(SQLiteDatabase db, Integer id) {
        // Stays null unless a row with the given id exists, so callers must handle a null result;
        // a null id throws NullPointerException at id.toString() before any query runs.
        HealthDTO dto = null;
        // 検索条件指定
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TBL_NAME);
        // 検索実行
        Cursor c = qb.query(db, COLUMN_NAME_ALL, COLUMN_NAME_ID + " = ?", new String[] { id.toString() },
                null, null, null, null);
        // moveToFirst puts the cursor on the first row for fetchRow; when no row matches, the
        // count is zero and the cursor is not read.
        c.moveToFirst();
        int cnt = c.getCount();
        if (cnt != 0) {
            dto = fetchRow(c);
        }
        c.close();
        return dto;
    }

    /**
     * 子どもの健康乳幼児ID指定検索処理
     *
     * @param db データベース
     * @param babyId 乳幼児ID
     * @return 子どもの健康取得リスト
     */
    public List<HealthDTO> getHealthListByBabyId(SQLiteDatabase db, Integer babyId) {
        // Never null: empty when the baby has no records, otherwise newest registration date
        // first, following the DESC sort.
        List<HealthDTO> list = new ArrayList<HealthDTO>();
        // 検索条件指定
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TBL_NAME);
        // 検索実行
        Cursor c = qb.query(db, COLUMN_NAME_ALL, COLUMN_NAME_BABY_ID + " = ?",
                new String[] { babyId.toString() }, null, null, COLUMN_NAME_REGIST_DATE + " DESC", null);

        c.moveToFirst();
        int count = c.getCount();
        if (count != 0) {
            // Reads exactly getCount rows, advancing after each fetchRow so the next pass reads
            // the next row.
            for (int i = 0; i < count; i++) {
                list.add(fetchRow(c));
                c.moveToNext();
            }
        }
        c.close();
        return list;
    }

    /**
     * 子どもの健康乳幼児IDと対象日付のデータ検索処理
     *
     * @param db データベース
     * @param babyId 乳幼児ID
     * @param registDate 対象日付
     * @return 子どもの健康取得リスト
     */
    public List<HealthDTO> getHealthListByDate(SQLiteDatabase db, Integer babyId, Integer registDate) {
        // Matches baby id and registration date exactly, so the list holds every record entered
        // for that one date; rows sharing the date have no defined order among themselves.
        List<HealthDTO> list = new ArrayList<HealthDTO>();
        // 検索条件指定
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TBL_NAME);
        // 検索実行
        Cursor c = qb.query(db, COLUMN_NAME_ALL,
                COLUMN_NAME_BABY_ID + " = ? AND " + COLUMN_NAME_REGIST_DATE + " = ?",
                new String[] { babyId.toString(), registDate.toString() }, null, null,
                COLUMN_NAME_REGIST_DATE + " DESC", null);

        c.moveToFirst();
        int count = c.getCount();
        if (count != 0) {
            for (int i = 0; i < count; i++) {
                list.add(fetchRow(c));
                c.moveToNext();
            }
        }
        c.close();
        return list;
    }

    /**
     * 指定日付より前のデータ検索処理
     *
     * @param db データベース
     * @param babyId 乳幼児ID
     * @param requiredTarget 指定必須項目
     * @param registDate 対象日付
     * @return 子どもの健康データ
     */
    public HealthDTO getHealthByLessThanDate(SQLiteDatabase db, Integer babyId,
            RequiredTarget requiredTarget, Integer registDate) {
        // Null when no earlier record has the chosen measurement.
        HealthDTO dto = null;
        // 検索条件指定
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TBL_NAME);
        // 指定必須項目
        String columnName = "";
        // Picks the column that must be non-null; a null requiredTarget makes the switch throw
        // NullPointerException.
        switch (requiredTarget) {
        case HEIGHT:
            columnName = COLUMN_NAME_HEIGHT;
            break;
        case WEIGHT:
            columnName = COLUMN_NAME_WEIGHT;
            break;
        case TEMPERATURE:
            columnName = COLUMN_NAME_BODY_TEMPERATURE;
            break;
        default:
            break;
        }
        // 検索実行
        Cursor c = qb.query(db, COLUMN_NAME_ALL, COLUMN_NAME_BABY_ID + " = ? AND "
                + COLUMN_NAME_REGIST_DATE + " < ? AND " + columnName + " IS NOT NULL",
                new String[] { babyId.toString(), registDate.toString() },
                null, null, COLUMN_NAME_REGIST_DATE + " DESC", null);

        // The descending sort puts the nearest earlier record first, and only that row is read.
        // Example: records on 5, 8 and 12 with the measurement set and registDate 10 match 8 and
        // 5, so the record on 8 is returned; the comparison is strict, so a record on 10 is
        // excluded.
        c.moveToFirst();
        int cnt = c.getCount();
        if (cnt != 0) {
            dto = fetchRow(c);
        }
        c.close();
        return dto;
    }

    /**
     * 指定日付より後のデータ検索処理
     *
     * @param db データベース
     * @param babyId 乳幼児ID
     * @param requiredTarget 指定必須項目
     * @param registDate 対象日付
     * @return 子どもの健康データ
     */
    public HealthDTO getHealthByMoreThanDate(SQLiteDatabase db, Integer babyId,
            RequiredTarget requiredTarget, Integer registDate) {
        // Null when no later record has the chosen measurement.
        HealthDTO dto = null;
        // 検索条件指定
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TBL_NAME);
        // 指定必須項目
        String columnName = "";
        // Same mapping as in the other RequiredTarget lookups; the copies must change together.
        switch (requiredTarget) {
        case HEIGHT:
            columnName = COLUMN_NAME_HEIGHT;
            break;
        case WEIGHT:
            columnName = COLUMN_NAME_WEIGHT;
            break;
        case TEMPERATURE:
            columnName = COLUMN_NAME_BODY_TEMPERATURE;
            break;
        default:
            break;
        }
        // 検索実行
        Cursor c = qb.query(db, COLUMN_NAME_ALL, COLUMN_NAME_BABY_ID + " = ? AND "
                + COLUMN_NAME_REGIST_DATE + " > ? AND " + columnName + " IS NOT NULL",
                new String[] { babyId.toString(), registDate.toString() },
                null, null, COLUMN_NAME_REGIST_DATE + " ASC", null);

        // The ascending sort puts the nearest later record first. With records on 5, 8 and 12 and
        // registDate 10, the record on 12 is returned; with registDate 12 nothing matches and the
        // result is null.
        c.moveToFirst();
        int cnt = c.getCount();
        if (cnt != 0) {
            dto = fetchRow(c);
        }
        c.close();
        return dto;
    }

    /**
     * 間のデータ検索処理
     *
     * @param db データベース
     * @param babyId 乳幼児ID
     * @param requiredTarget 指定必須項目
     * @param startDate 開始日
     * @param endDate 終了日
     * @return 子どもの健康取得Map
     */
    public Map<Integer, HealthDTO> getHealthMapByBetweenDate(SQLiteDatabase db, Integer babyId,
            RequiredTarget requiredTarget, Integer startDate, Integer endDate) {
        // The TreeMap orders entries by registration date ascending, whatever order the query
        // returns rows in.
        Map<Integer, HealthDTO> map = new TreeMap<Integer, HealthDTO>();
        // 検索条件指定
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TBL_NAME);
        // 指定必須項目
        String columnName = "";
        switch (requiredTarget) {
        case HEIGHT:
            columnName = COLUMN_NAME_HEIGHT;
            break;
        case WEIGHT:
            columnName = COLUMN_NAME_WEIGHT;
            break;
        case TEMPERATURE:
            columnName = COLUMN_NAME_BODY_TEMPERATURE;
            break;
        default:
            break;
        }
        // 検索実行
        Cursor c = qb.query(db, COLUMN_NAME_ALL, COLUMN_NAME_BABY_ID + " = ? AND "
                + COLUMN_NAME_REGIST_DATE + " >= ? AND " + COLUMN_NAME_REGIST_DATE + " <= ? AND "
                + columnName + " IS NOT NULL",
                new String[] { babyId.toString(), startDate.toString(), endDate.toString() },
                null, null, COLUMN_NAME_REGIST_DATE + " DESC", null);

        c.moveToFirst();
        int count = c.getCount();
        if (count != 0) {
            for (int i = 0; i < count; i++) {
                HealthDTO row = fetchRow(c);
                // Keyed by registration date, so if several rows share a date, the one read last
                // replaces the others. Both bounds are inclusive: with startDate 10 and endDate
                // 20, records on 10 and on 20 are both kept.
                map.put(row.getRegistDate(), row);
                c.moveToNext();
            }
        }
        c.close();
        return map;
    }

    /**
     * 数値最大最小取得
     *
     * @param db データベース
     * @param babyId 乳幼児ID
     * @param requiredTarget 指定必須項目
     * @return 最大値・最小値の配列
     */
    public Double[] getHealthMaxMinValueByBabyId(SQLiteDatabase db, Integer babyId,
            RequiredTarget requiredTarget) {
        // Index 0 gets the maximum and index 1 the minimum, matching the order of the two
        // aggregate expressions; both stay null if the cursor has no row.
        Double[] values = new Double[2];
        // 検索条件指定
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TBL_NAME);
        // 指定必須項目
        String columnName = "";
        switch (requiredTarget) {
        case HEIGHT:
            columnName = COLUMN_NAME_HEIGHT;
            break;
        case WEIGHT:
            columnName = COLUMN_NAME_WEIGHT;
            break;
        case TEMPERATURE:
            columnName = COLUMN_NAME_BODY_TEMPERATURE;
            break;
        default:
            break;
        }
        // 検索実行
        Cursor c = qb.query(db, new String[] { "max(" + columnName + ") maxval", "min(" + columnName + ") minval" },
                COLUMN_NAME_BABY_ID + " = ? AND " + columnName + " IS NOT NULL",
                new String[] { babyId.toString() },
                null, null, null, null);

        // The aggregates are read by position 0 and 1; the aliases maxval and minval play no part
        // in the lookup.
        c.moveToFirst();
        int cnt = c.getCount();
        if (cnt != 0) {
            values[0] = c.getDouble(0);
            values[1] = c.getDouble(1);
        }
        c.close();
        return values;
    }

    /**
     * カーソル情報の取得
     *
     * @param c カーソル
     * @return カーソルの情報
     */
    private HealthDTO fetchRow(Cursor c) {
        // Reads by position in COLUMN_NAME_ALL order: 0 id, 1 baby_id, 2 regist_date, 3 height, 4
        // weight, 5 weight_unit, 6 body_temperature. Measurements are set only when the column is
        // not NULL, so a missing value stays null instead of 0.0; migration_flag is not projected
        // and stays null.
        HealthDTO dto = new HealthDTO();
        dto.setId(c.getInt(0));
        dto.setBabyId(c.getInt(1));
        dto.setRegistDate(c.getInt(2));
        if (!c.isNull(3)) {
            dto.setHeight(c.getDouble(3));
        }
        if (!c.isNull(4)) {
            dto.setWeight(c.getDouble(4));
        }
        dto.setWeightUnit(c.getInt(5));
        if (!c.isNull(6)) {
            dto.setBodyTemperature(c.getDouble(6));
        }
        return dto;
    }

    // ==========================
    // INSERT/UPDATE/DELETE文
    // ==========================
    /**
     * INSERT処理
     *
     * @param db データベース
     * @param dto 子どもの健康データ
     * @return 結果
     */
    public long insertHealth(SQLiteDatabase db, HealthDTO dto) {
        // The column list fixes parameter positions: 1 baby_id, 2 regist_date, 3 height, 4 weight,
        // 5 weight_unit, 6 migration_flag, 7 body_temperature. The bind calls below use the same
        // numbering; id is not supplied.
        StringBuffer sql = new StringBuffer();
        sql.append("INSERT INTO ")
                .append(TBL_NAME)
                .append(" ")
                .append("(")
                .append(COLUMN_NAME_BABY_ID)
                .append(", ")
                .append(COLUMN_NAME_REGIST_DATE)
                .append(", ")
                .append(COLUMN_NAME_HEIGHT)
                .append(", ")
                .append(COLUMN_NAME_WEIGHT)
                .append(", ")
                .append(COLUMN_NAME_WEIGHT_UNIT)
                .append(", ")
                .append(COLUMN_NAME_MIGRATION_FLAG)
                .append(", ")
                .append(COLUMN_NAME_BODY_TEMPERATURE)
                .append(") ")
                .append("VALUES ")
                .append("(?, ?, ?, ?, ?, ?, ?)"); // 列数に応じて設定

        SQLiteStatement stmt = db.compileStatement(sql.toString());

        // babyId, registDate and weightUnit are unboxed for bindLong, so a null in any of them
        // throws NullPointerException.
        stmt.bindLong(1, dto.getBabyId());
        stmt.bindLong(2, dto.getRegistDate());
        if (dto.getHeight() == null) {
            stmt.bindNull(3);
        } else {
            stmt.bindDouble(3, dto.getHeight());
        }
        if (dto.getWeight() == null) {
            stmt.bindNull(4);
        } else {
            stmt.bindDouble(4, dto.getWeight());
        }
        stmt.bindLong(5, dto.getWeightUnit());
        // A missing migration flag is stored as 0, not NULL.
        if (dto.getMigrationFlag() == null) {
            stmt.bindLong(6, 0);
        } else {
            stmt.bindLong(6, dto.getMigrationFlag());
        }
        if (dto.getBodyTemperature() == null) {
            stmt.bindNull(7);
        } else {
            stmt.bindDouble(7, dto.getBodyTemperature());
        }

        // executeInsert returns the new row's ID, or -1 if the insert fails.
        return stmt.executeInsert();
    }

    /**
     * UPDATE処理
     *
     * @param db データベース
     * @param dto 子どもの健康データ
     * @return 結果
     */
    public long updateHealth(SQLiteDatabase db, HealthDTO dto) {
        // Overwrites five columns of the row whose id matches; baby_id and migration_flag keep
        // their stored values. Parameters: 1 regist_date, 2 height, 3 weight, 4 weight_unit, 5
        // body_temperature, 6 id.
        StringBuffer sql = new StringBuffer();
        sql.append("UPDATE ")
                .append(TBL_NAME)
                .append(" ")
                .append("SET ")
                .append(COLUMN_NAME_REGIST_DATE)
                .append(" = ?, ")
                .append(COLUMN_NAME_HEIGHT)
                .append(" = ?, ")
                .append(COLUMN_NAME_WEIGHT)
                .append(" = ?, ")
                .append(COLUMN_NAME_WEIGHT_UNIT)
                .append(" = ?, ")
                .append(COLUMN_NAME_BODY_TEMPERATURE)
                .append(" = ? ")
                .append("WHERE ")
                .append(COLUMN_NAME_ID)
                .append(" = ?"); // 列数に応じて設定

        SQLiteStatement stmt = db.compileStatement(sql.toString());

        // registDate must be non-null because it is unboxed; a null measurement clears the stored
        // value to NULL.
        stmt.bindLong(1, dto.getRegistDate());
        if (dto.getHeight() == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindDouble(2, dto.getHeight());
        }
        if (dto.getWeight() == null) {
            stmt.bindNull(3);
        } else {
            stmt.bindDouble(3, dto.getWeight());
        }
        if (dto.getWeightUnit() == null) {
            stmt.bindNull(4);
        } else {
            stmt.bindDouble(4, dto.getWeightUnit());
        }
        if (dto.getBodyTemperature() == null) {
            stmt.bindNull(5);
        } else {
            stmt.bindDouble(5, dto.getBodyTemperature());
        }
        // The id in the WHERE clause is unboxed, so a null id throws NullPointerException.
        stmt.bindLong(6, dto.getId());
        return stmt.executeInsert();
    }

    /**
     * DELETE処理
     *
     * @param db データベース
     * @param id ID
     * @return 結果
     */
    public long deleteHealth(SQLiteDatabase db, Integer id) {
        // Removes the records whose id equals the given value; an unknown id leaves the table
        // unchanged.
        StringBuffer sql = new StringBuffer();
        sql.append("DELETE FROM ")
                .append(TBL_NAME)
                .append(" ")
                .append("WHERE ")
                .append(COLUMN_NAME_ID)
                .append(" = ?"); // 列数に応じて設定

        SQLiteStatement stmt = db.compileStatement(sql.toString());

        stmt.bindLong(1, id);
        return stmt.executeInsert();
    }

    /**
     * DELETE処理
     *
     * @param db データベース
     * @param babyId 乳幼児ID
     * @return 結果
     */
    public long deleteHealthByBabyID(SQLiteDatabase db, Integer babyId) {
        // Removes every health record of the given baby in one statement.
        StringBuffer sql = new StringBuffer();
        sql.append("DELETE FROM ")
                .append(TBL_NAME)
                .append(" ")
                .append("WHERE ")
                .append(COLUMN_NAME_BABY_ID)
                .append(" = ?"); // 列数に応じて設定

        SQLiteStatement stmt = db.compileStatement(sql.toString());

        stmt.bindLong(1, babyId);
        return stmt.executeInsert();
    }

}
